/*
 * Carries the permission-sync response on top of RE_Result as public fields: open-time windows,
 * the server time, several int flags, allowed and limited code lists, per-code restrictions, ads
 * and shortcuts. The nested DTO types are plain holders with public fields and no accessors.
 */
package net.fenrezo.android.common.login.model;

import java.io.Serializable;
import java.util.ArrayList;

import net.fenrezo.android.core.http.RE_Result;

/**
 * 描述 同步权限数据接口
 */

public class RE_SyncInfo extends RE_Result {
    public OpenTime openTime;
    public long serverTime;
    public int isGuard;
    public int verified;
    public int liveDeviceType;
    public int showGuidanceMenu;
    public int spaceSize;
    public int eyeMinute;
    public String userIconUrl;//用户头像
    public ArrayList<String> allowCode;
    public ArrayList<String> limitCode;
    public ArrayList<AuthoritiesDTO> authorities;
    public ArrayList<AdDTO> ad;
    /**
     * Starts as an empty list rather than null on a new instance, so it can be iterated without a
     * null check unless something assigns null to it.
     */
    public ArrayList<ShortcutDTO> shortcut = new ArrayList<>(0);

    /**
     * Unlike the other nested types, OpenTime does not implement Serializable.
     */
    public static class OpenTime {

        public long todayFrom;
        public long todayTo;
        public long tomorrowFrom;
        public long tomorrowTo;
    }
    public static class ShortcutDTO implements Serializable{

        public String icon;
        public String url;
        public String shortcutId;
        public String shortcutName="";
        public String big;
    }
    public static class AdDTO implements Serializable{

        public String adImage;
        public String adUrl;
    }

    public static class AuthoritiesDTO implements Serializable {
        public ArrayList<String> grade;//当前被拦于年级
        public ArrayList<String> subject;//当前被拦截的科目
        public String authCode;//当前限制的代码

    }
}
