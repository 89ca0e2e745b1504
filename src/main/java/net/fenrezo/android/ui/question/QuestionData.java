/*
 * Serializable question record holding text, options, answers, images, blanks and metadata such as
 * type, grade and subject. The list fields, checked and cacheId are excluded from fastjson
 * serialization, so answers reach JSON only through the joined string that joinAnswers builds.
 */
package net.fenrezo.android.ui.question;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;

import app.editor.latex.LatexEditHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class QuestionData implements Serializable {
    private static final long serialVersionUID = -4952579259647549415L;

    private static final int INITIAL_CAPACITY = 4;
    public String questionText;
    @JSONField(serialize = false)
    public List<String> optionList = new ArrayList<>(INITIAL_CAPACITY);
    public String optionsJoined;
    @JSONField(serialize = false)
    public List<String> answerList = new ArrayList<>(INITIAL_CAPACITY);
    @JSONField(serialize = false)
    public List<String> imageList = new ArrayList<>(INITIAL_CAPACITY);
    @JSONField(serialize = false)
    public List<String> blankList = new ArrayList<>(INITIAL_CAPACITY);
    @JSONField(serialize = false)
    public List<Integer> optionOrder = new ArrayList<>(INITIAL_CAPACITY);
    public String answerText;
    public String analysis;
    public int questionType;
    public String grade;
    public String subject;
    public String knowledge;

    @JSONField(serialize = false)
    public boolean checked;
    @JSONField(serialize = false)
    public String cacheId;

    /**
     * Converts each answer to plain text with LatexEditHelper and joins the results with $ into
     * optionsJoined, replacing any earlier value; answers whose plain forms are A and C give A$C.
     */
    public void joinAnswers() {
        optionsJoined = TextUtils.join("$", LatexEditHelper.toPlainTextList(answerList));
    }
}
