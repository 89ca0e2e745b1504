/*
 * Serializable holder for a server's check of one question's answers: a result code, a message,
 * and id, answer and code lists.
 */
package net.fenrezo.android.ui.question.answer;

import java.io.Serializable;
import java.util.List;

public class M_AnswerServerCheck implements Serializable {
    public String questionId;

    public int resultCode;

    public String resultMessage;

    //错误 ID
    public List<String> wrongAnswerIds;
    //正确答案
    public List<String> correctAnswers;

    public List<Integer> wrongCodes;

    public List<String> rightAnswerIds;

}
