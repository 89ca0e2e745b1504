/*
 * Draws a row of equal-width tab titles for a ViewPager over a translucent strip, with a separate
 * highlight view that slides under the selected title and optional small point views beside
 * titles. setupWithViewPager must come first: it stores the pager and its adapter, subscribes a
 * page listener, and builds the children at once if the content size is known, or otherwise defers
 * to onSize. rebuild discards every child and re-adds them in the order strip, highlight, titles,
 * so the titles draw on top. Page scrolls move the highlight by translation, and a page selection
 * recolors the titles and hides that tab's point.
 */
package net.fenrezo.android.ui.widget.tab.shadow;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.api.R;

import net.fenrezo.android.common.tools.CollectionUtil2;
import net.fenrezo.android.common.tools.FileSizes;
import net.fenrezo.android.common.tools.ScreenAdapter;
import net.fenrezo.android.common.tools.ViewUtils;

public class ShadowTabIndicator extends FrameLayout implements ViewUtils.OnSizeListener, View.OnClickListener {
    private final Context context;
    private PagerAdapter adapter;
    private ViewPager viewPager;
    private SparseArray<TextView> textViews;
    /**
     * Filled lazily by showPoint; each rebuild replaces it with an empty array, and its
     * removeAllViews has already detached the old points.
     */
    private SparseArray<View> pointViews;
    /**
     * Per tab, the x where a point view's left edge goes, in this layout's child coordinates.
     */
    private SparseArray<Integer> titleRights;
    private View selectedView;

    private final int textSize;
    private final int pointViewSize;
    private final int tabPaddingHorizontal;
    private final int tabPaddingVertical;
    private final int textColorNormal;
    private final int textColorSelected;
    private final Drawable backgroundDrawableSelected;
    private final int backgroundColorNormal;
    private final int backgroundColorSelected;
    private final Drawable pointBackgroundDrawable;
    // Bottom edge of the point views.
    private final int pointBottom;

    /**
     * Width of one title slot, set by addTabs; also the distance the highlight moves per page.
     */
    private int tabWidth;
    private int contentWidth;
    private int contentHeight;
    /**
     * Page applied when onSize runs; changing it later has no effect until the next size callback.
     */
    private int currentPosition;

    public ShadowTabIndicator(Context context) {
        this(context, null, 0);
    }

    public ShadowTabIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Padding and point size are read as pixels here. For padding 4 and size 13 px, pointBottom =
     * (int)(4 + 8.03) = 12.
     */
    public ShadowTabIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.contentWidth = 0;
        this.contentHeight = 0;
        this.currentPosition = 0;
        this.context = context;

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ShadowTabIndicator);
        this.textSize = ta.getDimensionPixelSize(R.styleable.ShadowTabIndicator_si_textSize, ScreenAdapter.spToPx(14.0F));
        this.pointViewSize = ta.getDimensionPixelSize(R.styleable.ShadowTabIndicator_si_pointViewSize, ScreenAdapter.dpToPx(13.0F));
        this.tabPaddingHorizontal = ta.getDimensionPixelSize(R.styleable.ShadowTabIndicator_si_tabPaddingHorizontal, ScreenAdapter.dpToPx(4.0F));
        this.tabPaddingVertical = ta.getDimensionPixelSize(R.styleable.ShadowTabIndicator_si_tabPaddingVertical, ScreenAdapter.dpToPx(4.0F));
        this.textColorNormal = ta.getColor(R.styleable.ShadowTabIndicator_si_textColorNormal, Color.argb(255 / 2, 255, 255, 255));
        this.textColorSelected = ta.getColor(R.styleable.ShadowTabIndicator_si_textColorSelected, Color.parseColor("#212121"));
        this.backgroundDrawableSelected = ta.getDrawable(R.styleable.ShadowTabIndicator_si_backgroundDrawableSelected);
        this.backgroundColorNormal = ta.getColor(R.styleable.ShadowTabIndicator_si_backgroundColorNormal, Color.argb(255 / 5, 255, 255, 255));
        this.backgroundColorSelected = ta.getColor(R.styleable.ShadowTabIndicator_si_backgroundColorSelected, Color.WHITE);
        this.pointBackgroundDrawable = ta.getDrawable(R.styleable.ShadowTabIndicator_si_pointBackgroundDrawable);
        ta.recycle();

        this.pointBottom = (int) (this.tabPaddingVertical + this.pointViewSize * 0.618f);
    }


    /**
     * Requires setupWithViewPager to have set the adapter, whose page count sizes the highlight
     * and the titles.
     */
    public void rebuild() {
        removeAllViews();
        addBackground();
        addSelectedBackground();
        addTabs();
    }

    private void addBackground() {
        View v = new View(this.context);
        v.setBackgroundColor(this.backgroundColorNormal);
        // Inset by the tab padding on every side, so a 328 x 40 content area with padding 4 gives
        // a 320 x 32 strip at (4, 4).
        LayoutParams params = new LayoutParams(this.contentWidth - this.tabPaddingHorizontal * 2, this.contentHeight - this.tabPaddingVertical * 2);
        params.leftMargin = this.tabPaddingHorizontal;
        params.topMargin = this.tabPaddingVertical;
        addView(v, params);
    }

    private void addSelectedBackground() {
        this.selectedView = new View(this.context);
        // One tab width plus the horizontal padding on both sides, at full height and x 0: with
        // content width 328, padding 4 and 4 pages this is 80 + 8 = 88 wide, overhanging its tab
        // by 4 px each side. The adapter needs at least one page, since a count of zero divides by
        // zero here.
        LayoutParams params = new LayoutParams((this.contentWidth - this.tabPaddingHorizontal * 2) / this.adapter.getCount() + this.tabPaddingHorizontal * 2, this.contentHeight);
        addView(this.selectedView, params);

        if (this.backgroundDrawableSelected != null) {
            this.selectedView.setBackgroundDrawable(this.backgroundDrawableSelected);
        } else {
            this.selectedView.setBackgroundColor(this.backgroundColorSelected);
        }
    }

    private void addTabs() {
        int tabCount = this.adapter.getCount();
        this.textViews = new SparseArray<>(tabCount);
        this.titleRights = new SparseArray<>(tabCount);
        this.pointViews = new SparseArray<>(tabCount);

        int startX = this.tabPaddingHorizontal;

        // Integer division drops the remainder: (330 - 8) / 4 = 80, leaving 2 px unused on the
        // right.
        this.tabWidth = (this.contentWidth - this.tabPaddingHorizontal * 2) / tabCount;
        for (int i = 0; i < tabCount; i++) {
            String title = "";
            if (this.adapter.getPageTitle(i) != null) {
                title = this.adapter.getPageTitle(i).toString();
            }

            TextView textView = new TextView(this.context);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textSize);
            textView.setTextColor(this.textColorNormal);
            textView.setText(title);
            textView.setGravity(Gravity.CENTER);

            LayoutParams params = new LayoutParams(this.tabWidth, this.contentHeight - this.tabPaddingVertical * 2);
            params.leftMargin = startX;
            params.topMargin = this.tabPaddingVertical;

            // The index as tag lets the shared onClick find the page to open.
            textView.setTag(i);
            textView.setOnClickListener(this);
            addView(textView, params);

            // Right end of the centered title text, where the point view is placed
            int titleRight = (int) (this.tabWidth / 2 + startX + textView.getPaint().measureText(title) / 2);
            // For tabWidth 80, startX 84 and a title measuring 30 px, this stores 40 + 84 + 15 =
            // 139; the text is measured with this TextView's paint, already set to textSize.
            this.titleRights.put(i, titleRight);
            this.textViews.put(i, textView);

            startX += this.tabWidth;
        }

        // Only tab 0 is highlighted here; onSize then applies currentPosition through selectTab,
        // but a rebuild from setupWithViewPager leaves tab 0 selected.
        this.textViews.get(0).setTextColor(this.textColorSelected);
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        if (tag == null) {
            return;
        }

        // The tag set in addTabs is turned back into an index; the page change then comes back
        // through PageChangeListener, which recolors the titles.
        int position = FileSizes.parseInt(tag.toString());
        this.viewPager.setCurrentItem(position);
    }

    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    /**
     * The pager must already have its adapter, because the adapter is read once here and reused by
     * every rebuild.
     */
    public void setupWithViewPager(ViewPager viewPager) {
        if (viewPager == null) {
            return;
        }
        this.viewPager = viewPager;
        this.adapter = viewPager.getAdapter();
        this.viewPager.addOnPageChangeListener(new PageChangeListener());

        // Both sizes stay 0 until onSize has run, so the first call normally defers building until
        // measurement.
        if (this.contentWidth != 0 && this.contentHeight != 0) {
            rebuild();
        } else {
            ViewUtils.whenMeasured(this, this);
        }
    }


    /**
     * Selecting a tab also hides its point, so a point only remains on a tab that is not selected.
     */
    private void selectTab(int position) {
        updateTextColors(position);
        hidePoint(position);
    }

    private void updateTextColors(int currentPosition) {
        if (CollectionUtil2.isEmpty(this.textViews)) {
            return;
        }
        for (int i = 0; i < this.textViews.size(); i++) {
            int key = this.textViews.keyAt(i);
            if (key == currentPosition) {
                this.textViews.get(key).setTextColor(this.textColorSelected);
            } else {
                this.textViews.get(key).setTextColor(this.textColorNormal);
            }
        }

        // Snaps the highlight to the tab: page 2 with tabWidth 80 moves it to x 160, covering the
        // title slot from 164 to 244 plus the 4 px overhang on each side.
        this.selectedView.setTranslationX(currentPosition * this.tabWidth);
    }

    /**
     * Only one point shows at a time, as every other point is hidden first. Does nothing before
     * the first rebuild, because pointViews is created there.
     */
    public void showPoint(int index) {
        if (this.pointViews == null) {
            return;
        }
        hideAllPoints();

        View pv = this.pointViews.get(index);
        LayoutParams params = null;
        if (pv == null) {
            pv = new View(this.context);
            // Added last, so it draws above the titles; its layout params are set below.
            addView(pv);
        } else {
            pv.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams originalParams = pv.getLayoutParams();
            // Reuses the existing FrameLayout params when possible instead of allocating new ones.
            if (originalParams != null && originalParams instanceof LayoutParams) {
                params = (LayoutParams) originalParams;
            }
        }
        this.pointViews.put(index, pv);

        if (params == null) {
            params = new LayoutParams(this.pointViewSize, this.pointViewSize);
        } else {
            params.height = params.width = this.pointViewSize;
        }
        // Puts the point's bottom edge at pointBottom; with padding 4 and size 13 this top margin
        // is 12 - 13 = -1, so the point rises slightly past the top.
        params.topMargin = this.pointBottom - this.pointViewSize;
        // The point starts at the right end of the title text recorded by addTabs; index must be a
        // tab position, because titleRights.get returns null otherwise and unboxing it throws.
        params.leftMargin = this.titleRights.get(index);
        pv.setLayoutParams(params);

        if (this.pointBackgroundDrawable != null) {
            pv.setBackgroundDrawable(this.pointBackgroundDrawable);
        } else {
            pv.setBackgroundColor(Color.BLACK);
        }
    }

    public void hidePoint(int index) {
        if (CollectionUtil2.isEmpty(this.pointViews)) {
            return;
        }

        View pv = this.pointViews.get(index);
        if (pv == null) {
            return;
        }

        // GONE keeps the view and its params so a later showPoint can reuse them.
        pv.setVisibility(View.GONE);
    }

    public void hideAllPoints() {
        if (pointViews == null) {
            return;
        }
        for (int i = 0; i < pointViews.size(); i++) {
            hidePoint(pointViews.keyAt(i));
        }
    }

    @Override
    public void onSize(int width, int height) {
        // Padding is subtracted because the children are placed with margins inside the padded
        // area.
        contentWidth = width - getPaddingLeft() - getPaddingRight();
        contentHeight = height - getPaddingTop() - getPaddingBottom();
        rebuild();

        // Moves the pager to the stored page and then highlights it directly, which also covers a
        // pager already on that page.
        viewPager.setCurrentItem(currentPosition);
        selectTab(currentPosition);
    }

    private class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Scrolls can arrive before the first rebuild has created the highlight.
            if (ShadowTabIndicator.this.selectedView == null) {
                return;
            }

            // Follows the swipe continuously: position 1 at offset 0.5 with tabWidth 80 puts the
            // highlight at x 120, halfway between tabs 1 and 2.
            int tx = (int) (tabWidth * (position + positionOffset));
            ShadowTabIndicator.this.selectedView.setTranslationX(tx);
        }

        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);
            ShadowTabIndicator.this.selectTab(position);
        }
    }
}
