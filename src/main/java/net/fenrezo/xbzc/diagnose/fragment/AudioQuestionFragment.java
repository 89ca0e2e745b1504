/*
 * Shows an audio question with one free-text answer box and two audio views that both play the
 * question's audio URL. Before the views are inflated, the draft is rebuilt so that it holds
 * exactly one option, taken from the question's first stored user answer. From then on, the base
 * class's text watcher replaces that single option on every edit. In review mode the box is
 * disabled, and the same option is read back into the answer view.
 */
package net.fenrezo.xbzc.diagnose.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.EditText;

import androidx.annotation.Nullable;

import java.util.List;

import net.fenrezo.android.common.model.FeedBackDTO;
import net.fenrezo.android.common.tools.CollectionUtil2;
import net.fenrezo.android.common.tools.KeyboardUtils;
import net.fenrezo.android.media.audio.widget.AudioImageIconView;
import net.fenrezo.android.ui.question.QuestionDraft;
import net.fenrezo.android.ui.question.UserAnswerConverter;
import net.fenrezo.android.ui.question.answer.M_UserAnswerOption;
import net.fenrezo.xbzc.R;
import net.fenrezo.xbzc.diagnose.model.M_LearnQuestion;

public class AudioQuestionFragment extends BaseQuestionFragment {

    private EditText answerEditText;

    /**
     * Reads the first option. This relies on restoreUserAnswer having placed exactly one option in
     * the draft before any view is bound.
     */
    private String getUserAnswerText() {
        return userAnswer.userAnswerOptions.get(0).getUserAnswer();
    }

    private AudioImageIconView questionAudioView;
    private AudioImageIconView answerAudioView;

    /**
     * Stores the index, question and draft under the base-class keys, which are the same keys
     * onPreInflate reads back.
     */
    public static AudioQuestionFragment newInstance(final int position, M_LearnQuestion question, QuestionDraft userAnswer) {
        AudioQuestionFragment fragment = new AudioQuestionFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_QUESTION_INDEX, position);
        args.putSerializable(KEY_QUESTION, question);
        args.putSerializable(KEY_USER_ANSWER, userAnswer);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onPreInflate(@Nullable Bundle savedInstanceState) {
        super.onPreInflate(savedInstanceState);
        restoreUserAnswer();
    }

    /**
     * Clears and rebuilds the draft with one key and one option. A missing or empty answer list
     * gives an empty string instead of no option, so get(0) in getUserAnswerText still finds an
     * entry. The option has an empty answer id, and its correctness comes from question.isRw().
     */
    private void restoreUserAnswer() {
        userAnswer.answerKeys.clear();
        userAnswer.userAnswerOptions.clear();
        List<String> userAnswerList = question.getUserAnswerList();
        String answerTempUserContent = "";
        if (!CollectionUtil2.isEmpty(userAnswerList)) {
            answerTempUserContent = userAnswerList.get(0);
        }

        userAnswer.answerKeys.add(answerTempUserContent);
        M_UserAnswerOption tempOption = new M_UserAnswerOption("", answerTempUserContent);
        tempOption.setUserCorrect(question.isRw());
        userAnswer.userAnswerOptions.add(tempOption);
    }

    @Override
    public void initViews() {
        requireView.bind(null, null, null, null
                , "附件：", question.getQuestionFileList());
        questionAudioView.setAudioUrl(question.audioUrl);

        answerAudioView.setAudioUrl(question.audioUrl, 0.7F);
        // The text is set before the watcher is attached, so restoring the saved answer does not
        // trigger onAnswerChanged.
        answerEditText.setText(getUserAnswerText());
        answerEditText.addTextChangedListener(textWatcher);

        answerEditText.setEnabled(canEdit());
    }

    @Override
    protected void onVisibleLazy() {
        super.onVisibleLazy();
        // The base class has just hidden the keyboard and started the timer; the keyboard is shown
        // again on the box only if editing is allowed.
        if (canEdit()) {
            KeyboardUtils.showSoftInput(getContext(), answerEditText);
        }
    }

    @Override
    protected void fillAnswerView() {
        answerView.setAnswerTexts(getUserAnswerText(), question.getContent(), question.isRw());
    }

    @Override
    protected void initContentView() {
        contentView = LayoutInflater.from(getContext()).inflate(R.layout.cy, scrollView, false);
        scrollView.addView(contentView);

        titleView = contentView.findViewById(R.id.a1u);
        requireView = contentView.findViewById(R.id.nz);
        answerEditText = contentView.findViewById(R.id.fw);
        questionAudioView = contentView.findViewById(R.id.cn);
        answerAudioView = contentView.findViewById(R.id.co);
    }

    @Override
    protected List<FeedBackDTO.UserAnswer> getFeedbackAnswers(boolean correct) {
        // A null draft gives null instead of a list of answers.
        if (userAnswer == null) {
            return null;
        }
        return UserAnswerConverter.toUserAnswers(userAnswer.userAnswerOptions, correct);
    }
}
