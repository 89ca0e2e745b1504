/*
 * Holds at most one object per Class key in a HashMap, reachable through a shared instance.
 */
package i.a.a.a.registry;

import java.util.HashMap;

public class ObjectRegistry {
    private final static ObjectRegistry instance = new ObjectRegistry();
    private HashMap<Class, Object> objects;

    public ObjectRegistry() {
        objects = new HashMap<>();
    }

    public static ObjectRegistry getInstance() {
        return instance;
    }

    /**
     * A second put with the same key replaces the earlier object.
     */
    public void put(Class key, Object object) {
        objects.put(key, object);
    }

    /**
     * Returns null for an unregistered key.
     */
    public Object get(Class key) {
        return objects.get(key);
    }
}
