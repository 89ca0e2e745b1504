/*
 * Builds a vertical report form from rows appended in call order: addEditOption adds a
 * CheckEditText text row and addCheckOption adds a CheckTextView checkbox row, each with its key
 * and this view as listener. Check changes from either kind of row arrive in onResultFlag, which
 * keeps the list of checked keys and passes its size to optionAmountListener. Text changes arrive
 * in onResult and are stored by key, and callers read both results through the two getters.
 */
package net.fenrezo.android.ui.report;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.fenrezo.android.common.tools.KeyboardUtil;
import net.fenrezo.android.common.tools.ScreenAdapter;
import net.fenrezo.android.common.tools.ViewUtils;
import net.fenrezo.android.ui.widget.custom.CheckTextView;

public class AlertMagicQuestionReportView extends LinearLayout implements ViewUtils.OnResultListener {
    /**
     * Fixed 44dp height shared by text rows and checkbox rows.
     */
    private final int itemHeight = ScreenAdapter.dpToPx(44);
    private Context context;
    private LinearLayout.LayoutParams editLayoutParams, optionLayoutParams;
    /**
     * Both counts only set the initial capacity of collections built on the first add call of each
     * kind, so changing them afterwards has no effect.
     */
    private int optionSize = 4, editTextSize = 3;//选项项数为4,文字举报项数为3
    private HashMap<String, String> editStrings;
    private List<EditText> editTexts;
    private List<String> selectedOptions;
    /**
     * Receives the number of checked keys after every check change, including changes reported by
     * text rows.
     */
    private ViewUtils.OnSelectListener optionAmountListener;//选项选中项数监听

    public AlertMagicQuestionReportView(Context context) {
        this(context, null);
    }

    public AlertMagicQuestionReportView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AlertMagicQuestionReportView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        setOrientation(LinearLayout.VERTICAL);
        //容器自身可获取焦点，且先于子控件获取
        setFocusableInTouchMode(true);
        setDescendantFocusability(FOCUS_BEFORE_DESCENDANTS);
    }

    //添加文字项 key ：此项的标识符 hint:输入框默认提示语
    public void addEditOption(String key, String hint, String content) {
        // Built once, on the first text row; the params object is then shared by every later text
        // row.
        if (editLayoutParams == null) {
            editLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight);
            editLayoutParams.rightMargin = ScreenAdapter.dpToPx(20);
            editStrings = new HashMap<>(editTextSize);
            this.editTexts = new ArrayList<>(editTextSize);
        }

        CheckEditText editText = new CheckEditText(context);

        editText.setHintTextAndChecked(hint, content, false);
        editText.setTag(key);
        // The listener is attached after the hint and content are applied, so preset content is
        // neither stored in editStrings nor counted as checked. The row ends unchecked because
        // setHintTextAndChecked finishes with setChecked(false).
        editText.setStateChangeListener(key, this);

        addView(editText, editLayoutParams);
        editTexts.add(editText.getEditText());
    }

    public void addEmptyEditOption(String key, String content) {
        addEditOption(key, content, "");
    }

    public void addCheckOption(String key, String content) {
        if (optionLayoutParams == null) {
            optionLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight);
            selectedOptions = new ArrayList<>(optionSize);
        }
        CheckTextView checkTextView = new CheckTextView(context);
        checkTextView.setTag(key);
        checkTextView.setTextAndChecked(content, false);
        checkTextView.setStateChangeListener(key, this);
        addView(checkTextView, optionLayoutParams);
    }


    @Override
    public void onResultFlag(String key, boolean flag) {
        // Text rows also report here, so the list may be needed before any checkbox row has
        // created it.
        if (selectedOptions == null) {
            selectedOptions = new ArrayList<>();
        }
        if (flag) {
            selectedOptions.add(key);
        } else {
            // remove(Object) drops only the first matching key.
            selectedOptions.remove(key);
        }
        if (optionAmountListener != null) {
            optionAmountListener.onSelect(selectedOptions.size());
        }
    }

    @Override
    public void onResult(String key, String arg) {
        // editStrings exists only after the first addEditOption. Unchecking a text row through its
        // icon stores an empty string for its key rather than removing it.
        editStrings.put(key, arg);
    }

    @Override
    public void onFinish() {
        if (editTexts == null || editTexts.isEmpty()) {
            return;
        }
        for (int i = 0; i < editTexts.size(); i++) {
            EditText editText = editTexts.get(i);
            // hasWindowFocus reports on the whole window, so when the window is focused the loop
            // stops at the first stored EditText.
            if (editText.hasWindowFocus()) {
                KeyboardUtil.hideSoftInput(context, editText);
                break;
            }
        }
    }

    //得到所有输入框内容
    public HashMap<String, String> getEditStringList() {
        // Returns the live map, or null if no text row has been added.
        return editStrings;
    }

    //得到选中的选项
    public List<String> getSelectedOption() {
        // Returns the live list; null until a checkbox row is added or a check change is reported.
        return selectedOptions;
    }

    //设置输入框项数,默认3个文字举报项
    public void setEditTextSize(int editTextSize) {
        this.editTextSize = editTextSize;
    }

    public void setIOptionAmountListener(ViewUtils.OnSelectListener optionAmountListener) {
        this.optionAmountListener = optionAmountListener;
    }

    /**
     * 设置选项个数
     *
     * @param count 选项个数
     */
    public void setOptionSize(int count) {
        optionSize = count;
    }

}
