/*
 * Declares a generic object-storage contract: writes and deletes take entity objects or a class,
 * and reads return entities matched by key or by property value.
 */
package app.core.storage;

import java.util.List;

public interface DatabaseAccess {
    void insert(Object obj);

    void update(Object obj);

    void saveOrUpdate(Object obj);

    void removeRecord(Object obj);

    void deleteAll(Class<?> cls);

    void deleteRecord(Object obj);

    void close();

    <T> T findById(Class<T> cls, Object key);

    <T> List<T> queryByProperty(Class<T> cls, String propertyName, Object value);
}
