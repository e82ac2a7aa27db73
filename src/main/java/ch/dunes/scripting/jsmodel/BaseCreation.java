package ch.dunes.scripting.jsmodel;

import java.util.Collection;
import java.util.Iterator;
import java.util.Properties;

/**
 * Helper class to simplify properties data extraction.
 */
public class BaseCreation {

    private Properties m_properties;

    /**
     * Constructor
     * 
     * @param prop the properties to extract data from
     */
    public BaseCreation(Properties prop) {
        m_properties = prop;
        // A null Properties becomes an empty one, so no getter needs a null check.
        if (m_properties == null) {
            m_properties = new Properties();
        }
    }

    /**
     * get a string property
     * 
     * @param key the key
     * @return the value or null if not present
     */
    public String getStringProperty(String key) {
        return m_properties.getProperty(key);
    }

    /**
     * get a string property and default value
     * 
     * @param key the key
     * @param defaultValue the default value
     * @return the value or default value if not present
     */
    public String getStringProperty(String key, String defaultValue) {
        String ret = defaultValue;
        String s = m_properties.getProperty(key);
        if (s != null) {
            ret = s;
        }
        return ret;
    }

    /**
     * check if a property exists
     * 
     * @param key the key
     * @return true, if exists
     */
    public boolean hasProperty(String key) {
        return (m_properties.getProperty(key) != null);
    }

    /**
     * get a int property
     * 
     * @param key the key
     * @param defaultValue the default value
     * @return the value, or if not present the default value
     */
    public int getIntProperty(String key, int defaultValue) {
        int ret = defaultValue;
        String s = m_properties.getProperty(key);
        if (s != null) {
            try {
                // Parsed as a double and then truncated toward zero, so "3.9" gives 3 and "-2.5"
                // gives -2. Values beyond int range clamp to Integer.MAX_VALUE or MIN_VALUE, and
                // "NaN" gives 0, not the default.
                double d = Double.parseDouble(s);
                ret = (int)d;
            } catch (NumberFormatException e) {
                ret = defaultValue;
            }
        }
        return ret;
    }

    /**
     * get a boolean property
     * 
     * @param key the key
     * @param defaultValue the default value
     * @return the value, or if not present the default value
     */
    public boolean getBooleanProperty(String key, boolean defaultValue) {
        boolean ret = defaultValue;
        String s = m_properties.getProperty(key);
        if (s != null) {
            try {
                // Only "true" in any letter case gives true. Any other present text, "yes"
                // included, gives false, not the default.
                ret = Boolean.valueOf(s).booleanValue();
            } catch (Exception e) {
                ret = defaultValue;
            }
        }
        return ret;
    }

    /**
     * return all sub properties of given properties that starts with the given prefix<br>
     * The prefix is then stripped of the key
     * 
     * @param s the prefix
     * @return the extracted and stripped properties
     */
    public Properties subPropertiesStartingWith(String s) {

        Properties result = new Properties();
        // Walks only the keys stored directly, not the defaults. Every key must be a String or the
        // cast fails. With prefix "a.", key "a.b" becomes "b" and key "a." becomes "". An empty
        // prefix copies everything.
        Collection keys = m_properties.keySet();
        for (Iterator iter = keys.iterator(); iter.hasNext();) {
            String k = (String)iter.next();
            if (k.startsWith(s)) {
                String newKey = k.substring(s.length());
                result.put(newKey, m_properties.getProperty(k));
            }
        }
        return result;
    }

    /**
     * get properties object itself
     * 
     * @return the properties object itself
     */
    public Properties getProperties() {
        // Returns the live object, or the empty one made for null, so changes made here show in
        // later reads.
        return m_properties;
    }
}
