/*
 * A horizontally scrolling tab strip that builds one tab per title, either from a bound
 * ViewPager's adapter or from a plain string list, draws a rounded indicator under the selected
 * tab, and can attach count or label badges. bindData registers a page listener, an adapter-change
 * listener and a dataset observer, and adapter titles flow through loadAdapterTitles,
 * syncWithPager and populateTabs into the tab container. Page swipes reach setScrollOffset, which
 * updates indicatorOffset and currentIndicatorWidth for drawIndicator to paint. After adapter or
 * dataset changes, needsRebind defers restoring the selection to onLayout, because that step needs
 * measured tab widths. Badges must be enabled before tabs are built for badge views to attach to
 * them.
 */
package net.fenrezo.android.common.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import androidx.core.view.ViewCompat;

import java.util.ArrayList;
import java.util.List;

import net.fenrezo.android.common.R;
import net.fenrezo.android.common.redpoint.RedPointViewHelper;
import net.fenrezo.android.common.tools.CollectionUtil2;
import net.fenrezo.android.common.tools.ScreenAdapter;
import app.util.Log2;

/**
 * 可与 {@link ViewPager} 联动的横向滚动 Tab 栏，支持指示器和角标
 */
public class XLTabLayoutV2 extends HorizontalScrollView implements View.OnClickListener, ViewPager.OnPageChangeListener {
    private static final int DEFAULT_SCROLL_COUNT = 3;
    /**
     * In fixed mode the tabs split availableWidth equally; in wrap mode each tab sizes to its text
     * plus wrapPadding on both sides, unless an explicit tabWidth is set.
     */
    public static final int MODE_FIXED = 0;
    public static final int MODE_WRAP = 1;

    /**
     * Size in pixels for unselected text. The selected tab switches to selectedTextSize, and sizes
     * are only touched at all when the two values differ.
     */
    private int textSize;
    private final int selectedTextSize;
    private final boolean selectedTextBold;
    /**
     * Tab backgrounds are applied only when non-null, so a null drawable leaves the tab's current
     * background in place.
     */
    protected Drawable normalBackground;
    protected Drawable selectedBackground;

    private final int indicatorHeight;
    /**
     * When true, the indicator stretches while a page swipe is in progress and returns to
     * indicatorWidth at rest.
     */
    private boolean indicatorTransit = true;

    private final int indicatorWidth;
    /**
     * Width that drawIndicator uses. updateIndicatorOffset recomputes it on every scroll step, and
     * it is capped at the tab width when drawn.
     */
    private int currentIndicatorWidth;
    private final int indicatorCornerRadius;
    /**
     * 与指示器相关
     */
    protected int indicatorOffset;
    protected int normalColor;
    protected int selectedColor;

    /**
     * Read only when getIndicatorDrawable first builds and caches the drawable.
     */
    private int indicatorColor;
    /**
     * 相同权重最多显示几个标签
     */
    private final int sameWeightMaxCount;

    /**
     * 屏幕宽度减去水平边距，FIXED 模式下平分给各个 Tab
     */
    private final int availableWidth;
    /**
     * Horizontal padding applied on each side of a tab's text. applyTabMode forces it to 0 in
     * fixed mode and gives it a 20 dp fallback in wrap mode when no width is set.
     */
    private int wrapPadding;


    /**
     * Pixel width for each tab, or WRAP_CONTENT. In fixed mode populateTabs overwrites it with
     * availableWidth / tabCount.
     */
    public int tabWidth;
    private final int badgeSize;
    private final int badgeMinTextSize;
    private final Drawable badgeBackground;
    /**
     * Decides whether createTabView wraps each text in a RelativeLayout that can host a badge.
     * Changing it affects only tabs built afterwards.
     */
    private boolean badgeEnabled;
    private Drawable indicatorDrawable;
    protected ViewPager viewPager;
    /**
     * Tab 容器
     */
    protected LinearLayout tabContainer;
    /**
     * Index of the selected tab. It can exceed the current child count, so readers pass it through
     * clampPosition.
     */
    protected int currentPosition;
    protected List<CharSequence> titles;
    /**
     * Starting point for relative scrolling in scrollToView and scrollToTab.
     */
    private View selectedTabView;
    private int tabCount;
    /**
     * Tab 数量超过 {@link #sameWeightMaxCount} 时为 true，选中时滚动到对应 Tab
     */
    private boolean scrollable;
    /**
     * Single instances, so that each unregister call matches the earlier register call.
     */
    private final AdapterDataObserver dataObserver = new AdapterDataObserver();
    private final AdapterChangeListener adapterChangeListener = new AdapterChangeListener();
    /**
     * Set when the adapter or its data changes. It tells syncWithPager to leave restoreTab to
     * onLayout, after the new tabs have been measured.
     */
    private boolean needsRebind;
    /**
     * Maps tab position to badge count. Values are kept even before the tabs exist, so
     * createTabView can show them later.
     */
    private SparseIntArray badgeValues;
    private int tabMode;
    private TabClickListener tabClickListener;
    /**
     * Coordinates of the last ACTION_UP relative to this view, passed to
     * TabClickListener.onTabSelected.
     */
    private float touchX;
    private float touchY;
    /**
     * 角标 以圆点方式显示
     */
    private boolean dotMode = false;

    public XLTabLayoutV2(Context context) {
        this(context, null);
    }

    /**
     * Reads the styled attributes with their defaults, normalizes padding through applyTabMode,
     * and then creates the single horizontal LinearLayout that holds all tabs.
     */
    public XLTabLayoutV2(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // 去除滑动到边界时的回弹效果
        setOverScrollMode(View.OVER_SCROLL_NEVER);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.XLTabLayoutV2);
        normalColor = array.getColor(R.styleable.XLTabLayoutV2_text_normal_color, getResources().getColor(R.color.gray_darkest));
        selectedColor = array.getColor(R.styleable.XLTabLayoutV2_text_selected_color, getResources().getColor(R.color.orange));
        // When no indicator color is given, it follows the selected text color.
        indicatorColor = array.getColor(R.styleable.XLTabLayoutV2_tab_indicator_color, selectedColor);

        textSize = (int) array.getDimension(R.styleable.XLTabLayoutV2_text_size, ScreenAdapter.spToPx(14.0F));
        // Defaults to textSize, so selection changes the text size only when an attribute sets a
        // different value.
        selectedTextSize = (int) array.getDimension(R.styleable.XLTabLayoutV2_xlTab_selected_text_size, textSize);
        selectedTextBold = array.getBoolean(R.styleable.XLTabLayoutV2_xlTab_selected_text_bold, false);
        normalBackground = array.getDrawable(R.styleable.XLTabLayoutV2_text_bg_normal_color);
        selectedBackground = array.getDrawable(R.styleable.XLTabLayoutV2_text_bg_selected_color);

        indicatorHeight = (int) array.getDimension(R.styleable.XLTabLayoutV2_tab_indicator_height, ScreenAdapter.dpToPx(3.0F));
        indicatorWidth = (int) array.getDimension(R.styleable.XLTabLayoutV2_tab_indicator_width, ScreenAdapter.dpToPx(25.0F));
        currentIndicatorWidth = indicatorWidth;
        indicatorCornerRadius = (int) array.getDimension(R.styleable.XLTabLayoutV2_tab_indicator_corner_radius, ScreenAdapter.dpToPx(2.0F));
        indicatorTransit = array.getBoolean(R.styleable.XLTabLayoutV2_tab_indicator_transit, true);

        // With the default of 4, a fifth tab makes the strip scrollable and forces wrap mode in
        // populateTabs.
        sameWeightMaxCount = array.getInt(R.styleable.XLTabLayoutV2_tab_same_weight_max_see_count, 4);

        // Computed once from the display width. For example, a 1080 px display with a 40 px margin
        // gives 1040, so 4 fixed tabs get 260 px each.
        availableWidth = ScreenAdapter.getDisplayWidth() - array.getDimensionPixelSize(R.styleable.XLTabLayoutV2_tab_horizontal_margin, 0);
        wrapPadding = array.getDimensionPixelSize(R.styleable.XLTabLayoutV2_tab_wrap_horizontal_padding, 0);
        tabMode = array.getInteger(R.styleable.XLTabLayoutV2_tab_item_mode, MODE_WRAP);
        tabWidth = array.getDimensionPixelSize(R.styleable.XLTabLayoutV2_xlTab_width, LinearLayout.LayoutParams.WRAP_CONTENT);
        badgeSize = array.getDimensionPixelSize(R.styleable.XLTabLayoutV2_xlTab_badge_size, BadgeView.DEFAULT_SIZE);
        badgeMinTextSize = array.getDimensionPixelSize(R.styleable.XLTabLayoutV2_xlTab_badge_min_textsize, 20);
        // An explicit badge background attribute wins; otherwise BadgeView supplies its default
        // drawable.
        if (array.hasValue(R.styleable.XLTabLayoutV2_xlTab_badge_bg)) {
            badgeBackground = array.getDrawable(R.styleable.XLTabLayoutV2_xlTab_badge_bg);
        } else {
            badgeBackground = BadgeView.defaultBackground(getContext());
        }
        array.recycle();
        // Must run after tabMode, tabWidth and wrapPadding have been read, because it depends on
        // all three.
        applyTabMode();
        // Keeps onDraw running so that drawIndicator paints the indicator.
        setWillNotDraw(false);
        tabContainer = new LinearLayout(context);
        tabContainer.setOrientation(LinearLayout.HORIZONTAL);
        // A HorizontalScrollView takes a single child, so every tab lives inside this container.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(tabContainer, params);
    }

    /**
     * Keeps wrapPadding consistent with the mode. Wrap mode without an explicit width gets at
     * least DEFAULT_WRAP_PADDING, and fixed mode drops the padding so the equal widths hold only
     * text.
     */
    private void applyTabMode() {
        if (tabMode == MODE_WRAP) {
            //WrapContent模式下,若无边界间距则默认给一个
            if (tabWidth == LinearLayout.LayoutParams.WRAP_CONTENT && wrapPadding <= 0) {
                wrapPadding = DEFAULT_WRAP_PADDING;
            }
        } else {
            //在FixedTabMode下,wrapPadding设为0
            wrapPadding = 0;
        }
    }

    /**
     * The loop runs exactly once and uses break as an early exit. Calling it also turns on badges
     * for tabs built later. The value is always stored, so a tab built afterwards shows it through
     * createTabView if the count is above 0. An existing plain TextView tab, built before badges
     * were enabled, only logs an error.
     */
    public void setBadgeValue(int position, int value) {
        while (true) {
            if (position < 0) {
                break;
            }
            if (!badgeEnabled) {
                setEnableBadge(true);
            }
            if (badgeValues == null) {
                badgeValues = new SparseIntArray();
            }
            badgeValues.put(position, value);

            //如果尚未生成tabView
            if (position >= tabContainer.getChildCount()) {
                break;
            }

            View tabView = tabContainer.getChildAt(position);
            // Only tabs built while badgeEnabled was true are RelativeLayout wrappers that can
            // hold a badge.
            if (tabView instanceof ViewGroup) {
                View badge = tabView.findViewById(R.id.xl_tab_layout_badge);
                // The badge view is created lazily on first use and then reused by id.
                if (!(badge instanceof BadgeView)) {
                    badge = createBadge(tabView);
                    ((ViewGroup) tabView).addView(badge);
                }
                ((BadgeView) badge).setBadgeCount(value);
            } else {
                Log2.error("setBadgeValue() called after bindData or viewPager");
            }
            break;
        }
    }

    @Override
    public void setVisibility(int visibility) {
        // Captured before super changes it, so that only a GONE to VISIBLE change triggers a
        // redraw.
        boolean shouldRefresh = getVisibility() == GONE;
        super.setVisibility(visibility);
        if (shouldRefresh && visibility == VISIBLE) {
            refresh();
        }
    }

    /**
     * Scrolls by the distance between the target tab and the previously selected tab, not to an
     * absolute position. For example, with the selection at x=200 and the target at x=500, it
     * scrolls by 300.
     */
    private void scrollToView(View view) {
        if (!scrollable) {
            // 如果不需要滚动
            return;
        }
        if (selectedTabView == null) {
            return;
        }
        float dstOffsetX = view.getX();
        int offset = (int) (dstOffsetX - selectedTabView.getX());
        if (offset == 0) {
            return;
        }
        smoothScrollBy(offset, 0);
    }

    /**
     * Like scrollToView, but it works from an index, and when nothing is selected yet it measures
     * from x=0.
     */
    private void scrollToTab(int position) {
        if (!scrollable) {
            return;
        }
        position = clampPosition(position);
        View tabView = tabContainer.getChildAt(position);
        if (tabView == null) {
            return;
        }
        float dstOffsetX = tabView.getX();
        float curOffsetX = selectedTabView == null ? 0 : selectedTabView.getX();
        int offset = (int) (dstOffsetX - curOffsetX);
        if (offset == 0) {
            return;
        }
        smoothScrollBy(offset, 0);
    }

    /**
     * 防止position值溢出，没有Tab时返回0
     */
    private int clampPosition(int position) {
        if (tabContainer.getChildCount() <= 0) {
            return 0;
        }
        return Math.min(position, tabContainer.getChildCount() - 1);
    }

    /**
     * Must be called before the tabs are built so that they get badge-capable wrappers.
     */
    public void enableBadges() {
        setEnableBadge(true);
    }

    private void clearTabs() {
        if (titles != null) {
            titles.clear();
        }
        tabCount = 0;
        tabContainer.removeAllViews();
    }

    private void setEnableBadge(boolean enableBadge) {
        badgeEnabled = enableBadge;
    }

    /**
     * Affects only badges created after this call; those show a plain dot instead of a number.
     */
    public void setDotMode() {
        dotMode = true;
    }

    /**
     * 与 {@link ViewPager} 联动
     */
    public void bindData(ViewPager viewPager) {
        if (this.viewPager == viewPager) {
            return;
        }
        // Removes the listeners and observer from any previously bound pager before binding the
        // new one.
        detachViewPager();
        if (viewPager == null) {
            clearTabs();
            return;
        }
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
        viewPager.addOnAdapterChangeListener(adapterChangeListener);

        PagerAdapter adapter = this.viewPager.getAdapter();
        if (adapter != null) {
            // The observer is unregistered first because PagerAdapter delegates to
            // DataSetObservable, which throws when an observer is registered twice. It also throws
            // when unregistering an observer that is not registered, which is why that exception
            // is ignored here.
            try {
                adapter.unregisterDataSetObserver(dataObserver);
            } catch (Exception e) {
                //no need
            }
            try {
                adapter.registerDataSetObserver(dataObserver);
            } catch (Exception e) {
                e.printStackTrace();
            }
            loadAdapterTitles(adapter);
        } else {
            clearTabs();
        }
    }

    private void detachViewPager() {
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
            PagerAdapter adapter = viewPager.getAdapter();
            if (adapter != null) {
                try {
                    adapter.unregisterDataSetObserver(dataObserver);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            viewPager.removeOnAdapterChangeListener(adapterChangeListener);
            viewPager = null;
        }
    }

    /**
     * A missing adapter counts as zero pages. Null page titles become empty strings, so titles
     * always matches the adapter count.
     */
    private void loadAdapterTitles(@Nullable PagerAdapter adapter) {
        int count = (adapter != null) ? adapter.getCount() : 0;
        if (titles == null) {
            titles = new ArrayList<>(count);
        } else {
            titles.clear();
        }
        tabCount = count;
        if (tabCount <= 0) {
            tabContainer.removeAllViews();
            return;
        }
        for (int i = 0; i < count; i++) {
            CharSequence title = adapter.getPageTitle(i);
            titles.add(title != null ? title : "");
        }
        // Relies on the viewPager field, which bindData and the listeners set before reaching this
        // point.
        syncWithPager(viewPager);
    }

    /**
     * 保底缩进距离
     */
    private static final int DEFAULT_WRAP_PADDING = ScreenAdapter.dpToPx(20.0F);

    /**
     * Switches to a static list. Only the page listener is removed, so swipes no longer move the
     * indicator, but the adapter observers stay registered. The current selection index is kept
     * and applied with smooth scrolling.
     */
    public void setTabs(List<String> list) {
        if (viewPager != null) {
            // 不再响应 ViewPager 的页面变化
            viewPager.removeOnPageChangeListener(this);
        }
        titles = new ArrayList<>();
        if (list != null) {
            titles.addAll(list);
        }
        populateTabs(list);
        selectTab(currentPosition, true);
    }

    /**
     * Rebuilds every tab view. If there are more tabs than sameWeightMaxCount, it marks the strip
     * scrollable and forces wrap mode before sizing; fixed mode recomputes tabWidth from
     * availableWidth.
     */
    protected void populateTabs(List<? extends CharSequence> list) {
        tabCount = CollectionUtil2.isEmpty(list) ? 0 : list.size();
        scrollable = tabCount > sameWeightMaxCount;
        if (tabCount <= 0) {
            tabContainer.removeAllViews();
            return;
        }
        if (scrollable) {
            setTabMode(MODE_WRAP);
        }
        if (tabMode == MODE_FIXED) {
            tabWidth = availableWidth / tabCount;
        }
        // One params object is reused for every tab. LinearLayout converts it to its own params
        // type when each tab is added.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(tabWidth, FrameLayout.LayoutParams.MATCH_PARENT);
        tabContainer.removeAllViews();
        for (int i = 0; i < tabCount; i++) {
            View tabView = createTabView(list.get(i), i);
            tabContainer.addView(tabView, params);
        }
    }

    /**
     * Rebuilds the tabs from titles and adopts the pager's current item as the selection.
     */
    private void syncWithPager(ViewPager viewPager) {
        populateTabs(titles);
        int currentItem = viewPager.getCurrentItem();
        this.viewPager.setCurrentItem(currentItem);
        currentPosition = currentItem;
        // 需要重新绑定时交给 onLayout 处理
        if (!needsRebind) {
            restoreTab(currentItem);
        }
    }

    /**
     * The order matters. Scrolling measures from the old selectedTabView before selectTab replaces
     * it, and setScrollOffset then places the indicator from the measured widths with no swipe
     * offset.
     */
    private void restoreTab(int position) {
        scrollToTab(position);
        selectTab(position, false);
        setScrollOffset(position, 0);
    }

    /**
     * Sums the measured widths of the tabs before position. For example, widths 120, 150 and 90 at
     * position 2 give 270. The position must not exceed the child count.
     */
    private int measureTabsBefore(int position) {
        int result = 0;
        for (int i = 0; i < position; i++) {
            View child = tabContainer.getChildAt(i);
            result += child.getMeasuredWidth();
        }
        return result;
    }

    private class AdapterChangeListener implements ViewPager.OnAdapterChangeListener {
        @Override
        public void onAdapterChanged(@NonNull ViewPager viewPager, @Nullable PagerAdapter oldAdapter, @Nullable PagerAdapter newAdapter) {
            if (oldAdapter != null) {
                try {
                    oldAdapter.unregisterDataSetObserver(dataObserver);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Only the bound pager's events rebuild the tabs. An event from a pager that is no
            // longer bound makes this listener remove itself and the page listener from that
            // pager.
            if (XLTabLayoutV2.this.viewPager == viewPager) {
                if (newAdapter != null) {
                    try {
                        newAdapter.registerDataSetObserver(dataObserver);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Set before loading the titles so that syncWithPager leaves the selection
                    // restore to onLayout.
                    needsRebind = true;
                    loadAdapterTitles(newAdapter);
                } else {
                    clearTabs();
                }
            } else {
                Log2.verbose("XLTabLayoutV2", "[onAdapterChanged] mViewPager != viewPager");
                viewPager.removeOnAdapterChangeListener(this);
                viewPager.removeOnPageChangeListener(XLTabLayoutV2.this);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Recorded before the children receive the event, so the click that fires on this up event
        // passes these coordinates to setCurrentTab.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            touchX = event.getX();
            touchY = event.getY();
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Triggers onDraw and therefore drawIndicator.
     */
    protected void refresh() {
        invalidate();
    }

    public void setTabClickListener(TabClickListener tabClickListener) {
        this.tabClickListener = tabClickListener;
    }

    /**
     * The listener is notified first. With a pager, the visual selection arrives later through
     * onPageSelected; without a pager, the tab is selected here directly.
     */
    public void setCurrentTab(int position) {
        currentPosition = position;
        if (tabClickListener != null) {
            tabClickListener.onTabSelected(position, touchX, touchY);
        }
        if (viewPager != null) {
            viewPager.setCurrentItem(position);
        } else {
            selectTab(position, true);
        }
    }

    /**
     * 设置 Tab 模式：{@link #MODE_FIXED} 或 {@link #MODE_WRAP}
     */
    public void setTabMode(int tabMode) {
        // Affects widths and padding only for tabs that populateTabs builds afterwards.
        this.tabMode = tabMode;
        applyTabMode();
    }


    /**
     * Both callbacks rebuild the tabs from whatever adapter the bound pager holds at that moment,
     * and clear the tabs if it holds none.
     */
    private class AdapterDataObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            refreshFromAdapter();
        }

        @Override
        public void onInvalidated() {
            refreshFromAdapter();
        }

        private void refreshFromAdapter() {
            PagerAdapter adapter = viewPager != null ? viewPager.getAdapter() : null;
            if (adapter != null) {
                needsRebind = true;
                loadAdapterTitles(adapter);
            } else {
                clearTabs();
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Called continuously during a swipe, so the indicator slides and stretches with the page.
        setScrollOffset(position, positionOffset);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Runs before the child tabs are drawn, so opaque tab backgrounds paint over the
        // indicator. The canvas is in scrolled content space, so the indicator moves with the
        // tabs.
        drawIndicator(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Children have measured widths here, so the selection and indicator deferred by an
        // adapter change can now be restored once.
        if (needsRebind) {
            needsRebind = false;
            restoreTab(currentPosition);
        }
    }

    @Override
    public void onClick(View v) {
        ViewParent parent = v.getParent();
        // Only direct tab views in the container count; their index is the tab position.
        if (parent == tabContainer) {
            int position = tabContainer.indexOfChild(v);
            setCurrentTab(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageSelected(int position) {
        currentPosition = position;
        // A disabled strip still records the position but does not restyle or rescroll.
        if (isEnabled()) {
            selectTab(position, true);
        }
    }

    /**
     * Works like setBadgeValue but does not store the labels, so a call made before the tab exists
     * has no effect later.
     */
    public void setBadgeLabels(int position, String... labels) {
        while (true) {
            if (position < 0) {
                break;
            }
            if (!badgeEnabled) {
                setEnableBadge(true);
            }
            //如果尚未生成tabView
            if (position >= tabContainer.getChildCount()) {
                break;
            }

            View tabView = tabContainer.getChildAt(position);
            if (tabView instanceof ViewGroup) {
                View badge = tabView.findViewById(R.id.xl_tab_layout_badge);
                if (!(badge instanceof BadgeView)) {
                    badge = createBadge(tabView);
                    ((ViewGroup) tabView).addView(badge);
                }
                ((BadgeView) badge).setBadgeLabels(labels);
            } else {
                Log2.error("setBadgeValue() called after bindData or viewPager");
            }
            break;
        }
    }

    /**
     * Places the badge at the top right of the tab text, raised by two fifths of its size. For
     * example, a badgeSize of 24 gives a top margin of -9.
     */
    private BadgeView createBadge(View tabView) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_TOP, R.id.xl_tab_layout_text);
        params.addRule(RelativeLayout.RIGHT_OF, R.id.xl_tab_layout_text);
        int topMargin = -badgeSize * 2 / 5;
        if (wrapPadding > 0) {
            // For example, a wrapPadding of 60 gives margins of -30 on the left and 30 on the
            // right, pulling the badge into the text's padding.
            int margin = wrapPadding / 2;
            params.setMargins(-margin, topMargin, margin, 0);
        } else {
            TextView textView = tabView.findViewById(R.id.xl_tab_layout_text);
            CharSequence text = textView != null ? textView.getText() : null;
            int textWidth = !TextUtils.isEmpty(text) ? ((int) textView.getPaint().measureText(text.toString())) : 0;
            //text两边空余的宽度
            int gap = (tabWidth - textWidth) / 2;
            //如果两侧空余不足，让BadgeView的left向左偏移
            int leftDelta = gap - badgeSize < 0 ? gap - badgeSize : 0;
            params.setMargins(leftDelta, topMargin, -leftDelta, 0);
        }
        BadgeView badge = new BadgeView(getContext(), badgeSize, badgeBackground);
        badge.setId(R.id.xl_tab_layout_badge);
        badge.setGravity(Gravity.CENTER);
        badge.setLayoutParams(params);
        badge.setTextSize(TypedValue.COMPLEX_UNIT_PX, badgeSize);
        badge.setTextColor(Color.WHITE);
        badge.setMinTextSize(badgeMinTextSize);
        // The dot setting is fixed when the badge is created.
        if (dotMode) {
            badge.showDot();
        }
        return badge;
    }

    @SuppressLint("AppCompatCustomView")
    private static class BadgeView extends AutoResizeTextView {
        public static final int DEFAULT_SIZE = ScreenAdapter.dpToPx(8.0F);
        private final int badgeSize;
        private boolean dotOnly = false;

        public BadgeView(Context context, int size, Drawable background) {
            super(context);
            this.badgeSize = size;
            int padding = ScreenAdapter.dpToPx(2.5);
            setPadding(padding, padding, padding, padding);
            setVisibility(View.GONE);
            ViewCompat.setBackground(this, background);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Ignores the parent's constraints and always measures as a badgeSize square.
            setMeasuredDimension(badgeSize, badgeSize);
        }

        public static Drawable defaultBackground(Context context) {
            return ContextCompat.getDrawable(context, R.drawable.common_bg_xltablayout_badge);
        }

        public void setBadgeCount(int count) {
            if (count > 0) {
                // For example, 150 shows "99+". Dot mode shows a single space, so only the
                // background is visible.
                setText(dotOnly ? " " : (count > 99 ? "99+" : String.valueOf(count)));
                setVisibility(View.VISIBLE);
            } else {
                setVisibility(View.GONE);
            }
        }

        public void setBadgeLabels(String... labels) {
            RedPointViewHelper.forView(this).onKeysChanged(labels);
        }

        public void showDot() {
            this.dotOnly = true;
        }
    }

    /**
     * The wrapPadding subtraction and addition cancel out, so left is the padding plus
     * indicatorOffset. The indicator is centered within the tab. For example, an offset of 270, a
     * tab 150 wide and an indicator 75 wide give a left edge of 307.
     */
    protected void drawIndicator(Canvas canvas) {
        if (tabContainer.getChildCount() == 0) {
            return;
        }

        View currentTab = tabContainer.getChildAt(clampPosition(currentPosition));

        int left = getPaddingLeft() - wrapPadding + this.indicatorOffset;
        // In wrap mode this uses the current tab's measured width, even mid-swipe toward a
        // neighbor of a different width.
        int tabWidth = (tabMode == MODE_FIXED) ? this.tabWidth : currentTab.getMeasuredWidth();
        left += wrapPadding;
        // The bottom sits one pixel below the view's height.
        int bottom = getHeight() + 1;
        int top = bottom - indicatorHeight;
        int indicatorWidth = Math.min(tabWidth, currentIndicatorWidth);
        int offset = left + (tabWidth - indicatorWidth) / 2;
        Drawable indicatorDrawable = getIndicatorDrawable();
        indicatorDrawable.setBounds(offset, top, offset + indicatorWidth, bottom);
        indicatorDrawable.draw(canvas);
    }

    /**
     * Builds a single-line, ellipsized TextView tagged with the text id, which styleTabView,
     * createBadge and setBadgeValue look up. With badges enabled it is centered in a
     * RelativeLayout, and a badge is added only when the stored count is positive.
     */
    @NonNull
    private View createTabView(CharSequence pageTitle, int tabPosition) {
        TextView mTextView = new TextView(getContext());
        View tabView = mTextView;
        mTextView.setId(R.id.xl_tab_layout_text);
        mTextView.setText(pageTitle);
        mTextView.setSingleLine(true);
        mTextView.setEllipsize(TextUtils.TruncateAt.END);
        mTextView.setTextColor(normalColor);
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        mTextView.setGravity(Gravity.CENTER);
        mTextView.setPadding(wrapPadding, 0, wrapPadding, 0);

        if (badgeEnabled) {
            RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            textParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            mTextView.setLayoutParams(textParams);

            RelativeLayout relativeLayout = new RelativeLayout(getContext());
            relativeLayout.addView(tabView);

            if (badgeValues != null && badgeValues.get(tabPosition, 0) > 0) {
                BadgeView badge = createBadge(relativeLayout);
                badge.setBadgeCount(badgeValues.get(tabPosition));
                relativeLayout.addView(badge);
            }
            tabView = relativeLayout;
        }
        tabView.setClickable(true);
        tabView.setOnClickListener(this);
        return tabView;
    }

    /**
     * Computes the offset as the current tab's width times the swipe ratio plus the widths of all
     * earlier tabs. For example, widths 120 and 150 at position 1 with a ratio of 0.4 give 60 +
     * 120 = 180. The transit width grows to 1.6x at a ratio of 0.2 and peaks at 2.5x at 0.5,
     * mirrored on the way back.
     */
    private void updateIndicatorOffset(int position, float positionOffset) {
        if (tabContainer.getChildCount() == 0) {
            return;
        }
        position = clampPosition(position);
        // The last tab has no neighbor to slide toward.
        if (position == tabContainer.getChildCount() - 1) {
            // don't scroll if we're at the last item
            positionOffset = 0;
        }

        View cur = tabContainer.getChildAt(position);
        if (cur != null) {
            indicatorOffset = (int) (cur.getMeasuredWidth() * positionOffset);
        }
        indicatorOffset += measureTabsBefore(position);
        currentIndicatorWidth = indicatorWidth;
        if (indicatorTransit) {
            if (positionOffset < 0.5) {
                currentIndicatorWidth = (int) (indicatorWidth * (1 + positionOffset * 3));
            } else if (positionOffset != 0) {
                currentIndicatorWidth = (int) (indicatorWidth * (1 + (1 - positionOffset) * 3));
            }
        }
    }

    /**
     * 设置Tab标题
     */
    public void setTabTitle(int position, CharSequence title) {
        // Updates both the stored title and the visible text. In a badge wrapper the text is the
        // first child, because createTabView adds it before any badge. Any exception is swallowed.
        if (CollectionUtil2.isEmpty(titles)) {
            return;
        }
        if (position < 0 || position > titles.size() - 1) {
            return;
        }
        try {
            titles.set(position, title);
            View childView = tabContainer.getChildAt(position);
            if (childView instanceof TextView) {
                ((TextView) childView).setText(title);
            } else if (childView instanceof ViewGroup) {
                View textView = ((ViewGroup) childView).getChildAt(0);
                if (textView instanceof TextView) {
                    ((TextView) textView).setText(title);
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * 移除Tab
     */
    public void removeTab(int position) {
        if (position >= tabContainer.getChildCount()) {
            return;
        }
        titles.remove(position);

        //WrapContent模式时逐个移除tab
        if (tabMode == MODE_WRAP) {
            tabContainer.removeViewAt(position);
        } else {
            populateTabs(titles);
        }

        if (position > currentPosition) {
            return;
        }

        currentPosition = currentPosition > 0 ? currentPosition - 1 : currentPosition;
        indicatorOffset = measureTabsBefore(currentPosition);
        refresh();
        selectTab(currentPosition, false);
    }

    /**
     * 与ViewPager的滑动联动，在onPageScrolled函数内调用
     *
     * @param position 滑动到第几页
     * @param ratio    positionOffset The value from 0f to 1f indicating the offset of the page at the given position.
     */
    public void setScrollOffset(int position, float ratio) {
        // Combines the offset update with a redraw; the ratio goes from 0 to 1 toward the next
        // page.
        this.updateIndicatorOffset(position, ratio);
        this.refresh();
    }

    /**
     * 选中第几个Tab
     *
     * @param position
     * @param smooth   是否平滑移动过去
     */
    public void selectTab(int position, boolean smooth) {
        position = clampPosition(position);
        updateTabColors();
        View tabView = tabContainer.getChildAt(position);
        if (tabView == null) {
            return;
        }
        if (smooth) {
            scrollToView(tabView);
        }
        selectedTabView = tabView;
        TextView textView = styleTabView(tabView, selectedColor, selectedBackground);
        boolean needRestoreOffset = textSize != selectedTextSize;
        if (needRestoreOffset) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, selectedTextSize);
        }
        if (selectedTextBold) {
            textView.getPaint().setFakeBoldText(true);
        }
        if (viewPager == null) {
            if (needRestoreOffset) {
                //当选中后，textSize同时改变
                //因为post在UI线程进行，应该能保证执行时textView.layout已完成
                post(() -> {
                    indicatorOffset = (int) tabView.getX();
                    refresh();
                });
            } else {
                indicatorOffset = (int) tabView.getX();
                refresh();
            }
        }
    }

    /**
     * findViewById also matches the view itself, so a plain TextView tab built before badges were
     * enabled is still found.
     */
    private TextView styleTabView(View tabView, int color, Drawable drawable) {
        TextView textView = null;
        if (badgeEnabled) {
            View inner = tabView.findViewById(R.id.xl_tab_layout_text);
            if (inner instanceof TextView) {
                textView = (TextView) inner;
            }
        } else if (tabView instanceof TextView) {
            textView = (TextView) tabView;
        }
        if (textView != null) {
            textView.setTextColor(color);
        }
        if (drawable != null) {
            tabView.setBackgroundDrawable(drawable);
        }
        return textView;
    }

    /**
     * Restores the normal color, background, size and weight on every tab. Size and bold are reset
     * only when the configuration could have changed them.
     */
    public void updateTabColors() {
        for (int i = 0; i < tabContainer.getChildCount(); i++) {
            TextView textView = styleTabView(tabContainer.getChildAt(i), normalColor, normalBackground);
            if (textSize != selectedTextSize) {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            }
            if (selectedTextBold) {
                textView.getPaint().setFakeBoldText(false);
            }
        }
    }


    /**
     * The new color takes effect only when the indicator drawable is built for the first time.
     */
    public void setIndicatorColor(int indicatorColor) {
        this.indicatorColor = indicatorColor;
    }

    public void setNormalColor(int normalColor) {
        // Existing tabs pick up the new color only at their next restyle through selectTab or
        // updateTabColors.
        this.normalColor = normalColor;
    }

    public void setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
    }

    public void setTextSize(int textSize) {
        // Applies to tabs built afterwards and to later size resets.
        this.textSize = textSize;
    }

    @NonNull
    private Drawable getIndicatorDrawable() {
        if (indicatorDrawable == null) {
            final GradientDrawable indicator = new GradientDrawable();
            indicator.setShape(GradientDrawable.RECTANGLE);
            indicator.setColor(indicatorColor);
            indicator.setCornerRadius(indicatorCornerRadius);
            indicatorDrawable = indicator;
        }
        return indicatorDrawable;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    /**
     * Tab 点击监听，回传点击的位置及触摸坐标
     */
    public interface TabClickListener {
        void onTabSelected(int position, float tapX, float tapY);
    }

}
