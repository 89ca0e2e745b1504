/*
 * Single-line answer field that switches between editable and locked display modes. toDisplayState
 * maps question AnswerState values to TextMode. applyDisplayState then sets focusability, enabled
 * state, background and text color for each mode. Editable modes use bgResId, which
 * setDefaultBgRes can replace, and locked modes use a fixed black underline. A focus listener
 * keeps the mode in step with focus and with whether text is present.
 */
package net.fenrezo.android.ui.magictext;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.DrawableRes;

import app.api.AppResources;
import net.fenrezo.android.common.tools.ViewUtils;
import net.fenrezo.android.ui.question.QuestionStates.AnswerState;
import net.fenrezo.android.ui.question.QuestionStates.TextMode;
import net.fenrezo.android.ui.widget.custom.NoEmojiEditText;

public class MagicEditText extends NoEmojiEditText {
    /**
     * Colors are resolved once per instance, when the fields initialize after the superclass
     * constructor returns and before initView runs.
     */
    public final int blueColor = getResources().getColor(AppResources.ColorRes.blue);
    private final int correctColor = getResources().getColor(AppResources.ColorRes.color_answer_right);
    private final int wrongColor = getResources().getColor(AppResources.ColorRes.color_answer_wrong);
    private final int greyColor = getResources().getColor(AppResources.ColorRes.Grey_700);
    /**
     * Background for the editable modes. It is kept in a field so applyDisplayState can restore it
     * after a locked mode swaps in the black underline.
     */
    private int bgResId = AppResources.DrawableRes.selector_bottom_line_magicwork;

    public MagicEditText(Context context) {
        super(context);
        initView();
    }

    public MagicEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MagicEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    void initView() {
        setTextSize(15);
        setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        setSingleLine();
        setEllipsize(TextUtils.TruncateAt.END);
        ViewUtils.setCursorDrawable(this, AppResources.DrawableRes.round_square_black_1);
        setHeight(getResources().getDimensionPixelSize(AppResources.DimenRes.magic_normal_line_height));
        setPadding(0, 0, 0, 0);
        setBackgroundResource(bgResId);

        // On gaining focus, the field enters HasText and moves the cursor to the end. On losing
        // focus, an empty field goes back to NoText and a non-empty one stays HasText.
        setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    applyDisplayState(TextMode.HasText);
                    setSelection(getRealText().length());
                } else {
                    if (TextUtils.isEmpty(getRealText())) {
                        applyDisplayState(TextMode.NoText);
                    } else {
                        applyDisplayState(TextMode.HasText);
                    }
                }
            }
        });
    }

    /**
     * Selected and Empty both show as editable HasText. Every other state, such as Correct or
     * Wrong, shows as ShowAnswer, which is grey and disabled. The mode is applied before the text
     * is set, the reverse of setTextAndApplyState.
     */
    public void setAnswerText(String answerText,
                              AnswerState answerState) {
        if (answerState == AnswerState.Selected
                || answerState == AnswerState.Empty) {
            applyDisplayState(TextMode.HasText);
        } else {
            applyDisplayState(TextMode.ShowAnswer);
        }
        setRealText(answerText);

    }

    public String getRealText() {
        return getText().toString();
    }

    public void setDefaultBgRes(@DrawableRes int defaultBgRes) {
        bgResId = defaultBgRes;
        setBackgroundResource(defaultBgRes);

    }

    /**
     * Every text write in this class goes through this method, so a subclass can change how
     * answers are displayed.
     */
    protected void setRealText(String answer) {
        setText(answer);
    }

    public void setTextLength(int maxLen) {
        // Only applied while the field is not editable
        if (!isEnabled()) {
            setMaxEms(maxLen);
        }
    }


    /**
     * Width covers the longer of the two lengths plus two; for example, 5 and 8 give 10 ems. It is
     * still ignored while the field is enabled.
     */
    public void setTextLength(int stdAnswerLen, int recordLen) {
        int maxLen = Math.max(stdAnswerLen, recordLen);
        setTextLength(maxLen + 2);
    }

    public void setTextWithStatus(String text, AnswerState answerState) {
        this.setTextAndApplyState(text, toDisplayState(answerState));
    }

    /**
     * Disable and any unlisted state map to Wrong, so they render locked in the wrong-answer
     * color. Empty maps to NoText here, whereas setAnswerText treats Empty as HasText.
     */
    public TextMode toDisplayState(AnswerState answerState) {
        TextMode displayState;
        switch (answerState) {
            case Empty:
                displayState = TextMode.NoText;
                break;
            case Correct:
                displayState = TextMode.Correct;
                break;
            case Selected:
                displayState = TextMode.HasText;
                break;
            case Wrong:
            case Disable:
                displayState = TextMode.Wrong;
                break;
            default:
                displayState = TextMode.Wrong;
                break;
        }
        return displayState;
    }

    /**
     * Writes through setRealText, so a subclass override also applies here, and then applies the
     * mode.
     */
    public void setTextAndApplyState(String text, TextMode displayState) {
        setRealText(text);
        applyDisplayState(displayState);
    }

    /**
     * NoText is the only mode that sets no text color, so it keeps whatever color was set before.
     * The three locked modes differ only in color: correct, wrong, or grey for ShowAnswer. Because
     * they disable the field, they also let setTextLength take effect.
     */
    public void applyDisplayState(TextMode displayState) {
        switch (displayState) {
            case NoText:
                setFocusable(true);
                setEnabled(true);
                setBackgroundResource(bgResId);
                break;
            case HasText:
                setFocusable(true);
                setEnabled(true);
                setBackgroundResource(bgResId);
                setTextColor(blueColor);
                break;
            case Correct:
                setFocusable(false);
                setEnabled(false);
                setBackgroundResource(AppResources.DrawableRes.bottom_line_black);
                setTextColor(correctColor);
                break;
            case Wrong:
                setFocusable(false);
                setEnabled(false);
                setBackgroundResource(AppResources.DrawableRes.bottom_line_black);
                setTextColor(wrongColor);
                break;
            case ShowAnswer:
                setFocusable(false);
                setEnabled(false);
                setBackgroundResource(AppResources.DrawableRes.bottom_line_black);
                setTextColor(greyColor);
                break;
            default:
                break;
        }
    }


}
