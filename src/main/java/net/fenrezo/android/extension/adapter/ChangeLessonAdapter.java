/*
 * Lists lessons together with unit header rows. Any lesson that carries a unit name is shown as a
 * header, and selected lessons are highlighted with a background color.
 */
package net.fenrezo.android.extension.adapter;

import android.text.TextUtils;

import app.network.api.AppResources;

import net.fenrezo.android.extension.recycler.XLBaseAdapter;
import net.fenrezo.android.extension.recycler.XLBaseViewHolder;
import net.fenrezo.android.media.nornetra.model.M_Lesson;

public class ChangeLessonAdapter extends XLBaseAdapter<M_Lesson, XLBaseViewHolder> {
    private static final int TYPE_LESSON = 1;
    private static final int TYPE_UNIT_HEADER = 2;

    private static final int COLOR_UNSELECTED = 0xffffffff;
    private static final int COLOR_SELECTED = 0xffddefff;

    public ChangeLessonAdapter() {
        registerItemType(TYPE_LESSON, AppResources.LayoutRes.ext_item_homework_lesson);
        registerItemType(TYPE_UNIT_HEADER, AppResources.LayoutRes.ext_header_homework_select_unit);
    }

    @Override
    protected int resolveItemType(M_Lesson item) {
        if (!TextUtils.isEmpty(item.getUnitName())) {
            return TYPE_UNIT_HEADER;
        }
        return TYPE_LESSON;
    }

    @Override
    protected void convert(XLBaseViewHolder helper, M_Lesson item) {
        // The type is worked out again from the item instead of being read from the holder; both
        // types then get the lesson name and the selection background.
        int viewType = resolveItemType(item);
        if (viewType == TYPE_UNIT_HEADER) {
            helper.setText(AppResources.IdRes.tv_homework_unit_name, item.getUnitName());
        }
        helper.setText(AppResources.IdRes.tv_homework_lesson, item.getLessonname());
        // isSelect picks the selected tint, and otherwise the row is set back to the unselected
        // color, so a recycled view drops an old highlight.
        helper.setBackgroundColor(AppResources.IdRes.tv_homework_lesson, item.isSelect ? COLOR_SELECTED : COLOR_UNSELECTED);
    }
}
