/*
 * Extends M_Question with a book id, attached files, the user's chosen answer ids, the server's
 * answer list, a solution, audio, time used and a challenge id. The accessors are plain. The
 * setters keep the caller's object rather than a copy, so later edits to a passed list show
 * through the getter.
 */
package net.fenrezo.xbzc.diagnose.model;

import java.util.List;

import net.fenrezo.android.common.model.M_Resource;
import net.fenrezo.android.ui.question.AnswersBean;
import net.fenrezo.android.ui.question.M_Question;

public class M_LearnQuestion extends M_Question {
    /**
     * Fixed so serialized instances stay readable across changes to the class.
     */
    private static final long serialVersionUID = 7498915501063193779L;

    private String mBookId; //教材id
    private List<M_Resource> mQuestionFileList;// 文件
    private List<String> mUserAnswerList;// 学生回答 list ,id的
    private List<AnswersBean> mServerAnswerList;// 每个答案list
    private QuestionSolutionDTO solutionBean; // solution 内容与视频
    public String audioUrl; // 录音
    public String audioDuration; // 录音时长
    /**
     * Boxed, so getUseTime returns null until setUseTime is called with a value.
     */
    private Long useTime;
    public String mChallengeId;

    public List<M_Resource> getQuestionFileList() {
        return mQuestionFileList;
    }

    public List<String> getUserAnswerList() {
        return mUserAnswerList;
    }

    public List<AnswersBean> getServerAnswerList() {
        return mServerAnswerList;
    }

    public QuestionSolutionDTO getSolutionBean() {
        return solutionBean;
    }

    public Long getUseTime() {
        return useTime;
    }

    public void setQuestionFileList(List<M_Resource> questionFileList) {
        mQuestionFileList = questionFileList;
    }

    public void setUserAnswerList(List<String> userAnswerList) {
        mUserAnswerList = userAnswerList;
    }

    public void setServerAnswerList(List<AnswersBean> serverAnswerList) {
        mServerAnswerList = serverAnswerList;
    }

    public void setSolutionBean(QuestionSolutionDTO solutionBean) {
        this.solutionBean = solutionBean;
    }


    public void setUseTime(Long useTime) {
        this.useTime = useTime;
    }

    public String getBookId() {
        return mBookId;
    }

    public void setBookId(String bookId) {
        mBookId = bookId;
    }
}
