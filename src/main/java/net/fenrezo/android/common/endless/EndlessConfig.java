/*
 * Holds the endless-mode display settings, namely two image URLs, two colour strings and a season
 * id, as a Serializable value that EndlessBackground reads.
 */
package net.fenrezo.android.common.endless;

import java.io.Serializable;

/**
 * DESC:无尽大陆活动配置
 */
public class EndlessConfig implements Serializable {

    public static final String KEY_BG_BIG = "ENDLESS_BG_BIG";
    public static final String KEY_BG_COLOR_VALUE = "ENDLESS_BG_COLOR_VALUE";
    public static final String KEY_BG_SMALL_ANDROID = "ENDLESS_BG_SMALL_ANDROID";
    public static final String KEY_TITLE_COLOR_VALUE = "ENDLESS_TITLE_COLOR_VALUE";
    public static final String KEY_SEASON_ID = "ENDLESS_SEASON_ID_KEY";

    public String bgBig;//全屏背景图url
    public String bgColorValue;//背景颜色值
    public String bgSmall;//部分背景图url
    public String titleColorValue;//标题颜色
    public int seasonId;//无尽大陆赛季id

    public EndlessConfig() {
    }

    /**
     * Copies the wrapper's fields one to one; data must not be null.
     */
    public EndlessConfig(RE_SubjectIslandList.WrapperBean data) {
        bgBig = data.endlessBGBig;
        bgColorValue = data.endlessBGColorValue;
        bgSmall = data.endlessBGSmallAndroid;
        titleColorValue = data.endlessTitleColorValue;
        seasonId = data.seasonIdKey;
    }

    /**
     * Sets every field directly, for callers that already have the values.
     */
    public EndlessConfig(String bgBig, String bgColorValue, String bgSmall, String titleColorValue, int seasonId) {
        this.bgBig = bgBig;
        this.bgColorValue = bgColorValue;
        this.bgSmall = bgSmall;
        this.titleColorValue = titleColorValue;
        this.seasonId = seasonId;
    }
}
