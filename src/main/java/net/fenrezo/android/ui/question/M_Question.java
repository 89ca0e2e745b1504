/*
 * Serializable model of one question: ids, type code, content and abstract, answer options,
 * solution text and solution list, skills and knowledge tags. Most members are plain getters and
 * setters. The exceptions are rw, which is stored as a string and read as a boolean through isRw,
 * and the type label, which is looked up from qType through ExerciseConstants. In dev builds, the
 * string setter for rw accepts only "1", "0" or empty.
 */
package net.fenrezo.android.ui.question;

import android.text.TextUtils;

import app.api.ExerciseConstants;
import app.util.CommonUtils;

import java.io.Serializable;
import java.util.List;

import net.fenrezo.android.common.tools.StringUtils;
import net.fenrezo.android.ui.question.solution.SolutionBean;

public class M_Question implements Serializable {

    private String parentId;
    private String qType;
    private long queTime;
    /**
     * Stored as text. setRw(int) and setRw(String) both write it, but only the string setter
     * validates.
     */
    private String rw;
    private String sort;
    private String videoUrl;
    private String wrappedQID;
    private String questionId;
    private String content;
    private String contentAbstract;
    private String unitId;
    /**
     * Answer options use the nested AnswersEntity type, not AnswersBean.
     */
    private List<AnswersEntity> answers;
    private String solutionId;
    private String solution;
    /**
     * The solution string and this list are independent fields, and setting one does not touch the
     * other.
     */
    private List<SolutionBean> mSolutionList;

    private List<M_QuestSkill> qQuestSkillRels;
    /**
     * The list getters below return the stored list itself, so changes a caller makes to it show
     * up in this object.
     */
    private List<M_KnowledgePoint> qTags;

    public String getWrappedQID() {
        return wrappedQID;
    }

    public void setWrappedQID(String wrappedQID) {
        this.wrappedQID = wrappedQID;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getUnitId() {
        return unitId;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public boolean isRw() {
        // The boolean follows StringUtils.isTrue's rules for the stored text, including when rw
        // was never set and is null.
        return StringUtils.isTrue(rw);
    }

    public void setRw(int rw) {
        // The int is turned into decimal text, so setRw(1) stores "1". There is no range check
        // here, so setRw(5) stores "5".
        this.rw = "" + rw;
    }

    @Deprecated
    public String getRw() {
        return rw;
    }

    @Deprecated
    public void setRw(String rw) {
        // The check runs only in dev builds, where any non-empty value other than "1" or "0", such
        // as "true", throws. Other builds store any string, and null or empty values pass in every
        // build.
        if (CommonUtils.isDevBuild() && !TextUtils.isEmpty(rw) && !TextUtils.equals(rw, "1") && !TextUtils.equals(rw, "0")) {
            throw new RuntimeException("参数设置，只能用1、0");
        }

        this.rw = rw;
    }

    public String getQType() {
        return qType;
    }

    public void setQType(String qType) {
        this.qType = qType;
    }

    public long getQueTime() {
        return queTime;
    }

    public void setQueTime(long queTime) {
        this.queTime = queTime;
    }

    public String getSolution() {
        return solution;
    }

    public void setSolution(String solution) {
        this.solution = solution;
    }

    public List<AnswersEntity> getAnswers() {
        return answers;
    }

    public void setAnswers(List<AnswersEntity> answers) {
        this.answers = answers;
    }

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public String getSolutionId() {
        return solutionId;
    }

    public void setSolutionId(String solutionId) {
        this.solutionId = solutionId;
    }

    public List<SolutionBean> getSolutionList() {
        return mSolutionList;
    }

    public void setSolutionList(List<SolutionBean> solutionList) {
        mSolutionList = solutionList;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    /**
     * Data for one answer option, with the same string fields as AnswersBean plus sContent and
     * userAnswerResult.
     */
    public static class AnswersEntity implements Serializable {
        private String isCorrect;
        private String isStuans;
        private String sContent;
        private String answerId;
        private String answerContent;
        private String sort;
        private String sortId;

        /**
         * Keeps the int default of 0 until setUserAnswerResult is called.
         */
        private int userAnswerResult;

        public String getsContent() {
            return sContent;
        }

        public void setsContent(String sContent) {
            this.sContent = sContent;
        }

        public String getIsCorrect() {
            return isCorrect;
        }

        public void setIsCorrect(String isCorrect) {
            this.isCorrect = isCorrect;
        }

        public String getIsStuans() {
            return isStuans;
        }

        public void setIsStuans(String isStuans) {
            this.isStuans = isStuans;
        }

        public String getAnswerId() {
            return answerId;
        }

        public void setAnswerId(String answerId) {
            this.answerId = answerId;
        }

        public String getAnswerContent() {
            return answerContent;
        }

        public void setAnswerContent(String answerContent) {
            this.answerContent = answerContent;
        }

        public String getSort() {
            return sort;
        }

        public void setSort(String sort) {
            this.sort = sort;
        }

        public String getSortId() {
            return sortId;
        }

        public void setSortId(String sortId) {
            this.sortId = sortId;
        }

        public int getUserAnswerResult() {
            return userAnswerResult;
        }

        public void setUserAnswerResult(int userAnswerResult) {
            this.userAnswerResult = userAnswerResult;
        }
    }

    // 题型文字
    public String getTypeString() {
        // qType is passed through unchanged, even when it is null.
        return ExerciseConstants.getQuestionTypeLabel(qType);
    }

    public List<M_QuestSkill> getqQuestSkillRels() {
        return qQuestSkillRels;
    }

    public void setqQuestSkillRels(List<M_QuestSkill> qQuestSkillRels) {
        this.qQuestSkillRels = qQuestSkillRels;
    }

    public List<M_KnowledgePoint> getqTags() {
        return qTags;
    }

    public void setqTags(List<M_KnowledgePoint> qTags) {
        this.qTags = qTags;
    }

    public String getContentAbstract() {
        return contentAbstract;
    }

    public void setContentAbstract(String contentAbstract) {
        this.contentAbstract = contentAbstract;
    }
}
