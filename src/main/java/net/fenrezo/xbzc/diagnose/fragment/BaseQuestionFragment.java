/*
 * Base class for question pages. It holds one question, its draft answer and a pausable stopwatch,
 * and reports draft changes to a host that implements QuestionListener. bindListeners finds the
 * scroll view and builds a shared text watcher, then has the subclass inflate its content before
 * padding, title and result panels are set. Editing is allowed only when a listener is attached
 * and review mode is off. In review mode the answer and result panels are filled and a feedback
 * dialog becomes available; otherwise both panels are hidden. Hiding the page writes the elapsed
 * time into the draft and stops audio.
 */
package net.fenrezo.xbzc.diagnose.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

import app.player.AudioPlayerManager;
import app.ui.base.SavedState;

import java.util.List;

import net.fenrezo.android.common.base.BaseFragment;
import net.fenrezo.android.common.model.FeedBackDTO;
import net.fenrezo.android.common.tools.ClickUtils;
import net.fenrezo.android.common.tools.FileSizes;
import net.fenrezo.android.common.tools.KeyboardUtils;
import net.fenrezo.android.common.tools.PausableStopwatch;
import net.fenrezo.android.common.tools.ScreenAdapter;
import net.fenrezo.android.ui.question.AnswersBean;
import net.fenrezo.android.ui.question.QuestionDraft;
import net.fenrezo.android.ui.question.QuestionFeedBack;
import net.fenrezo.android.ui.question.answer.M_UserAnswerOption;
import net.fenrezo.android.ui.question.view.QuestionAnswerResultView;
import net.fenrezo.android.ui.question.view.QuestionAnswerViewV2;
import net.fenrezo.xbzc.R;
import net.fenrezo.xbzc.diagnose.model.M_LearnQuestion;
import net.fenrezo.xbzc.diagnose.view.RequireView;

public abstract class BaseQuestionFragment extends BaseFragment {

    protected M_LearnQuestion question;

    /**
     * Stays -1 until it is restored from the saved bundle; the title shows this value plus one.
     */
    protected int questionIndex = -1;

    /**
     * Created fresh in onCreate. It is started in resumeTimer only while editing is allowed, and
     * it is read and stopped in saveAnswer.
     */
    @app.ui.base.SavedState
    protected PausableStopwatch useTimer;

    @app.ui.base.SavedState
    protected QuestionDraft userAnswer;

    protected List<AnswersBean> serverAnswers;

    protected View contentView;

    protected TextWatcher textWatcher;

    protected TextView titleView;

    protected RequireView requireView;

    protected ScrollView scrollView;

    protected QuestionListener listener;

    protected QuestionAnswerViewV2 answerView;
    protected QuestionAnswerResultView resultView;
    /**
     * Becomes true only when the question has solution text or a solution video URL, and is passed
     * to the feedback builder through setAnswerOnly.
     */
    private boolean hasSolution = false;

    @ColorInt
    protected int textColor;

    /**
     * Bundle keys shared with the subclasses' newInstance methods, which write them, and
     * onPreInflate, which reads them.
     */
    protected static final String KEY_QUESTION_INDEX = "PARAM_QUESTION_INDEX";

    protected static final String KEY_QUESTION = " PARAM_QUESTION";
    protected static final String KEY_USER_ANSWER = "PARAM_USER_ANSWER";

    @Override
    protected int getLayoutId() {
        return R.layout.cz;
    }

    /**
     * The answer is saved before audio stops. saveAnswer does nothing when editing is not allowed,
     * so only editable sessions send their time to the listener.
     */
    @Override
    protected void onHidden() {
        saveAnswer();

        if (requireView != null) {
            requireView.stopAudio();
        }
        AudioPlayerManager.getInstance().stop();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // If the host does not implement QuestionListener, listener stays null and canEdit returns
        // false.
        if (context instanceof QuestionListener) {
            listener = (QuestionListener) context;
        }
    }

    @Override
    protected void bindListeners() {
        scrollView = findView(R.id.vr);

        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Edits made while editing is not allowed are ignored. Otherwise the draft is
                // reset to one key and one option, with an empty answer id, that hold the whole
                // text.
                if (s == null || !canEdit()) {
                    return;
                }

                String userAnswerContent = s.toString();
                userAnswer.answerKeys.clear();
                userAnswer.userAnswerOptions.clear();
                userAnswer.answerKeys.add(userAnswerContent);
                userAnswer.userAnswerOptions.add(new M_UserAnswerOption("", userAnswerContent));

                listener.onAnswerChanged(questionIndex, userAnswer);

            }
        };
        textColor = getResources().getColor(R.color.iv);

        // The subclass assigns contentView and titleView here. updatePadding and updateTitle run
        // after this call and do nothing while those views are null.
        initContentView();

        updatePadding();
        updateTitle();
        showResult();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        useTimer = new PausableStopwatch();
    }

    @Override
    protected void onVisibleLazy() {
        KeyboardUtils.hideSoftInput(getActivity());
        resumeTimer();
    }

    protected boolean canEdit() {
        return listener != null && !listener.isReviewMode();
    }

    /**
     * Looks up both panels in the base layout and returns without changes if either is missing. In
     * review mode the solution click is wired only when the solution text or video URL is
     * non-empty, but setResult runs either way, possibly with null values.
     */
    protected void showResult() {
        answerView = findView(R.id.rk);
        resultView = findView(R.id.rl);
        if (answerView == null || resultView == null) {
            return;
        }
        if (listener.isReviewMode()) {
            answerView.setKnowledgeAndTime(question.getqTags(), question.getUseTime());
            fillAnswerView();
            answerView.setVisibility(View.VISIBLE);
            answerView.setReportQuesClickListener(this::showFeedback);
            String solution = null, solutionVideoUrl = null;
            if (question.getSolutionBean() != null) {
                solution = question.getSolutionBean().content;
                solutionVideoUrl = question.getSolutionBean().videoUrl;
            }

            if (!TextUtils.isEmpty(solutionVideoUrl) || !TextUtils.isEmpty(solution)) {
                hasSolution = true;
                resultView.setSolutionText("题目解析");
                final String videoUrl = solutionVideoUrl;
                final String content = solution;
                resultView.setOnSolutionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        resultView.showSolution(videoUrl, content);
                    }
                });
            }
            resultView.setResult(question.isRw(), solutionVideoUrl, solution);
            resultView.setVisibility(View.VISIBLE);
        } else {
            answerView.setVisibility(View.GONE);
            resultView.setVisibility(View.GONE);
        }
    }


    private void updateTitle() {
        if (titleView != null) {
            // For example, questionIndex 2 gives "3." followed by the question's type string.
            titleView.setText(String.format("%d.%s", questionIndex + 1, question.getTypeString()));
        }
    }

    private void updatePadding() {
        if (contentView != null && listener != null && listener.isReviewMode()) {
            // Adds 20 dp of top padding only in review mode.
            contentView.setPadding(0, ScreenAdapter.dpToPx(20.0F), 0, 0);
        }
    }

    public void resumeTimer() {
        if (canEdit()) {
            useTimer.start();
        }
    }

    public void saveAnswer() {
        if (!canEdit()) {
            return;
        }
        // The elapsed time is read before the stopwatch is stopped, and the draft carrying that
        // time is then reported under this page's index.
        userAnswer.updateTime = useTimer.getElapsedTime();
        useTimer.stop();
        if (listener != null) {
            listener.onAnswerChanged(questionIndex, userAnswer);
        }
    }

    protected abstract void initContentView();

    @Override
    protected void onPreInflate(@Nullable Bundle savedInstanceState) {
        // Restores state only when a saved bundle exists. A missing draft is replaced by an empty
        // one, and its questionId is then set from the question.
        if (savedInstanceState != null) {
            questionIndex = savedInstanceState.getInt(KEY_QUESTION_INDEX);
            question = (M_LearnQuestion) savedInstanceState.getSerializable(KEY_QUESTION);
            userAnswer = (QuestionDraft) savedInstanceState.getSerializable(KEY_USER_ANSWER);
            serverAnswers = question.getServerAnswerList();

            if (userAnswer == null) {
                userAnswer = new QuestionDraft();
            }
            userAnswer.questionId = question.getQuestionId();
        }
    }

    @Override
    public boolean handleEvent(String eventTag, Object argObj) {
        return false;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.n1) {
            resultView.bindSolutionClick(question.getVideoUrl(), question.getSolution());
        } else {
            super.onClick(v);
        }
    }

    protected abstract void fillAnswerView();

    protected abstract List<FeedBackDTO.UserAnswer> getFeedbackAnswers(boolean correct);

    private void showFeedback(View view) {
        // Clicks that ClickUtils blocks are dropped. Remarks are enabled when the question has an
        // audio URL, and the handler asks the subclass's getFeedbackAnswers to build the answers.
        if (ClickUtils.isClickBlocked(view)) {
            return;
        }

        QuestionFeedBack.FeedBackBuilder.create(this, view,
                FileSizes.parseType(question.getQType()),
                "MAGIC",
                question.getWrappedQID(),
                question.getBookId(),
                true)
                .setRemarkEnabled(!TextUtils.isEmpty(question.audioUrl))
                .setAnswerOnly(hasSolution)
                .setExtraObject(question)
                .build(new QuestionFeedBack.MagicFeedBackHandler() {
                    @Override
                    protected List<FeedBackDTO.UserAnswer> buildUserAnswers(boolean correct) {
                        return getFeedbackAnswers(correct);
                    }
                }).initialize();
    }

    /**
     * Implemented by the host context and captured in onAttach. canEdit and showResult query
     * isReviewMode on it, and the text watchers and saveAnswer call onAnswerChanged.
     */
    public interface QuestionListener {
        void onAnswerChanged(int index, QuestionDraft userAnswer);

        void onNext();

        boolean isReviewMode();

        boolean isAnswerLocked();

        boolean isPractice();
    }

}
