/*
 * Parses a string into the type given at construction, using JsonUtils unless that type is String.
 */
package net.fenrezo.android.core.http.converter;

import app.util.JsonUtils;

import java.lang.reflect.Type;

public class StringToObjectConverter<T> implements Converter<String, T> {

    private final Type mType;

    public StringToObjectConverter(final Type type) {
        mType = type;
    }

    @Override
    public T convert(String value) {
        // The type must be a Class; any other Type, such as a ParameterizedType, fails this cast
        // on every convert call.
        Class type = (Class) mType;
        if (type == String.class) {
            return (T) value;
        }
        return (T) JsonUtils.fromJson(value, type);
    }
}
