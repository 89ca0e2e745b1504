/*
 * One question's details as serializable public fields: type, id, content, answer options,
 * solution, knowledge points, parent id, audio and timing. getTypeString turns the numeric type
 * into a label through ExerciseConstants. isSingleSelect is true only for the single-choice and
 * judge type codes.
 */
package net.fenrezo.xbzc.diagnose.model;

import app.api.ExerciseConstants;

import java.io.Serializable;
import java.util.List;

import net.fenrezo.android.ui.question.M_KnowledgePoint;

/**
 * 题目详情数据模型
 */
public class C2QuestionDetailDTO implements Serializable {

    public int type;
    public List<AnswerOption> answers;
    public String queId;
    public QuestionSolutionDTO solution;
    public int rank;
    public int rw;
    public Long queTime;
    public String content;
    public List<M_KnowledgePoint> qTags;  //该题对应的知识点
    public String parentId; //父题id
    public int period;// 阶段
    public String bookId; //教材版本id
    public String wrappedQID;
    public int sort;
    public String audioUrl; // 录音
    public String audioDuration; // 录音时长

    public static class AnswerOption implements Serializable {
        public String answerContent; //文本回答
        public boolean isstuans; //是否是用户做过的答案
        public boolean iscorrect; //是否是正确答案
        public String answerId; //答案唯一标识
        /**
         * This text, not answerContent, is what M_C2UserAnswer.initAnswer copies into each
         * UserAnswerOption.userAnswer.
         */
        public String scontent; //答案文本
        public int sortid;
    }

    public String getTypeString() {
        return ExerciseConstants.getQuestionTypeLabel(type);
    }

    public boolean isSingleSelect() {
        return type == ExerciseConstants.TYPE_SINGLE_CHOICE ||
                type == ExerciseConstants.TYPE_JUDGE_CODE;
    }
}
