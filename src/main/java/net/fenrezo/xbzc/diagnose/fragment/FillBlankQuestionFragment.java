/*
 * Shows a fill-in-the-blank question in which every server answer gets its own LaTeX-capable input
 * field, placed over the question text at the bounds the content view reports. userAnswerMap,
 * keyed by answer id, holds the typed text. Each edit rewrites the whole draft in server-answer
 * order from that map and reports it to the listener. In review mode the fields are disabled and
 * marked correct or wrong from the restored options. A LatexEditHelper receives activity results
 * and applies LaTeX-only flags to the fields when input info arrives.
 */
package net.fenrezo.xbzc.diagnose.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import app.ui.base.SavedState;
import app.editor.latex.LatexEditHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import net.fenrezo.android.common.model.FeedBackDTO;
import net.fenrezo.android.common.tools.CollectionUtil2;
import net.fenrezo.android.common.tools.EditTextHelper;
import net.fenrezo.android.common.tools.KeyboardUtils;
import net.fenrezo.android.ui.magictext.Insets;
import net.fenrezo.android.ui.magictext.MagicEditText;
import net.fenrezo.android.ui.magictext.MagicImageTextView;
import net.fenrezo.android.ui.magictext.MagicLatexEditText;
import net.fenrezo.android.ui.magictext.MagicTextUtils;
import net.fenrezo.android.ui.question.AnswersBean;
import net.fenrezo.android.ui.question.QuestionDraft;
import net.fenrezo.android.ui.question.QuestionHelper;
import net.fenrezo.android.ui.question.QuestionStates;
import net.fenrezo.android.ui.question.UserAnswerConverter;
import net.fenrezo.android.ui.question.answer.M_UserAnswerOption;
import net.fenrezo.xbzc.R;
import net.fenrezo.xbzc.diagnose.model.M_LearnQuestion;

public class FillBlankQuestionFragment extends BaseQuestionFragment implements MagicImageTextView.ViewPositionListener {

    /**
     * View tag key under which each field keeps its last bounds, so repeated position callbacks
     * with unchanged bounds skip relayout.
     */
    private static final int TAG_BLANK_LAYOUT_PARAMS = R.id.p5;

    private LatexEditHelper presenter;

    FrameLayout blankContainer;

    MagicImageTextView contentTextView;

    @app.ui.base.SavedState
    private HashMap<String, String> userAnswerMap;

    /**
     * Built in server-answer order, which is the order EditTextHelper.setupImeChain and
     * findEmptyBlank rely on.
     */
    private LinkedHashMap<String, MagicLatexEditText> blankViews;

    public static FillBlankQuestionFragment newInstance(final int position, M_LearnQuestion question, QuestionDraft userAnswer) {
        FillBlankQuestionFragment fragment = new FillBlankQuestionFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_QUESTION_INDEX, position);
        args.putSerializable(KEY_QUESTION, question);
        args.putSerializable(KEY_USER_ANSWER, userAnswer);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userAnswerMap = new HashMap<>();
    }

    @Override
    protected void onPreInflate(@Nullable Bundle savedInstanceState) {
        super.onPreInflate(savedInstanceState);
        restoreUserAnswers();
    }

    /**
     * Pairs each server answer with the stored user answer at the same index; missing or null
     * entries become "". For example, three server answers and a stored list ["a"] give keys ["a",
     * "", ""]. The same text is put into userAnswerMap under each answer id.
     */
    private void restoreUserAnswers() {
        userAnswer.answerKeys.clear();
        userAnswer.userAnswerOptions.clear();
        List<String> userAnswerList = question.getUserAnswerList();
        String answerTempUserContent;
        for (int i = 0; i < serverAnswers.size(); i++) {
            AnswersBean answersBean = serverAnswers.get(i);
            String answerTempId = answersBean.answerId;
            answerTempUserContent = "";
            if (userAnswerList != null && i < userAnswerList.size()) {
                String temp = userAnswerList.get(i);
                if (temp != null) {
                    answerTempUserContent = temp;
                }
            }

            M_UserAnswerOption tempOption = new M_UserAnswerOption(answerTempId, answerTempUserContent);
            // 只有isCorrect与isStuans都为真才标记为正确
            tempOption.setUserCorrect(CollectionUtil2.isTrue(answersBean.isCorrect) && CollectionUtil2.isTrue(answersBean.isStuans));
            userAnswer.userAnswerOptions.add(tempOption);
            userAnswer.answerKeys.add(answerTempUserContent);

            userAnswerMap.put(answerTempId, answerTempUserContent);
        }
    }

    /**
     * Returns the first field, in server order, whose text is empty. Answers without a created
     * field are skipped, and null means no field is empty or there are no answers.
     */
    private MagicEditText findEmptyBlank() {
        if (CollectionUtil2.isEmpty(serverAnswers)) {
            return null;
        }
        String answerId;
        for (int i = 0; i < serverAnswers.size(); i++) {
            answerId = serverAnswers.get(i).answerId;
            if (blankViews == null || blankViews.get(answerId) == null) {
                continue;
            }
            if (TextUtils.isEmpty(blankViews.get(answerId).getText())) {
                return blankViews.get(answerId);
            }
        }

        return null;
    }

    @Override
    public void initViews() {
        bindQuestionContent();
    }

    @Override
    protected void onVisibleLazy() {
        super.onVisibleLazy();
        if (canEdit()) {
            focusEmptyBlank();
        }
    }

    /**
     * Looks the option up by answer id; an empty draft or an unknown id counts as wrong.
     */
    private boolean isAnswerCorrect(final String answerTempId) {
        if (userAnswer == null || CollectionUtil2.isEmpty(userAnswer.userAnswerOptions)) {
            return false;
        }
        for (M_UserAnswerOption option : userAnswer.userAnswerOptions) {
            if (CollectionUtil2.isEqual(answerTempId, option.getAnswerId())) {
                return option.isUserCorrect();
            }
        }
        return false;
    }

    private void bindQuestionContent() {

        // Fields are created and registered in blankViews before the position listener is set and
        // the answers are loaded, so position callbacks can find them.
        createBlankViews(!listener.isReviewMode());

        contentTextView.setViewPositionListener(this);

        contentTextView.setTextColor(textColor);

        contentTextView.setAnswers(question.getContent(),
                MagicTextUtils.fillAnswerContents(QuestionHelper.toAnswerEntities(serverAnswers), userAnswerMap));

        requireView.bind(null, null, question.audioUrl, question.audioDuration
                , "附件：", question.getQuestionFileList());
    }

    @Override
    protected void fillAnswerView() {
        // Collects the ids of options flagged correct and passes them, together with the server
        // answers and the typed text, to the answer view.
        List<String> correctIdList = new ArrayList<>();
        for (M_UserAnswerOption option : userAnswer.userAnswerOptions) {
            if (option.isUserCorrect()) {
                correctIdList.add(option.getAnswerId());
            }
        }
        answerView.setAnswerDetails(serverAnswers, correctIdList, userAnswerMap);
    }

    @Override
    protected void initContentView() {
        presenter = new LatexEditHelper(this);
        contentView = LayoutInflater.from(getContext()).inflate(R.layout.cx, scrollView, false);
        scrollView.addView(contentView);

        titleView = contentView.findViewById(R.id.a1u);
        requireView = contentView.findViewById(R.id.nz);
        blankContainer = contentView.findViewById(R.id.hj);
        contentTextView = contentView.findViewById(R.id.pf);
    }

    /**
     * Creates one hidden field per server answer, sized from the length of the current text and
     * the longest line of the reference answer. Editable fields use the HasText state; read-only
     * fields show Correct or Wrong according to isAnswerCorrect.
     */
    private void createBlankViews(boolean canEdit) {
        blankViews = new LinkedHashMap<>(serverAnswers.size());
        int serverAnswerSize = serverAnswers.size();
        for (int i = 0; i <= serverAnswerSize - 1; i++) {
            final String answerId = serverAnswers.get(i).answerId;
            final MagicLatexEditText editText = new MagicLatexEditText(getContext());
            editText.setVisibility(View.GONE); // 图片加载完成再显示
            String content = userAnswerMap.containsKey(answerId) ? userAnswerMap.get(answerId) : "";
            editText.setTextLength(content.length(), QuestionHelper.maxLineLength(serverAnswers.get(i).answerContent));
            blankContainer.addView(editText);
            blankViews.put(answerId, editText);

            editText.setImageEditListener(answerId, contentTextView);


            if (canEdit) {
                editText.setTextAndApplyState(content, QuestionStates.TextMode.HasText);
            } else {
                editText.setTextAndApplyState(content, isAnswerCorrect(answerId)
                        ? QuestionStates.TextMode.Correct : QuestionStates.TextMode.Wrong);
            }

            editText.setEnabled(canEdit);

            if (canEdit) {
                editText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        if (s == null) {
                            return;
                        }

                        // Stores the field's real text, then rebuilds the keys and options for
                        // every answer in server order. Blanks that were not edited keep the
                        // values restoreUserAnswers put into the map.
                        userAnswerMap.put(answerId, editText.getRealText());
                        userAnswer.answerKeys.clear();
                        userAnswer.userAnswerOptions.clear();

                        for (int i = 0; i < serverAnswers.size(); i++) {
                            String tempId = serverAnswers.get(i).answerId;
                            String tempContent = userAnswerMap.get(tempId);
                            userAnswer.answerKeys.add(tempContent);
                            userAnswer.userAnswerOptions.add(new M_UserAnswerOption(tempId, tempContent));
                        }

                        listener.onAnswerChanged(questionIndex, userAnswer);
                    }
                });
            }

        }

        // Links the fields' IME actions in map order, which is server-answer order.
        EditTextHelper.setupImeChain(blankViews);
    }

    public void focusEmptyBlank() {
        EditText currentEdit = findEmptyBlank();
        // When every blank has text the keyboard is hidden; otherwise the first empty blank takes
        // focus and gets the keyboard.
        if (currentEdit == null) {
            // all blanks are filled
            KeyboardUtils.hideSoftInput(getActivity());
        } else {
            // focus the first empty blank
            currentEdit.requestFocus();
            KeyboardUtils.showSoftInput(getActivity(), currentEdit);
        }
    }

    @Override
    protected List<FeedBackDTO.UserAnswer> getFeedbackAnswers(boolean correct) {
        if (userAnswer == null) {
            return null;
        }
        return UserAnswerConverter.toUserAnswers(userAnswer.userAnswerOptions, correct);
    }

    @Override
    public void onInputInfoReady(HashMap<String, String> inputInfo) {
        // Passes the input info and every field to the helper, which sets their LaTeX-only flags.
        presenter.applyOnlyLatexFlags(inputInfo, blankViews);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        presenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onImageViewPositioned(String answerId, final int left, final int top, final int width, final int height) {
        // Position callbacks for ids that have no field are ignored.
        MagicEditText editText = blankViews.get(answerId);

        if (editText == null) {
            return;
        }

        if (editText.getVisibility() == View.GONE) {
            // 需要显示
            editText.setVisibility(View.VISIBLE);
        }

        Insets margin = (Insets) editText.getTag(TAG_BLANK_LAYOUT_PARAMS);

        // The first callback stores the bounds and lays the field out. A later callback with the
        // same bounds returns early, and changed bounds update the stored Insets in place before
        // relayout. Width and height are kept in the right and bottom slots.
        if (margin == null) {
            margin = new Insets(left, top, width, height);
            editText.setTag(TAG_BLANK_LAYOUT_PARAMS, margin);
            layoutBlank(editText, left, top, width, height);
            return;
        }

        if (margin.matches(left, top, width, height)) {
            return;
        }

        margin.setLeft(left);
        margin.setTop(top);
        margin.setRight(width);
        margin.setBottom(height);

        layoutBlank(editText, left, top, width, height);
    }

    private void layoutBlank(MagicEditText editText, final int left, final int top, final int width, final int height) {

        // The cast holds because the field was added to blankContainer, a FrameLayout. The left
        // and top margins position the field, and its size is set directly to the reported width
        // and height.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) editText.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        layoutParams.setMargins(left, top, 0, 0);
        editText.setLayoutParams(layoutParams);
    }

}
