/*
 * Holds the answers a user gives to one question, one entry per answer id. initAnswer with a
 * question seeds the list from that question's options. After that, choice answers change through
 * addAnswerId and removeAnswerId, and fill-in answers are replaced as a whole by refreshFillText.
 * refreshLatexAnswer rewrites the stored text, and copy makes a snapshot. addAnswerId does not
 * create the list, so an initAnswer method or refreshFillText must run first.
 */
package net.fenrezo.xbzc.diagnose.model;

import app.api.ExerciseConstants;
import app.editor.latex.LatexEditHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fenrezo.android.common.tools.CollectionUtil2;

public class M_C2UserAnswer implements Serializable {
    public String queId;
    public int type;
    public long queTime;
    public List<UserAnswerOption> answers;
    public String parentId; //题目有父子关系时需要这个关联id
    public int sort;
    public String wrappedQID;

    public static class UserAnswerOption implements Serializable {
        public String answerId;
        public String userAnswer; //用户答案
    }

    public void initAnswer() {
        answers = new ArrayList<>(4);
    }

    public void initAnswer(C2QuestionDetailDTO questionDetail) {
        initAnswer();
        // With no options the list stays empty but non-null.
        if (CollectionUtil2.isEmpty(questionDetail.answers)) {
            return;
        }
        // 类型为3的题目保留全部选项,其余只保留用户选过的
        boolean taskAnswer = questionDetail.type == ExerciseConstants.TYPE_FILL_BLANK;
        for (C2QuestionDetailDTO.AnswerOption answerOption : questionDetail.answers) {
            if (taskAnswer || answerOption.isstuans) {
                // For options A, B, C where only B is marked, one entry for B is added, carrying
                // its scontent as the answer text.
                UserAnswerOption userAnswerOption = new UserAnswerOption();
                userAnswerOption.answerId = answerOption.answerId;
                userAnswerOption.userAnswer = answerOption.scontent;
                answers.add(userAnswerOption);
            }
        }
    }

    /**
     * Appends without checking for an existing entry, so the same id added twice appears twice.
     */
    public void addAnswerId(String answerId, String userAnswer) {
        UserAnswerOption userAnswerOption = new UserAnswerOption();
        userAnswerOption.answerId = answerId;
        userAnswerOption.userAnswer = userAnswer;
        answers.add(userAnswerOption);
    }

    // 从用户答案删除,返回删除结果
    public boolean removeAnswerId(String answerId) {
        if (CollectionUtil2.isEmpty(this.answers)) {
            return false;
        }
        for (UserAnswerOption option : this.answers) {
            if (CollectionUtil2.isEqual(option.answerId, answerId)) {
                // Returning right after remove keeps the loop from advancing over a list it just
                // changed, and only the first matching entry is removed.
                this.answers.remove(option);
                return true;
            }
        }
        return false;
    }

    // 填空题
    public void refreshFillText(HashMap<String, String> answerList) {
        if (this.answers == null) {
            this.answers = new ArrayList<>(4);
        } else {
            this.answers.clear();
        }

        // Entries follow the HashMap's iteration order, not the order in which the blanks were put
        // in.
        for (Map.Entry<String, String> ansEntry : answerList.entrySet()) {
            String answerId = ansEntry.getKey();
            String userAnswer = ansEntry.getValue();
            UserAnswerOption userAnswerOption = new UserAnswerOption();
            userAnswerOption.answerId = answerId;
            userAnswerOption.userAnswer = userAnswer;
            this.answers.add(userAnswerOption);
        }

    }

    // 将latex替换成纯文本
    public void refreshLatexAnswer() {
        if (!CollectionUtil2.isEmpty(this.answers)) {
            for (UserAnswerOption userAnswerOption : this.answers) {
                // Rewrites each option in place, which also changes the options shared with any
                // copy.
                userAnswerOption.userAnswer = LatexEditHelper.toPlainText(userAnswerOption.userAnswer);
            }
        }
    }

    public M_C2UserAnswer copy() {
        M_C2UserAnswer userAnswer = new M_C2UserAnswer();
        if (!CollectionUtil2.isEmpty(this.answers)) {
            // The copy gets its own list but the same UserAnswerOption objects. Adding or removing
            // entries is therefore independent, while editing an option's text is seen by both.
            userAnswer.answers = new ArrayList<>(this.answers);
        } else {
            userAnswer.answers = new ArrayList<>();
        }
        userAnswer.queId = this.queId;
        userAnswer.parentId = this.parentId;
        userAnswer.sort = this.sort;
        userAnswer.type = this.type;
        userAnswer.queTime = this.queTime;
        userAnswer.wrappedQID = this.wrappedQID;
        return userAnswer;
    }
}
