/*
 * Keeps per-user values from the server's sync response in a memory map backed by Private storage.
 * syncFromServer fetches the response and writes each field through putValue, which fills memory
 * and storage together. It then posts change and finish events and calls the listener, so
 * subscribers read the new values. Every read goes through getValue, which scopes the key to the
 * current user as key_userId, checks memory first, and on a miss loads from storage and caches any
 * non-null result. init and clearAll prune the memory map when the user changes, and the getters
 * turn missing values into defaults.
 */
package account.session;

import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;

import app.api.CommonApi;
import app.bus.EventBusHelper;
import app.base.lib.common.event.SyncDataChangedEvent;
import app.base.lib.common.event.SyncFinishedEvent;
import i.a.a.b.storage.StorageHelper;
import app.util.AppContext;
import app.util.Log2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.fenrezo.android.common.login.model.RE_SyncInfo;
import net.fenrezo.android.common.tools.CollectionUtil2;
import net.fenrezo.android.common.tools.DeviceInfoUtils;
import net.fenrezo.android.common.tools.FileSizes;
import net.fenrezo.android.core.file.FileType;
import net.fenrezo.android.core.http.ApiClient;
import net.fenrezo.android.core.http.callback.DataCallback;
import net.fenrezo.android.core.http.interceptor.ResultStateInterceptor;

/**
 * 同步数据缓存
 */
public class SyncCache {

    /**
     * Result callback for syncFromServer. onSuccess runs after all values are stored and the
     * events are posted; onError runs with nothing stored.
     */
    public interface SyncListener {
        void onSuccess(RE_SyncInfo model);

        void onError(String message, String errorCode);
    }

    /**
     * Other code can write these public keys through putValue; like the private keys, they get the
     * user id appended before use.
     */
    public static final String SOCIAL_LIMIT_KEY = "KEY_SOCIAL_LIMIT_INFO";
    public static final String LIMIT_MODULES_KEY = "KEY_LIMIT_MODULES";
    public static final String ALLOW_CODE_KEY = "KEY_ALLOW_CODE";
    public static final String VERIFIED_MOBILE_KEY = "KEY_VERIFIED_MOBILE";

    /**
     * Joins the three parts of the social-limit value and forms the suffix that init matches;
     * makeKey joins with the same character.
     */
    private static final String SEPARATOR = "_";

    private static final String SPACE_SIZE_KEY = "KEY_SPACE_SIZE";
    private static final String SHORT_CUT_KEY = "KEY_SHORT_CUT";//快捷入口
    private static final String AD_KEY = "KEY_AD";
    private static final String TEACH_AUTHORITY_KEY = "KEY_TEACH_AUTHORITY";

    private static final String IS_GUARD_KEY = "KEY_IS_GUARD";
    private static final String SHOW_GUIDANCE_MENU_KEY = "KEY_SHOW_GUIDANCE_MENU";
    private static final String AVATAR_PLACE_HOLDER_KEY = "KEY_AVATAR_PLACE_HOLDER";

    private static final String SCHOOL_LIVE_TYPE_KEY = "KEY_SCHOOL_LIVE_TYPE";

    /**
     * Created at class load, so the locked branch in getInstance only runs if this field is null.
     */
    private static volatile SyncCache instance = new SyncCache();
    /**
     * Memory copy of stored values, keyed by feature key plus '_' plus user id (e.g. KEY_AD_42).
     * It may hold entries for several users until init or clearAll prunes it.
     */
    private final HashMap<String, Object> cache = new HashMap<>();

    private SyncCache() {
    }

    /**
     * Runs after each successful sync. Unless AuthFeature.needsLoginCheck() is true, it reports a
     * no-login-permission message through the ApiClient session listener; it does nothing when no
     * listener is set.
     */
    private void showNoPermissionToast() {
        if (AuthFeature.needsLoginCheck()) {
            return;
        }
        ResultStateInterceptor.ResultStateListener listener = ApiClient.getInstance().getSession();
        if (listener != null) {
            listener.onError("用户暂时没有登录权限");
        }
    }

    /**
     * Makes the given user's entries current: memory entries of other users are dropped, and this
     * user's are read again from Private storage when asked for.
     */
    public void init(String userId) {
        // For userId 42 the suffix is _42, so KEY_AD_42 stays and KEY_AD_7 is dropped. Nothing is
        // read from storage here.
        String suffix = SEPARATOR + userId;
        cache.keySet().removeIf(key -> !key.endsWith(suffix));
    }

    public static SyncCache getInstance() {
        // Double-checked locking on the class; the volatile field publishes the constructed object
        // to other threads once it is assigned.
        if (instance == null) {
            synchronized (SyncCache.class) {
                if (instance == null) {
                    instance = new SyncCache();
                }
            }
        }
        return instance;
    }

    public boolean hasShortCut() {
        // Loads the shortcut list into memory first, so containsKey also sees a value that so far
        // existed only in storage. A null result is never cached and counts as absent.
        getShortcuts();
        return cache.containsKey(getUserKey(SHORT_CUT_KEY));
    }

    @Nullable
    public List<RE_SyncInfo.AdDTO> getAd() {
        List<RE_SyncInfo.AdDTO> value = null;
        // Any failure while reading or casting is logged and turns into null.
        try {
            value = getValue(AD_KEY, ArrayList.class);
        } catch (Throwable throwable) {
            Log2.info(throwable);
        }
        return value;
    }

    @Nullable
    public List<String> getAllowCodes() {
        // The cast is unchecked; the element type is whatever syncFromServer stored under this
        // key.
        return getValue(ALLOW_CODE_KEY, ArrayList.class);
    }

    @Nullable
    public ArrayList<RE_SyncInfo.AuthoritiesDTO> getTeachAuthorities() {
        return getValue(TEACH_AUTHORITY_KEY, ArrayList.class);
    }


    @Nullable
    public List<String> getLimitModules() {
        return getValue(LIMIT_MODULES_KEY, ArrayList.class);
    }

    public int getSchoolLiveType() {
        Integer schoolLiveType = getValue(SCHOOL_LIVE_TYPE_KEY, Integer.class);
        // 0 when nothing is stored for the current user.
        return schoolLiveType == null ? 0 : schoolLiveType;
    }

    @Nullable
    public List<RE_SyncInfo.ShortcutDTO> getShortcuts() {
        List<RE_SyncInfo.ShortcutDTO> value = null;
        try {
            value = getValue(SHORT_CUT_KEY, ArrayList.class);
        } catch (Throwable throwable) {
            Log2.info(throwable);
        }
        return value;
    }

    public int getSpaceSize() {
        Integer value = getValue(SPACE_SIZE_KEY, Integer.class);
        // 200 when no space size is stored, e.g. before the first sync.
        return value == null ? 200 : value;
    }

    /**
     * Null when nothing is stored yet, so callers can tell unknown from false.
     */
    @Nullable
    public Boolean getVerifiedMobile() {
        return getValue(VERIFIED_MOBILE_KEY, Boolean.class);
    }

    public boolean isGuard() {
        Boolean value = getValue(IS_GUARD_KEY, Boolean.class);
        return value != null && value;
    }

    public boolean shouldShowGuidanceMenu() {
        // True only when the synced flag is set and AccountManager reports a teacher role.
        return isShowGuidanceMenu() && AccountManager.getInstance().isTeacherRole();
    }

    public boolean isShowGuidanceMenu() {
        Boolean value = getValue(SHOW_GUIDANCE_MENU_KEY, Boolean.class);
        return value != null ? value : false;
    }

    /**
     * The stored value has the form offset_from_to, as written by saveSocialLimit.
     */
    public boolean isSocialLimited() {
        String socialValue = getValue(SOCIAL_LIMIT_KEY, String.class);
        if (TextUtils.isEmpty(socialValue)) {
            return false;
        }
        String[] social = socialValue.split(SEPARATOR);
        // Any value that does not split into exactly three parts counts as not limited.
        if (social.length != 3) {
            return false;
        }
        // Offset plus the current elapsed time estimates the server clock now. Example: saved at
        // serverTime 10000 with elapsedRealtime 4000, the offset is 6000. At elapsedRealtime 5000
        // the time is 11000, which is past an end of 10500 (from 9000), so the user is limited.
        long time = FileSizes.parseLong(social[0]) + SystemClock.elapsedRealtime();
        long start = FileSizes.parseLong(social[1]);
        long end = FileSizes.parseLong(social[2]);
        // Limited outside the [start, end] window; allowed inside it, both ends included.
        return time < start || time > end;
    }

    private String getUserKey(String key) {
        // Uses the user id current at call time, so after a user switch reads and writes address
        // the new user's entries.
        return makeKey(key, AccountManager.getInstance().getUserId());
    }

    public void syncFromServer(LifecycleOwner owner, SyncListener listener) {
        // Sends the device key plus thirteen arguments fixed at 1. The callback is tied to owner's
        // lifecycle through enqueueWithLifecycle.
        CommonApi.service.getSyncInfo(
                DeviceInfoUtils.getDeviceKey(),
                1,
                1,
                1,
                1,
                1,
                1,
                1,
                1,
                1,
                1,
                1,
                1,
                1).enqueueWithLifecycle(owner, new DataCallback<RE_SyncInfo>() {
            @Override
            public void onSuccess(RE_SyncInfo model) {
                // Each field reaches memory and Private storage before any event fires, so event
                // handlers read the new values.
                putValue(ALLOW_CODE_KEY, model.allowCode);
                putValue(LIMIT_MODULES_KEY, model.limitCode);
                putValue(VERIFIED_MOBILE_KEY, CollectionUtil2.toBoolean(model.verified));
                putValue(SPACE_SIZE_KEY, model.spaceSize);
                putValue(SHORT_CUT_KEY, model.shortcut);
                putValue(AD_KEY, model.ad);
                putValue(IS_GUARD_KEY, CollectionUtil2.toBoolean(model.isGuard));
                putValue(TEACH_AUTHORITY_KEY, model.authorities);
                putValue(SHOW_GUIDANCE_MENU_KEY, CollectionUtil2.toBoolean(model.showGuidanceMenu));
                putValue(AVATAR_PLACE_HOLDER_KEY, model.userIconUrl);
                putValue(SCHOOL_LIVE_TYPE_KEY, model.liveDeviceType);

                // The social limit is stored or cleared after the other fields.
                // SyncDataChangedEvent is posted before SyncFinishedEvent.
                updateSocialLimit(model);
                EventBusHelper.post(new SyncDataChangedEvent());
                EventBusHelper.post(new SyncFinishedEvent());
                showNoPermissionToast();

                //护眼提醒
                if (AppContext.getApplication() instanceof EyeTipListener) {
                    // When the Application implements EyeTipListener, it receives the response's
                    // eye-rest minutes with 1 as the first argument.
                    EyeTipListener changeListener = (EyeTipListener) AppContext.getApplication();
                    changeListener.onChanged(1, model.eyeMinute);
                }

                //回调
                if (listener != null) {
                    // The caller's listener runs last, after storage, events and the eye-tip
                    // callback.
                    listener.onSuccess(model);
                }
            }

            @Override
            public void onError(String message, String errorCode) {
                // On failure no cached value changes, so the previous values stay readable.
                if (listener != null) {
                    listener.onError(message, errorCode);
                }
            }
        });
    }

    private void updateSocialLimit(RE_SyncInfo model) {
        // With no open time from the server, any stored window is removed and isSocialLimited
        // returns false.
        if (model.openTime == null) {
            clearSocialLimit();
            return;
        }
        saveSocialLimit(model);
    }

    public void clearSocialLimit() {
        // Removes both the memory entry and the stored entry for the current user.
        String userKey = getUserKey(SOCIAL_LIMIT_KEY);
        cache.remove(userKey);
        StorageHelper.remove(FileType.Private, userKey);
    }

    public String getAvatarUrl(String userId) {
        // An empty or null id gives null.
        if (TextUtils.isEmpty(userId)) {
            return null;
        }
        String avatarHolder = getValue(AVATAR_PLACE_HOLDER_KEY, String.class);
        // Falls back to the built-in template when the server sent no placeholder.
        if (TextUtils.isEmpty(avatarHolder)) {
            avatarHolder = "http://avatar.media.example/images/96x96_{0}.jpg";
        }
        // Every {0} is replaced by the id; for id 42 the 96x96_{0}.jpg part becomes 96x96_42.jpg.
        return avatarHolder.replace("{0}", userId);
    }

    @Nullable
    private <T> T getValue(@NonNull String key, Class<T> clazz) {
        String finalKey = getUserKey(key);
        // Memory is checked first, and a miss falls through to Private storage. Only non-null
        // results are cached, so an absent value is looked up in storage on every call.
        Object value = cache.get(finalKey);
        if (value == null) {
            value = StorageHelper.getAny(FileType.Private, finalKey, clazz);
            if (value != null) {
                cache.put(finalKey, value);
            }
        }
        // Unchecked cast: a stored value of another type fails with ClassCastException where the
        // caller assigns it.
        return (T) value;
    }

    public void putValue(@NonNull String key, Serializable value) {
        String finalKey = getUserKey(key);
        // Memory and storage are written together, so a later session gets the value back through
        // getValue.
        cache.put(finalKey, value);
        StorageHelper.putSerializable(FileType.Private, finalKey, value);
    }

    void clearAll(String userId) {
        // Clears memory for every user, but removes stored entries only for the given userId, one
        // removal per key this class writes.
        cache.clear();
        StorageHelper.remove(FileType.Private, makeKey(ALLOW_CODE_KEY, userId));
        StorageHelper.remove(FileType.Private, makeKey(TEACH_AUTHORITY_KEY, userId));
        StorageHelper.remove(FileType.Private, makeKey(LIMIT_MODULES_KEY, userId));
        StorageHelper.remove(FileType.Private, makeKey(VERIFIED_MOBILE_KEY, userId));
        StorageHelper.remove(FileType.Private, makeKey(SOCIAL_LIMIT_KEY, userId));
        StorageHelper.remove(FileType.Private, makeKey(SPACE_SIZE_KEY, userId));
        StorageHelper.remove(FileType.Private, makeKey(SHORT_CUT_KEY, userId));
        StorageHelper.remove(FileType.Private, makeKey(AD_KEY, userId));
        StorageHelper.remove(FileType.Private, makeKey(IS_GUARD_KEY, userId));
        StorageHelper.remove(FileType.Private, makeKey(SHOW_GUIDANCE_MENU_KEY, userId));
        StorageHelper.remove(FileType.Private, makeKey(AVATAR_PLACE_HOLDER_KEY, userId));
        StorageHelper.remove(FileType.Private, makeKey(SCHOOL_LIVE_TYPE_KEY, userId));
        // Tells subscribers the values changed; the getters now return their defaults.
        EventBusHelper.post(new SyncDataChangedEvent());
    }

    private void saveSocialLimit(RE_SyncInfo model) {
        // Stores the server clock as an offset from elapsedRealtime, which counts from boot and is
        // not affected by changes to the device clock.
        long timeOffset = model.serverTime - SystemClock.elapsedRealtime();
        String timeValue = timeOffset + SEPARATOR + model.openTime.todayFrom + SEPARATOR + model.openTime.todayTo;
        putValue(SOCIAL_LIMIT_KEY, timeValue);
    }

    private String makeKey(String key, String userId) {
        // Same shape as SEPARATOR joining: KEY_AD and 42 give KEY_AD_42.
        return String.format("%s_%s", key, userId);
    }
}
