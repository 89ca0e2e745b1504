/*
 * Holds one lesson's id and name, plus two separately stored unit names. The select flag and unit
 * id are public fields, so they can be changed without setters.
 */
package net.fenrezo.android.media.nornetra.model;

import java.io.Serializable;

import net.fenrezo.android.common.model.M_EmptyHolderFeature;

/**
 * Also inherits from M_EmptyHolderFeature. toString returns the lesson name, or null when it is
 * unset.
 */
public class M_Lesson extends M_EmptyHolderFeature implements Serializable {
    private String lessonid;
    private String lessonname;
    private String unitName;
    private String unitNameFromServer;
    public boolean isSelect;
    public String unitId;


    public String getLessonid() {
        return lessonid;
    }

    public String getLessonname() {
        return lessonname;
    }

    public String getUnitName() {
        return unitName;
    }

    public String getUnitNameFromServer() {
        return unitNameFromServer;
    }

    public void setLessonid(String lessonid) {
        this.lessonid = lessonid;
    }

    public void setLessonname(String lessonname) {
        this.lessonname = lessonname;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }

    public void setUnitNameFromServer(String unitNameFromServer) {
        this.unitNameFromServer = unitNameFromServer;
    }

    @Override
    public String toString() {
        return lessonname;
    }
}
