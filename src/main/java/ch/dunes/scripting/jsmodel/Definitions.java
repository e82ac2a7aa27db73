/*
 * Keeps one shared registry of scripting mappers and routes scope setup and Java-to-script
 * conversion through it, plus a converter from script values back to plain Java. Each static entry
 * point fetches the lazily created shared instance. Most instance methods first call loadMappers,
 * so any mapper registered since the last call has loadMapper run once before it is asked to
 * define, undefine or wrap anything. defineTypes builds a sealed type scope once and caches it.
 * toJavaObject walks script containers recursively and guards against cycles with a stack of the
 * containers currently being converted.
 */
package ch.dunes.scripting.jsmodel;

import ch.dunes.model.dunes.ScriptModuleHelper;
import ch.dunes.model.type.TypeConverter;

import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Map;
import java.util.Stack;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.NativeObject;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.Wrapper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handling model definition, creation, etc..
 */
public class Definitions {

    private static Logger log = LoggerFactory.getLogger(Definitions.class);

    /**
     * Created on first use by getSharedDefinition under the class lock; the constructor registers
     * a JSMapper, so the registry starts with one mapper.
     */
    private static transient Definitions s_sharedDefinition;

    /**
     * Cached result of defineTypes: null until the first call, then a sealed object whose
     * prototype holds the standard objects.
     */
    private static ScriptableObject sdkTypes;

    /**
     * Types that toJavaObject treats as containers for cycle detection; which array is used
     * depends on the JSON-disabling system property.
     */
    private static Class[] jsContainers = new Class[] { NativeArray.class, NativeObject.class, JSProperties.class };
    private static Class[] jsContainersWhenJsonSupportIsDisabled = new Class[] { NativeArray.class, NativeObject.class, JSProperties.class };

    /**
     * A mapper's status becomes loaded only in loadMappers, after its loadMapper call has
     * returned.
     */
    private enum MapperStatus {
        loaded, notLoaded
    };

    /** list of mappers */
    protected Hashtable<ScriptingMapper, MapperStatus> m_mappers = new Hashtable<ScriptingMapper, Definitions.MapperStatus>();

    private Definitions() {
        addMapper(new JSMapper());
    }

    /**
     * Synchronized on the class so that concurrent first calls share one instance; defineTypes
     * holds the same lock.
     */
    public synchronized static Definitions getSharedDefinition() {
        if (s_sharedDefinition == null) {
            s_sharedDefinition = new Definitions();
        }
        return s_sharedDefinition;
    }

    /**
     * create a new scriptable object
     * 
     * @param scope the scope
     * @param name the object clazz name
     * @return the scriptable reference
     */
    public static Scriptable createNewScriptableObject(Scriptable scope, String name) {
        // Delegates with no constructor arguments; returns null instead of throwing when creation
        // fails.
        return getSharedDefinition().doCreateNewScriptableObject(scope, name, null);
    }

    /**
     * create a new scriptable object
     * 
     * @param scope the scope
     * @param name the object clazz name
     * @param args the parameters
     * @return the scriptable reference
     */
    public static Scriptable createNewScriptableObject(Scriptable scope, String name, Object[] args) {
        return getSharedDefinition().doCreateNewScriptableObject(scope, name, args);
    }

    /**
     * create a new scriptable object
     * 
     * @param scope the scope
     * @param o the object reference
     * @return the scriptable reference
     */
    public static Object newScriptableObject(Scriptable scope, Object o) {
        return getSharedDefinition().doNewScriptableObject(scope, o);
    }

    /**
     * define model in scope
     */
    public static void defineModelInScope(Scriptable scope) {
        getSharedDefinition().doDefineModelInScope(scope);
    }

    /**
     * define singletons in scope
     */
    public static void defineSingletonsInScope(Scriptable scope) {
        getSharedDefinition().doDefineSingletonsInScope(scope);
    }

    private void doDefineSingletonsInScope(Scriptable scope) {
        loadMappers();
        for (ScriptingMapper mapper : m_mappers.keySet()) {
            mapper.defineSingletonsInScope(scope);
        }
    }

    /**
     * Needs a Rhino Context entered on the current thread, because Context.getCurrentContext() is
     * used directly; later calls return the cached object whatever scope they come from.
     */
    public synchronized static Scriptable defineTypes() {
        if (sdkTypes == null) {
            ScriptableObject root = new ScriptableObject() {

                @Override
                public String getClassName() {
                    return "Root";
                }

            };
            // The second argument seals the standard objects, so scripts cannot redefine built-ins
            // reached through this root.
            Context.getCurrentContext().initStandardObjects(root, true);
            sdkTypes = new ScriptableObject() {

                @Override
                public String getClassName() {
                    return "SDKTypes";
                }

            };
            // Types that the mappers define live on sdkTypes itself and fall back to the root for
            // standard objects through the prototype chain.
            sdkTypes.setPrototype(root);
            // Types must be defined before the seal that follows, since a sealed object rejects
            // new properties.
            getSharedDefinition().doDefineTypesInScope(sdkTypes);

            // Seal the sdkTypes object
            sdkTypes.sealObject();
        }
        return sdkTypes;
    }

    private void doDefineTypesInScope(Scriptable scope) {
        loadMappers();
        for (ScriptingMapper mapper : m_mappers.keySet()) {
            mapper.defineTypesInScope(scope);
        }

    }

    /**
     * undefine model in scope
     */
    public static void undefineModelInScope(Scriptable scope) {
        getSharedDefinition().doUndefineModelInScope(scope);
    }

    /**
     * Looks the constructor up by name in scope. Any failure, such as an unknown name, is logged
     * at warn level and yields null, so callers must check for null.
     */
    public Scriptable doCreateNewScriptableObject(Scriptable scope, String name, Object[] args) {
        Context ctx = Context.getCurrentContext();
        Scriptable result = null;
        try {
            result = ctx.newObject(scope, name, args);
        } catch (Exception e) {
            log.warn("ERROR  create Scriptable : " + name, e);
        }
        return result;
    }

    /**
     * Keyed by the mapper itself, so a mapper equal to one already present is reported and ignored
     * and keeps its current status. A new one waits as notLoaded until the next loadMappers.
     */
    public void addMapper(ScriptingMapper mapper) {
        synchronized (m_mappers) {
            LoggerFactory.getLogger(Definitions.class).info("Adding mapper : " + mapper);
            if (m_mappers.get(mapper) == null) {
                m_mappers.put(mapper, MapperStatus.notLoaded);
            } else {
                System.out.println("Scripting mapper added twice ");
            }
        }
    }

    public void removeMapper(ScriptingMapper mapper) {
        synchronized (m_mappers) {
            // unloadMapper runs only for a mapper that was registered, whether or not it had been
            // loaded.
            if (m_mappers.remove(mapper) != null) {
                mapper.unloadMapper();
            }
        }
    }

    /**
     * Unlike the create methods, this loads pending mappers first, then converts with the current
     * Context's wrap factory.
     */
    public Object doNewScriptableObject(Scriptable scope, Object o) {
        loadMappers();
        return Context.javaToJS(o, scope);
    }

    private void doDefineModelInScope(Scriptable scope) {
        loadMappers();
        // Iterates the live key set, so the order follows the Hashtable rather than the order in
        // which mappers were added.
        for (ScriptingMapper m : m_mappers.keySet()) {
            m.defineInScope(scope);
        }
    }

    private void doUndefineModelInScope(Scriptable scope) {
        loadMappers();
        for (ScriptingMapper m : m_mappers.keySet()) {
            m.undefineInScope(scope);
        }
    }

    public void loadMappers() {
        synchronized (m_mappers) {
            ScriptModuleHelper.class.getName();
            ArrayList<ScriptingMapper> loaded = new ArrayList<ScriptingMapper>();
            // Only mappers not yet loaded get loadMapper. If one throws, the exception propagates
            // before the second loop, so mappers loaded earlier in the same call stay notLoaded
            // and are loaded again next time.
            for (Map.Entry<ScriptingMapper, MapperStatus> entry : m_mappers.entrySet()) {
                if (entry.getValue() != MapperStatus.loaded) {
                    entry.getKey().loadMapper();
                    loaded.add(entry.getKey());
                }
            }
            for (ScriptingMapper scriptingMapper : loaded) {
                m_mappers.put(scriptingMapper, MapperStatus.loaded);
            }
        }
    }

    /**
     * converts a JavaScript object or array of JavaScript objects to their corresponding Java representations. If a NativeObject, it is converged in a java.util.Hashtable. If a NativeArray an Object
     * array is created and the method is called recursively. If a Wrapper, the wrapped Java object is returned.
     * 
     * @param o The JavaScript object or array to convert
     * @return The Java representation of the JavaScript object.
     */
    public static Object toJavaObject(Object o) {
        // A fresh stack for each top-level call, so separate conversions never see each other's
        // containers.
        Stack<Object> cyclicSupport = new Stack<Object>();
        return toJavaObject0(o, cyclicSupport);
    }

    private static Object toJavaObject0(Object o, Stack<Object> cyclicSupport) {
        if (o != null) {
            boolean isContainer = isContainerObject(o);
            if (isContainer) {
                // Only containers on the current path are on the stack, so a repeated but
                // non-cyclic reference converts fine: [o, o] yields two separate copies of o,
                // while an array holding itself throws.
                if (cyclicSupport.contains(o)) {
                    throw new IllegalArgumentException("Cannot convert recursive JavaScript structures!");
                }
                cyclicSupport.push(o);
            }
            try {
                // Checked by class-name suffix before the other branches and converted to
                // java.util.Date.
                if (o.getClass().getName().endsWith("javascript.NativeDate")) {
                    // convert NativeDate to Java Date
                    return Context.jsToJava(o, Date.class);
                } else if (o instanceof Undefined) {
                    return null;
                } else if (o instanceof JSProperties) {
                    // convert properties
                    Hashtable<Object, Object> h = new Hashtable<Object, Object>();
                    // Keys are converted as well as values. An entry whose key or value converts
                    // to null, such as undefined, is dropped because Hashtable rejects nulls.
                    for (Map.Entry<Object, Object> e : ((JSProperties)o).getHashtable().entrySet()) {
                        Object key = toJavaObject0(e.getKey(), cyclicSupport);
                        Object value = toJavaObject0(e.getValue(), cyclicSupport);
                        if (key != null && value != null) {
                            h.put(key, value);
                        }
                    }
                    o = h;
                } else if (o instanceof Wrapper) {
                    // The wrapped Java object is returned as is, without converting its contents.
                    o = ((Wrapper)o).unwrap();
                } else if (o instanceof NativeArray) {
                    NativeArray arr = (NativeArray)o;
                    // The length is cast to int, and each element is converted recursively into an
                    // Object array of the same length.
                    int size = (int)arr.getLength();
                    Object[] newArray = new Object[size];
                    for (int i = 0; i < size; i++) {
                        Object arrObj = arr.get(i, null);
                        Object newOne = toJavaObject0(arrObj, cyclicSupport);
                        newArray[i] = newOne;
                    }
                    o = newArray;
                } else if (o instanceof NativeObject) {
                    // With the JSON-disabling system property set, a NativeObject is returned
                    // unchanged.
                    if (!Boolean.getBoolean("com.vmware.o11n.js.disable-json")) {
                        Scriptable s = (Scriptable)o;
                        Hashtable<Object, Object> h = new Hashtable<Object, Object>();
                        Object[] ids = ScriptableObject.getPropertyIds(s);
                        for (int i = 0; i < ids.length; i++) {
                            // everything goes as string:
                            String key = ids[i].toString();
                            Object value = toJavaObject0(ScriptableObject.getProperty(s, key), cyclicSupport);
                            // Keys become strings, and a null value is stored as
                            // TypeConverter.NULL_OBJECT, so for example {a: undefined} keeps key
                            // a.
                            h.put(key, (value != null) ? value : TypeConverter.NULL_OBJECT);
                        }
                        o = h;
                    }
                } else {
                    // Other values, such as numbers and strings, go through Rhino's generic
                    // conversion to a Java Object.
                    o = Context.jsToJava(o, ScriptRuntime.ObjectClass);
                }
            } finally {
                // Popped in finally so that the stack stays balanced even when a nested conversion
                // throws.
                if (isContainer) {
                    cyclicSupport.pop();
                }
            }
        }
        return o;
    }

    private static boolean isContainerObject(Object jsObject) {
        Class<?>[] containers;
        // Reads the system property on every call, so a change takes effect on the next
        // conversion.
        if (Boolean.getBoolean("com.vmware.o11n.js.disable-json")) {
            containers = jsContainersWhenJsonSupportIsDisabled;
        } else {
            containers = jsContainers;
        }
        for (Class<?> containerClass : containers) {
            if (containerClass.isInstance(jsObject)) {
                return true;
            }
        }
        return false;
    }

}
