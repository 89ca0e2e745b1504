/*
 * Shows the outcome of one answered question: a right/wrong banner, knowledge points, time spent,
 * the user's answer against the correct one, a solution button and a report button. The
 * constructor inflates the layout and caches every child view, so all setters can run right after
 * construction and in any order. Each setter shows or hides its own section, usually hiding it
 * when its input is null or empty. setAnswerDetails, setAnswerTexts and setAnswerContent all write
 * the same two answer TextViews, so whichever runs last decides what they show.
 */
package net.fenrezo.android.ui.question.view;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.api.AppResources;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.fenrezo.android.common.tools.CollectionUtil2;
import net.fenrezo.android.common.tools.DateUtil2;
import net.fenrezo.android.common.tools.SpanUtils;
import net.fenrezo.android.common.tools.ViewUtils;
import net.fenrezo.android.ui.question.AnswersBean;
import net.fenrezo.android.ui.question.M_KnowledgePoint;
import net.fenrezo.android.ui.question.QuestionHelper;
import net.fenrezo.android.ui.question.solution.SolutionDialog;

public class QuestionAnswerViewV2 extends LinearLayout {

    private TextView resultText;
    private TextView timeText;
    private KnowledgePointLayout knowledgePointLayout;
    private TextView userAnswerText;
    private TextView serverAnswerText;
    private TextView solutionText;

    private View resultLayout;
    private View knowledgePointContainer;
    private View timeContainer;
    private View reportView;

    private SolutionDialog solutionDialog;

    public QuestionAnswerViewV2(Context context) {
        this(context, null);
    }

    public QuestionAnswerViewV2(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Inflates into this view and caches the children; every public setter dereferences these
     * fields.
     */
    private void initView() {
        setOrientation(VERTICAL);
        setBackgroundColor(getResources().getColor(AppResources.ColorRes.global_bg));
        inflate(getContext(), AppResources.LayoutIds.view_question_answer_v2, this);
        resultText = findViewById(AppResources.IdRes.tv_result_answer_view);
        userAnswerText = findViewById(AppResources.IdRes.tv_question_userAnswer);
        serverAnswerText = findViewById(AppResources.IdRes.tv_question_serverAnswer);
        knowledgePointLayout = findViewById(AppResources.IdRes.kpl_answer_view);
        timeText = findViewById(AppResources.IdRes.tv_time_answer_view);
        solutionText = findViewById(AppResources.IdRes.tv_solution_answer_view);

        resultLayout = findViewById(AppResources.IdRes.rl_result_answer_view);
        knowledgePointContainer = findViewById(AppResources.IdRes.ll_knowledge_point_answer_view);
        timeContainer = findViewById(AppResources.IdRes.ll_time_answer_view);

        reportView = findViewById(AppResources.IdRes.tv_reportQuestion);
        ViewUtils.setTransparentCircleBackground(new View[]{reportView});
    }

    public void setKnowledgeAndTime(List<M_KnowledgePoint> km, Long timeSpend) {
        bindKnowledgePoints(km);
        bindTime(timeSpend);
    }

    /**
     * A null result hides the whole result row; otherwise true shows "回答正确" and false "回答错误", each
     * with its own colour and left icon.
     */
    public void setResult(Boolean isCorrect) {
        if (isCorrect == null) {
            resultLayout.setVisibility(GONE);
            return;
        }
        resultLayout.setVisibility(VISIBLE);
        resultText.setText(isCorrect ? "回答正确" : "回答错误");
        resultText.setTextColor(getResources().getColor(QuestionHelper.answerColorRes(isCorrect)));
        resultText.setCompoundDrawablesWithIntrinsicBounds(isCorrect ? AppResources.AppDrawables.ic_green_right_lighter
                : AppResources.AppDrawables.ic_red_wrong, 0, 0, 0);
    }

    public void setSolution(final String content, final String videoUrl) {
        // Dropping the cached dialog makes the next click build one from this call's content and
        // video URL instead of reopening the dialog of an earlier bind.
        solutionDialog = null;
        if (TextUtils.isEmpty(content) && TextUtils.isEmpty(videoUrl)) {
            solutionText.setVisibility(GONE);
        } else {
            solutionText.setVisibility(VISIBLE);

            solutionText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is built on the first click and then reused for later clicks
                    // until setSolution runs again.
                    if (solutionDialog == null) {
                        solutionDialog = new SolutionDialog(content, videoUrl, QuestionAnswerViewV2.this.getContext());
                    }
                    solutionDialog.show();
                }
            });
        }
    }

    /**
     * The container is hidden when CollectionUtil2 reports the list empty, so the layout is only
     * filled when there is something to show.
     */
    private void bindKnowledgePoints(List<M_KnowledgePoint> km) {
        if (CollectionUtil2.isEmpty(km)) {
            knowledgePointContainer.setVisibility(GONE);
        } else {
            knowledgePointContainer.setVisibility(VISIBLE);
            knowledgePointLayout.setKnowledgePoints(km);
        }
    }

    private void bindTime(Long timeSpend) {
        if (timeSpend == null) {
            timeContainer.setVisibility(GONE);
        } else {
            timeContainer.setVisibility(VISIBLE);
            // The Long is narrowed with intValue before DateUtil2 formats it.
            timeText.setText(DateUtil2.formatDuration(timeSpend.intValue()));
        }
    }

    /**
     * Walks the server answers in order and takes the text the user entered under each answerId,
     * so the user line has one slot per answer. A slot with no text becomes three spaces so it
     * still takes room. Its colour depends only on whether that answerId is among the selected
     * ids. Example: answers "a","b", contents {"a":"x"}, selected ["a"] gives texts ["x","   "]
     * with colours for true and false. All three arguments must be non-null because they are used
     * without checks.
     */
    public void setAnswerDetails(List<AnswersBean> serverAnswer, List<String> userSelectResults, HashMap<String, String> userContentResults) {
        List<String> texts = new ArrayList<>();
        List<String> colors = new ArrayList<>();
        for (AnswersBean answersBean : serverAnswer) {
            String content = userContentResults.get(answersBean.answerId);
            if (TextUtils.isEmpty(content)) {
                content = "   ";
            }
            texts.add(content);
            colors.add(QuestionHelper.colorForFlag(userSelectResults.contains(answersBean.answerId)));

        }
        QuestionHelper.showAnswersWithColors(userAnswerText, texts, colors);
        QuestionHelper.showAnswers(serverAnswerText, toAnswerContents(serverAnswer));
    }

    /**
     * Returns null, not an empty list, when there are no server answers; otherwise one
     * answerContent per answer, in the same order.
     */
    private List<String> toAnswerContents(List<AnswersBean> serverAnswer) {
        List<String> contents = null;
        if (!CollectionUtil2.isEmpty(serverAnswer)) {
            contents = new ArrayList<>(serverAnswer.size());
            for (int i = 0; i < serverAnswer.size(); i++) {
                contents.add(serverAnswer.get(i).answerContent);
            }
        }
        return contents;
    }

    public void setAnswerTexts(String userAnswers, String serverAnswer, boolean isCorrect) {
        // The right/wrong colour applies to the user's line only; the server line keeps its own
        // colour.
        int rightColor = userAnswerText.getResources().getColor(AppResources.ColorRes.color_answer_right);
        int wrongColor = userAnswerText.getResources().getColor(AppResources.ColorRes.color_answer_wrong);
        userAnswerText.setTextColor(isCorrect ? rightColor : wrongColor);
        if (TextUtils.isEmpty(userAnswers)) {
            // "未进行作答" means the question was not answered.
            userAnswerText.setText("未进行作答");
        } else {
            userAnswerText.setText(SpanUtils.toHtmlText(userAnswers));
        }
        serverAnswerText.setText(SpanUtils.toHtmlText(serverAnswer));
    }

    /**
     * Builds the user's and the correct answer strings from the option list. For quesType 2 each
     * option is written as its QuestionHelper result mark; for other types it is written as a
     * letter. Example: quesType 1, options [A wrong, B correct, C correct], selected [A's id]
     * gives user "A" and server "BC". Null entries are skipped but still use up their index, so
     * the letters stay tied to positions. selectAnswerIds must be non-null.
     */
    public void setAnswerContent(int quesType, boolean isMoreSelect, List<AnswersBean> answerList, List<String> selectAnswerIds, boolean isCorrect) {
        if (CollectionUtil2.isEmpty(answerList)) {
            return;
        }

        StringBuilder userAnswerBuilder = new StringBuilder();
        StringBuilder serverAnswerBuilder = new StringBuilder();
        AnswersBean bean;
        for (int i = 0; i < answerList.size(); i++) {
            bean = answerList.get(i);
            if (bean != null) {
                if (selectAnswerIds.contains(bean.answerId)) {
                    userAnswerBuilder.append(formatOption(quesType, bean.answerContent, i));
                }
                if (CollectionUtil2.isTrue(bean.isCorrect)) {
                    serverAnswerBuilder.append(formatOption(quesType, bean.answerContent, i));
                }
            }

        }

        // No option matched the selection. For a single-choice question that has selected ids,
        // findWrongAnswerText may supply the mark of the first incorrect option. Otherwise the
        // not-answered text is shown.
        if (userAnswerBuilder.length() == 0) {
            String wrongAnswer = (isMoreSelect || CollectionUtil2.isEmpty(selectAnswerIds)) ? null : findWrongAnswerText(quesType, answerList);
            userAnswerBuilder.append(TextUtils.isEmpty(wrongAnswer) ? "未进行作答" : wrongAnswer);
        }

        // The user's whole string is wrapped in one font colour and parsed as HTML, while the
        // server string is set as plain text.
        String userAnswerContent = QuestionHelper.wrapWithFontColor(userAnswerBuilder.toString(), QuestionHelper.colorForFlag(isCorrect));
        userAnswerText.setText(Html.fromHtml(userAnswerContent));
        serverAnswerText.setText(serverAnswerBuilder);
    }

    private String formatOption(int quesType, String content, int index) {
        if (2 == quesType) {
            return QuestionHelper.toResultMark(content);
        } else {
            // The letter comes from the option's position: index 0 gives A and index 2 gives C.
            return String.valueOf((char) ('A' + index));
        }
    }

    private String findWrongAnswerText(int quesType, List<AnswersBean> answerList) {
        // Only quesType 2 has a fallback text; any other type returns null, so the caller shows
        // the not-answered text.
        if (quesType != 2) {
            return null;
        }
        String result = null;
        for (AnswersBean answersBean : answerList) {
            // Takes the first non-null option that CollectionUtil2 does not count as correct.
            if (answersBean != null && !CollectionUtil2.isTrue(answersBean.isCorrect)) {
                result = QuestionHelper.toResultMark(answersBean.answerContent);
                break;
            }
        }

        return result;
    }

    public TextView getTvServerAnswer() {
        return serverAnswerText;
    }

    public TextView getTvUserAnswer() {
        return userAnswerText;
    }

    public void setReportQuesClickListener(OnClickListener reportQuesClickListener) {
        // Passing null hides the report button; a listener shows it and wires the click.
        if (reportQuesClickListener == null) {
            reportView.setVisibility(View.GONE);
        } else {
            reportView.setVisibility(View.VISIBLE);
            reportView.setOnClickListener(reportQuesClickListener);
        }
    }

}
