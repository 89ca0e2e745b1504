package app.track;

/**
 * The book and subject the student is working in, kept for the question reports.
 */
public class SubjectEntity {
    public String bookId;
    public String subjectId;
    public String subjectName;

    /**
     * For the JSON reader.
     */
    public SubjectEntity() {
    }

    public SubjectEntity(String bookId, String subjectId, String subjectName) {
        this.bookId = bookId;
        this.subjectId = subjectId;
        this.subjectName = subjectName;
    }
}
