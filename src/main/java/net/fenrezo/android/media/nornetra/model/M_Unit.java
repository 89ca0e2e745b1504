/*
 * Holds one unit of an M_Book: its id, its name and its ordered M_Lesson list. It is Serializable,
 * so a serialized book carries its units and lessons along.
 */
package net.fenrezo.android.media.nornetra.model;

import java.io.Serializable;
import java.util.List;

public class M_Unit implements Serializable {

    private String unitid;
    private String unitname;
    private List<M_Lesson> lessons;

    /**
     * Returns the stored list itself, which is null until setLessons is called.
     */
    public List<M_Lesson> getLessons() {
        return lessons;
    }

    public String getUnitid() {
        return unitid;
    }

    public String getUnitname() {
        return unitname;
    }

    public void setLessons(List<M_Lesson> lessons) {
        this.lessons = lessons;
    }

    public void setUnitid(String unitid) {
        this.unitid = unitid;
    }

    public void setUnitname(String unitname) {
        this.unitname = unitname;
    }
}
