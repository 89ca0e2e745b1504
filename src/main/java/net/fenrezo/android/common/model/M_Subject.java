/*
 * Serializable subject with an id, a name and a selection flag; equality and hashing use the id
 * and name together and ignore the flag.
 */
package net.fenrezo.android.common.model;

import java.io.Serializable;
import java.util.Objects;

public class M_Subject implements Serializable {
    /**
     * Returns the name, so string conversion shows the subject name; the result is null when no
     * name is set.
     */
    @Override
    public String toString() {
        return subjectName;
    }

    private String subjectId;
    private String subjectName;
    public boolean customIsSelect;

    public void setSubjectId(String subjectId) {
        this.subjectId = subjectId;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public String getSubjectId() {
        return subjectId;
    }

    public String getSubjectName() {
        return subjectName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Exact class check, so a subclass instance never equals an M_Subject. The id and name
        // comparisons are null-safe, and two nulls count as equal.
        if (o == null || M_Subject.class != o.getClass()) return false;
        M_Subject subject = (M_Subject) o;
        if (!Objects.equals(subjectId, subject.subjectId)) return false;
        return Objects.equals(subjectName, subject.subjectName);
    }

    @Override
    public int hashCode() {
        int result = subjectId != null ? subjectId.hashCode() : 0;
        result = 31 * result + (subjectName != null ? subjectName.hashCode() : 0);
        return result;
    }
}
