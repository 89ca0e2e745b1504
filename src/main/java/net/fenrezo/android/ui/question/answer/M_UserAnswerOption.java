/*
 * Serializable record of one answer a user submitted: an answer id, the user's answer text and a
 * correctness flag, all read and written through plain getters and setters.
 */
package net.fenrezo.android.ui.question.answer;

import java.io.Serializable;

// 用户提交练习的答案
public class M_UserAnswerOption implements Serializable {
    private String answerId; // 答案id

    private String userAnswer; // 用户答案

    private boolean isUserCorrect;


    public M_UserAnswerOption() {
    }

    /**
     * Leaves isUserCorrect at its default of false. Callers set it separately through
     * setUserCorrect once the answer is judged.
     */
    public M_UserAnswerOption(String answerId, String userAnswer) {
        this.answerId = answerId;
        this.userAnswer = userAnswer;
    }

    public String getAnswerId() {
        return answerId;
    }

    public String getUserAnswer() {
        return userAnswer;
    }

    public boolean isUserCorrect() {
        return isUserCorrect;
    }

    public void setAnswerId(String answerId) {
        this.answerId = answerId;
    }

    public void setUserAnswer(String userAnswer) {
        this.userAnswer = userAnswer;
    }

    public void setUserCorrect(boolean userCorrect) {
        isUserCorrect = userCorrect;
    }
}
