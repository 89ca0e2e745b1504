/*
 * Runs a paged diagnostic quiz in one of two modes. In answering mode it fetches questions from
 * the server, times the session and submits all answers from the last question. In review mode it
 * shows questions passed in through the intent, allows free movement between pages and marks each
 * one correct or wrong. bindViews copies the intent's Params into questions, reviewMode and
 * currentIndex, and initData must see reviewMode already set because it builds the whole layout
 * from it. Each page's fragment reports edits through onAnswerChanged into userAnswers, a map
 * keyed by page position that the submit button color, the answer card and the submission all
 * read.
 */
package net.fenrezo.xbzc.diagnose;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.api.ExerciseConstants;
import app.ui.base.ActivityIntentBuilder;
import app.ui.base.SavedState;
import app.player.AudioPlayerManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import net.fenrezo.android.common.base.BaseFragmentPagerAdapter;
import net.fenrezo.android.common.base.XLBaseActivity;
import net.fenrezo.android.common.tools.AlertPopup;
import net.fenrezo.android.common.tools.CollectionUtil2;
import net.fenrezo.android.common.tools.DateUtil2;
import net.fenrezo.android.common.tools.FileSizes;
import net.fenrezo.android.common.tools.KeyboardUtil;
import net.fenrezo.android.common.tools.ScreenAdapter;
import net.fenrezo.android.common.tools.SpanUtils;
import net.fenrezo.android.common.tools.ToastUtils;
import net.fenrezo.android.common.widget.LoadingIndicatorView;
import net.fenrezo.android.common.widget.XLActionbarLayout;
import net.fenrezo.android.core.http.callback.DataCallback;
import net.fenrezo.android.ui.answercard.M_CircleNumberGrid;
import net.fenrezo.android.ui.question.M_Question;
import net.fenrezo.android.ui.question.NumberProgressLayout;
import net.fenrezo.android.ui.question.QuestionDraft;
import net.fenrezo.android.ui.question.QuestionStates;
import net.fenrezo.android.ui.question.answer.M_UserAnswerOption;
import net.fenrezo.android.ui.question.view.AnswerCardView;
import net.fenrezo.android.ui.widget.custom.CircleClockTimerView;
import net.fenrezo.android.ui.widget.custom.NoScrollViewPager;
import net.fenrezo.xbzc.R;
import net.fenrezo.xbzc.XbzcApi;
import net.fenrezo.xbzc.diagnose.fragment.AudioQuestionFragment;
import net.fenrezo.xbzc.diagnose.fragment.BaseQuestionFragment;
import net.fenrezo.xbzc.diagnose.fragment.ChoiceQuestionFragment;
import net.fenrezo.xbzc.diagnose.fragment.FillBlankQuestionFragment;
import net.fenrezo.xbzc.diagnose.helper.QuestionConverter;
import net.fenrezo.xbzc.diagnose.model.M_C2UserAnswer;
import net.fenrezo.xbzc.diagnose.model.M_LearnQuestion;
import net.fenrezo.xbzc.diagnose.model.RE_CoachQuestion;
import net.fenrezo.xbzc.diagnose.model.Re_SubmitAnswer;

import fenrezo.android.ui.ProgressLoadingButton;

/**
 * Acts as the listener for three collaborators: question fragments call back through the
 * QuestionListener methods, the loading view calls onRetry, and the clock view calls onTick.
 */
public class DiagnoseQuestionActivity extends XLBaseActivity implements LoadingIndicatorView.ErrorRetryListener, BaseQuestionFragment.QuestionListener, CircleClockTimerView.OnTimerListener {
    
    private LoadingIndicatorView loadingView;
    private ProgressBar progressBar;
    private ProgressLoadingButton submitButton;
    private TextView timeText;
    private TextView countText;
    
    private NoScrollViewPager viewPager;
    private CircleClockTimerView timerView;
    private NumberProgressLayout progressLayout;
    private AnswerCardView answerCard;
    
    /**
     * Read from the intent in bindViews. When it is null there is no launch data, and onViewsReady
     * shows an error instead of loading anything.
     */
    private Params params;
    
    /**
     * Copied from params once. It decides the layout branch in initData, whether questions are
     * fetched, whether the timer runs and how answer card cells are colored.
     */
    private boolean reviewMode;
    
    /**
     * Index of the visible page, kept in step by the pager's onPageSelected. bindViews clamps it
     * to at least 0, but not against the list size.
     */
    @SavedState
    private int currentIndex;
    
    /**
     * Filled from Params in bindViews. In answering mode an empty list triggers a server load. Its
     * size drives the progress, the answer card and the last-question test.
     */
    @SavedState
    private final ArrayList<M_LearnQuestion> questions = new ArrayList<>();
    
    /**
     * Drafts keyed by page position rather than question id; a missing key means the question has
     * no answer. It stays null until ensureAnswerMap runs in showCurrentQuestion, so the readers
     * here (fragment creation, submit color, submit, onAnswerChanged) depend on that step having
     * happened first.
     */
    @SavedState
    private LinkedHashMap<Integer, QuestionDraft> userAnswers;
    /**
     * Set from the load response and sent back with the submission. It is never assigned when
     * questions come from the intent.
     */
    private String challengeId;
    private BaseFragmentPagerAdapter<M_LearnQuestion, BaseQuestionFragment> pagerAdapter;
    
    @Override
    public void onNext() {
        AudioPlayerManager.getInstance().stop();
        if (!isLastQuestion(currentIndex)) {
            viewPager.setCurrentItemUnlocked(currentIndex + 1);
        } else if (isReviewMode()) {
            finish();
        }
    }
    
    @Override
    public boolean isReviewMode() {
        return reviewMode;
    }
    
    @Override
    public void finish() {
        // Every exit through finish reports RESULT_OK, including a confirmed cancel from the exit
        // dialog.
        setResult(RESULT_OK);
        super.finish();
    }
    
    @Override
    public void onBackPressed() {
        // Back first closes an open answer card; only a second back press reaches the exit
        // confirmation.
        if (answerCard != null && answerCard.isShown()) {
            answerCard.hide();
        } else {
            confirmExit();
        }
    }
    
    @Override
    public void onClick(View v) {
        // Clicks on view ya start submission, and both left action bar views lead to the same exit
        // confirmation.
        int id = v.getId();
        if (id == R.id.ya) {
            submitAnswer();
        } else if (id == R.id.title_left_image) {
            confirmExit();
        } else if (id == R.id.title_left_text) {
            confirmExit();
        } else if (id == R.id.btn_close_answer_card) {
            answerCard.hide();
        } else {
            super.onClick(v);
        }
    }
    
    private void confirmExit() {
        // Review mode, or a screen with no questions, has nothing to lose and exits at once;
        // otherwise the user must confirm in a dialog.
        if (isReviewMode() || CollectionUtil2.isEmpty(questions)) {
            finish();
        } else {
            new AlertPopup.AlertPopupBuilder(this, viewPager)
                    .setIcon(R.mipmap.h)
                    .setMessage("确认退出吗？")
                    .setNegativeText("取消")
                    .setButtonListener((view, confirmed) -> {
                        // Only a confirmed choice finishes; the other button leaves the quiz as it
                        // is.
                        if (confirmed) {
                            finish();
                        }
                    })
                    .build()
                    .show();
            
            // Hides the soft keyboard, which a fill-in question may have open, while the dialog is
            // showing.
            KeyboardUtil.hideSoftInput(this);
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bd);
    }
    
    @Override
    protected void onDestroy() {
        // Stops the clock so its ticks do not continue to reach this activity after it is
        // destroyed.
        KeyboardUtil.hideSoftInput(this);
        if (timerView != null) {
            timerView.stopTimer();
        }
        super.onDestroy();
    }
    
    @Override
    public void onViewsReady() {
        if (params == null) {
            loadingView.showErrorWithMessage("题目信息不存在", null);
            return;
        }
        
        loadingView.showLoading();
        // Only answering mode with no questions passed in loads from the server; in every other
        // case the in-memory list is shown.
        if (!isReviewMode() && CollectionUtil2.isEmpty(questions)) {
            loadQuestions();
        } else {
            refreshContent();
        }
    }
    
    @Override
    protected void bindViews() {
        // If the extra is missing, all fields keep their defaults: reviewMode false and
        // currentIndex 0.
        params = ((Params) getIntent().getSerializableExtra(Params.EXTRA_KEY));
        if (params == null) {
            return;
        }
        
        if (!CollectionUtil2.isEmpty(params.questions)) {
            questions.addAll(params.questions);
        }
        reviewMode = params.reviewMode;
        
        currentIndex = params.index;
        // A negative start index such as -1 becomes 0. An index past the end is left unchanged.
        if (currentIndex < 0) {
            currentIndex = 0;
        }
    }
    
    @Override
    protected void initData() {
        XLActionbarLayout actionbarLayout = findView(R.id.a5x);
        actionbarLayout.getTitleLeftTextView().setText("结束练习");
        actionbarLayout.getTitleLeftTextView().setOnClickListener(this);
        actionbarLayout.getTitleLeftImageView().setImageResource(R.mipmap.d);
        actionbarLayout.getTitleLeftImageView().setOnClickListener(this);
        
        progressLayout = findView(R.id.qi);
        
        viewPager = findView(R.id.a4u);
        // Answering mode keeps this strict setting; the review branch below sets it back to false.
        viewPager.setNoScrollStrict(true);
        
        timerView = findView(R.id.dn);
        
        answerCard = findView(R.id.c6);
        
        loadingView = findView(R.id.mr);
        progressBar = findView(R.id.r1);
        timeText = findView(R.id.yb);
        countText = findView(R.id.y_);
        
        timerView.setTimerListener(this);
        
        // Review branch: shows the numeric progress layout with previous, next and page controls,
        // and wires the answer card so that choosing a cell jumps to that page.
        if (isReviewMode()) {
            actionbarLayout.getTitleTextView().setVisibility(View.VISIBLE);
            actionbarLayout.getTitleLeftImageView().setVisibility(View.VISIBLE);
            actionbarLayout.getTitleLeftTextView().setVisibility(View.GONE);
            progressLayout.setVisibility(View.VISIBLE);
            
            findView(R.id.h7).setVisibility(View.GONE);
            timerView.setVisibility(View.GONE);
            loadingView.addHookViews(this, viewPager, findView(R.id.h6), findView(R.id.a4h));
            
            viewPager.setNoScrollStrict(false);
            actionbarLayout.setTitleGravity(XLActionbarLayout.TITLE_GRAVITY_CENTER);
            actionbarLayout.layoutTitle();
            
            actionbarLayout.setBackgroundResource(R.color.cg);
            findView(R.id.k7).setVisibility(View.VISIBLE);
            
            setStatusBarColor(getResources().getColor(R.color.cg));
            
            progressLayout.setProgressListener(new NumberProgressLayout.ProgressListener() {
                @Override
                public void onPrevClick() {
                    viewPager.setCurrentItemUnlocked(currentIndex - 1);
                }
                
                @Override
                public void onNextClick() {
                    // Reuses onNext, so "next" on the last page in review mode closes the screen.
                    onNext();
                }
                
                @Override
                public void onPageClick() {
                    refreshAnswerCard();
                }
            });
            
            answerCard.setListeners(selectPosition -> {
                // Jumps straight to the chosen page; the page listener then updates currentIndex
                // and the progress.
                viewPager.setCurrentItemUnlocked(selectPosition);
                answerCard.hide();
            }, this, this
            );
        } else {
            // Answering branch. submitButton is assigned only here, so it stays null in review
            // mode, which is why refreshSubmitColor and updateProgress check it for null.
            progressLayout.setVisibility(View.GONE);
            findView(R.id.h7).setVisibility(View.VISIBLE);
            submitButton = findClickableView(R.id.ya);
            
            actionbarLayout.getTitleTextView().setVisibility(View.VISIBLE);
            actionbarLayout.setTitleGravity(XLActionbarLayout.TITLE_GRAVITY_CENTER);
            actionbarLayout.layoutTitle();
            actionbarLayout.setBackgroundResource(R.color.cg);
            actionbarLayout.getTitleLeftImageView().setVisibility(View.VISIBLE);
            actionbarLayout.setTitle(" ");
            actionbarLayout.getTitleLeftTextView().setVisibility(View.GONE);
            
            findView(R.id.k7).setVisibility(View.GONE);
            timerView.setVisibility(View.GONE);
            findView(R.id.sc).setVisibility(View.VISIBLE);
            
            setStatusBarColor(getResources().getColor(R.color.cg));
            
            // The hook views passed here include sc, which the review branch does not pass.
            loadingView.addHookViews(this, viewPager, findView(R.id.h6), findView(R.id.a4h), findView(R.id.sc));
        }
        
        pagerAdapter = new BaseFragmentPagerAdapter<M_LearnQuestion, BaseQuestionFragment>(getSupportFragmentManager(), questions) {
            @Override
            @NonNull
            public BaseQuestionFragment createFragment(int position, M_LearnQuestion question) {
                // The saved draft for this position, if any, is handed to the new fragment so it
                // starts with the earlier answer.
                QuestionDraft answer = userAnswers.get(position);
                // The type string is parsed to an int. Listening goes to the audio fragment,
                // fill-blank goes to the fill-in fragment, and every other value, including one
                // that does not parse to a known type, falls back to the choice fragment.
                int typeInt = FileSizes.toInt(question.getQType());
                switch (typeInt) {
                    case ExerciseConstants.TYPE_LISTENING:
                        return AudioQuestionFragment.newInstance(position, question, answer);
                    case ExerciseConstants.TYPE_FILL_BLANK:
                        return FillBlankQuestionFragment.newInstance(position, question, answer);
                    default:
                        return ChoiceQuestionFragment.newInstance(position, question, answer);
                }
            }
            
            @Override
            protected long getItemId(int position) {
                // In review mode the position itself is the item id; answering mode keeps the
                // adapter's default id.
                return isReviewMode() ? position : super.getItemId(position);
            }
        };
        
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            
            }
            
            @Override
            public void onPageSelected(int position) {
                // The single place where paging updates currentIndex; submit, progress and onNext
                // all read it afterwards.
                currentIndex = position;
                updateProgress(currentIndex);
            }
            
            @Override
            public void onPageScrollStateChanged(int state) {
            
            }
        });
        
        viewPager.setAdapter(pagerAdapter);
    }
    
    private void refreshSubmitColor() {
        // No submit button exists in review mode, so there is nothing to color.
        if (submitButton == null) {
            return;
        }
        
        // Resets to the unanswered color first, so the answered color appears only when the
        // current draft passes isAnswered.
        updateSubmitColor(false);
        
        M_Question question = CollectionUtil2.getSafe(questions, currentIndex);
        
        if (question != null) {
            QuestionDraft questionUserAnswer = userAnswers.get(currentIndex);
            if (questionUserAnswer != null && isAnswered(questionUserAnswer, question.getQType())) {
                updateSubmitColor(true);
            }
        }
    }
    
    /**
     * Fill-blank questions need every blank filled, so ["a", ""] returns false; any other type
     * needs at least one answer key. An empty key list is false for both.
     */
    private boolean isAnswered(@NonNull QuestionDraft answer, String qType) {
        if (FileSizes.toInt(qType) == ExerciseConstants.TYPE_FILL_BLANK) {
            if (CollectionUtil2.isEmpty(answer.answerKeys)) {
                return false;
            }
            for (String fillBlank : answer.answerKeys) {
                // 填空必须全部都输入内容
                if (TextUtils.isEmpty(fillBlank)) {
                    return false;
                }
            }
            
            return true;
        }
        
        return !CollectionUtil2.isEmpty(answer.answerKeys);
    }
    
    @NonNull
    private List<M_C2UserAnswer> collectUserAnswers() {
        
        // One record per question that has a draft. Null questions and questions without a draft
        // are skipped, and records follow page order.
        if (CollectionUtil2.isEmpty(questions)) {
            return new ArrayList<>(0);
        }
        List<M_C2UserAnswer> result = new ArrayList<>(questions.size());
        for (int i = 0; i < questions.size(); i++) {
            M_LearnQuestion question = questions.get(i);
            
            if (question == null) {
                continue;
            }
            QuestionDraft answer = userAnswers.get(i);
            
            if (answer == null) {
                continue;
            }
            
            M_C2UserAnswer userAnswer = toUserAnswer(answer, question);
            result.add(userAnswer);
        }
        
        return result;
    }
    
    @NonNull
    private M_C2UserAnswer toUserAnswer(@NonNull QuestionDraft answer, @NonNull M_LearnQuestion question) {
        M_C2UserAnswer c2UsrAnswer = new M_C2UserAnswer();
        c2UsrAnswer.queId = question.getQuestionId();
        c2UsrAnswer.queTime = answer.updateTime;
        c2UsrAnswer.type = FileSizes.toInt(question.getQType());
        c2UsrAnswer.wrappedQID = question.getWrappedQID();
        c2UsrAnswer.parentId = question.getParentId();
        c2UsrAnswer.sort = FileSizes.toInt(question.getSort());
        // Answer ids come from answerOptions, not from answer.answerKeys. type and sort are parsed
        // from strings with FileSizes.toInt.
        c2UsrAnswer.answers = new ArrayList<>(answer.userAnswerOptions.size());
        // Each selected option adds its answer id and the user's answer text, so a draft with no
        // options produces an empty answers list.
        for (M_UserAnswerOption answerOption : answer.userAnswerOptions) {
            c2UsrAnswer.addAnswerId(answerOption.getAnswerId(), answerOption.getUserAnswer());
        }
        
        return c2UsrAnswer;
    }
    
    private void loadQuestions() {
        // The request is tied to this activity's lifecycle through enqueueWithLifecycle and keyed
        // by the paper and group ids from params.
        XbzcApi.api.getCoachQuestion(params.paperId, params.groupId)
                .enqueueWithLifecycle(this, new DataCallback<RE_CoachQuestion>() {
                    @Override
                    public void onSuccess(RE_CoachQuestion response) {
                        // Stored before the empty check, so even an empty response replaces the
                        // challenge id.
                        challengeId = response.challengeId;
                        
                        ArrayList<M_LearnQuestion> result = QuestionConverter.convertChallengeQuestions(response.wrapper);
                        
                        if (CollectionUtil2.isEmpty(result)) {
                            // Default empty text, replaced by the server's message when the
                            // response carries one.
                            String emptyText = "暂无题目";
                            if (!TextUtils.isEmpty(response.getMessage())) {
                                emptyText = response.getMessage();
                            }
                            loadingView.setEmptyText(emptyText);
                            loadingView.showEmpty();
                            return;
                        }
                        
                        showQuestions(result);
                    }
                    
                    @Override
                    public void onError(String message, String code) {
                        loadingView.showErrorWithMessage(message, code);
                    }
                });
    }
    
    private void showQuestions(@NonNull List<M_LearnQuestion> result) {
        // Replaces the adapter's items with the new questions, then renders through the same path
        // used for questions passed in the intent.
        pagerAdapter.clear();
        
        pagerAdapter.addAll(result);
        
        refreshContent();
    }
    
    /**
     * Builds one numbered cell per question, labelled from 1. A draft counts as answered if any
     * key is non-empty or it has attachments, so a fill-blank draft ["", "x"] shows as answered
     * here even though isAnswered would reject it. Answered cells are Correct or Wrong from
     * question.isRw() in review mode, and Selected while answering.
     */
    private List<M_CircleNumberGrid> buildAnswerCardGrids() {
        int size = questions.size();
        List<M_CircleNumberGrid> cardGrids = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            QuestionDraft answer = userAnswers.get(i);
            M_CircleNumberGrid grid = new M_CircleNumberGrid();
            grid.setText(String.valueOf(i + 1));
            
            if (answer == null) {
                grid.setOptionStateEnum(QuestionStates.AnswerState.Empty);
            } else {
                boolean hasAnswer = false;
                if (!CollectionUtil2.isEmpty(answer.answerKeys)) {
                    for (String fillBlankAnswer : answer.answerKeys) {
                        if (!TextUtils.isEmpty(fillBlankAnswer)) {
                            hasAnswer = true;
                            break;
                        }
                    }
                }
                
                if (!hasAnswer) {
                    hasAnswer = !CollectionUtil2.isEmpty(answer.extraAttachments) || !CollectionUtil2.isEmpty(answer.attachments);
                }
                
                if (!hasAnswer) {
                    grid.setOptionStateEnum(QuestionStates.AnswerState.Empty);
                } else {
                    if (isReviewMode()) {
                        // Reached only when questions has an entry at i, since the loop runs to
                        // questions.size().
                        M_LearnQuestion question = questions.get(i);
                        
                        grid.setOptionStateEnum(question.isRw() ? QuestionStates.AnswerState.Correct : QuestionStates.AnswerState.Wrong);
                    } else {
                        grid.setOptionStateEnum(QuestionStates.AnswerState.Selected);
                    }
                }
            }
            
            cardGrids.add(grid);
        }
        
        return cardGrids;
    }
    
    private void showCurrentQuestion() {
        // The map must exist before the pager starts creating fragments, because createFragment
        // reads from it.
        ensureAnswerMap();
        
        if (!isReviewMode()) {
            // In answering mode the total count label and the progress bar maximum both come from
            // the list size, for example 10 questions gives max 10.
            countText.setText(SpanUtils.buildSpannedText("共", String.valueOf(questions.size()),
                    getResources().getColor(R.color.j3),
                    ScreenAdapter.spToPx(17f),
                    "题"));
            
            progressBar.setMax(questions.size());
        }
        
        viewPager.setCurrentItemUnlocked(currentIndex);
        
        // Called directly rather than left to the page listener, so the progress also shows when
        // the pager is already on currentIndex.
        updateProgress(currentIndex);
    }
    
    private void ensureAnswerMap() {
        // Built only once. A map that already exists, such as one restored through @SavedState, is
        // kept, so answers from the questions do not overwrite drafts.
        if (userAnswers == null) {
            userAnswers = new LinkedHashMap<>(questions.size());
            userAnswers.putAll(buildUserAnswerMap(questions));
        }
    }
    
    private LinkedHashMap<Integer, QuestionDraft> buildUserAnswerMap(List<M_LearnQuestion> questions) {
        LinkedHashMap<Integer, QuestionDraft> result = new LinkedHashMap<>(questions.size());
        for (int i = 0; i < questions.size(); i++) {
            M_LearnQuestion question = questions.get(i);
            
            if (question == null) {
                continue;
            }
            
            // Earlier answers carried on each question seed the drafts. Questions without any get
            // no entry and count as unanswered.
            List<String> answerList = question.getUserAnswerList();
            
            if (CollectionUtil2.isEmpty(answerList)) {
                continue;
            }
            
            QuestionDraft answer = new QuestionDraft();
            answer.questionId = question.getQuestionId();
            answer.answerKeys.addAll(answerList);
            // Keyed by list position, matching the keys that onAnswerChanged and createFragment
            // use.
            result.put(i, answer);
        }
        return result;
    }
    
    private void refreshContent() {
        
        // Also guards the review path, where nothing was fetched and an empty intent list would
        // otherwise show blank pages.
        if (CollectionUtil2.isEmpty(questions) || params == null) {
            loadingView.showErrorWithMessage("题目不存在", null);
            return;
        }
        loadingView.showSuccess();
        
        showCurrentQuestion();
        
        // The answer card offers its submit button only while answering.
        answerCard.setSubmitBtnVisible(!isReviewMode());
        answerCard.setReviewMode(isReviewMode());
        
        // startTimer itself skips review mode, so this call is harmless there.
        startTimer();
    }
    
    private void refreshAnswerCard() {
        // Does nothing without questions. The grids are built twice, once for display and once
        // inside isAllAnswered.
        if (!CollectionUtil2.isEmpty(questions)) {
            answerCard.showCard(buildAnswerCardGrids());
            
            answerCard.setSubmitBtnEnable(isAllAnswered());
        }
    }
    
    private boolean isAllAnswered() {
        List<M_CircleNumberGrid> grids = buildAnswerCardGrids();
        for (M_CircleNumberGrid grid : grids) {
            // A single Empty or unset cell blocks submit. An empty grid list would return true,
            // but the only caller checks for questions first.
            if (grid.getOptionStateEnum() == null || grid.getOptionStateEnum() == QuestionStates.AnswerState.Empty) {
                return false;
            }
        }
        
        return true;
    }
    
    @Override
    public boolean isAnswerLocked() {
        // Answers are never locked, so fragments let the user keep editing.
        return false;
    }
    
    private void submitAnswer() {
        
        M_Question question = CollectionUtil2.getSafe(questions, currentIndex);
        // getSafe returns null for an index out of range, so an out-of-range index ends here
        // without action.
        if (question == null) {
            return;
        }
        
        QuestionDraft questionUserAnswer = userAnswers.get(currentIndex);
        
        if (questionUserAnswer == null || !isAnswered(questionUserAnswer, question.getQType())) {
            ToastUtils.show("请先回答题目");
            return;
        }
        
        // Before the last question, submit only advances the page; nothing is sent to the server
        // until the end.
        if (!isLastQuestion(currentIndex)) {
            updateSubmitColor(false);
            onNext();
            return;
        }
        
        if (submitButton.isLoading()) {
            // Stops a second tap from sending the answers again while a submission is in flight.
            ToastUtils.show("正在批改中，请稍候...");
            return;
        }
        
        // The current fragment saves its answer and the clock is paused before collectUserAnswers
        // builds the payload.
        pauseAnswering();
        
        if (submitButton != null) {
            submitButton.startLoading();
        }
        // Paging is locked during the request so the visible question cannot change before the
        // response arrives.
        viewPager.setAllEnable(false);
        
        XbzcApi.api.submitAnswer(collectUserAnswers(), params.paperId, challengeId)
                .enqueueWithLifecycle(this, new DataCallback<Re_SubmitAnswer>() {
                    @Override
                    public void onSuccess(Re_SubmitAnswer response) {
                        submitButton.stopLoading();
                        if (isLastQuestion(currentIndex)) {
                            // The result screen receives the response wrapper along with paper id,
                            // result tag and group id, and this screen closes right after.
                            DiagnoseResultActivity.start(DiagnoseQuestionActivity.this,
                                    response.wrapper,
                                    params.paperId,
                                    params.resultTag,
                                    params.groupId);
                            
                            finish();
                        } else {
                            restoreAfterSubmitSuccess();
                        }
                    }
                    
                    @Override
                    public void onError(String message, String code) {
                        submitButton.stopLoading();
                        ToastUtils.showOrDefault(message, "提交失败，请重试");
                        // After a failure the session continues: the clock restarts, the fragment
                        // resumes and paging unlocks.
                        restoreAfterSubmitFailure();
                    }
                });
        
    }
    
    private void startTimer() {
        // Runs only in answering mode and only after the clock view has been found.
        if (!isReviewMode() && timerView != null) {
            timerView.start();
        }
    }
    
    private void resumeFragment() {
        // Fragments are looked up by position through the adapter; a page with no created fragment
        // yields null and is skipped.
        BaseQuestionFragment questionFragment = pagerAdapter.getFragment(currentIndex);
        if (questionFragment != null) {
            questionFragment.resumeTimer();
        }
    }
    
    private void pauseAnswering() {
        // Review mode has no timer or editable drafts, so there is nothing to pause.
        if (isReviewMode()) {
            return;
        }
        
        BaseQuestionFragment questionFragment = pagerAdapter.getFragment(currentIndex);
        if (questionFragment != null) {
            AudioPlayerManager.getInstance().stop();
            questionFragment.saveAnswer();
        }
        
        if (timerView != null) {
            timerView.cancelTask();
        }
    }
    
    private void restoreAfterSubmitFailure() {
        startTimer();
        resumeFragment();
        viewPager.setAllEnable(true);
        // The last question was answered before submission began, so the button shows the submit
        // label in the answered color again.
        if (submitButton != null) {
            submitButton.setNormalText("提交");
            updateSubmitColor(true);
        }
    }
    
    private void restoreAfterSubmitSuccess() {
        startTimer();
        viewPager.setAllEnable(true);
        if (submitButton != null) {
            // Resets the button to the next-question label in the unanswered color, then moves
            // forward through onNext.
            submitButton.setNormalText("下一题");
            updateSubmitColor(false);
        }
        onNext();
    }
    
    private void updateProgress(int position) {
        // Positions are 0-based and the display is 1-based: position 4 of 10 shows 5 of 10 in
        // review mode, or sets progress 5 in answering mode.
        if (isReviewMode()) {
            progressLayout.setPageCounts(position + 1, questions.size());
        } else {
            progressBar.setProgress(position + 1);
        }
        
        if (submitButton != null) {
            // Each page change returns the button to the unanswered color until that page's draft
            // is changed again.
            updateSubmitColor(false);
            if (isLastQuestion(position)) {
                submitButton.setNormalText("提交");
            }
        }
    }
    
    private void updateSubmitColor(boolean selectAnswer) {
        // c9 marks an answered question and cv an unanswered one. Callers must make sure
        // submitButton is not null.
        int colorId = selectAnswer ? R.color.c9 : R.color.cv;
        submitButton.setDefaultBackgroundColor(getResources().getColor(colorId));
        submitButton.invalidate();
    }
    
    private boolean isLastQuestion(int position) {
        // With an empty list this compares against -1, so no position from 0 up counts as last.
        return position == questions.size() - 1;
    }
    
    @Override
    public void onRetry() {
        // Retries by running the whole view-ready flow again, which refetches only when there are
        // no questions in answering mode.
        onViewsReady();
    }
    
    @Override
    public void onAnswerChanged(int qIndex, QuestionDraft answer) {
        // Replaces any earlier draft at that position, then updates the submit color for the
        // current page.
        userAnswers.put(qIndex, answer);
        refreshSubmitColor();
    }
    
    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }
    
    public static Builder newBuilder(Fragment fragment) {
        return new Builder(fragment);
    }
    
    @Override
    public boolean isPractice() {
        return false;
    }
    
    @Override
    public void onTick(CircleClockTimerView timerView, long elapsedTime) {
        if (timeText != null) {
            // The elapsed value is narrowed to int before formatting.
            timeText.setText(DateUtil2.formatDuration((int) elapsedTime));
        }
    }
    
    /**
     * Launch data carried in the intent as a Serializable under EXTRA_KEY. The private constructor
     * means only Builder creates it.
     */
    public static class Params implements Serializable {
        private static final long serialVersionUID = 1856029762262255454L;
        
        private static final String EXTRA_KEY = "Param_Key";
        public ArrayList<M_LearnQuestion> questions;
        public boolean reviewMode;
        /* 答题页位置索引 */
        public int index;
        
        public String paperId;
        public String groupId;
        public String subject;
        public String resultTag;
        
        private Params() {
        }
    }
    
    /**
     * Each setter creates Params on first use, so a builder with no setter calls adds no extra,
     * and the activity then shows its missing-data error.
     */
    public static class Builder extends ActivityIntentBuilder {
        
        private Params params;
        
        private Builder(Context context) {
            super(context);
        }
        
        private Builder(Fragment fragment) {
            super(fragment);
        }
        
        private void ensureParams() {
            // Lets the setters be called in any order while sharing one Params instance.
            if (params == null) {
                params = new Params();
            }
        }
        
        public Builder setQuestions(ArrayList<M_LearnQuestion> questions) {
            ensureParams();
            params.questions = questions;
            
            return this;
        }
        
        public Builder setReviewMode(boolean reviewMode) {
            ensureParams();
            params.reviewMode = reviewMode;
            
            return this;
        }
        
        /* 答题页位置索引 */
        public Builder setIndex(int index) {
            ensureParams();
            params.index = index;
            
            return this;
        }
        
        public Builder setGroupId(String groupId) {
            ensureParams();
            params.groupId = groupId;
            
            return this;
        }
        
        public Builder setPaperId(String paperId) {
            ensureParams();
            params.paperId = paperId;
            
            return this;
        }
        
        public Builder setSubject(String subject) {
            ensureParams();
            params.subject = subject;
            
            return this;
        }
        
        public Builder setResultTag(String resultTag) {
            ensureParams();
            params.resultTag = resultTag;
            
            return this;
        }
        
        @Override
        protected void putLandscapeExtra(@NonNull Intent intent) {
            super.putLandscapeExtra(intent);
            // The extra is written only when at least one setter ran.
            if (params != null) {
                intent.putExtra(Params.EXTRA_KEY, params);
            }
        }
        
        @Override
        protected Class<? extends Activity> defaultActivityClass() {
            return DiagnoseQuestionActivity.class;
        }
    }
}
