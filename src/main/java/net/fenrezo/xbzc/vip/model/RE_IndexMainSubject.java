/*
 * Response model whose wrapper lists subjects with user book id, unit progress counts, last finish
 * time and a nested book holding id, name and cover.
 */
package net.fenrezo.xbzc.vip.model;

import java.util.List;

import net.fenrezo.android.core.http.RE_Result;

public class RE_IndexMainSubject extends RE_Result {

    public List<IndexMainSubjectDTO> wrapper;

    public static class IndexMainSubjectDTO {
        public String subjectId;
        public String subjectName;
        public String userBookId;
        public int totalUnitCount;
        public int finishUnitCount;
        /**
         * Boxed Long, so it can be null when absent; unboxing it directly would throw.
         */
        public Long lastFinishTime;
        public BookDTO ctBookDTO;

    }

    public static class BookDTO {
        public String bookId;
        public String bookName;
        public String cover;
    }
}
