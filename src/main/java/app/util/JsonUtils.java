package app.util;

import android.text.TextUtils;

import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.alibaba.fastjson.serializer.SimplePropertyPreFilter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;

public class JsonUtils {

    /**
     * Returns "" for null and on failure alike, so callers cannot tell the two apart.
     */
    public static String toJson(Object obj) {
        if (obj == null) {
            return "";
        }
        try {
            return com.alibaba.fastjson.JSON.toJSONString(obj);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Null, empty or unparsable input all yield null.
     */
    public static <T> T fromJson(String json, Class<T> type) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return com.alibaba.fastjson.JSON.parseObject(json, type);
        } catch (Exception e) {
            Log2.info(e);
            return null;
        }
    }



    /**
     * Properties listed by name are left out. A null list excludes nothing.
     */
    public static String toJsonExcluding(Object obj, String... props) {
        if (obj == null) {
            return "";
        }
        try {
            SimplePropertyPreFilter preFilter = new SimplePropertyPreFilter();
            if (props != null) {
                for (String prop : props) {
                    preFilter.getExcludes().add(prop);
                }
            }
            return com.alibaba.fastjson.JSON.toJSONString(obj, preFilter, new SerializerFeature[0]);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static <T> List<T> fromJsonList(String json, Class<T> type) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return com.alibaba.fastjson.JSON.parseArray(json, type);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    @SuppressWarnings("deprecation")
    public static LinkedHashMap fromJsonMap(String json, Type type) {
        try {
            if (TextUtils.isEmpty(json)) {
                return null;
            }
            return (LinkedHashMap) com.alibaba.fastjson.JSON.parseObject(json, type, Feature.OrderedField);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @SuppressWarnings("deprecation")
    public static HashMap<String, String> fromJsonStringMap(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            // The anonymous subclass carries the generic type, so values are read as strings.
            return com.alibaba.fastjson.JSON.parseObject(json, new TypeReference<HashMap<String, String>>() {});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Converts by way of its string form. Any parse failure is swallowed and yields null.
     */
    public static ArrayList jsonArrayToList(JSONArray jsonArray) {
        if (jsonArray == null) {
            return null;
        }

        String jsonData = jsonArray.toString();
        // Log2 writes nothing, but the message string is still built.
        Log2.error("jsonData", "jsonData----->" + jsonData);
        ArrayList list = null;
        try {
            if (!TextUtils.isEmpty(jsonData)) {
                list = com.alibaba.fastjson.JSON.parseObject(jsonData, new TypeReference<ArrayList>() {});
            }
        } catch (Exception ignored) {
        }

        return list;
    }
}
