/*
 * Shows one answer option as a rounded card in one of two modes: a text choice with a prefix label
 * and content, or a single correct/wrong judge icon that replaces the choice row. Both display
 * methods end by calling setOptionState, which stores the state for getCurrentState and swaps the
 * card background to match it. The right-answer marker is separate: it starts hidden and only
 * setRightAnswerVisible changes it, so switching modes leaves it as it was.
 */
package net.fenrezo.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.api.AppResources;

import net.fenrezo.android.common.tools.ScreenAdapter;
import net.fenrezo.android.ui.magictext.MagicImageTextView;
import net.fenrezo.android.ui.question.QuestionStates;

public class ImproveSelectOptionView extends FrameLayout {
    private TextView choicePrefixText;
    private MagicImageTextView choiceContentView;
    private ImageView judgeIcon, rightAnswerIcon;
    private LinearLayout choiceLayout;

    /**
     * Last state passed to setOptionState; null until the first display or state call.
     */
    private QuestionStates.AnswerState currentState;

    public QuestionStates.AnswerState getCurrentState() {
        return currentState;
    }

    public ImproveSelectOptionView(Context context) {
        super(context);
        initViews(context);
    }

    public ImproveSelectOptionView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public ImproveSelectOptionView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * All three constructors funnel here, so the child views exist before any public method runs.
     * The layout is inflated with this view as its parent, and the lookups below rely on those ids
     * being in it.
     */
    private void initViews(Context context) {
        setMinimumHeight(ScreenAdapter.dpToPx(53));
        LayoutInflater.from(context).inflate(AppResources.LayoutIds.lr_view_option_select_improve, this);
        choiceLayout = findViewById(AppResources.IdRes.ll_optionSelect_choice);
        judgeIcon = findViewById(AppResources.IdRes.iv_optionSelect_judge);
        rightAnswerIcon = findViewById(AppResources.IdRes.iv_optionSelect_rightAnswer);
        choicePrefixText = findViewById(AppResources.IdRes.tv_optionSelect_choicePrefix);
        choiceContentView = findViewById(AppResources.IdRes.tv_optionSelect_choiceContent);
        rightAnswerIcon.setVisibility(GONE);
    }

    /**
     * Hides the choice row instead of clearing it, so a later showTextChoice simply shows it again
     * with new text.
     */
    public void showJudgeResult(boolean isRight, QuestionStates.AnswerState state) {
        choiceLayout.setVisibility(GONE);
        judgeIcon.setVisibility(VISIBLE);
        judgeIcon.setImageResource(isRight ? AppResources.AppDrawables.lr_ic_gray_correct : AppResources.AppDrawables.lr_ic_gray_wrong);
        setOptionState(state);
    }

    public void showTextChoice(String choicePrefix, String choiceContent, QuestionStates.AnswerState state) {
        choiceLayout.setVisibility(VISIBLE);
        judgeIcon.setVisibility(GONE);
        choicePrefixText.setText(choicePrefix);
        choiceContentView.setPlainText(choiceContent);
        setOptionState(state);
    }

    public void setRightAnswerVisible(boolean visible) {
        rightAnswerIcon.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * The state must not be null, since a switch on a null enum throws NullPointerException. Each
     * of the four named states gets its own background, and any other state value uses the plain
     * rounded background.
     */
    public void setOptionState(QuestionStates.AnswerState answerState) {
        this.currentState = answerState;
        switch (answerState) {
            case Empty:
                setBackgroundResource(AppResources.DrawableRes.lr_round_square_white_e8e8e8_8);
                break;
            case Selected:
                setBackgroundResource(AppResources.DrawableRes.lr_round_square_white_228aff_8);
                break;
            case Correct:
                setBackgroundResource(AppResources.DrawableRes.lr_round_square_white_00cc99_8);
                break;
            case Wrong:
                setBackgroundResource(AppResources.DrawableRes.lr_round_square_white_ff4f4f_8);
                break;
            default:
                setBackgroundResource(AppResources.DrawableRes.lr_round_square_white_8);
                break;

        }
    }


}
