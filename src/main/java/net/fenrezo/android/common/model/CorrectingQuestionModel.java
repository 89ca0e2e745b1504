/*
 * Plain data holder for one question's type and id, plus the user's answers, each an answer id
 * with its text.
 */
package net.fenrezo.android.common.model;

import java.util.List;

public class CorrectingQuestionModel {
    public int questionType;
    public String questionId;
    public List<UserAnswerModel> userAnswers;

    public static class UserAnswerModel {
        public String userAnswer;
        public String answerId;
    }
}
