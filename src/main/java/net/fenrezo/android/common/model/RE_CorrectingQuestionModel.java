/*
 * Response holding per-question correction results, each with right and wrong answer ids, a result
 * code, a message and wrong codes.
 */
package net.fenrezo.android.common.model;

import java.io.Serializable;
import java.util.List;

import net.fenrezo.android.core.http.RE_Result;

public class RE_CorrectingQuestionModel extends RE_Result {
    public static final int RESULT_CORRECT = 0;

    public static class CorrectingResultDetail implements Serializable {
        /**
         * A fixed serial version keeps serialized forms readable after compatible changes to the
         * class.
         */
        private static final long serialVersionUID = 2962772908717424781L;

        /**
         * resultCode : 批改结果
         * 0：批改正确
         */

        public String questionId;
        public List<String> rightAnswerIds;
        public List<String> wrongAnswerIds;
        public int resultCode;
        public String resultMessage;
        public List<Integer> wrongCodes;

        /**
         * Any code other than RESULT_CORRECT counts as not correct.
         */
        public boolean isCorrect() {
            return resultCode == RESULT_CORRECT;
        }
    }

    public List<CorrectingResultDetail> correctingQuestions;
}
