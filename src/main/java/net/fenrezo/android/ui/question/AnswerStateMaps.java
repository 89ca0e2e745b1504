/*
 * Builds a map from answer id to AnswerState through a small builder. forAnswers takes the
 * answers, setSelectedIds optionally adds the chosen ids, and build picks which pair of states to
 * use from needRefUser.
 */
package net.fenrezo.android.ui.question;

import java.util.HashMap;
import java.util.List;

import net.fenrezo.android.common.tools.CollectionUtil2;

public class AnswerStateMaps {

    public static Builder forAnswers(List<AnswersBean> answers) {
        return new Builder(answers);
    }

    private static HashMap<String, QuestionStates.AnswerState> createStateMap(List<AnswersBean> answerList,
                                                                              List<String> includeIds,
                                                                              boolean needRefUser) {
        // Null or empty answers give null, not an empty map, so callers of build must check for
        // it.
        if (CollectionUtil2.isEmpty(answerList)) {
            return null;
        }
        HashMap<String, QuestionStates.AnswerState> answerStateMap = new HashMap<>(answerList.size());
        for (AnswersBean answer : answerList) {
            // Without selected ids nothing counts as chosen, so every answer gets Empty or
            // Disable.
            boolean selected = includeIds != null && includeIds.contains(answer.answerId);
            // needRefUser true gives the pair Selected and Empty; false gives Selected_Gray and
            // Disable. For example, ids [a] over answers a and b give a Selected_Gray and b
            // Disable.
            if (needRefUser) {
                answerStateMap.put(answer.answerId, selected ? QuestionStates.AnswerState.Selected : QuestionStates.AnswerState.Empty);
            } else {
                answerStateMap.put(answer.answerId, selected ? QuestionStates.AnswerState.Selected_Gray : QuestionStates.AnswerState.Disable);
            }
        }
        return answerStateMap;
    }


    public static class Builder {
        private final List<AnswersBean> answers;
        private List<String> selectedIds;

        public Builder(List<AnswersBean> answers) {
            this.answers = answers;
        }

        public Builder setSelectedIds(List<String> selectedIds) {
            this.selectedIds = selectedIds;
            return this;
        }

        public HashMap<String, QuestionStates.AnswerState> build(boolean needRefUser) {
            return createStateMap(answers, selectedIds, needRefUser);
        }
    }
}
