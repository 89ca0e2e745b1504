/*
 * Response whose wrapper lists classes, each with a chargeId, a class name and a class id.
 */
package net.fenrezo.android.common.model;

import java.util.List;

import net.fenrezo.android.core.http.RE_Result;

public class RE_GetClassList extends RE_Result {
    public List<WrapperBean> wrapper;

    public static class WrapperBean {
        public String chargeId;
        public String className;
        public String classId;
    }
}
