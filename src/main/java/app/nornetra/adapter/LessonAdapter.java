/*
 * Lists lessons and inflates a header layout for any lesson that carries a unit name, so the unit
 * title shows above that lesson's row. Selection is an isSelect flag kept on the lesson objects
 * themselves. setSelectedLesson moves the flag from the last lesson it selected to the new one and
 * redraws, and binding colours each row from the flag. Taps on a lesson name are passed to the
 * listener.
 */
package app.nornetra.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.api.AppResources;
import net.fenrezo.android.media.nornetra.model.M_Lesson;

public class LessonAdapter extends RecyclerView.Adapter<LessonAdapter.LessonViewHolder> {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    /**
     * Both colours are ARGB values with full alpha. COLOR_SELECTED marks rows whose lesson has
     * isSelect set.
     */
    private static final int COLOR_SELECTED = 0xFFDDEFFF;
    private static final int COLOR_NONE = 0xFFFFFFFF;
    private final List<M_Lesson> lessons;
    private final Context context;
    public OnLessonClickListener listener;
    private M_Lesson selectedLesson;

    public LessonAdapter(Context context, List<M_Lesson> lessons) {
        this.lessons = lessons;
        this.context = context;
    }

    @Override
    public void onBindViewHolder(final LessonViewHolder holder, int position) {
        final M_Lesson lesson = lessons.get(position);
        // A null entry leaves the row untouched, and getItemViewType treats it as a plain item.
        if (lesson == null) {
            return;
        }
        // Header rows fill the unit name and then, through the inherited field, the lesson name as
        // well.
        if (holder instanceof HeaderViewHolder) {
            ((HeaderViewHolder) holder).unitNameView.setText(lesson.getUnitName());
        }

        holder.lessonNameView.setText(lesson.getLessonname());
        // Both branches set a colour, so a recycled row never keeps the highlight of the lesson it
        // showed before.
        if (lesson.isSelect) {
            holder.lessonNameView.setBackgroundColor(COLOR_SELECTED);
        } else {
            holder.lessonNameView.setBackgroundColor(COLOR_NONE);
        }
        // The listener is read at click time, so a listener set after binding still receives taps.
        holder.lessonNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onLessonClick(lesson);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return (lessons == null) ? 0 : lessons.size();
    }

    @Override
    public int getItemViewType(int position) {

        M_Lesson lesson = lessons.get(position);
        // The view type depends only on whether the unit name is empty. A lesson with unit name
        // "Unit 1" gets TYPE_HEADER, and one with an empty name gets TYPE_ITEM.
        if (lesson == null || TextUtils.isEmpty(lesson.getUnitName())) {
            return TYPE_ITEM;
        }

        return TYPE_HEADER;
    }

    @Override
    public LessonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == TYPE_HEADER) {
            View view = LayoutInflater.from(context).inflate(AppResources.LayoutIds.header_unit_lesson, parent, false);
            return new HeaderViewHolder(view);
        }

        View view = LayoutInflater.from(context).inflate(AppResources.LayoutIds.item_unit_lesson, parent, false);
        return new LessonViewHolder(view);
    }

    public void setListener(OnLessonClickListener listener) {
        this.listener = listener;
    }

    /**
     * Clears the old flag first, so at most one lesson stays flagged through this method. Passing
     * null clears the old flag but leaves selectedLesson pointing at that now-unflagged lesson.
     */
    public void setSelectedLesson(M_Lesson lesson) {
        if (selectedLesson != null) {
            selectedLesson.isSelect = false;
        }
        if (lesson != null) {
            lesson.isSelect = true;
            selectedLesson = lesson;
        }
        // Every row is redrawn because both the old row and the new row change.
        notifyDataSetChanged();
    }

    public static class LessonViewHolder extends RecyclerView.ViewHolder {
        public TextView lessonNameView;

        public LessonViewHolder(View itemView) {
            super(itemView);
            lessonNameView = itemView.findViewById(AppResources.IdRes.tv_unit_lesson);
        }
    }

    public static class HeaderViewHolder extends LessonViewHolder {
        public TextView unitNameView;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            unitNameView = itemView.findViewById(AppResources.IdRes.tv_unit_name);
        }
    }

    public interface OnLessonClickListener {
        void onLessonClick(M_Lesson lesson);
    }
}
