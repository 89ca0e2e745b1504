/*
 * Tab strip that, on each selection, paints the selected tab with its own background color and
 * white text and resets every other tab to a white background with black text. Selection is
 * delegated to the superclass first, then the optional position callback runs, then every child of
 * tabContainer is recolored.
 */
package net.fenrezo.android.common.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

public class MultiSelectColorTabLayout extends XLTabLayoutV2 {
    private List<Integer> bgSelectorList;
    private PosSelectCallBack posSelectCallBack;

    public MultiSelectColorTabLayout(Context context) {
        super(context);
    }

    public MultiSelectColorTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void selectTab(int pos, boolean notify) {
        super.selectTab(pos, notify);
        // The callback runs before the recoloring, so it sees the superclass's selection while the
        // tabs still have their old colors.
        if (posSelectCallBack != null) {
            posSelectCallBack.onPositionSelected(pos);
        }
        // Every child of tabContainer must be a TextView, and bgSelectorList must be set and hold
        // an entry at index pos. Entries are color resource ids passed to getResources().getColor,
        // and the ternary reads one only for the selected index.
        for (int i = 0; i < tabContainer.getChildCount(); i++) {
            TextView textView = (TextView) tabContainer.getChildAt(i);
            textView.setBackgroundColor(i == pos ? getResources().getColor(bgSelectorList.get(i)) : Color.WHITE);
            textView.setTextColor(i == pos ? Color.WHITE : Color.BLACK);
        }
    }

    public ViewGroup getActualContent() {
        return tabContainer;
    }

    public void setBgSelectorList(List<Integer> bgSelectorList) {
        this.bgSelectorList = bgSelectorList;
    }

    public void setPosSelectCallBack(PosSelectCallBack posSelectCallBack) {
        this.posSelectCallBack = posSelectCallBack;
    }

    public interface PosSelectCallBack {
        void onPositionSelected(int pos);
    }
}
