/*
 * Text view that acts as a spinner. It shows the current label, an end drawable (a down arrow, or
 * a running loading spinner depending on LoadState) and an optional bottom line. A click asks the
 * attached SpinnerCallback for items; if there are enough, the view copies them, prepends a
 * placeholder entry when defaultText is set, and passes them to callback.onShowMenu. The popup
 * reports the pick through menuListener, which stores the new key and value and notifies the
 * callback. Without a callback, clicks do nothing.
 */
package net.fenrezo.android.common.widget.spinner;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import app.ui.base.lib.R;
import app.ui.base.LabeledItem;

import java.util.ArrayList;
import java.util.List;

import net.fenrezo.android.common.tools.CollectionUtil2;
import net.fenrezo.android.common.tools.MenuPopup;
import net.fenrezo.android.common.tools.ViewUtil;
import net.fenrezo.android.common.widget.SpinnerDrawable;

public class XLSpinnerTextView extends AppCompatTextView implements SpinnerView, View.OnClickListener {
    /**
     * With this default, a menu needs at least two items; a single item is only shown as the fixed
     * value.
     */
    private static final int DEFAULT_MENU_LEAST_SIZE = 2;
    /**
     * emptyText is shown when no key or the placeholder key is current, and falls back to
     * defaultText; defaultText also labels the prepended placeholder entry.
     */
    private String emptyText, defaultText;
    private Paint bottomLinePaint;
    private SpinnerDrawable loadingDrawable;
    private Drawable arrowDrawable;
    private String currentKey, currentValue;
    /**
     * Pixel offsets read from attributes and passed through the getters to the popup builder.
     */
    private int menuShiftY, menuShiftX;
    private SpinnerCallback callback;
    private int menuLeastSize = DEFAULT_MENU_LEAST_SIZE; //菜单展示显示的最少条目数
    /**
     * Stroke width of the bottom line; zero leaves bottomLinePaint null, so onDraw skips the line.
     */
    private float bottomLineHeight = 0;
    private LoadState state = LoadState.SUCCESS;

    public XLSpinnerTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XLSpinnerTextView(Context context) {
        this(context, null);
    }

    /**
     * Attributes are read before initMenu, so its first refreshText already sees emptyText.
     */
    public XLSpinnerTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs, context);
        initMenu();
    }

    public void clearDrawables() {
        setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
    }

    /**
     * Binds a fixed list without any menu call, and the first item becomes current. An empty list
     * hides the view. A single item leaves the view unclickable and without an end drawable, since
     * there is nothing to choose.
     */
    public void bindItems(List<LabeledItem> items) {
        if (CollectionUtil2.isEmpty(items)) {
            setVisibility(View.GONE);
            return;
        } else {
            setVisibility(View.VISIBLE);
        }

        setCurrentPair(items.get(0));
        if (items.size() == 1) { //单项隐藏菜单项
            setClickable(false);
            clearDrawables();
        } else {
            setClickable(true);
            refreshDrawables();
        }
    }

    public void setArrowDrawable(Drawable arrowDrawable) {
        this.arrowDrawable = arrowDrawable;
        refreshDrawables();
    }

    /**
     * Mutates and returns its argument, so callers pass a copy. With defaultText set, index 0 gets
     * a DEFAULT_KEY entry; selecting that entry brings back emptyText.
     */
    private List<LabeledItem> prependDefaultItem(List<LabeledItem> items) {
        if (CollectionUtil2.isEmpty(items)) {
            return items;
        }
        if (!TextUtils.isEmpty(defaultText)) {
            items.add(0, new LabeledItem(SpinnerView.DEFAULT_KEY, defaultText));
        }
        return items;
    }

    /**
     * Without attrs, every field keeps its initializer: a menu threshold of two, no texts, zero
     * shifts and no bottom line.
     */
    private void readAttributes(AttributeSet attrs, Context context) {
        if (attrs == null) {
            return;
        }
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.XLSpinnerTextView);
        defaultText = ta.getString(R.styleable.XLSpinnerTextView_default_text);
        emptyText = ta.getString(R.styleable.XLSpinnerTextView_empty_text);
        menuShiftX = ta.getDimensionPixelSize(R.styleable.XLSpinnerTextView_menu_shift_x, 0);
        menuShiftY = ta.getDimensionPixelSize(R.styleable.XLSpinnerTextView_menu_shift_y, 0);

        menuLeastSize = ta.getInt(R.styleable.XLSpinnerTextView_menu_least_size, DEFAULT_MENU_LEAST_SIZE);
        bottomLineHeight = ta.getDimension(R.styleable.XLSpinnerTextView_bottom_line_height, 0);
        int bottomLineColor = ta.getColor(R.styleable.XLSpinnerTextView_bottom_line_color, Color.LTGRAY);
        // This fallback means a layout that sets only default_text shows that text both as the
        // placeholder entry and as the empty label.
        if (TextUtils.isEmpty(emptyText)) {
            emptyText = defaultText;
        }
        ta.recycle();

        if (bottomLineHeight > 0) {
            bottomLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            bottomLinePaint.setStyle(Paint.Style.FILL);
            bottomLinePaint.setColor(bottomLineColor);
            bottomLinePaint.setStrokeWidth(bottomLineHeight);
        }
    }

    private void initMenu() {
        setOnClickListener(this);

        // Must exist before refreshDrawables runs, since both of its branches call start or stop
        // on this drawable.
        loadingDrawable = new SpinnerDrawable(getContext(), this);
        loadingDrawable.setColor(Color.BLACK);
        loadingDrawable.setAlpha(0xff);
        loadingDrawable.setColors(new int[]{0xff0099cc});
        loadingDrawable.setStrokeWidth(2);

        arrowDrawable = getContext().getResources().getDrawable(R.drawable.icon_arrow_down_black);

        refreshDrawables();
        refreshText();
    }


    public String getCurrentKey() {
        return currentKey;
    }

    public LoadState getCurrentState(){
        return state;
    }


    public String getCurrentValue() {
        return currentValue;
    }

    public String getDefaultString() {
        return defaultText;
    }

    public String getEmptyString() {
        return emptyText;
    }

    public int getMenuShiftX() {
        return menuShiftX;
    }

    public int getMenuShiftY() {
        return menuShiftY;
    }

    public void reset() {
        currentKey = "";
        currentValue = "";
        refreshText();
    }

    @Override
    public boolean isLoading() {
        return state == LoadState.LOADING;
    }

    /**
     * Shows emptyText when the key is null or the placeholder key, and otherwise the stored value.
     * setCurrentValue alone does not call this.
     */
    public void refreshText() {
        if (currentKey == null || TextUtils.equals(SpinnerView.DEFAULT_KEY, currentKey)) {
            setText(emptyText);
        } else {
            setText(currentValue);
        }
    }

    @Override
    public void showError() {
        setState(LoadState.ERROR);
    }

    @Override
    public void showEmpty() {
        setState(LoadState.EMPTY);
    }

    @Override
    public void showSuccess() {
        setState(LoadState.SUCCESS);
    }

    @Override
    public void showLoading() {
        setState(LoadState.LOADING);
    }

    /**
     * Only LOADING shows and starts the spinner drawable; every other state shows the arrow and
     * stops the spinner. Either drawable is placed at the end position.
     */
    public void refreshDrawables() {
        Drawable drawable;
        switch (state) {
            case LOADING:
                drawable = loadingDrawable;
                loadingDrawable.start();
                break;
            case EMPTY:
            case SUCCESS:
            case ERROR:
            default:
                drawable = arrowDrawable;
                loadingDrawable.stop();
                break;
        }


        setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
    }

    /**
     * Order matters. Without a callback, or if canShowMenu refuses, the click ends. An empty
     * callback gets onStateChanged with the current state instead of a menu. Otherwise the
     * callback's items go through setItems.
     */
    @Override
    public void onClick(View v) {
        if (!hasCallback()) {
            return;
        }
        if (!callback.canShowMenu(this)) {
            return;
        }
        if (v == this) {

            ViewUtil.hideKeyboard(this);

            if (callback.isEmpty()) {
                callback.onStateChanged(this, state);
                return;
            }
            List<LabeledItem> items = callback.getItems(this);
            setItems(items);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (bottomLinePaint == null) {
            return;
        }

        // Example: height 100, bottom padding 10 and line height 2 give y = 88, just above the
        // padding.
        if (getWidth() > 0 && getHeight() > 0) {
            float startY = getHeight() - getPaddingBottom() - bottomLineHeight;
            canvas.drawLine(0, startY, getWidth(), startY, bottomLinePaint);
        }
    }

    public void setCurrentPair(LabeledItem item) {
        setKeyAndValue(item.getKey(), item.getLabel());
    }

    /**
     * Does not refresh the text; call refreshText or use setKeyAndValue to show the change.
     */
    public void setCurrentValue(String currentText) {
        currentValue = currentText;
    }

    public void setDefaultString(String defaultText) {
        this.defaultText = defaultText;
    }

    public void setEmptyString(String emptyText) {
        this.emptyText = emptyText;
    }

    public void setKeyAndValue(String key, String value) {
        currentKey = key;
        currentValue = value;
        refreshText();
    }

    public void setSpinnerInterface(SpinnerCallback spinnerInterface) {
        this.callback = spinnerInterface;
    }

    /**
     * Threshold example: with menuLeastSize 2, one item returns silently; with 0, the size > 0
     * check still needs one item. Items are copied before the placeholder is prepended, so the
     * callback's own list stays untouched.
     */
    @Override
    public void setItems(List<LabeledItem> items) {

        boolean canShowMenu = items != null
                && items.size() > 0
                && items.size() >= menuLeastSize; //超过最小展示规模才展示菜单

        if (!hasCallback() || !canShowMenu) {
            return;
        }

        items = prependDefaultItem(new ArrayList<>(items));
        // BaseSpinnerCallback hands currentKey to the popup as its selected value.
        callback.onShowMenu(this, currentKey, items);
    }

    private boolean hasCallback() {
        return callback != null;
    }

    /**
     * Every state change redraws the end drawable, which starts or stops the loading animation.
     */
    private void setState(LoadState state) {
        this.state = state;
        refreshDrawables();
    }

    public enum LoadState {
        SUCCESS, ERROR, EMPTY, LOADING;
    }

    /**
     * Public because BaseSpinnerCallback passes it to the popup. It stores the pick before
     * notifying the callback, whose BaseSpinnerCallback.onItemSelected refreshes the text.
     */
    public MenuPopup.OnMenuItemSelectedListener menuListener = new MenuPopup.OnMenuItemSelectedListener() {
        @Override
        public void onItemSelected(String key, String value) {
            currentKey = key;
            currentValue = value;

            if (hasCallback()) {
                callback.onItemSelected(XLSpinnerTextView.this, key, value);
            }
            // Runs after the callback, so the end drawable matches whatever state the callback
            // left.
            refreshDrawables();
        }
    };

}
