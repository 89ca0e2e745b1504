/*
 * Serializable holder with public fields for subject name, lesson name and lesson id.
 */
package net.fenrezo.android.media.nornetra.model;

import java.io.Serializable;

public class M_LessonUnit implements Serializable{

    public String subjectName;
    public String lessonName;
    public String lessonId;

    public M_LessonUnit(){

    }
}
