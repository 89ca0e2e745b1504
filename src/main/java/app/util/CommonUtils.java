/*
 * Collects static helpers used across the app: network and screen queries, version lookups, a
 * custom bottom toast, AES and MD5 encoding, path and context helpers, and reflection that reads a
 * class's declared type argument. The screen type, version code and version name are cached in
 * static fields on first use. The display fields are filled by initDisplayMetrics, which must run
 * before dpToPx or showToast. Most lookups go through AppContext.getApplication(), so they need
 * the application to be available.
 */
package app.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import net.fenrezo.android.core.http.ApiCall;

public class CommonUtils {
    private static final String SCREEN_LARGE = "3";
    private static final String SCREEN_SMALL = "2";
    /**
     * Set once at class load from isDevBuild(); because isDevBuild() returns false, this is
     * "https".
     */
    public static final String scheme = isDevBuild() ? "http" : "https";
    private static final String CHARSET_NAME = "utf-8";
    private static final String AES_ALGORITHM = "AES";
    private static final String AES_TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final String AES_IV = "0102030405060708";
    /**
     * Cached result of getScreenType(); it stays null until the first call.
     */
    private static String screenType;

    /**
     * Computes the screen class once and reuses it, so a configuration change after the first call
     * is not reflected. "3" means the layout size is large or bigger, and "2" means anything
     * smaller.
     */
    public static String getScreenType() {
        if (screenType == null) {
            screenType = isLargeScreen() ? SCREEN_LARGE : SCREEN_SMALL;
        }
        return screenType;
    }

    /**
     * Maps the telephony network type to a generation label. If READ_PHONE_STATE is not granted,
     * or the type is not listed (unknown included), it returns "mobile".
     */
    private static String getNetworkGeneration() {
        TelephonyManager manager = (TelephonyManager) AppContext.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        if (ContextCompat.checkSelfPermission(AppContext.getApplication(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            switch (manager.getNetworkType()) {
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    return "2g";
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_UMTS:
                    return "3g";
                case TelephonyManager.NETWORK_TYPE_LTE:
                    return "4g";
                case TelephonyManager.NETWORK_TYPE_NR:
                    return "5g";
            }
        }

        return "mobile";
    }

    /**
     * Returns "wifi" for Wi-Fi and a label from getNetworkGeneration for mobile networks. It
     * returns "" when there is no active network, when the type name is neither (an "ETHERNET"
     * connection gives ""), or when any lookup throws.
     */
    public static String getNetworkType() {
        try {
            ConnectivityManager manager = (ConnectivityManager) AppContext.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();
            if (info == null) {
                return "";
            }
            String typeName = info.getTypeName();
            if (typeName.equalsIgnoreCase("WIFI")) {
                return "wifi";
            } else if (typeName.equalsIgnoreCase("MOBILE")) {
                return getNetworkGeneration();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Cached version code. 0 means not loaded yet, so an app whose real version code is 0 is
     * looked up again on every call.
     */
    private static int versionCode;

    public static int getVersionCode() {
        if (versionCode != 0)
            return versionCode;
        PackageManager manager = AppContext.getApplication().getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(AppContext.getApplication().getPackageName(), 0);
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    public static String appVersionName;

    /**
     * The empty string is cached before the lookup. So when the application is null or the package
     * is not found, later calls return "" without querying again.
     */
    public static String getVersionName() {
        if (appVersionName != null)
            return appVersionName;
        appVersionName = "";
        if (AppContext.getApplication() == null)
            return appVersionName;
        PackageManager manager = AppContext.getApplication().getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(AppContext.getApplication().getPackageName(), 0);
            appVersionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appVersionName;
    }

    private static float density;
    private static int padding;
    private static final int toastBackgroundColor = Color.parseColor("#ee333333");
    private static ViewGroup.LayoutParams toastLayoutParams;

    /**
     * Must run before dpToPx, showToast or any use of padding. Until then density is 0, so dpToPx
     * returns 0, and toastLayoutParams is null.
     */
    public static void initDisplayMetrics() {
        density = AppContext.getApplication().getResources().getDisplayMetrics().density;
        padding = dpToPx(16f);
        toastLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(50f));
    }

    public static boolean isLargeScreen() {
        return (AppContext.getApplication().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating. With density 1.5, 16dp gives
     * 24.5 and so 24px; with density 2, 50dp gives 100.5 and so 100px.
     */
    public static int dpToPx(float dipValue) {
        return (int) (dipValue * density + 0.5f);
    }

    /**
     * 网络是否可用
     *
     * @param context context
     * @return 是否可用
     */
    public static boolean isNetworkAvailable(Context context) {
        // Treats a missing ConnectivityManager or any exception as available, so only a known
        // absent or disconnected active network gives false.
        try {
            ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivity == null) {
                return true;
            } else {
                NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
                if (networkInfo == null) {
                    return false;
                }
                return networkInfo.isConnected();
            }
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * 显示 toast 消息
     *
     * @param context context
     * @param message 消息内容
     * @return toast
     */
    public static Toast showToast(Context context, CharSequence message) {
        // Returns null without showing anything when context is null. Otherwise it builds and
        // shows the toast, then returns it so the caller can cancel it.
        if (context == null) {
            return null;
        }
        Toast toast = new Toast(context);
        toast.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL, 0, 0);

        TextView toastView = new TextView(context);
        toastView.setLayoutParams(toastLayoutParams);
        toastView.setBackgroundColor(toastBackgroundColor);
        toastView.setTextColor(Color.WHITE);
        // Keeps the text to one line with an ellipsis at the end, so long messages fit the fixed
        // 50dp height from toastLayoutParams.
        toastView.setSingleLine();
        toastView.setEllipsize(TextUtils.TruncateAt.END);
        toastView.setPadding(padding, padding, padding, padding);
        toastView.setText(message);

        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(toastView);

        toast.show();
        return toast;
    }

    /**
     * 加密参数
     *
     * @param param 要加密参数
     * @param key   加密 key
     * @return 加密后的参数
     */
    public static String encryptParam(String param, String key) {
        try {
            // AES-encrypts, Base64-encodes, then URL-encodes the result. Any failure, such as a
            // null key or one that is not 16 characters, is logged and the original param is
            // returned unencrypted.
            return URLEncoder.encode(aesEncrypt(param, key), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return param;
    }

    /**
     * wifi 是否可用
     */
    public static boolean isWifiConnected(Context context) {
        if (context != null) {
            ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mWiFiNetworkInfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (mWiFiNetworkInfo != null && mWiFiNetworkInfo.isConnected()) {
                return true;
            }
        }
        return false;
    }

    /**
     * md5 加密
     *
     * @param str 原始字符
     * @return 加密后字符串
     */
    public static String md5(String str) {
        MessageDigest md5;
        try {
            md5 = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
        // Encodes with the platform default charset, unlike aesEncrypt, which uses UTF-8.
        md5.update(str.getBytes());
        return digestToHex(md5);
    }

    /**
     * Only URLs containing "?" are changed: they are trimmed, and each regular or non-breaking
     * space becomes %20, so "a/b?q=x y " gives "a/b?q=x%20y". URLs without "?" come back untouched
     * and untrimmed.
     */
    public static String encodeUrlSpaces(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        if (!url.contains("?")) {
            return url;
        }
        return url.trim().replaceAll(" ", "%20").replaceAll("\u00A0", "%20");
    }

    private static String aesEncrypt(String sSrc, String sKey) throws Exception {
        if (sKey == null) {
            throw new IllegalArgumentException("sKey can't be null.");
        }
        // Counts characters, not bytes. The AES key is the UTF-8 bytes of sKey, so an ASCII key
        // gives 16 bytes.
        if (sKey.length() != 16) {
            throw new IllegalArgumentException("Key长度不是16位");
        }
        byte[] raw = sKey.getBytes(CHARSET_NAME);
        SecretKeySpec skeySpec = new SecretKeySpec(raw, AES_ALGORITHM);

        Cipher cipher = Cipher.getInstance(AES_TRANSFORMATION);

        // The same constant AES_IV is used as the CBC IV on every call.
        IvParameterSpec iv = new IvParameterSpec(AES_IV.getBytes());
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);

        byte[] encrypted = cipher.doFinal(sSrc.getBytes(CHARSET_NAME));

        // Base64.DEFAULT wraps long output and ends it with a newline, which the URL encoding in
        // encryptParam then turns into %0A.
        return Base64.encodeToString(encrypted, Base64.DEFAULT);
    }

    /**
     * Hashes a clone, so the caller's digest keeps its state and can still be updated; it returns
     * "error" if the implementation cannot be cloned. Each byte becomes two lowercase hex digits:
     * 0x0a gives "0a" and -1 gives "ff", so an MD5 yields 32 characters.
     */
    public static String digestToHex(MessageDigest md) {
        try {
            md = (MessageDigest) md.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return "error";
        }
        byte b[] = md.digest();
        StringBuilder buf = new StringBuilder();
        for (int offset = 0; offset < b.length; offset++) {
            int i = b[offset];
            // Masking with 0xFF turns negative bytes into 128..255 before formatting, and
            // one-digit results get a leading "0".
            if (Integer.toHexString(0xFF & i).length() == 1) {
                buf.append("0").append(Integer.toHexString(0xFF & i));
            } else {
                buf.append(Integer.toHexString(0xFF & i));
            }
        }
        return buf.toString();
    }

    /**
     * 确保父目录存在
     */
    public static boolean ensureParentDir(String path) {
        // Returns false for an empty path. It also returns false for a path with no parent part,
        // where getParentFile() is null and the exception is caught. The mkdirs() result is
        // returned, so false can also mean the directory could not be created.
        if (TextUtils.isEmpty(path))
            return false;
        try {
            File file = new File(path);
            if (!file.getParentFile().exists())
                return file.getParentFile().mkdirs();
            else
                return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isDevBuild() {

        return false;
    }

    /**
     * Follows getBaseContext() down the ContextWrapper chain until it reaches an Activity. A base
     * that is not a wrapper ends the walk with null, as for the application context.
     */
    @Nullable
    public static Activity findActivity(Context context) {
        if (context == null) {
            return null;
        }
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * Reads the first type argument of the generic superclass, or failing that of the first
     * generic interface. For an anonymous new Callback<String>(){} the superclass is plain Object,
     * so Callback<String> is used: componentType is String and rowType is null. A class with no
     * interfaces makes genericInterfaces[0] throw.
     */
    public static GenericType resolveGenericType(Class<?> rawType) {
        GenericType typeArgument = parseTypeArgument(rawType.getGenericSuperclass());
        if (typeArgument == null) {
            Type[] genericInterfaces = rawType.getGenericInterfaces();
            return parseTypeArgument(genericInterfaces[0]);
        }
        return typeArgument;

    }

    private static GenericType parseTypeArgument(Type type) {
        if (type != null && type instanceof ParameterizedType) {
            Type[] typeArguments = ((ParameterizedType) type).getActualTypeArguments();
            if (typeArguments != null && typeArguments.length > 0) {
                return new GenericType(typeArguments[0]);
            }
        }
        return null;
    }

    /**
     * Splits a type argument into a container (rowType) and an element class (componentType).
     * List<Foo> gives List and Foo; a plain class gives null and that class.
     */
    public static class GenericType {
        private final Class<?> componentType;
        private Class<?> rowType;

        private GenericType(Class<?> rowType, Class<?> componentType) {
            this.componentType = componentType;
            this.rowType = rowType;
        }

        /**
         * Array.class marks array types here, the same marker the GenericArrayType branch of the
         * Type constructor uses.
         */
        public static GenericType ofArray(Class<?> componentType) {
            return new GenericType(Array.class, componentType);
        }

        public static GenericType ofRaw(Class<?> rawType) {
            return new GenericType(null, rawType);
        }

        @NonNull
        @Override
        public String toString() {
            return String.format("rowType:%s, componentType:%s", rowType, componentType);
        }

        public static GenericType of(Class<?> rowType, Class<?> componentType) {
            return new GenericType(rowType, componentType);
        }

        public Class<?> getRowType() {
            return rowType;
        }

        public Class<?> getComponentType() {
            return componentType;
        }

        /**
         * Keeps only the first type argument and casts each part to Class. So an argument that is
         * itself parameterized, such as List<List<Foo>>, throws ClassCastException.
         */
        public GenericType(Type type) {
            if (type instanceof ParameterizedType) {
                ParameterizedType parameterizedType = (ParameterizedType) type;
                rowType = (Class<?>) parameterizedType.getRawType();
                componentType = (Class<?>) parameterizedType.getActualTypeArguments()[0];
            } else if (type instanceof GenericArrayType) {
                rowType = Array.class;
                componentType = (Class<?>) ((GenericArrayType) type).getGenericComponentType();
            } else {
                componentType = (Class<?>) type;
            }
        }
    }

    /**
     * Null-safe, and skips tasks already cancelled, so it can be called repeatedly.
     */
    public static void cancelRequest(ApiCall task) {
        if (task != null && !task.isCanceled()) {
            task.cancel();
        }
    }

    public static boolean isEmpty(List list) {
        return list == null || list.size() == 0;
    }

    /**
     * 判断两个 字符串列表 内容 是否一样
     *
     * @param s1 字符串列表
     * @param s2 字符串列表
     * @return 两个 字符串列表 内容 是否一样
     */
    public static boolean isSameContent(List<String> s1, List<String> s2) {
        // Compares the lists as multisets, ignoring order; null and empty count as equal. [a, a,
        // b] vs [b, a, a] gives true. [a, a, b] vs [a, b, b] gives false, because a occurs 2 times
        // against 1.
        if (isEmpty(s1) && isEmpty (s2)) {
            return true;
        }

        if (isEmpty(s1) || isEmpty (s2)) {
            return false;
        }

        if (s1 == s2) {
            return true;
        }

        if (s1.size() != s2.size()) {
            return false;
        }

        for (String key : s1) {
            if (Collections.frequency(s1, key) != Collections.frequency(s2, key)) {
                return false;
            }
        }

        for (String key : s2) {
            if (!s1.contains (key)) {
                return false;
            }
        }
        return true;
    }
}
