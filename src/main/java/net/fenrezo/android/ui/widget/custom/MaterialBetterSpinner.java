/*
 * Turns an auto-complete text field into a dropdown picker that cannot be typed into. Gaining
 * focus hides the keyboard and removes the key listener. A quick tap runs an empty-string filter,
 * and onFilterComplete either opens the list or reports that there are no results. Item clicks
 * store the picked index in position, and the underline color follows whether the text is empty.
 * setLoading swaps the arrow for an animated progress drawable. filterRequested links a tap to its
 * filter result, and dataReady decides whether an empty result shows a prompt.
 */
package net.fenrezo.android.ui.widget.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;

import androidx.annotation.ColorInt;
import androidx.core.content.ContextCompat;

import com.rengwuxian.materialedittext.MaterialAutoCompleteTextView;

import java.util.Calendar;

import app.api.AppResources.AppDrawables;
import app.api.AppResources.DrawableRes;
import app.api.AppResources.StyleableRes;
import net.fenrezo.android.common.tools.ToastUtils;

/**
 * Spinner-style dropdown built on MaterialAutoCompleteTextView.
 */
public class MaterialBetterSpinner extends MaterialAutoCompleteTextView implements AdapterView.OnItemClickListener {

    private static final int CLICK_DELAY_MS = 200;

    private AnimationDrawable loadingDrawable;
    private Drawable arrowDrawable;

    /**
     * -1 means nothing is picked; set by item clicks and reset by clearSelection.
     */
    private int position = -1;

    private SpinnerListener spinnerListener;
    /**
     * Set by setLoading and setAdapterReloaded and cleared by clearSelection; an empty result
     * shows a prompt only while this is true.
     */
    private boolean dataReady;
    private boolean showEmptyPrompt;
    /**
     * Set only by a tap, so filter results from any other source are left to the superclass.
     */
    private boolean filterRequested;

    @ColorInt
    private int underlineNoTextColor = Color.parseColor("#d2d2d2");
    @ColorInt
    private int underlineHasTextColor = Color.parseColor("#212121");

    public MaterialBetterSpinner(final Context context) {
        super(context);
        // Goes through the override below, which wraps the listener, so later listeners from
        // callers still leave position updated.
        this.setOnItemClickListener(this);
        initAttrs(context, null);
    }

    public MaterialBetterSpinner(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.setOnItemClickListener(this);
        initAttrs(context, attrs);
    }

    public MaterialBetterSpinner(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.setOnItemClickListener(this);
        initAttrs(context, attrs);
    }

    private void initAttrs(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableRes.MaterialBetterSpinner);
        // Each color keeps its field default when the attribute is absent.
        underlineNoTextColor = typedArray.getColor(StyleableRes.MaterialBetterSpinner_mbp_underlineNoTextColor, underlineNoTextColor);
        underlineHasTextColor = typedArray.getColor(StyleableRes.MaterialBetterSpinner_mbp_underlineHasTextColor, underlineHasTextColor);
        typedArray.recycle();

        setUnderlineColor(TextUtils.isEmpty(this.getText()) ? underlineNoTextColor : underlineHasTextColor);
    }

    @Override
    public boolean enoughToFilter() {
        // Always true, so the empty query sent on a tap is never rejected for being too short.
        return true;
    }

    public int getPosition() {
        return this.position;
    }

    public int getUnderlineHasTextColor() {
        return underlineHasTextColor;
    }

    public int getUnderlineNoTextColor() {
        return underlineNoTextColor;
    }

    public void clearSelection() {
        this.dataReady = false;
        this.setText("");
        this.position = -1;
    }

    public boolean isReady() {
        return dataReady;
    }

    @Override
    public void onFilterComplete(final int count) {
        super.onFilterComplete(count);
        if (!filterRequested) {
            return;
        }
        // Cleared before branching so one tap gets exactly one response.
        filterRequested = false;
        if (count == 0) {

            // No prompt while data is loading or after clearSelection, and none unless it was
            // turned on.
            if (dataReady && showEmptyPrompt) {
                ToastUtils.showToast(getContext(), "暂无可选数据");
            }

            if (spinnerListener != null) {
                spinnerListener.onNoResults();
            }

        } else {
            // Focus comes first because onFocusChanged dismisses the drop-down on gaining focus;
            // showing before focusing would close the list at once.
            this.requestFocus();
            this.showDropDown();
        }
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (focused) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hides the keyboard and removes key input each time focus arrives, so the field only
            // opens the list.
            imm.hideSoftInputFromWindow(this.getWindowToken(), 0);

            this.setKeyListener(null);
            this.dismissDropDown();
        }
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int index, final long id) {
        this.position = index;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        setUnderlineColor(TextUtils.isEmpty(this.getText()) ? underlineNoTextColor : underlineHasTextColor);
    }

    private long touchDownTime;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!this.isEnabled()) {
            return false;
        }

        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                // Wall-clock time of the press, compared on release to tell a tap from a long
                // press.
                touchDownTime = Calendar.getInstance().getTimeInMillis();
                break;

            case MotionEvent.ACTION_UP:

                long curTime = Calendar.getInstance().getTimeInMillis();
                // Example: press at 1000 ms and release at 1150 ms gives 150, under 200, so the
                // list opens or closes; a release at 1300 ms does nothing here.
                if (curTime - touchDownTime < CLICK_DELAY_MS) {
                    if (isPopupShowing()) {
                        this.dismissDropDown();
                    } else if (getAdapter() != null) {
                        filterRequested = true;
                        performFiltering("", 0);
                    }
                }
                break;
        }

        // Every event is still passed on so normal text view handling continues.
        return super.onTouchEvent(event);
    }

    public void setAdapterReloaded(boolean reloaded) {
        this.dataReady = reloaded;
    }

    @Override
    public void setCompoundDrawablesWithIntrinsicBounds(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        // The passed right drawable is ignored and the down arrow is always used; it is also kept
        // so setLoading(false) can put it back.
        this.arrowDrawable = ContextCompat.getDrawable(getContext(), AppDrawables.ic_down_arrow_gray);
        super.setCompoundDrawablesWithIntrinsicBounds(left, top, arrowDrawable, bottom);
    }

    public void setLoading(boolean isLoading) {
        // Loading marks data not ready, so an empty result during loading shows no prompt.
        dataReady = !isLoading;
        if (loadingDrawable == null) {
            this.loadingDrawable = (AnimationDrawable) ContextCompat.getDrawable(getContext(), DrawableRes.anim_progress);
        }
        if (isLoading) {
            // Calls the superclass directly so the override does not replace the progress drawable
            // with the arrow.
            super.setCompoundDrawablesWithIntrinsicBounds(null, null, loadingDrawable, null);
            loadingDrawable.start();
        } else {
            // arrowDrawable is filled only by the setCompoundDrawablesWithIntrinsicBounds
            // override, so it is null if that was never called.
            super.setCompoundDrawablesWithIntrinsicBounds(null, null, this.arrowDrawable, null);
            loadingDrawable.stop();
        }
    }

    @Override
    public void setOnItemClickListener(final AdapterView.OnItemClickListener clickListener) {
        // Runs this view's own handler before the caller's, so position is updated before the
        // caller reads it.
        super.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int index, final long id) {
                MaterialBetterSpinner.this.onItemClick(parent, view, index, id);
                if (clickListener != null) {
                    clickListener.onItemClick(parent, view, index, id);
                }
            }
        });
    }

    public void setShowEmptyPrompt(boolean show) {
        this.showEmptyPrompt = show;
    }

    public void setSpinnerListener(SpinnerListener spinnerListener) {
        this.spinnerListener = spinnerListener;
    }

    /**
     * The new color shows at the next text change, not right away.
     */
    public void setUnderlineHasTextColor(@ColorInt int underlineHasTextColor) {
        this.underlineHasTextColor = underlineHasTextColor;
    }

    public void setUnderlineNoTextColor(@ColorInt int underlineNoTextColor) {
        this.underlineNoTextColor = underlineNoTextColor;
    }

    public interface SpinnerListener {
        void onNoResults();
    }
}
