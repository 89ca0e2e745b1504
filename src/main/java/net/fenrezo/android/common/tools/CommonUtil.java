package net.fenrezo.android.common.tools;

import android.text.TextUtils;

import java.lang.ref.Reference;
import java.util.Collection;
import java.util.Map;

import net.fenrezo.android.core.http.callback.DataCallback;

public class CommonUtil {

    public static boolean isEmpty(Collection<?> collection) {
        return CollectionUtil2.isEmpty(collection);
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return CollectionUtil2.isEmpty(map);
    }

    public static <T> boolean isEmpty(T[] array) {
        return CollectionUtil2.isEmpty(array);
    }

    public static boolean isNotEmpty(String text) {
        return !TextUtils.isEmpty(text);
    }

    public static boolean isReferenceAlive(Reference<?> reference) {
        return CollectionUtil2.hasValue(reference);
    }

    public static boolean isReferenceValid(Reference<?> reference) {
        return CollectionUtil2.hasValue(reference);
    }

    /** Line breaks of edited text as html breaks, so that the markup keeps them. */
    public static String normalizeText(String text) {
        if (text == null) {
            return "";
        }
        return text.replace("\r\n", "\n").replace("\n", "<br/>");
    }

    /** The error code the HTTP client gives a request that failed for want of a network. */
    public static boolean isNetworkError(String errorCode) {
        return DataCallback.MAX_INT_MINUS_ONE_STRING.equals(errorCode);
    }
}
