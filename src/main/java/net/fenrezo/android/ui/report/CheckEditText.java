/*
 * A horizontal row that pairs a check icon with an EditText, both inflated into this layout, and
 * keeps its checked state in step with the text. Typing text checks the row, clearing it unchecks
 * it, and setChecked refuses to check while the field is empty. Every text change is reported
 * through onResult(key, text) and every accepted setChecked call through onResultFlag(key,
 * checked). Nothing is reported until setStateChangeListener has supplied the key and listener.
 */
package net.fenrezo.android.ui.report;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.api.AppResources;

import net.fenrezo.android.common.tools.ScreenAdapter;
import net.fenrezo.android.common.tools.ViewUtils;

public class CheckEditText extends LinearLayout {
    private EditText editText;
    private ImageView checkIcon;
    private String key;
    private boolean checked;
    private ViewUtils.OnResultListener stateListener;

    public CheckEditText(Context context) {
        this(context, null);
    }

    public CheckEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CheckEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        initViews(context);
        // initViews has to run first because the attributes below are applied to the inflated
        // EditText.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, AppResources.StyleableRes.CheckEditText);

        String hint = typedArray.getString(AppResources.StyleableRes.CheckEditText_editPlaceHolder);
        if (!TextUtils.isEmpty(hint)) {
            editText.setHint(hint);
        }

        String content = typedArray.getString(AppResources.StyleableRes.CheckEditText_checkText);
        if (!TextUtils.isEmpty(content)) {
            // No listener is set yet, so this text checks the row through the watcher without
            // reporting anything.
            editText.setText(content);
        }

        // Gap between icon and field, 8dp unless the attribute gives one.
        setSpace(typedArray.getDimensionPixelSize(AppResources.StyleableRes.CheckEditText_checkBox_text_spacing, ScreenAdapter.dpToPx(8)));
        typedArray.recycle();
    }

    public EditText getEditText() {
        return editText;
    }

    public String getText() {
        return editText.getText().toString();
    }

    public void setSpace(int space) {
        // The cast needs the field's params to be LinearLayout.LayoutParams, as they are for a
        // direct child of this row.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) editText.getLayoutParams();
        params.leftMargin = space;
        editText.setLayoutParams(params);
    }

    public void setStateChangeListener(String key, ViewUtils.OnResultListener stateChangeListener) {
        this.key = key;
        this.stateListener = stateChangeListener;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setHintTextAndChecked(String hint, String content, boolean checked) {
        // Text is applied before the check state, so the watcher may check the row first and the
        // final setChecked then overrides it; setChecked(true) with empty content is refused.
        editText.setHint(hint);
        editText.setText(content);
        setChecked(checked);
    }

    private void initViews(Context context) {
        View view = LayoutInflater.from(context).inflate(AppResources.LayoutIds.view_check_edit_text, this, true);
        checkIcon = view.findViewById(AppResources.IdRes.checkText_icon);
        checkIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checking an empty field is refused inside setChecked, so checked stays false and
                // the listener still receives an empty string. Unchecking keeps the text in the
                // field but reports it as empty.
                setChecked(!checked);

                if (!checked && stateListener != null) {
                    stateListener.onResult(key, "");
                }
            }
        });

        editText = view.findViewById(AppResources.IdRes.checkText_editText);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reported on every edit, empty text included, before the check state is synced.
                if (stateListener != null) {
                    stateListener.onResult(key, s.toString());
                }

                // Only a real transition calls setChecked, so onResultFlag fires once when the
                // field turns empty or non-empty, not on every keystroke.
                if (TextUtils.isEmpty(s)) {
                    if (checked) {
                        setChecked(false);
                    }
                } else {
                    if (!checked) {
                        setChecked(true);
                    }
                }
            }
        });
    }

    private void setChecked(boolean checked) {
        // The guard applies only to checking; unchecking always goes through and is reported.
        if (checked) {
            if (TextUtils.isEmpty(editText.getText().toString())) {
                //内容为空时,点击不操作
                return;
            }
        }

        this.checked = checked;
        checkIcon.setImageResource(checked ? AppResources.AppDrawables.white_hook_blue_bg : AppResources.AppDrawables.gray_frame_white_bg);

        if (stateListener != null) {
            // The stored value is reported even when it did not change, for example
            // setChecked(false) on an unchecked row.
            stateListener.onResultFlag(key, this.checked);
        }
    }

}
