/*
 * Turns any object into a string: strings come back as they are, and everything else is
 * JSON-encoded through JsonUtils.
 */
package net.fenrezo.android.core.http.converter;

import app.util.JsonUtils;

public class ObjectToStringConverter implements Converter<Object, String> {
    @Override
    public String convert(Object value) {
        if (value instanceof String) {
            return (String) value;
        }
        return JsonUtils.toJson(value);
    }
}
