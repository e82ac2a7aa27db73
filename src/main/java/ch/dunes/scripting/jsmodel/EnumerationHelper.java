/*
 * Finds, by reflection, the first array element whose no-argument getValue returns a String equal
 * to key; returns null when none matches.
 */
package ch.dunes.scripting.jsmodel;

import ch.dunes.log.IgnoredException;

import java.lang.reflect.Method;

public class EnumerationHelper {
    
    public static Object findObject(Object[] list, String key) {
        for( int i = 0; i < list.length; i++ ) {
            Object obj = list[i];
            try {
                Method m = obj.getClass().getMethod("getValue",null);
                String objVal = (String)m.invoke(obj,null);
                if( objVal.equals(key) ) {
                    return obj;
                }
            } catch(Exception e) {
                // Elements that lack getValue, return a non-String or null, or are null themselves
                // are skipped.
                IgnoredException.ignore(e);
            }
        }
        return null;
    }

}
