/*
 * Reuses a ViewGroup's children as rows for a list. Rows are created through ItemBinder only for
 * the shortfall, each element is bound to the child at its index, and surplus children are hidden
 * with GONE.
 */
package net.fenrezo.android.common.tools;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class ListViewBinder {
    public static <E> void bindListToViews(ViewGroup viewGroup,
                                           List<E> list,
                                           ItemBinder itemBinder) {
        // Negative when children outnumber items, in which case nothing is added.
        int missingCount = list.size() - viewGroup.getChildCount();
        for (int i = 0; i < missingCount; i++) {
            View itemView = itemBinder.createItemView();
            viewGroup.addView(itemView);
        }

        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View itemView = viewGroup.getChildAt(i);
            if (list.size() > i) {
                itemBinder.bindItem(list.get(i), itemView);
            } else {
                itemView.setVisibility(View.GONE);
            }
        }
    }

    public interface ItemBinder {
        View createItemView();

        void bindItem(Object item, View itemView);
    }
}
