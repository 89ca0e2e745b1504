/*
 * Wraps an inflated MultiSelectColorTabLayout and registers itself as its selection callback. On
 * each selection it moves a left and a right shadow view to the edges of the chosen tab. The first
 * tab gets only the right shadow, the last tab gets only the left one, and middle tabs get both.
 */
package net.fenrezo.android.ui.widget.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.List;

import app.api.AppResources;
import net.fenrezo.android.common.widget.MultiSelectColorTabLayout;

/**
 * 带阴影效果的多色tab layout
 */
public class ShadowTabLayout extends FrameLayout implements MultiSelectColorTabLayout.PosSelectCallBack {

    public ShadowTabLayout(Context context) {
        super(context);
        initView(context);
    }

    private MultiSelectColorTabLayout tabLayout;

    private View leftShadow;

    private View rightShadow;

    private int shadowWidth;

    /**
     * shadowWidth is read before inflation because onPositionSelected uses it to offset the left
     * shadow.
     */
    private void initView(Context context) {
        shadowWidth = context.getResources().getDimensionPixelSize(AppResources.DimenRes.shadow_d2_length);
        View view = LayoutInflater.from(context).inflate(AppResources.LayoutIds.shadow_tab_layout, this, true);
        tabLayout = view.findViewById(AppResources.IdRes.hs_shadowLayout_tab);
        tabLayout.setPosSelectCallBack(this);
        leftShadow = view.findViewById(AppResources.IdRes.view_shadowLayout_left);
        rightShadow = view.findViewById(AppResources.IdRes.view_shadowLayout_right);
    }

    public MultiSelectColorTabLayout getTabLayout() {
        return tabLayout;
    }

    public void setBgSelectorList(List<Integer> bgSelectorList) {
        tabLayout.setBgSelectorList(bgSelectorList);
    }

    public ShadowTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    @Override
    public void onPositionSelected(int position) {
        ViewGroup content = tabLayout.getActualContent();
        // Index of the last tab; with a single tab it is 0, and the position == 0 branch takes
        // precedence.
        int maxLeftShadowIndex = content.getChildCount() - 1;

        View tabView = content.getChildAt(position);


        int tabViewLeft = tabView.getLeft();
        int tabViewRight = tabView.getRight();

        // A width of 0 means the tab is not laid out yet, so its edges are derived from equal tab
        // widths, e.g. position 2 with tabWidth 120 gives left 240 and right 360. If tabWidth is
        // also 0, the shadows stay where they are.
        if (tabView.getWidth() == 0) {
            if (tabLayout.tabWidth == 0) {
                return;
            }
            tabViewLeft = position * tabLayout.tabWidth;
            tabViewRight = tabViewLeft + tabLayout.tabWidth;
        }

        if (position == 0) {
            leftShadow.setVisibility(GONE);
            rightShadow.setVisibility(VISIBLE);

            // The right shadow starts at the tab's right edge.
            rightShadow.setX(tabViewRight);

        } else if (position == maxLeftShadowIndex) {
            leftShadow.setVisibility(VISIBLE);
            rightShadow.setVisibility(GONE);
            // Shifted by shadowWidth so the left shadow ends at the tab's left edge.
            leftShadow.setX(tabViewLeft - shadowWidth);
        } else {
            leftShadow.setVisibility(VISIBLE);
            rightShadow.setVisibility(VISIBLE);

            leftShadow.setX(tabViewLeft - shadowWidth);
            rightShadow.setX(tabViewRight);
        }
    }
}
