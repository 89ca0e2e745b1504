/*
 * Carries one M_LessonUnit in a public field, set by its constructor.
 */
package net.fenrezo.android.media.nornetra.model;

public class LessonUnitEvent {
    public M_LessonUnit lessonUnit;

    public LessonUnitEvent(M_LessonUnit lessonUnit) {
        this.lessonUnit = lessonUnit;
    }
}
