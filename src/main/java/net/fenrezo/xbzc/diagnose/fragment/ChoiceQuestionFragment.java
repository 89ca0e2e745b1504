/*
 * Shows one choice-style question, either a plain option list or lettered single or multiple
 * choice, and keeps the shared userAnswer in step with what the user taps. Before the views are
 * set up, restoreUserAnswer rebuilds userAnswer from the question's saved answers and marks each
 * one right or wrong against the server's correct options. initViews then binds the question stem
 * and, for the three handled types, builds one SelectOptionView per server option, with each
 * option's first state taken from the saved selections. Each tap updates the views, selectedViews
 * and userAnswer's id lists, rebuilds userAnswer and reports it through listener.onAnswerChanged;
 * getFeedbackAnswers turns the same answer into feedback entries.
 */
package net.fenrezo.xbzc.diagnose.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import app.api.ExerciseConstants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.fenrezo.android.common.model.FeedBackDTO;
import net.fenrezo.android.common.tools.CollectionUtil2;
import net.fenrezo.android.common.tools.FileSizes;
import net.fenrezo.android.ui.question.AnswersBean;
import net.fenrezo.android.ui.question.QuestionHelper;
import net.fenrezo.android.ui.question.QuestionStates;
import net.fenrezo.android.ui.question.UserAnswerConverter;
import net.fenrezo.android.ui.question.QuestionDraft;
import net.fenrezo.android.ui.question.answer.M_UserAnswerOption;
import net.fenrezo.android.ui.question.view.SelectOptionView;
import net.fenrezo.xbzc.R;
import net.fenrezo.xbzc.diagnose.model.M_LearnQuestion;

public class ChoiceQuestionFragment extends BaseQuestionFragment {
    /**
     * View-tag key under which each option view stores its answer id; selectOption and
     * deselectOption read the id back from it.
     */
    private static final int ANSWER_TAG_KEY = R.id.p4;

    /**
     * Parent that receives the option views in creation order; it is looked up in initContentView.
     */
    LinearLayout optionContainer;

    private int optionMinHeight;
    /**
     * One LayoutParams instance, built in onCreate and passed to every option's addView, which
     * gives each option full width and equal top and bottom margins.
     */
    private LinearLayout.LayoutParams optionLayoutParams;

    /**
     * Option views currently shown as selected. refreshOptions resets it, createOptionView fills
     * it for saved selections, and selectOption and deselectOption update it, so single choice can
     * find earlier picks.
     */
    private List<SelectOptionView> selectedViews;

    //region fragment initialization

    public static ChoiceQuestionFragment newInstance(int index, M_LearnQuestion question, QuestionDraft answer) {
        ChoiceQuestionFragment fragment = new ChoiceQuestionFragment();
        Bundle args = new Bundle();
        // Index, question and draft travel in the arguments bundle, which the system keeps when it
        // recreates the fragment.
        args.putInt("PARAM_QUESTION_INDEX", index);
        args.putSerializable(" PARAM_QUESTION", question);
        args.putSerializable("PARAM_USER_ANSWER", answer);
        fragment.setArguments(args);
        return fragment;
    }

    //endregion

    @Override
    protected void onPreInflate(@Nullable Bundle savedInstanceState) {
        super.onPreInflate(savedInstanceState);

        // Restores the saved selections into userAnswer, which refreshOptions and fillAnswerView
        // later read.
        restoreUserAnswer();
    }

    private void restoreUserAnswer() {
        List<String> userAnswers = question.getUserAnswerList();
        // All three lists are emptied first, so a question with no saved answers ends with an
        // empty userAnswer rather than stale entries.
        userAnswer.selectedAnswerIds.clear();
        userAnswer.answerKeys.clear();
        userAnswer.userAnswerOptions.clear();
        if (CollectionUtil2.isEmpty(userAnswers)) {
            return;
        }
        // Ids of the options the server marks correct. Null entries are skipped, and with no
        // server options the set is empty, so every restored answer counts as wrong.
        Set<String> correctAnswers;
        if (!CollectionUtil2.isEmpty(question.getServerAnswerList())) {
            List<AnswersBean> serverAnswerList = question.getServerAnswerList();
            correctAnswers = new HashSet<>(serverAnswerList.size());
            for (int i = 0; i < serverAnswerList.size(); i++) {
                AnswersBean option = serverAnswerList.get(i);

                if (option == null) {
                    continue;
                }
                if (CollectionUtil2.isTrueFlag(option.isCorrect)) {
                    correctAnswers.add(option.answerId);
                }
            }
        } else {
            correctAnswers = Collections.emptySet();
        }
        int userAnswerCount = userAnswers.size();
        for (int i = 0; i < userAnswerCount; i++) {
            String answerId = userAnswers.get(i);
            userAnswer.selectedAnswerIds.add(answerId);
            userAnswer.answerKeys.add(answerId);
            // Example: server options A (correct) and B, saved answers [B]. B goes into both id
            // lists, and its option is marked not correct with empty content.
            M_UserAnswerOption option = new M_UserAnswerOption(answerId, "");
            option.setUserCorrect(correctAnswers.contains(answerId));
            userAnswer.userAnswerOptions.add(option);
        }
    }

    @Override
    protected List<FeedBackDTO.UserAnswer> getFeedbackAnswers(boolean isMarked) {
        // Returns null, not an empty list, when there is no answer object.
        if (userAnswer == null) {
            return null;
        }
        List<FeedBackDTO.UserAnswer> feedbackAnswers =
                UserAnswerConverter.toUserAnswers(userAnswer.userAnswerOptions, isMarked);
        List<AnswersBean> options = serverAnswers;
        // Entries keep the converter's values when either list is empty or when an entry's id has
        // no matching server option.
        if (!CollectionUtil2.isEmpty(feedbackAnswers) && !CollectionUtil2.isEmpty(options)) {
            int type = FileSizes.toInt(question.getQType());
            // Inside the loop, userAnswer is the feedback entry and shadows the field of the same
            // name.
            for (FeedBackDTO.UserAnswer userAnswer : feedbackAnswers) {
                AnswersBean userAnswerOption = findAnswerOptionById(options, userAnswer.getAnswerId());
                if (userAnswerOption != null) {
                    // For the judge type the option's content is sent as the answer; for every
                    // other type the option's sort value is sent.
                    boolean useAnswerContent = type == ExerciseConstants.TYPE_JUDGE_CODE;
                    userAnswer.setUserAnswer(useAnswerContent ? userAnswerOption.answerContent : userAnswerOption.sort);
                }
            }
        }
        return feedbackAnswers;
    }

    @Nullable
    private AnswersBean findAnswerOptionById(List<AnswersBean> options, String answerId) {
        // Linear scan that returns the first option whose id matches, or null when none does.
        for (AnswersBean option : options) {
            if (CollectionUtil2.isSameString(option.answerId, answerId)) {
                return option;
            }
        }
        return null;
    }

    @Override
    protected void initContentView() {
        // Inflated with attachToRoot false and then added explicitly, so scrollView gets exactly
        // this view.
        contentView = LayoutInflater.from(getContext()).inflate(R.layout.d0, scrollView, false);
        scrollView.addView(contentView);

        titleView = contentView.findViewById(R.id.a1u);
        requireView = contentView.findViewById(R.id.nz);
        optionContainer = contentView.findViewById(R.id.no);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built once per fragment instance; the pixel sizes come from dimension resources.
        optionLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        int margin = getResources().getDimensionPixelSize(R.dimen.kd);
        optionLayoutParams.setMargins(0, margin, 0, margin);
        optionMinHeight = getResources().getDimensionPixelSize(R.dimen.kc);
    }

    @Override
    protected void fillAnswerView() {
        // Passes the parsed type, the server options and the ids selected right now, so the answer
        // view reflects the latest selection.
        answerView.setAnswerContent(FileSizes.parseType(question.getQType()), false,
                serverAnswers,
                userAnswer.selectedAnswerIds, question.isRw());
    }

    @Override
    public void initViews() {
        bindQuestion();
    }

    private void bindQuestion() {
        requireView.bindWithColor(null, question.getContent(), question.audioUrl,
                question.audioDuration,
                "附件：", question.getQuestionFileList(), textColor);
        // Options are editable only when the listener is not in review mode, and each click checks
        // canEdit() again.
        refreshOptions(!listener.isReviewMode());
    }

    private void refreshOptions(boolean canEdit) {
        // A fresh list on each call, so selections tracked by an earlier call are dropped.
        selectedViews = new ArrayList<>();

        // Any type other than the three cases below leaves optionContainer without options.
        int type = FileSizes.toInt(question.getQType());

        // 2: plain text options, 11: lettered single choice, 12: lettered multiple choice
        switch (type) {
            case ExerciseConstants.TYPE_JUDGE_CODE:
                addOptions(serverAnswers, canEdit);
                break;
            case ExerciseConstants.TYPE_SINGLE_CHOICE:
                addLetteredOptions(serverAnswers, true, canEdit);
                break;
            case ExerciseConstants.TYPE_MULTIPLE_CHOICE:
                addLetteredOptions(serverAnswers, false, canEdit);
                break;
        }

    }

    private void addLetteredOptions(List<AnswersBean> options, boolean isSingle, boolean canEdit) {
        List<String> selectedIds = userAnswer.selectedAnswerIds;
        List<AnswersBean> correctAnswers = serverAnswers;
        // States are keyed by answer id. An option missing from the map gets a null state, which
        // createOptionView treats as neither Empty nor Selected, so that option is not clickable.
        HashMap<String, QuestionStates.AnswerState> answerStateMap =
                QuestionHelper.createStateMapByFlags(selectedIds, correctAnswers, canEdit, false, true);
        // Labels follow position, not id: the first option is bound as A and the third as C.
        int startChar = 'A';
        for (int i = 0; i < options.size(); i++) {
            AnswersBean option = options.get(i);
            QuestionStates.AnswerState state = answerStateMap.get(option.answerId);
            SelectOptionView optionView = createOptionView(option.answerId, state, isSingle);
            optionView.bindText(String.valueOf((char) startChar++), option.answerContent, state);
            // Only multiple-choice options get the rounded-rectangle look.
            if (!isSingle) {
                optionView.applyRoundRect();
            }
        }
    }

    private void addOptions(List<AnswersBean> options, boolean canEdit) {
        HashMap<String, QuestionStates.AnswerState> answerStateMap =
                QuestionHelper.createStateMapByFlags(userAnswer.selectedAnswerIds, serverAnswers, canEdit, false, true);
        for (int i = 0; i < options.size(); i++) {
            AnswersBean option = options.get(i);
            QuestionStates.AnswerState state = answerStateMap.get(option.answerId);
            // Plain options always behave as single choice, so a tap replaces the earlier pick.
            SelectOptionView optionView = createOptionView(option.answerId, state, true);
            optionView.bindText(CollectionUtil2.safeText(option.answerContent), "", state);
            // The tag is set again here, so every plain option carries its id, including options
            // whose state made createOptionView skip the tag.
            optionView.setTag(ANSWER_TAG_KEY, option.answerId);
        }


    }

    private SelectOptionView createOptionView(String answerId, final QuestionStates.AnswerState state,
                                              final boolean isSingle) {
        final SelectOptionView optionView = new SelectOptionView(getContext());
        // The view is added to the container as soon as it is created, so on-screen order follows
        // creation order.
        optionContainer.addView(optionView, optionLayoutParams);
        optionView.setBackgroundResource(R.drawable.fg);
        optionView.setMinimumHeight(optionMinHeight);

        // Only Empty or Selected options get an id tag and a click listener; any other state
        // leaves the view inert.
        if (state == QuestionStates.AnswerState.Empty || state == QuestionStates.AnswerState.Selected) {
            optionView.setTag(ANSWER_TAG_KEY, answerId);

            if (state == QuestionStates.AnswerState.Selected) {
                selectedViews.add(optionView);
            }

            optionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // canEdit() is checked at click time, so a listener attached while editing was
                    // allowed does nothing once editing is off.
                    if (!canEdit()) {
                        return;
                    }
                    selectOption((SelectOptionView) v, isSingle);
                }
            });
        }
        return optionView;
    }

    private void selectOption(SelectOptionView newSelectedView, boolean isSingle) {
        // In multiple choice, a tap on a selected option toggles it off and reports the change;
        // single choice never deselects on tap.
        if (newSelectedView.getCurrentState() == QuestionStates.AnswerState.Selected && !isSingle) {
            deselectOption(newSelectedView);
            listener.onAnswerChanged(questionIndex, userAnswer);
        } else {
            if (isSingle) {
                for (int i = 0; i < selectedViews.size(); i++) {
                    deselectOption(selectedViews.get(i));
                }
            }
            newSelectedView.setState(QuestionStates.AnswerState.Selected);
            selectedViews.add(newSelectedView);

            // The id goes into both lists, and userAnswer is rebuilt before the listener sees it.
            String answerId = String.valueOf(newSelectedView.getTag(ANSWER_TAG_KEY));
            userAnswer.selectedAnswerIds.add(answerId);
            userAnswer.answerKeys.add(answerId);
            userAnswer.rebuildUserAnswers();
            listener.onAnswerChanged(questionIndex, userAnswer);
        }
    }

    private void deselectOption(SelectOptionView optionView) {
        optionView.setState(QuestionStates.AnswerState.Empty);
        selectedViews.remove(optionView);

        // remove(Object) removes only the first matching id from each list and removes nothing
        // when the id is absent.
        String answerId = (String) optionView.getTag(ANSWER_TAG_KEY);
        userAnswer.selectedAnswerIds.remove(answerId);
        userAnswer.answerKeys.remove(answerId);
        // deselectOption does not notify the listener; selectOption reports the change once it has
        // finished.
        userAnswer.rebuildUserAnswers();
    }
}
