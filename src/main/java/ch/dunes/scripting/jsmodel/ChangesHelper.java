/*
 * Detects whether a script-visible property differs between two objects and records the new value.
 * getChange calls jsGet_<prop> on each object by reflection, so prop "name" invokes jsGet_name,
 * and compares the results with ObjectCompare.equals. checkChanges adds a Changes(target,
 * newValue) to the collection when they differ, and logs rather than throws on failure.
 */
package ch.dunes.scripting.jsmodel;

import ch.dunes.util.ObjectCompare;

import java.beans.IntrospectionException;
import java.lang.reflect.Method;
import java.util.Collection;

import org.slf4j.LoggerFactory;

public class ChangesHelper {

    private static Object[] getChange(Object old, Object nev, String prop) throws IntrospectionException {
        String meth = "jsGet_" + prop;
        try {
            Method mOld = old.getClass().getMethod(meth, (Class[])null);
            Method mNev = nev.getClass().getMethod(meth, (Class[])null);
            Object vOld = mOld.invoke(old, (Object[])null);
            Object vNev = mNev.invoke(nev, (Object[])null);
            if (ObjectCompare.equals(vOld, vNev)) {
                return null;
            }
            // Wrapped in an array so that a change to null differs from no change, which returns
            // null.
            return new Object[] { vNev };
        } catch (Exception e) {
            throw new IntrospectionException("Could not compare objects for changes : " + e);
        }
    }

    public static void checkChanges(Collection col, Object old, Object nev, String prop, String target) {
        try {
            Object[] ret = getChange(old, nev, prop);
            if (ret != null) {
                Changes changes = new Changes(target, ret[0]);
                col.add(changes);
            }
        } catch (IntrospectionException e) {
            LoggerFactory.getLogger(ChangesHelper.class).error("Unable to check changes " + prop + " on +" + target, e);
        }
    }

}
