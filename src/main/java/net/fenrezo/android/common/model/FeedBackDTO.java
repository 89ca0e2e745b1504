/*
 * Serializable feedback payload holding an int type, a remark text and a list of answer entries.
 * Each entry has an answer id, the user's answer text and a correctness flag, and all fields are
 * private behind getters and setters.
 */
package net.fenrezo.android.common.model;

import java.io.Serializable;
import java.util.List;

import net.fenrezo.android.common.tools.CollectionUtil2;

public class FeedBackDTO implements Serializable {
    /**
     * userAnswers : [{"answerId":"111","userAnswer":"用户答案111","correct":true},{"answerId":"222","userAnswer":"用户答案22222","correct":true}]
     * type : 11111
     * remark : ......
     */

    private int type;
    private String remark;
    private List<UserAnswer> userAnswers;

    public String getRemark() {
        return remark;
    }

    public int getType() {
        return type;
    }

    public List<UserAnswer> getUserAnswers() {
        return userAnswers;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUserAnswers(List<UserAnswer> userAnswers) {
        // A list that CollectionUtil2.isEmpty reports as empty is stored as null, so
        // getUserAnswers returns null rather than an empty list; a non-empty list is kept by
        // reference.
        if (CollectionUtil2.isEmpty(userAnswers)) {
            this.userAnswers = null;
        } else {
            this.userAnswers = userAnswers;
        }
    }

    /**
     * One answer entry; it is serializable so it can travel inside the enclosing feedback object.
     */
    public static class UserAnswer implements Serializable {
        /**
         * answerId : 111
         * userAnswer : 用户答案111
         * correct : true
         */

        private String answerId;
        private String userAnswer;
        private boolean correct;

        public String getAnswerId() {
            return answerId;
        }

        public String getUserAnswer() {
            return userAnswer;
        }

        public boolean isCorrect() {
            return correct;
        }

        public void setAnswerId(String answerId) {
            this.answerId = answerId;
        }

        public void setCorrect(boolean correct) {
            this.correct = correct;
        }

        public void setUserAnswer(String userAnswer) {
            this.userAnswer = userAnswer;
        }
    }
}
