/*
 * Holds one question's in-progress answer as a Serializable value: chosen answer ids, per-option
 * user answers, answer keys and attachments, plus a status and an update time. rebuildUserAnswers
 * regenerates the option list from the selected ids, and joinAnswerKeys flattens the keys into one
 * string.
 */
package net.fenrezo.android.ui.question;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.fenrezo.android.common.model.M_Resource;
import net.fenrezo.android.ui.question.answer.M_UserAnswerOption;

public class QuestionDraft implements Serializable {
    private static final long serialVersionUID = 8555085117840323144L;

    public String questionId;

    public List<String> selectedAnswerIds = new ArrayList<>(3);
    public List<M_UserAnswerOption> userAnswerOptions = new ArrayList<>(3);
    public List<String> answerKeys = new ArrayList<>(3);
    public List<M_Resource> attachments = new ArrayList<>(3);

    public List<M_Resource> extraAttachments = new ArrayList<>(3);

    public Integer status;

    public long updateTime;

    /**
     * Drops any existing options and makes one option per selected id with an empty user answer,
     * so text held on earlier options is lost; selectedAnswerIds must not be null.
     */
    public void rebuildUserAnswers() {
        if (userAnswerOptions == null) {
            userAnswerOptions = new ArrayList<>();
        } else {
            userAnswerOptions.clear();
        }
        for (String selectedAnswerId : selectedAnswerIds) {
            userAnswerOptions.add(new M_UserAnswerOption(selectedAnswerId, ""));
        }
    }

    /**
     * Keys are joined with "$", so [x, y] gives "x$y" and an empty list gives "".
     */
    public String joinAnswerKeys() {
        return TextUtils.join("$", answerKeys);
    }
}
