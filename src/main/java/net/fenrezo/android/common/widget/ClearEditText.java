/*
 * Text field whose right compound drawable switches between a normal icon and a delete icon. The
 * delete icon shows only while the field has focus and non-empty text. Every constructor calls
 * init, which reads both icons from attributes, sets the first drawable and attaches a touch
 * listener, a text watcher and a focus listener. The watcher and the focus listener recompute the
 * drawable on each change. Releasing a touch over the delete icon clears the text and notifies the
 * optional OnClearListener.
 */
package net.fenrezo.android.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

import app.api.AppResources;

public class ClearEditText extends AppCompatEditText {

    private OnClearListener clearListener;
    private Drawable normalIcon;
    private Drawable deleteIcon;

    public ClearEditText(Context context) {
        super(context);
        init(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, AppResources.StyleableRes.ClearEditText);
        // The delete icon falls back to search_clear_normal when the attribute is missing. The
        // normal icon has no fallback, so it can be null, leaving no right icon while the field is
        // empty or unfocused.
        deleteIcon = context.getResources().getDrawable(typedArray.getResourceId(AppResources.StyleableRes.ClearEditText_cet_deleteIconRes, AppResources.AppDrawables.search_clear_normal));
        normalIcon = typedArray.getDrawable(AppResources.StyleableRes.ClearEditText_cet_normalIconRes);
        typedArray.recycle();


        updateDrawables();

        setOnTouchListener(new ClearTouchListener(this));

        addTextChangedListener(new ClearTextWatcher(this));
        setOnFocusChangeListener(new ClearFocusListener(this));

    }

    final class ClearTouchListener implements OnTouchListener {
        ClearEditText editText;

        ClearTouchListener(ClearEditText editText) {
            this.editText = editText;
        }

        // clears the text when the touch is released on the delete icon
        public final boolean onTouch(View view, MotionEvent event) {
            // Clearing is possible only while the delete icon is the one shown.
            if (!shouldShowNormalIcon()) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Only x is tested, against a line one icon width inside the right padding.
                    // With width 300, right padding 10 and icon width 40, any release with x > 250
                    // counts, at any height.
                    if (event.getX() > editText.getWidth() - editText.getPaddingRight() - editText.deleteIcon.getIntrinsicWidth()) {
                        // Clearing the text fires the text watcher, which switches back to the
                        // normal icon because the field is now empty.
                        editText.setText("");
                        if (clearListener != null) {
                            clearListener.onClear(ClearEditText.this);
                        }
                    }
                }
            }
            // Returns false so the field still handles the touch itself, for example to move the
            // cursor or take focus.
            return false;
        }
    }

    final class ClearTextWatcher implements TextWatcher {
        ClearEditText editText;

        ClearTextWatcher(ClearEditText editText) {
            this.editText = editText;
        }

        public final void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        public final void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        public final void afterTextChanged(Editable editable) {
            updateDrawables();
        }
    }

    final class ClearFocusListener implements OnFocusChangeListener {
        ClearEditText editText;

        ClearFocusListener(ClearEditText editText) {
            this.editText = editText;
        }

        public final void onFocusChange(View view, boolean isFocused) {
            updateDrawables();
        }
    }

    private void updateDrawables() {
        // Index 2 is the right drawable. The left, top and bottom drawables are passed back
        // unchanged, so only the right one is replaced.
        setCompoundDrawablesWithIntrinsicBounds(getCompoundDrawables()[0], getCompoundDrawables()[1], shouldShowNormalIcon() ? normalIcon : deleteIcon, getCompoundDrawables()[3]);
    }

    public void setClearEditTextListener(OnClearListener listener) {
        clearListener = listener;
    }

    boolean shouldShowNormalIcon() {
        // True when the text is empty or the field lacks focus; the delete icon therefore needs
        // both focus and text.
        return TextUtils.isEmpty(getText().toString()) || !isFocused();
    }

    public interface OnClearListener {
        void onClear(ClearEditText editText);
    }
}
