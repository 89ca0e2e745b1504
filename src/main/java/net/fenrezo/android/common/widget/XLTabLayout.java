/*
 * Builds a horizontal row of single-line TextView tabs from a ViewPager adapter's page titles, and
 * draws an underline indicator and optional coloured dots on its own canvas. populateFromAdapter
 * collects the titles, and populateTabs rebuilds the child views at one shared tabWidth and binds
 * their click listeners. setupWithViewPager also registers a page listener that slides the
 * indicator while the pager scrolls and restyles the tab once a page is selected. A tab click goes
 * through selectTab, which reports the last ACTION_UP coordinates and switches the pager. When the
 * parent is a HorizontalScrollView, the selected tab is scrolled into view.
 */
package net.fenrezo.android.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import app.api.AppResources;
import net.fenrezo.android.common.tools.CollectionUtil2;
import net.fenrezo.android.common.tools.ScreenAdapter;
import net.fenrezo.android.common.tools.ViewUtils;

@Deprecated
public class XLTabLayout extends LinearLayout {

    public interface TabClickListener {
        void onTabClick(int position, float x, float y);
    }

    /**
     * Both are converted to pixels once, when the class loads, so every dot has the same size and
     * sits at the same height from the top of the layout.
     */
    private static final int dotRadius = ScreenAdapter.dpToPx(4);
    private static final int dotCenterY = ScreenAdapter.dpToPx(15);

    private TabClickListener tabClickListener;
    protected ViewPager viewPager;

    /**
     * Left edge, in pixels, of the indicator line, set from tabWidth times the fractional page
     * position.
     */
    protected int indicatorX;
    /**
     * Zero means it has not been computed yet; drawIndicator computes it on the first draw and
     * keeps it, so a later height change does not move the line.
     */
    private int indicatorY = 0;
    protected int currentPosition;
    private int scrollPosition;

    protected int textNormalColor;
    protected int textSelectedColor;

    // 点击特效
    private Boolean showRipple;
    private float touchX;
    private float touchY;

    //红点提醒
    private ArrayList<Integer> redDotPositions = new ArrayList<>();
    private ArrayList<Integer> redDotColors = new ArrayList<>();

    protected Drawable textBgNormal;
    protected Drawable textBgSelected;
    private int indicatorColor;
    /**
     * Shared by tab layout, indicator and dot placement. A value of zero or less makes
     * populateTabs split the display width evenly.
     */
    protected int tabWidth;
    private int indicatorHeight;
    private int textSize;

    protected ArrayList<String> titles;
    private Paint indicatorPaint;

    public XLTabLayout(Context context) {
        this(context, null);
    }

    public XLTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.HORIZONTAL);
        TypedArray ta = context.obtainStyledAttributes(attrs, AppResources.StyleableRes.XLTabLayoutV2);
        textNormalColor = ta.getColor(AppResources.StyleableRes.XLTabLayoutV2_text_normal_color, getResources().getColor(AppResources.ColorRes.gray_darkest));
        textSelectedColor = ta.getColor(AppResources.StyleableRes.XLTabLayoutV2_text_selected_color, getResources().getColor(AppResources.ColorRes.orange));

        //如果没有指定 则默认和选中后颜色一致
        indicatorColor = ta.getColor(AppResources.StyleableRes.XLTabLayoutV2_tab_indicator_color, textSelectedColor);


        textSize = (int) ta.getDimension(AppResources.StyleableRes.XLTabLayoutV2_text_size, ScreenAdapter.spToPx(14));
        textBgNormal = ta.getDrawable(AppResources.StyleableRes.XLTabLayoutV2_text_bg_normal_color);
        textBgSelected = ta.getDrawable(AppResources.StyleableRes.XLTabLayoutV2_text_bg_selected_color);
        // The -1 default sends populateTabs to the even split when the attribute is absent.
        tabWidth = (int) ta.getDimension(AppResources.StyleableRes.XLTabLayoutV2_xlTab_width, -1);

        indicatorHeight = (int) ta.getDimension(AppResources.StyleableRes.XLTabLayoutV2_tab_indicator_height, ScreenAdapter.dpToPx(2));
        ta.recycle();

        indicatorPaint = new Paint();
        indicatorPaint.setAntiAlias(true);
        indicatorPaint.setStyle(Paint.Style.FILL);
        setWillNotDraw(false);
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    /**
     * Makes the next populateTabs recompute an even width.
     */
    public void clearTabWidth() {
        tabWidth = 0;
    }

    public void setupWithViewPager(ViewPager pager) {
        populateFromAdapter(pager);
        // onPageSelected records currentPosition even when the view is disabled, but it restyles
        // tabs only when enabled.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                setIndicatorOffset(position, positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                if (isEnabled()) {
                    updateSelectedTab(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    public void setIndicatorOffset(int position, float offset) {
        // Example: with tabWidth 270, position 1 and offset 0.5, the line starts at 405.
        indicatorX = (int) (tabWidth * (position + offset));
        invalidate();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_UP is recorded, because a click fires on release. The values are in this
        // layout's own coordinates and are later passed to TabClickListener.
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            touchX = ev.getX();
            touchY = ev.getY();
        }

        return super.dispatchTouchEvent(ev);
    }

    public void setShowRipple(boolean showRipple) {
        this.showRipple = showRipple;
        // Only TextView children are restyled.
        for (int i = 0; i < getChildCount(); i++) {
            View currentChildView = getChildAt(i);
            if (currentChildView instanceof TextView) {
                if (showRipple) {
                    ViewUtils.setTransparentCircleBackground(new View[]{currentChildView});
                } else {
                    currentChildView.setBackgroundColor(Color.TRANSPARENT);
                }
            }
        }
        // Re-applied because the loop above has just replaced the selected tab's background as
        // well.
        updateSelectedTab(currentPosition);
    }

    public void setTabClickListener(TabClickListener clickListener) {
        this.tabClickListener = clickListener;
    }

    protected void drawIndicator(Canvas canvas) {
        if (indicatorY == 0) {
            // Example: a height of 48 and an indicatorHeight of 2 give 48 + 1 - 1 = 48, so the
            // stroke is centred on the bottom edge.
            indicatorY = getHeight() + 1 - indicatorHeight / 2;
        }
        indicatorPaint.setColor(indicatorColor);
        indicatorPaint.setStrokeWidth(indicatorHeight);
        // The line spans exactly one tab width, starting at indicatorX.
        canvas.drawLine(indicatorX, indicatorY, indicatorX + tabWidth, indicatorY, indicatorPaint);
        canvas.save();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawIndicator(canvas);
        // Dots are drawn after the indicator, so they appear on top of it.
        if (!CollectionUtil2.isEmpty(redDotPositions)) {
            // 位置和颜色按添加顺序一一对应
            for (int i = 0; i < redDotPositions.size(); i++) {
                int position = redDotPositions.get(i);
                int color = redDotColors.get(i);
                drawRedDot(position, color, canvas);
            }
        }

    }

    public void removeTab(int index, boolean showAnim) {
        // An index at or beyond the child count is ignored. With showAnim set, the title is
        // dropped and the tabs are rebuilt at a recomputed even width. Otherwise only the view is
        // removed, and titles and tabWidth stay as they were.
        if (index < getChildCount()) {
            if (showAnim) {
                tabWidth = 0;
                titles.remove(index);
                populateTabs(titles);
            } else {
                removeViewAt(index);
            }
        }
    }

    public void clearRedDots() {
        if (redDotPositions != null) {
            redDotPositions.clear();
        }
        if (redDotColors != null) {
            redDotColors.clear();
        }
        invalidate();
    }

    /**
     * Each call appends a dot, even for a position that already has one; clearRedDots empties both
     * lists.
     */
    public void setRedDot(int pos, int color) {
        if (redDotPositions == null) {
            redDotPositions = new ArrayList();
        }
        redDotPositions.add(pos);
        if (redDotColors == null) {
            redDotColors = new ArrayList();
        }
        redDotColors.add(color);
        invalidate();
    }

    public void drawRedDot(int pos, int color, Canvas canvas) {
        indicatorPaint.setColor(color);
        TextView textView = (TextView) getChildAt(pos);
        // Finds the right edge of the centred title text. Example: tabWidth 270, pos 1 and text
        // width 100 give 540 - 85 = 455. The dot centre is then one radius further right, so the
        // dot's left edge touches the text.
        float titleXofRight = (pos + 1) * tabWidth - ((tabWidth - textView.getPaint().measureText(textView.getText().toString())) / 2);
        canvas.drawCircle(titleXofRight + dotRadius, dotCenterY, dotRadius, indicatorPaint);
    }

    public void populateFromAdapter(ViewPager pager) {
        if (pager == null) {
            return;
        }

        // Stored here so that setupWithViewPager can attach its listener right after this call.
        viewPager = pager;
        PagerAdapter mAdapter = pager.getAdapter();
        int adapterCount = mAdapter.getCount();

        titles = new ArrayList<>(adapterCount);
        for (int i = 0; i < adapterCount; i++) {
            CharSequence tabTitle;
            // A null page title becomes an empty tab label.
            tabTitle = mAdapter.getPageTitle(i) == null ? "" : mAdapter.getPageTitle(i).toString();
            titles.add(tabTitle.toString());
        }

        populateTabs(titles);

        final int curItem = pager.getCurrentItem();
        viewPager.setCurrentItem(curItem);
        // Syncs selection styling and the indicator to the pager's current page directly, without
        // waiting for a page callback.
        currentPosition = curItem;
        updateSelectedTab(curItem);
        setIndicatorOffset(curItem, 0);
    }

    /**
     * Hook for subclasses; the base version does not use lp.
     */
    protected void styleTab(TextView tabItem, LayoutParams lp) {
        tabItem.setClickable(true);
        tabItem.setGravity(Gravity.CENTER);
        tabItem.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        tabItem.setTextColor(textNormalColor);
    }

    /**
     * The listener is told before the pager switches. The page change that follows triggers
     * onPageSelected, which does the restyling.
     */
    protected void selectTab(int position) {
        if (tabClickListener != null) {
            tabClickListener.onTabClick(position, touchX, touchY);
        }

        if (viewPager != null) {
            viewPager.setCurrentItem(position);
        }
    }

    public void updateSelectedTab(int position) {
        // Resets every tab first, so only one tab looks selected.
        resetTabColors();
        //选中的Tab设置为选中颜色
        View view = getChildAt(position);
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            tv.setTextColor(textSelectedColor);
            // The selected background is applied only when both drawables are set, so the selected
            // and normal backgrounds are always swapped as a pair.
            if (textBgNormal != null && textBgSelected != null) {
                view.setBackgroundDrawable(textBgSelected);
            }
            scrollToTab(tv);
        }
    }

    protected void populateTabs(List<String> titles) {

        if (CollectionUtil2.isEmpty(titles)) {
            return;
        }

        removeAllViews();
        // Computed only when unset, so a rebuild keeps the earlier width unless it was cleared.
        // Example: a display width of 1080 with 4 titles gives 270.
        if (tabWidth <= 0) {
            tabWidth = ScreenAdapter.getDisplayWidth() / titles.size();
        }
        LayoutParams lp = new LayoutParams(tabWidth, LayoutParams.MATCH_PARENT);

        // Ripple defaults to on from Lollipop upward.
        if (showRipple == null) {
            showRipple = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        }

        TypedArray typedArray = null;
        // The ripple attributes are read once for all tabs and recycled after the loop.
        if (showRipple) {
            typedArray = ViewUtils.obtainRippleAttr(getContext());
        }

        for (String title : titles) {
            TextView tab = new TextView(getContext());
            tab.setText(title);
            tab.setSingleLine(true);
            tab.setEllipsize(TextUtils.TruncateAt.END);

            if (typedArray != null) {
                ViewUtils.applyRippleDrawable(tab, typedArray);
            } else {
                tab.setBackgroundResource(AppResources.DrawableRes.selector_transparent_gray_circle);
            }
            styleTab(tab, lp);
            addView(tab, lp);
        }
        if (typedArray != null) {
            typedArray.recycle();
        }

        // Each listener captures its index, so the listeners are bound again after every rebuild.
        bindTabClicks();
    }

    private void bindTabClicks() {
        for (int i = 0, size = getChildCount(); i < size; i++) {
            final int currentPos = i;
            View child = getChildAt(i);
            child.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(currentPos);
                }
            });
        }
    }

    /**
     * 重置所有Tab为未选中样式
     */
    public void resetTabColors() {
        // The background is reset only when textBgNormal exists; otherwise the ripple or
        // transparent background is left in place.
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(textNormalColor);
                if (textBgNormal != null) {
                    view.setBackgroundDrawable(textBgNormal);
                }
            }
        }
    }

    private void scrollToTab(TextView tabView) {
        // Scrolling applies only when the direct parent is a HorizontalScrollView.
        if (!(getParent() instanceof HorizontalScrollView)) {
            return;
        }
        HorizontalScrollView hs = (HorizontalScrollView) getParent();
        hs.setOverScrollMode(View.OVER_SCROLL_NEVER);


        int currentWidth = ScreenAdapter.getDisplayWidth();//屏幕宽度
        int scrollX = hs.getScrollX();//已经左滚出去的宽度
        // Example: display 1080, scrollX 0, a tab 270 wide at x 1080. Then 1080 - 270 = 810 <
        // 1080, and the scroll target is 1080 - 1080 + 270 = 270.
        if (scrollX + currentWidth - tabView.getWidth() < tabView.getX()) {//判定条件为滚出去的宽度+屏幕宽度-该Tab宽度<该Tab离左端的距离
            int position = (int) (tabView.getX() - ScreenAdapter.getDisplayWidth() + tabView.getWidth()), x = 0;//该Tab离左端的距离 - 屏幕宽度 + 该Tab宽度 = 需要滚动多少
            if (position > 0) {
                x = position;
            }
            hs.smoothScrollTo(x, 0);
        }
        // A tab hidden past the left edge is scrolled so that its left edge lines up with the
        // start of the viewport.
        if (hs.getScrollX() > tabView.getX()) {//该Tab在左侧被滚出时，滚动到该Tab的起点
            int x = (int) tabView.getX();
            hs.smoothScrollTo(x, 0);
        }
    }
}
