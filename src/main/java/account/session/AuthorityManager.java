/*
 * Tracks what the current account is restricted from and allowed to do, using data cached by
 * SyncCache after a sync. Restriction checks read the cached limit modules, and a local set of
 * blocked ids forces one error code to count as restricted. After a successful sync, the sync time
 * is saved and a refresh is scheduled just past the next opening-time boundary. If the restriction
 * codes changed, the API session's error listener is told, or a refresh event is sent instead. The
 * saved sync time uses elapsed realtime and expires after ten minutes, which decides whether
 * refreshIfExpired syncs again.
 */
package account.session;

import android.os.SystemClock;

import i.a.a.b.storage.StorageHelper;
import app.util.CommonUtils;
import app.bus.EventBusHelper;
import app.lib.common.core.model.AuthoritySyncedEvent;
import app.model.RefreshEvent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.fenrezo.android.common.login.model.RE_SyncInfo;
import net.fenrezo.android.common.tools.CollectionUtil2;
import net.fenrezo.android.core.concurrent.XLExecutor;
import net.fenrezo.android.core.file.FileType;
import net.fenrezo.android.core.http.ApiClient;
import net.fenrezo.android.core.http.interceptor.ResultStateInterceptor;

public class AuthorityManager {

    private static final AuthorityManager INSTANCE = new AuthorityManager();

    public static AuthorityManager getInstance() {
        return INSTANCE;
    }

    /**
     * Returns true only if the value was not already in the set. The same set is checked against
     * the login target id elsewhere, so the values stored here are compared with that id.
     */
    public boolean block(String code) {
        return ignoredCodes.add(code);
    }

    public boolean unblockCode(String code) {
        return ignoredCodes.remove(code);
    }

    public boolean isCurrentUserBlocked() {
        // A current user counts as blocked only when block() was called with their login target
        // id.
        return ignoredCodes.contains(AccountManager.getInstance().getLoginTargetId());
    }

    public boolean isCodeRestricted(String code) {
        // code400010 counts as restricted whenever the current login target id is blocked, even if
        // the cache does not list it. A null code throws here.
        if (code.equals(ErrorCode.code400010) && ignoredCodes.contains(AccountManager.getInstance().getLoginTargetId())) {
            return true;
        }
        List<String> codes = loadCachedCodes();
        // A null or empty cached list means nothing is restricted.
        return !CollectionUtil2.isEmpty(codes) && codes.contains(code);
    }

    public boolean isAnyRestricted(String... codes) {
        // Stops at the first restricted code; no arguments gives false.
        for (String code : codes) {
            if (isCodeRestricted(code)) {
                return true;
            }
        }
        return false;
    }

    public boolean containsCachedCode(String code) {
        // Reads the allow-code list, which is a different list from the limit modules used by
        // isCodeRestricted.
        List<String> codes = SyncCache.getInstance().getAllowCodes();
        return !CollectionUtil2.isEmpty(codes) && codes.contains(code);
    }

    public List<String> getCachedCodes() {
        return loadCachedCodes();
    }

    public void reset() {
        // Cancels any refresh still waiting, so a refresh scheduled for the previous account
        // cannot fire after reset.
        XLExecutor.removeCallbacks(refreshTask);
        clearLastLimitTime();
        SyncCache.getInstance().clearSocialLimit();
    }

    public void syncAuthorities() {
        final String userId = AccountManager.getInstance().getUserId();
        List<String> oldCodes = loadCachedCodes();
        // A copy of the codes is made before the sync so that the later comparison is against the
        // content from before the sync, even if the cached list is changed in place.
        final List<String> before = oldCodes == null ? null : new ArrayList<>(oldCodes);
        SyncCache.getInstance().syncFromServer(null, new SyncCache.SyncListener() {
            @Override
            public void onSuccess(RE_SyncInfo response) {
                // Any pending refresh is cancelled before the user check, so a stale result still
                // clears the old timer.
                XLExecutor.removeCallbacks(refreshTask);
                // The result is dropped if the logged-in user changed while the request was in
                // flight. In that case no time is saved and no event is posted.
                if (!CollectionUtil2.isEqual(userId, AccountManager.getInstance().getUserId())) {
                    return;
                }
                saveLimitTime();
                scheduleLimitRefresh(response);
                EventBusHelper.post(new AuthoritySyncedEvent());
                // The newly returned limitCode is compared with the codes from before this sync,
                // and any difference in content is reported through handleSyncFailure.
                handleCodeChange(response.limitCode, before);
            }

            @Override
            public void onError(String msg, String errorCode) {
                // Clearing the time makes isLimitExpired true, so the next refreshIfExpired syncs
                // again instead of waiting ten minutes.
                clearLastLimitTime();
            }
        });
    }

    public boolean hasAuthority(String code) {
        ArrayList<RE_SyncInfo.AuthoritiesDTO> authorities = SyncCache.getInstance().getTeachAuthorities();
        if (CollectionUtil2.isEmpty(authorities)) {
            return false;
        }

        // This is a linear scan in which the first entry with the code wins. A null code only
        // matches an entry whose authCode is also null.
        for (RE_SyncInfo.AuthoritiesDTO authority : authorities) {
            if (CollectionUtil2.isEqual(authority.authCode, code)) {
                return true;
            }
        }
        return false;
    }

    public ArrayList<String> getAuthorityGrades(String featureCode) {
        ArrayList<RE_SyncInfo.AuthoritiesDTO> authorities = SyncCache.getInstance().getTeachAuthorities();
        if (CollectionUtil2.isEmpty(authorities)) {
            return null;
        }
        for (RE_SyncInfo.AuthoritiesDTO authority : authorities) {
            if (CollectionUtil2.isEqual(authority.authCode, featureCode)) {
                // The lists come straight from the synced entry, so a caller that changes them
                // changes the cached copy.
                return authority.grade;
            }
        }
        return null;
    }

    public ArrayList<String> getAuthoritySubjects(String featureCode) {
        ArrayList<RE_SyncInfo.AuthoritiesDTO> authorities = SyncCache.getInstance().getTeachAuthorities();
        if (CollectionUtil2.isEmpty(authorities)) {
            return null;
        }
        for (RE_SyncInfo.AuthoritiesDTO authority : authorities) {
            if (CollectionUtil2.isEqual(authority.authCode, featureCode)) {
                return authority.subject;
            }
        }
        return null;
    }

    public boolean hasFullAuthority(String code) {
        ArrayList<RE_SyncInfo.AuthoritiesDTO> authorities = SyncCache.getInstance().getTeachAuthorities();
        if (CollectionUtil2.isEmpty(authorities)) {
            return false;
        }
        for (RE_SyncInfo.AuthoritiesDTO authority : authorities) {
            // Any matching entry with empty grade and subject lists counts, even if other entries
            // with the same code are scoped.
            if (CollectionUtil2.isEqual(authority.authCode, code)
                    && CollectionUtil2.isEmpty(authority.grade)
                    && CollectionUtil2.isEmpty(authority.subject)) {
                return true;
            }
        }
        return false;
    }

    public interface ApiCode {
        String code112001 = "112001";
    }

    public interface ErrorCode {
        String code420020 = "420020";
        String code700001 = "700001";
        String code440020 = "440020";
        String code601010 = "601010";
        String code902031 = "902031";
        String code902036 = "902036";
        String code902038 = "902038";
        String code902032 = "902032";
        String code902033 = "902033";
        String code902034 = "902034";
        String code902035 = "902035";
        String code902037 = "902037";
        String code402031 = "402031";
        String code402032 = "402032";
        String code402051 = "402051";
        String code402052 = "402052";
        String code600001 = "600001";
        String code150010 = "150010";
        /**
         * Only code400010 is referenced in this class, in isCodeRestricted.
         */
        String code400010 = "400010";
        String code140019 = "140019";
        String code150009 = "150009";
        String code160009 = "160009";
        String code140016 = "140016";
        String code140008 = "140008";
        String code160006 = "160006";
        String code140007 = "140007";
        String code140020 = "140020";
        String code150014 = "150014";
        String code160012 = "160012";
        String code140022 = "140022";
        String code140023 = "140023";
        String code150013 = "150013";
        String code160010 = "160010";
        String code150011 = "150011";
        String code160001 = "160001";
        String code160004 = "160004";
        String code160011 = "160011";
        String code140011 = "140011";
        String code901010 = "901010";
        String code902020 = "902020";
        String code302020 = "302020";
        String code201020 = "201020";
        String code202031 = "202031";
        String code202020 = "202020";
    }

    private static final int SCHEDULE_DELAY_MS = 1000;
    private static final String LAST_LIMIT_TIME_KEY = "PARAM_LAST_LIMIT_TIME";
    private static final long LIMIT_INTERVAL_MS = 600000L;



    /**
     * Suppresses the prompt for one handled sync only: handleSyncFailure sets it back to false
     * whenever it does not prompt.
     */
    private boolean skipPrompt;

    private final Set<String> ignoredCodes = new HashSet<>();

    private boolean isLimitExpired() {
        // A missing value means never synced or cleared after an error or a reset, and either case
        // counts as expired.
        Long lastTime = StorageHelper.getAny(FileType.Private, LAST_LIMIT_TIME_KEY, Long.class);
        if (lastTime == null) {
            return true;
        }
        long now = SystemClock.elapsedRealtime();
        // Elapsed realtime restarts at boot, so a saved value larger than now is treated as
        // expired. For example, saved 1,000,000 and now 1,500,000 gives 500,000, which is under
        // 600,000, so it has not expired; at 1,600,000 it has.
        return now < lastTime || now - lastTime >= LIMIT_INTERVAL_MS;
    }

    public void saveLimitTime() {
        StorageHelper.putObject(FileType.Private, LAST_LIMIT_TIME_KEY, Long.valueOf(SystemClock.elapsedRealtime()));
    }

    private void clearLastLimitTime() {
        StorageHelper.remove(FileType.Private, LAST_LIMIT_TIME_KEY);
    }

    private List<String> loadCachedCodes() {
        return SyncCache.getInstance().getLimitModules();
    }

    private void handleCodeChange(List<String> currentCodes, List<String> previousCodes) {
        handleSyncFailure(!CommonUtils.isSameContent(currentCodes, previousCodes));
    }

    private void handleSyncFailure(boolean errorWhenChanged) {
        // Only a change in codes that is not suppressed reaches the session's error listener. When
        // there is no session, a refresh event is broadcast instead.
        if (errorWhenChanged && !skipPrompt) {
            ResultStateInterceptor.ResultStateListener session = ApiClient.getInstance().getSession();
            if (session != null) {
                session.onError(null);
            } else {
                RefreshEvent.sendRefresh();
            }
        } else {
            skipPrompt = false;
        }
    }

    public void setSkipPrompt(boolean skipPrompt) {
        this.skipPrompt = skipPrompt;
    }

    private final Runnable refreshTask = () -> {
        // The time is cleared first so that refreshIfExpired always syncs when the boundary timer
        // fires.
        clearLastLimitTime();
        refreshIfExpired();
    };

    public void refreshIfExpired() {
        if (!isLimitExpired()) {
            return;
        }
        syncAuthorities();
    }

    // Re-sync shortly after the next open-time boundary is reached
    private void scheduleLimitRefresh(RE_SyncInfo response) {
        RE_SyncInfo.OpenTime openTime = response.openTime;
        if (openTime == null) {
            return;
        }
        long nextBoundary = selectNextLimitBoundary(response.serverTime, openTime);
        if (nextBoundary <= 0) {
            return;
        }
        // Both the boundary and serverTime come from the response, so the device clock plays no
        // part. For example, serverTime 10,000,000 and todayTo 10,060,000 (past todayFrom) give a
        // delay of 61,000 ms.
        long delay = nextBoundary + SCHEDULE_DELAY_MS - response.serverTime;
        if (delay <= 0) {
            return;
        }
        XLExecutor.postDelayed(refreshTask, delay);
    }

    private long selectNextLimitBoundary(long serverTime, RE_SyncInfo.OpenTime openTime) {
        // Returns the first of todayFrom, todayTo, tomorrowFrom and tomorrowTo that is strictly
        // later than serverTime, checked in that order, so the boundaries are expected to be
        // ascending. Past all four, it returns 0, which means no refresh is scheduled.
        if (serverTime < openTime.todayFrom) {
            return openTime.todayFrom;
        }
        if (serverTime < openTime.todayTo) {
            return openTime.todayTo;
        }
        if (serverTime < openTime.tomorrowFrom) {
            return openTime.tomorrowFrom;
        }
        if (serverTime < openTime.tomorrowTo) {
            return openTime.tomorrowTo;
        }
        return 0;
    }

    public String getEveningLimitTime() {
        // These labels are fixed and are not taken from the synced openTime.
        return "16:00";
    }

    public String getNightLimitTime() {
        return "22:00";
    }

    public String getTomorrowOpenLabel() {
        return "第二天 16:00";
    }
}
