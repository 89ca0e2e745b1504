/*
 * Static helpers over lesson lists. buildLessons flattens units into one list of lessons, and
 * markSelected and findLesson then work on that list. setLastLessonId sends the chosen lesson id
 * to the server without watching the reply.
 */
package net.fenrezo.android.extension.shortcut;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import app.network.api.CloudApi;
import net.fenrezo.android.common.tools.CollectionUtil2;
import net.fenrezo.android.media.nornetra.model.M_Lesson;
import net.fenrezo.android.media.nornetra.model.M_Unit;

public class LessonUtils {

    /**
     * Returns null for null or empty units, but an empty list when units exist without lessons.
     * The lesson objects are changed in place, and isSelect is only ever set true here, never
     * cleared.
     */
    public static List<M_Lesson> buildLessons(List<M_Unit> units, String selectLessonId) {
        if (CollectionUtil2.isEmpty(units)) {
            return null;
        }

        List<M_Lesson> list = new ArrayList<>();
        M_Unit unit;
        for (int i = 0; i < units.size(); i++) {
            unit = units.get(i);
            if (CollectionUtil2.isEmpty(unit.getLessons())) {
                continue;
            }
            for (int j = 0; j < unit.getLessons().size(); j++) {
                M_Lesson lesson = unit.getLessons().get(j);
                // Every lesson gets its unit id and server unit name, but only the first lesson of
                // each unit gets setUnitName; for a unit with lessons L1 and L2, only L1 carries
                // it.
                lesson.unitId = unit.getUnitid();
                lesson.setUnitNameFromServer(unit.getUnitname());
                if (selectLessonId != null && CollectionUtil2.isSameText(lesson.getLessonid(), selectLessonId)) {
                    lesson.isSelect = true;
                }
                if (j == 0) {
                    lesson.setUnitName(unit.getUnitname());
                }
                list.add(lesson);
            }
        }
        return list;
    }

    /**
     * Clears the flag on every lesson, then sets it on the given one; with an empty or null list
     * it returns before marking anything.
     */
    public static void markSelected(List<M_Lesson> lessons, M_Lesson lesson) {
        if (CollectionUtil2.isEmpty(lessons)) {
            return;
        }
        for (M_Lesson i : lessons) {
            i.isSelect = false;
        }

        lesson.isSelect = true;
    }

    /**
     * Linear search by id that returns null when the id is empty, the list is empty or nothing
     * matches; with duplicate ids the first match wins.
     */
    public static M_Lesson findLesson(String lessonId, List<M_Lesson> lessons) {
        if (TextUtils.isEmpty(lessonId) || CollectionUtil2.isEmpty(lessons)) {
            return null;
        }
        for (M_Lesson i : lessons) {
            if (CollectionUtil2.isSameText(i.getLessonid(), lessonId)) {
                return i;
            }
        }

        return null;
    }

    public static void setLastLessonId(String lessonId) {
        // Passes no lifecycle owner and no callback, so the outcome of the request is not
        // observed.
        CloudApi.API.setLastLessonId(lessonId).enqueueWithLifecycle(null, null);
    }
}
