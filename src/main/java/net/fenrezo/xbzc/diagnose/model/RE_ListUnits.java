/*
 * Result response listing units, each holding its lessons. A lesson carries an id, names, a
 * nullable finish time and a diagnosis id.
 */
package net.fenrezo.xbzc.diagnose.model;

import java.util.List;

import net.fenrezo.android.core.http.RE_Result;

/**
 * 单元列表数据模型
 */
public class RE_ListUnits extends RE_Result {
    public List<ListUnitDTO> wrapper;

    public static class ListUnitDTO {
        public String unitName; //单元名称
        public List<LessonDTO> unitList; //单元下对应的课时
    }


    public static class LessonDTO {
        public String unitId; //课时id
        public String unitName; //课时名称
        public String outerName; //外部模块名
        public Long finishTime; //完成时间
        public String diacrisisId; //诊断Id
    }

}
