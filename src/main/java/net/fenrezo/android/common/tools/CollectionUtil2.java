package net.fenrezo.android.common.tools;

import android.app.Activity;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.collection.LongSparseArray;

import java.lang.ref.Reference;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import account.session.SyncCache;

/**
 * Null-safe checks on collections, strings and flags. A flag is true for "1" or "true"
 * (StringUtils.isTrue), or for the int 1.
 */
public class CollectionUtil2 {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static boolean isEmpty(Iterable<?> iterable) {
        return iterable == null || !iterable.iterator().hasNext();
    }

    public static boolean isEmpty(SparseArray<?> array) {
        return array == null || array.size() == 0;
    }

    public static boolean isEmpty(LongSparseArray<?> array) {
        return array == null || array.isEmpty();
    }

    public static <T> boolean isEmpty(T[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isEmpty(CharSequence text) {
        return TextUtils.isEmpty(text);
    }

    public static boolean isEmptyString(String text) {
        return TextUtils.isEmpty(text);
    }

    public static boolean isNotEmpty(String text) {
        return !TextUtils.isEmpty(text);
    }

    public static String safeText(String text) {
        return text == null ? "" : text;
    }

    public static int getSize(Collection<?> collection) {
        return collection == null ? 0 : collection.size();
    }

    public static int sizeOf(List<?> list) {
        return CollectionUtils.size(list);
    }

    public static <T> T getSafe(List<T> list, int index) {
        return CollectionUtils.getOrDefault(list, index, null);
    }

    public static boolean isEqual(Object first, Object second) {
        return ObjectUtils.equal(first, second);
    }

    public static boolean isSame(Object first, Object second) {
        return ObjectUtils.equal(first, second);
    }

    public static boolean isSameText(Object first, Object second) {
        return ObjectUtils.equal(first, second);
    }

    public static boolean isSameValue(Object first, Object second) {
        return ObjectUtils.equal(first, second);
    }

    public static boolean isSameString(Object first, Object second) {
        return ObjectUtils.equal(first, second);
    }

    public static boolean isSameUrl(Object first, Object second) {
        return ObjectUtils.equal(first, second);
    }

    public static boolean isSameId(Object first, Object second) {
        return ObjectUtils.equal(first, second);
    }

    public static boolean equalsSafe(Object first, Object second) {
        return ObjectUtils.equal(first, second);
    }

    /** Hex digests match whatever their letter case; an empty digest matches nothing. */
    public static boolean verifyHash(String actual, String expected) {
        return !TextUtils.isEmpty(actual) && actual.equalsIgnoreCase(expected);
    }

    public static boolean contains(String text, String part) {
        return StringUtils.containsText(text, part);
    }

    public static boolean contains(String[] array, String item) {
        return array != null && CollectionUtils.indexOf(array, item) >= 0;
    }

    public static boolean isTrue(String flag) {
        return StringUtils.isTrue(flag);
    }

    public static boolean isTrue(int flag) {
        return flag == 1;
    }

    public static boolean isTrueFlag(String flag) {
        return StringUtils.isTrue(flag);
    }

    public static boolean isTrueValue(String flag) {
        return StringUtils.isTrue(flag);
    }

    public static boolean isCorrectFlag(String flag) {
        return StringUtils.isTrue(flag);
    }

    public static boolean isSelectedFlag(String flag) {
        return StringUtils.isTrue(flag);
    }

    public static boolean isFlagSet(int flag) {
        return flag == 1;
    }

    public static boolean toBoolean(int flag) {
        return flag == 1;
    }

    public static boolean isFalse(String flag) {
        return !StringUtils.isTrue(flag);
    }

    /** A result or record state other than "1" (success, active). */
    public static boolean isInvalidState(String state) {
        return !"1".equals(state);
    }

    public static boolean hasValue(Reference<?> reference) {
        return reference != null && reference.get() != null;
    }

    public static boolean isAlive(Reference<?> reference) {
        return hasValue(reference);
    }

    public static Activity checkActivity(Activity activity) {
        return ActivityUtil.isAlive(activity) ? activity : null;
    }

    public static boolean isNetworkError(String errorCode) {
        return CommonUtil.isNetworkError(errorCode);
    }

    /** True when the text holds an emoji: a pictograph, a symbol or dingbat, or an emoji joiner. */
    public static boolean containsEmoji(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        for (int i = 0; i < text.length(); ) {
            int codePoint = text.codePointAt(i);
            if (isEmojiCodePoint(codePoint)) {
                return true;
            }
            i += Character.charCount(codePoint);
        }
        return false;
    }

    private static boolean isEmojiCodePoint(int codePoint) {
        return (codePoint >= 0x1F000 && codePoint <= 0x1FAFF)
                || (codePoint >= 0x2600 && codePoint <= 0x27BF)
                || (codePoint >= 0x2B00 && codePoint <= 0x2BFF)
                || (codePoint >= 0x2300 && codePoint <= 0x23FF)
                || codePoint == 0xFE0F || codePoint == 0x200D;
    }

    /** Replaces the last count characters with count copies of c: ("abcdef", '.', 3) gives "abc...". */
    public static String ellipsize(String text, char c, int count) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(text.substring(0, Math.max(0, text.length() - count)));
        for (int i = 0; i < count; i++) {
            sb.append(c);
        }
        return sb.toString();
    }

    public static String clean(String html) {
        return CommonUtil.normalizeText(html);
    }

    /** Feature checks apply once the sync has brought the account's teaching authorities. */
    public static boolean isFeatureCheckEnabled() {
        return SyncCache.getInstance().getTeachAuthorities() != null;
    }

    /** Before the sync nothing is granted. */
    public static boolean isFallbackEnabled() {
        return false;
    }
}
