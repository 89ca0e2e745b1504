/*
 * Result response listing grades, where each WrapperBean pairs a grade number and name with a
 * selection flag that starts false.
 */
package net.fenrezo.xbzc.diagnose.model;

import java.util.List;

import net.fenrezo.android.core.http.RE_Result;

public class RE_ImproveBasicGradeList extends RE_Result {
    public List<WrapperBean> wrapper;

    public static class WrapperBean {

        public int grade; // 年级grade
        public String gradeName; //年级名称
        public boolean isChecked = false; //是否是选中状态
    }
}
