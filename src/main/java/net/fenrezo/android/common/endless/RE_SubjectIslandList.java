package net.fenrezo.android.common.endless;

import net.fenrezo.android.core.http.RE_Result;

/**
 * Subject island list answer; its wrapper carries the endless-land activity look (see EndlessConfig).
 */
public class RE_SubjectIslandList extends RE_Result {

    public static class WrapperBean {
        public String endlessBGBig;
        public String endlessBGColorValue;
        public String endlessBGSmallAndroid;
        public String endlessTitleColorValue;
        public int seasonIdKey;
    }
}
