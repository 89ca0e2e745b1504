/*
 * Response whose wrapper lists grade entries, each holding a class count, an id, a level and a
 * level name.
 */
package net.fenrezo.android.extension.model;

import java.util.List;

import net.fenrezo.android.core.http.RE_Result;

public class GradeListDTO extends RE_Result {

    public List<GradeBean> wrapper;

    public static class GradeBean {
        public int classNumber;
        public String id;
        public String level;
        public String levelName;
    }
}
