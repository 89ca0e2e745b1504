/*
 * Response with three status constants, 1 to 3, and a wrapper holding the isOut and limitNum
 * integers.
 */
package net.fenrezo.android.common.model;

import net.fenrezo.android.core.http.RE_Result;

public class RE_SolutionVipStatus extends RE_Result {
    public static final int IS_VIP = 1;
    public static final int IS_EXPIRED_VIP = 2;
    public static final int IS_NOT_VIP = 3;

    public WrapperBean wrapper;

    public static class WrapperBean {

        public int isOut;
        public int limitNum;
    }
}
