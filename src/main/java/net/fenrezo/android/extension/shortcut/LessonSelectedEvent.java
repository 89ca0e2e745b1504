/*
 * Carries the lesson the user picked in the lesson list; it is posted on the event bus before that
 * screen closes.
 */
package net.fenrezo.android.extension.shortcut;

import androidx.annotation.NonNull;

import net.fenrezo.android.media.nornetra.model.M_Lesson;

/**
 * Description 课程改变事件
 */
public class LessonSelectedEvent {
    @NonNull
    public final M_Lesson lesson;

    public LessonSelectedEvent(@NonNull M_Lesson lesson) {
        this.lesson = lesson;
    }
}
