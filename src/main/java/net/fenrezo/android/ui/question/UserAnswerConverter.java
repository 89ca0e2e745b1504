/*
 * Converts user answer options into FeedBackDTO.UserAnswer entries, copying id, answer text and
 * correctness for each, and can leave out the options already answered correctly.
 */
package net.fenrezo.android.ui.question;

import java.util.ArrayList;
import java.util.List;

import net.fenrezo.android.common.model.FeedBackDTO;
import net.fenrezo.android.common.tools.CollectionUtil2;
import net.fenrezo.android.ui.question.answer.M_UserAnswerOption;

public final class UserAnswerConverter {
    private UserAnswerConverter() {

    }

    public static List<FeedBackDTO.UserAnswer> toUserAnswers(List<M_UserAnswerOption> userAnswerList, boolean skipCorrectAnswer) {
        // Empty input gives null rather than an empty list.
        if (CollectionUtil2.isEmpty(userAnswerList)) {
            return null;
        }
        final List<FeedBackDTO.UserAnswer> answerList = new ArrayList<>(userAnswerList.size());
        for (M_UserAnswerOption userAnswerItem : userAnswerList) {
            // With skipCorrectAnswer, correct options are dropped, so the result can be shorter
            // than the input or even empty.
            if (skipCorrectAnswer && userAnswerItem.isUserCorrect()) {
                continue;
            }
            FeedBackDTO.UserAnswer answer = new FeedBackDTO.UserAnswer();
            answerList.add(answer);
            answer.setAnswerId(userAnswerItem.getAnswerId());
            answer.setUserAnswer(userAnswerItem.getUserAnswer());
            answer.setCorrect(userAnswerItem.isUserCorrect());
        }
        return answerList;
    }
}
