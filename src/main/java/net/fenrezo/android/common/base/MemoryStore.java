/*
 * Process-wide key-value holder for passing objects in memory, backed by one HashMap in an eagerly
 * created single instance.
 */
package net.fenrezo.android.common.base;

import java.util.HashMap;

public class MemoryStore {

    private volatile static MemoryStore INSTANCE = new MemoryStore();

    public HashMap<String, Object> store = new HashMap<>();

    public static MemoryStore getInstance(){
        return INSTANCE;
    }

    public void put(String key, Object value){
        store.put(key,value);
    }

    /**
     * True only when the key was present, even if the value stored under it was null.
     */
    public boolean remove(String key){
        if(store.containsKey(key)){
            store.remove(key);
            return true;
        }
        return false;
    }

    /**
     * Returns null both for a missing key and for a key stored with null. The unchecked cast means
     * a wrong T fails at the caller.
     */
    public <T> T removeAndGet(String key){
        if(!store.containsKey(key)){
            return null;
        }
        return (T) store.remove(key);
    }

    public boolean contains(String key){
        return store.containsKey(key);
    }

    public <T> T get(String key){
        if(!store.containsKey(key)){
            return null;
        }
        return (T) store.get(key);
    }

    public void clear(){
        store.clear();
    }
}
