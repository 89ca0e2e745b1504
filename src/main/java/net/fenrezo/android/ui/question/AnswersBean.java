/*
 * Serializable holder for one answer option, with its content, id, correct and chosen flags, and
 * two sort values. All of them are kept as strings.
 */
package net.fenrezo.android.ui.question;

import java.io.Serializable;

/**
 * 问题答案
 */

public class AnswersBean implements Serializable {
    public String answerContent;   // 问题答案内容
    public String answerId;        // 问题答案id
    public String isCorrect;       // 是否正确答案
    public String isStuans;        // 是否被选择回答
    public String sort;            // 答案排序
    public String sortid;          // 答案排序id
}
