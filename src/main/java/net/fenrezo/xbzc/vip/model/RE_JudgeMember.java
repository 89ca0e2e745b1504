/*
 * Membership-check response model: a boolean flag plus integer price and free-time values.
 */
package net.fenrezo.xbzc.vip.model;

import net.fenrezo.android.core.http.RE_Result;

public class RE_JudgeMember extends RE_Result {

    public JudgeMemberDTO wrapper;

    public static class JudgeMemberDTO {

        public boolean answerFlag;
        public int price;
        public int freeTime;
    }
}
