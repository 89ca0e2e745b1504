/*
 * Response model whose wrapper lists records, each with a subject name, card id, creation time
 * stored as a long, and an integer status.
 */
package net.fenrezo.xbzc.user.model;

import java.util.List;

import net.fenrezo.android.core.http.RE_Result;

public class RE_RecordModel extends RE_Result {

    public List<WrapperBean> wrapper;

    public static class WrapperBean {
        public String subjectsName;
        public String cardId;
        public long createTime;
        public int status;
    }
}
