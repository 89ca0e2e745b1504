/*
 * Lays out a row of equally wide tabs, each inflated with an icon and a label, and turns taps into
 * select and reselect callbacks. setTabs clears old tabs, adds one child per item positioned by
 * left margin, and records every non-placeholder in a map by key. Every selection path goes
 * through that map. Because placeholders are added as hidden children, child index equals tab
 * index, which clickTab and setTabSelected rely on. A TabCallback can veto a selection and is told
 * of new selections. It hears of a reselect only when the selected tab is tapped twice within one
 * second.
 */
package net.fenrezo.android.ui.widget.custom;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import app.image.BitmapTransforms;
import app.core.lib.ui.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fenrezo.android.common.redpoint.RedPointImageView;
import net.fenrezo.android.common.tools.CollectionUtil2;
import net.fenrezo.android.common.tools.ScreenAdapter;
import net.fenrezo.android.common.tools.ViewUtils;

public class IconTextTableLayout extends FrameLayout implements View.OnClickListener {

    /**
     * -1 until the first selection, which lets selectTab skip deselecting a previous tab;
     * clearTabs resets it.
     */
    private int selectedIndex = -1;
    /**
     * Computed on the first setTabs call and then reused, so later calls divide the same width
     * even after the view is resized.
     */
    private int tabAreaWidth = 0;
    private int iconWidth;
    private int iconHeight;
    private int textSize;
    private int redPointTop;

    private boolean hideImage;

    private ColorStateList textColors;

    private Map<String, TabHolder> tabMap;

    /**
     * Two taps on the already selected tab must fall within this many milliseconds to count as a
     * reselect.
     */
    private static final int CLICK_INTERVAL_MS = 1 * 1000;
    private TabCallback callback;
    private long lastClickTime = 0;
    /**
     * Set by the first tap on the selected tab and consumed by a second tap inside the window.
     */
    private boolean pendingClick;

    public IconTextTableLayout(Context context) {
        this(context, null, 0);
    }

    public IconTextTableLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IconTextTableLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    /**
     * Without an AttributeSet only the colors get defaults, and icon width, icon height and text
     * size stay 0.
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        int normalColor;
        int selectColor = 0xFFFF5722;
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.IconTextTableLayout);
            iconWidth = (int) ta.getDimension(R.styleable.IconTextTableLayout_imageWidth, ScreenAdapter.dpToPx(32));
            iconHeight = (int) ta.getDimension(R.styleable.IconTextTableLayout_imageHeight, ScreenAdapter.dpToPx(32));
            textSize = (int) ta.getDimension(R.styleable.IconTextTableLayout_textSize, ScreenAdapter.spToPx(11));
            hideImage = ta.getBoolean(R.styleable.IconTextTableLayout_hideImage, false);
            normalColor = ta.getColor(R.styleable.IconTextTableLayout_itNormalColor, getResources().getColor(R.color.Grey_800));
            selectColor = ta.getColor(R.styleable.IconTextTableLayout_itSelectedColor, 0xFFFF5722);
            ta.recycle();
        } else {
            normalColor = getResources().getColor(R.color.Grey_800);
        }
        // The selected state comes first because a ColorStateList uses the first matching entry,
        // and the empty set matches every state.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_selected},
                new int[]{}
        };
        int[] colors = new int[]{
                selectColor,
                normalColor
        };
        textColors = new ColorStateList(states, colors);
        redPointTop = ScreenAdapter.dpToPx(2);
    }

    public void setTabs(List<TabItem> tabItems) {
        // Runs even for a null or empty list, so passing one removes the current tabs.
        clearTabs();
        if (tabItems == null || tabItems.isEmpty()) {
            return;
        }
        if (tabAreaWidth == 0) {
            // Before layout getWidth returns 0, so the display width minus horizontal padding is
            // used instead.
            tabAreaWidth = getWidth();
            if (0 == tabAreaWidth) {
                tabAreaWidth = ScreenAdapter.getDisplayWidth() - getPaddingLeft() - getPaddingRight();
            }
        }
        final int tabNum = tabItems.size();
        // 根据元素数量将View分开
        if (tabMap == null) {
            // Capacity equals the tab count and the load factor is 1, so the first list's keys fit
            // without a resize.
            tabMap = new HashMap<>(tabNum, 1);
        }
        // 360 px across 4 tabs gives 90 px each, with tab 2 starting at 180.
        int itemWidth = tabAreaWidth / tabNum;

        // 添加新的view
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < tabNum; i++) {
            TabItem item = tabItems.get(i);
            addTabView(i, itemWidth, item, inflater);
        }
    }

    /**
     * Acts only when the map holds at least one tab. Besides removing views, it resets the
     * selection and the double-tap state so a new tab set starts unselected.
     */
    private void clearTabs() {
        if (tabMap != null && tabMap.size() > 0) {
            removeAllViews();
            tabMap.clear();

            selectedIndex = -1;
            lastClickTime = 0;
            pendingClick = false;
        }
    }

    protected void addTabView(int index, int itemWidth, @NonNull TabItem item, LayoutInflater inflater) {
        // A placeholder still takes a child slot and an index, so the next tab's left margin
        // leaves its column empty. It gets no tag and no map entry, so it can never be selected.
        if (item.isPlaceholder()) {
            View placeHolderView = new View(getContext());
            placeHolderView.setVisibility(GONE);
            addView(placeHolderView);
            return;
        }

        LayoutParams params = new LayoutParams(itemWidth, LayoutParams.MATCH_PARENT);
        params.leftMargin = itemWidth * index;
        View itemView = inflater.inflate(R.layout.item_icon_text_tab_view, this, false);
        // The key stored as the tag is how handleClick finds this tab's holder again.
        itemView.setTag(item.key);
        addView(itemView, params);

        TextView tvText = itemView.findViewById(R.id.tv_iconTextTab_text);
        RedPointImageView ivIcon = itemView.findViewById(R.id.iv_iconTextTab_icon);
        // Label and icon follow the item view's selected state, which drives both the text
        // ColorStateList and the icon StateListDrawable.
        tvText.setDuplicateParentStateEnabled(true);
        ivIcon.setDuplicateParentStateEnabled(true);
        tvText.setTextColor(textColors);
        tvText.setText(item.text);
        tvText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        if (hideImage) {
            ivIcon.setVisibility(GONE);
            // With the icon hidden, the label's LinearLayout parent is centered and given this
            // layout's horizontal padding.
            LinearLayout parent = (LinearLayout) tvText.getParent();
            parent.setGravity(Gravity.CENTER);
            parent.setPadding(getPaddingLeft(), 0, getPaddingRight(), 0);
        } else {
            ivIcon.setLayoutParams(new LinearLayout.LayoutParams(iconWidth, iconHeight));
            ivIcon.setPointTopPadding(redPointTop);
            ivIcon.onKeysChanged(item.getTexts());
            Drawable d = null;
            if(item.iconRes != null){
                d = getResources().getDrawable(item.iconRes);
            }
            // A bitmap icon shows a grayscale copy when not selected and the original when
            // selected; other drawable types are shown unchanged for both states.
            if (d instanceof BitmapDrawable) {
                BitmapDrawable bd = (BitmapDrawable) d;
                Bitmap bitmap = bd.getBitmap();
                Bitmap desBitmap = BitmapTransforms.toGrayscale(bitmap);
                BitmapDrawable grayDrawable = new BitmapDrawable(getResources(), desBitmap);
                StateListDrawable drawable = new StateListDrawable();
                drawable.addState(new int[]{android.R.attr.state_selected}, bd);
                drawable.addState(new int[]{}, grayDrawable);
                ivIcon.setImageDrawable(drawable);
            } else {
                ivIcon.setImageResource(item.iconRes);
                ivIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            }
        }
        ViewUtils.setBackgroundCompat(itemView, R.drawable.selector_transparent_gray);
        itemView.setOnClickListener(this);

        // 在列表中添加新的项
        TabHolder tab = new TabHolder(index, item, itemView);
        // A repeated key replaces the earlier holder in the map, while both views stay in the
        // layout.
        tabMap.put(item.key, tab);
    }

    public int getTabCount() {
        return tabMap == null ? 0 : tabMap.size();
    }

    /**
     * Looks up the child at that position, which equals the tab index; a placeholder's child has
     * no tag, so it returns false.
     */
    public boolean clickTab(int index) {
        return handleClick(getChildAt(index));
    }

    public boolean selectTabByKey(String key) {
        if (CollectionUtil2.isEmpty(tabMap)) {
            return false;
        }
        return selectTab(tabMap.get(key));
    }

    @Override
    public void onClick(View view) {
        handleClick(view);
    }

    private boolean handleClick(View view) {
        // Only views tagged with a String key, which are the inflated tab views, can lead to a
        // selection.
        if (view != null && view.getTag() instanceof String) {
            return selectTabByKey((String) view.getTag());
        }
        return false;
    }

    /**
     * Returns true when the tap is accepted, whether it selects, reselects or only arms a
     * reselect. Returns false for an unknown key or a vetoed tap.
     */
    private boolean selectTab(TabHolder tabHolder) {
        if (tabHolder == null) {
            return false;
        }
        // A veto stops everything, including the reselect timing.
        if (callback != null
                && !callback.onInterceptTabSelect(tabHolder.view, tabHolder.index, tabHolder.item)) {
            return false;
        }
        final int index = tabHolder.index;
        if (selectedIndex < 0) {
            // 这是第一次, 只有事件, 没有取消事件
            setViewSelected(tabHolder.view, true);
            notifyTabSelected(tabHolder.view, index, tabHolder);
            selectedIndex = index;
            return true;
        }

        // Tapping the selected tab at 0 ms arms pendingClick. A tap at 600 ms then fires
        // onTabReselected and disarms it. A tap at 1500 ms instead would just re-arm it and
        // restart the window.
        if (selectedIndex == index) {
            long currentClickTime = System.currentTimeMillis();
            if (pendingClick
                    && (currentClickTime - lastClickTime < CLICK_INTERVAL_MS)) {
                notifyTabReselected(tabHolder.view, index, tabHolder);
                pendingClick = false;
            } else {
                pendingClick = true;
            }
            lastClickTime = currentClickTime;
        } else {
            // 这时 上一个取消, 这一个选中
            setTabSelected(selectedIndex, false);
            setViewSelected(tabHolder.view, true);
            notifyTabSelected(tabHolder.view, index, tabHolder);
        }
        selectedIndex = index;
        return true;
    }

    public TabItem getTabItem(String key) {
        if (!CollectionUtil2.isEmpty(tabMap)) {
            TabHolder holder = tabMap.get(key);
            if (holder != null) {
                return holder.item;
            }
        }
        return null;
    }

    /**
     * Does nothing for an unknown key or a placeholder, since neither has a map entry.
     */
    public void setShowRedPoint(String key, boolean show) {
        if (!CollectionUtil2.isEmpty(tabMap)) {
            TabHolder holder = tabMap.get(key);
            if (holder != null && holder.view != null) {
                RedPointImageView ivIcon = holder.view.findViewById(R.id.iv_iconTextTab_icon);
                if (ivIcon != null) {
                    ivIcon.setForceShowPoint(show);
                }
            }
        }
    }

    public void setTabCallback(TabCallback callback) {
        this.callback = callback;
    }

    protected void notifyTabSelected(View view, int index, TabHolder holder) {
        if (callback != null) {
            callback.onTabSelected(view, index, holder == null ? null : holder.item);
        }
    }

    protected void notifyTabReselected(View view, int index, TabHolder holder) {
        if (callback != null) {
            callback.onTabReselected(view, index, holder == null ? null : holder.item);
        }
    }

    private void setTabSelected(int index, boolean selected) {
        View view = getChildAt(index);
        if (view != null) {
            setViewSelected(view, selected);
        }
    }

    private void setViewSelected(View view, boolean selected) {
        view.setSelected(selected);
    }

    /**
     * Bundles a tab's position, item and inflated view, so one key lookup gives selectTab and the
     * callbacks all they need.
     */
    private static class TabHolder {
        private final int index;
        private final TabItem item;
        private final View view;

        TabHolder(int index, TabItem item, View view) {
            this.index = index;
            this.item = item;
            this.view = view;
        }

    }

    public interface TabCallback {
        /**
         * 是否允许选中该tab
         *
         * @return 返回false 拦截点击事件，不触发后续的选中事件
         */
        boolean onInterceptTabSelect(View view, int index, TabItem item);

        void onTabSelected(View view, int index, TabItem item);

        void onTabReselected(View view, int index, TabItem item);
    }


    /**
     * key identifies the tab in the map and in the view tag. An item with empty text and no icon
     * counts as a placeholder, as made by createPlaceholder or the key-only constructor.
     */
    public static class TabItem {

        private static final String PLACEHOLDER_KEY = "place_holder";

        private final String key;
        private final String text;
        @DrawableRes
        private final Integer iconRes;
        private String[] texts;

        private Object tag;

        public static TabItem createPlaceholder() {
            return new TabItem(PLACEHOLDER_KEY);
        }

        public String getText() {
            return text;
        }

        public boolean isPlaceholder() {
            return TextUtils.isEmpty(text) && iconRes == null;
        }

        public TabItem(@NonNull String key) {
            this.key = key;
            this.iconRes = null;
            this.text = "";
        }

        /**
         * The key also serves as the label text.
         */
        public TabItem(@NonNull String key, @DrawableRes int iconRes) {
            this.key = key;
            this.text = key;
            this.iconRes = iconRes;
        }

        public void setTag(Object tag) {
            this.tag = tag;
        }

        public TabItem(@NonNull String key, @DrawableRes int iconRes, String text) {
            this.key = key;
            this.iconRes = iconRes;
            this.text = text;
        }

        /**
         * texts is handed to the icon view's onKeysChanged when the tab view is built.
         */
        public TabItem(@NonNull String key, @DrawableRes int icon, String text, String... texts) {
            this.key = key;
            this.iconRes = icon;
            this.text = text;
            this.texts = texts;
        }

        public String getKey() {
            return key;
        }

        public Object getTag() {
            return tag;
        }

        public String[] getTexts() {
            return texts;
        }
    }


}
