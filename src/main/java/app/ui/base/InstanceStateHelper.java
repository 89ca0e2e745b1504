/*
 * Saves and restores fields marked with @SavedState through a Bundle by reflection. It walks from
 * the instance's runtime class up through superClassToSave and stops before that class's parent.
 * Each key is the declaring class name followed by the field name, so equal field names in
 * different classes of the hierarchy do not collide. saveState and restoreState must be given the
 * same superClassToSave to find the same keys. LinkedHashMap fields are stored as JSON strings and
 * other values as Serializable or Parcelable; a failure on one field is logged and the remaining
 * fields are still processed.
 */
package app.ui.base;

import android.os.Bundle;
import android.os.Parcelable;

import app.util.JsonUtils;
import app.util.Log2;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.LinkedHashMap;

public class InstanceStateHelper {
    /**
     * 从Bundle恢复指定父类(含)以上的所有标记字段
     *
     * @param bundle           保存Activity状态的Bundle
     * @param instance         上下文
     * @param superClassToSave 要恢复的最顶层父类
     */
    public static void restoreState(Bundle bundle, Object instance, Class<?> superClassToSave) {
        if (bundle == null) return;
        Class<?> clazz = instance.getClass();
        // The condition includes superClassToSave itself; an instance that is not a subclass of it
        // processes nothing.
        while (superClassToSave.isAssignableFrom(clazz)) {
            Field[] fs = clazz.getDeclaredFields();
            for (Field f : fs) {
                if (f.isAnnotationPresent(SavedState.class)) {
                    f.setAccessible(true);
                    try {
                        String key = clazz.getName() + f.getName();
                        Object value = bundle.get(key);
                        // A key missing from the bundle leaves the field at its current value.
                        if (value != null) {
                            if (f.getType() == LinkedHashMap.class && value instanceof String) {
                                // The field's generic type is passed so the JSON is read back with
                                // the declared key and value types.
                                value = JsonUtils.fromJsonMap((String)value, f.getGenericType());
                            }
                            f.set(instance, value);
                            Log2.info(String.format("%s,%s: %s", clazz.getSimpleName(), f.getName(), value == null ? "" : value.toString()));
                        }
                    } catch (Exception e) {
                        Log2.error("RestoreInstance", "The field \"" + f.getName() + "\" was not retrieved from the bundle, caused by:\n" + e.toString());
                    }
                }
            }
            clazz = clazz.getSuperclass();
        }
    }

    /**
     * 保存instance中的字段和所有父类（不含superClassToSave的父类）中的标记字段
     */
    public static void saveState(Bundle bundle, Object instance, Class<?> superClassToSave) {
        Class<?> clazz = instance.getClass();
        while (superClassToSave.isAssignableFrom(clazz)) {
            Field[] fs = clazz.getDeclaredFields();
            for (Field f : fs) {
                if (f.isAnnotationPresent(SavedState.class)) {
                    f.setAccessible(true);
                    try {
                        String key = clazz.getName() + f.getName();
                        Object value = f.get(instance);
                        // A null field removes any value saved earlier, so a later restore does
                        // not bring back a stale one.
                        if (value == null && bundle.containsKey(key)) {
                            bundle.remove(key);
                        } else if (f.getType() == LinkedHashMap.class && value instanceof LinkedHashMap) {
                            bundle.putString(key, JsonUtils.toJson(value));
                        } else if (value instanceof Serializable) {
                            bundle.putSerializable(key, (Serializable) value);
                        } else if (value instanceof Parcelable) {
                            bundle.putParcelable(key, (Parcelable) value);
                        }
                    } catch (Exception e) {
                        Log2.error("SaveInstance", "The field \"" + f.getName() + "\" was not saved, caused by:\n" + e.toString());
                    }
                }

            }
            clazz = clazz.getSuperclass();
        }
    }
}
