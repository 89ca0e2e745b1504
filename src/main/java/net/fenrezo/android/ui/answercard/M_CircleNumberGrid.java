/*
 * Serializable holder for one CircleNumberGridLayout cell. layoutCells shows its text truncated to
 * the maximum text count and styles the cell from its AnswerState.
 */
package net.fenrezo.android.ui.answercard;

import java.io.Serializable;

import net.fenrezo.android.ui.question.QuestionStates;

public class M_CircleNumberGrid implements Serializable {
    private String text;
    private QuestionStates.AnswerState optionStateEnum;

    public QuestionStates.AnswerState getOptionStateEnum() {
        return optionStateEnum;
    }

    public String getText() {
        return text;
    }

    public void setOptionStateEnum(QuestionStates.AnswerState optionStateEnum) {
        this.optionStateEnum = optionStateEnum;
    }

    public void setText(String text) {
        this.text = text;
    }
}
