/*
 * Shows the outcome of a finished diagnosis: time used, right and wrong counts, score text,
 * unmastered knowledge points, and a grid of question numbers that opens each question for review.
 * The summary either arrives serialized in the launching intent or, when it is absent, is fetched
 * by challenge id. Either way, showResult then binds the summary and fetches the per-question
 * answers using the summary's diacrisisId. bindViews copies the intent extras into fields and
 * initData looks up the views; onViewsReady reads both. The loading view covers the content until
 * the question list arrives, and its retry callback restarts the sequence from onViewsReady.
 */
package net.fenrezo.xbzc.diagnose;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.ArrayList;

import net.fenrezo.android.common.base.XLBaseActivity;
import net.fenrezo.android.common.tools.CollectionUtil2;
import net.fenrezo.android.common.tools.DateUtil2;
import net.fenrezo.android.common.tools.ScreenAdapter;
import net.fenrezo.android.common.tools.SpanUtils;
import net.fenrezo.android.common.widget.LoadingIndicatorView;
import net.fenrezo.android.core.http.ApiCall;
import net.fenrezo.android.core.http.callback.DataCallback;
import net.fenrezo.android.ui.question.view.KnowledgePointLayout;
import net.fenrezo.android.ui.widget.custom.ScrollViewGridView;
import net.fenrezo.xbzc.R;
import net.fenrezo.xbzc.XbzcApi;
import net.fenrezo.xbzc.diagnose.helper.QuestionConverter;
import net.fenrezo.xbzc.diagnose.helper.QuestionNumberAdapter;
import net.fenrezo.xbzc.diagnose.model.M_LearnQuestion;
import net.fenrezo.xbzc.diagnose.model.RE_CoachQuestion;
import net.fenrezo.xbzc.diagnose.model.Re_SubmitAnswer;
import net.fenrezo.xbzc.vip.check.VipChecker;

public class DiagnoseResultActivity extends XLBaseActivity implements LoadingIndicatorView.ErrorRetryListener {

    /**
     * The two start overloads each set only one of the summary and challenge-id extras, which
     * decides whether onViewsReady must fetch the summary.
     */
    private static final String EXTRA_SUBMIT_ANSWER = "PARAM_SUBMIT_ANSWER";
    private static final String EXTRA_CHALLENGE_ID = "PARAM_CHALLENGE_ID";
    private static final String EXTRA_BOOK_ID = "PARAM_BOOK_ID";
    private static final String EXTRA_BOOK_NAME = "PARAM_BOOK_NAME";
    private static final String EXTRA_UNIT_ID = "PARAM_UNIT_ID";

    private LoadingIndicatorView loadingView;
    private String challengeId;
    private String bookId;
    private String bookName;
    private String unitId;
    /**
     * Null until it comes from the intent or from the getDiagnoseResult response; its diacrisisId
     * keys the answer-list request.
     */
    private Re_SubmitAnswer.C2ServerCheckDetailDTO detail;
    private ArrayList<M_LearnQuestion> mQuestions;
    /**
     * Non-null while the answer-list request is in flight, so showResult will not start a second
     * one; it is cleared on success and on error.
     */
    private ApiCall pendingRequest;

    private TextView useTimeView;
    private TextView rightNumView;
    private TextView wrongNumView;
    private TextView scoreView;
    private ScrollViewGridView questionGrid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bc);
        setStatusBarColor(getResources().getColor(R.color.cg));
    }

    @Override
    public void onViewsReady() {
        super.onViewsReady();
        // A null summary means the activity was opened with only a challenge id, so the summary is
        // fetched before anything is shown.
        if (detail == null) {
            loadingView.showLoading();
            XbzcApi.api.getDiagnoseResult(challengeId).enqueueWithLifecycle(this, new DataCallback<Re_SubmitAnswer>() {
                @Override
                public void onSuccess(Re_SubmitAnswer response) {
                    detail = response.wrapper;
                    // This keeps the follow-up detailAnswers request on the same id the activity
                    // was opened with.
                    detail.diacrisisId = challengeId;
                    showResult();
                }

                @Override
                public void onError(String message, String errorCode) {
                    loadingView.showErrorWithMessage(message, errorCode);
                }
            });
        } else {
            // Loading is still shown because the question list has not been fetched yet.
            loadingView.showLoading();
            showResult();
        }
    }

    private void showResult() {
        bindResultViews();
        if (pendingRequest == null) {
            pendingRequest = XbzcApi.api.detailAnswers(detail.diacrisisId).enqueueWithLifecycle(this, new DataCallback<RE_CoachQuestion>() {
                @Override
                public void onSuccess(RE_CoachQuestion re_coachQuestion) {
                    ArrayList<M_LearnQuestion> questions = QuestionConverter.convertChallengeQuestions(re_coachQuestion.wrapper);
                    // An empty converted list goes through the same onError path, so the loading
                    // view shows its error state and retry stays possible.
                    if (CollectionUtil2.isEmpty(questions)) {
                        onError(null, null);
                        return;
                    }
                    mQuestions = questions;
                    // The handle is cleared only after a non-empty list arrives, so a later retry
                    // can request again.
                    pendingRequest = null;
                    loadingView.showSuccess();

                    // The adapter reads mQuestions directly, which is why the list is assigned
                    // before the adapter is created.
                    questionGrid.setAdapter(new QuestionAdapter());
                    questionGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            openQuestion(position);
                        }
                    });
                }

                @Override
                public void onError(String message, String errorCode) {
                    pendingRequest = null;
                    loadingView.showErrorWithMessage(message, errorCode);
                }
            });
        }
    }

    private void bindResultViews() {
        useTimeView.setText(DateUtil2.formatDuration(detail.useTime));
        rightNumView.setText(SpanUtils.buildSuffixSpan("题",
                detail.rightNum + "", getResources().getColor(R.color.j3),
                ScreenAdapter.spToPx(20)));
        wrongNumView.setText(SpanUtils.buildSuffixSpan("题",
                detail.wrongNum + "", getResources().getColor(R.color.j3),
                ScreenAdapter.spToPx(20)));
        // TextUtils.isEmpty is true for both null and "", so a missing score shows as blank text.
        scoreView.setText(!TextUtils.isEmpty(detail.scoreContext) ? detail.scoreContext : "");

        TextView tipView = findViewById(R.id.y8);
        KnowledgePointLayout tagLayout = findViewById(R.id.mz);
        // With no tags, a fixed tip is shown and the tag layout is hidden; otherwise the tip
        // carries the count, e.g. 3 tags gives "以下3个知识点你还没掌握".
        if (CollectionUtil2.isEmpty(detail.qTags)) {
            tipView.setText("你的知识点没有漏洞！");
            tagLayout.setVisibility(View.GONE);
        } else {
            tipView.setText(String.format("以下%d个知识点你还没掌握", detail.qTags.size()));
            tagLayout.setKnowledgePoints(detail.qTags);
        }
    }

    private void openQuestion(int position) {
        if (CollectionUtil2.isEmpty(mQuestions)) {
            return;
        }
        // A position outside the list falls back to 0; for example, position 7 with 5 questions
        // opens the first question.
        int pos = position < 0 || position >= mQuestions.size() ? 0 : position;
        DiagnoseQuestionActivity.newBuilder(this).setReviewMode(true).setQuestions(mQuestions).setIndex(pos).start();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The back arrow reports RESULT_OK to the caller before closing.
        if (id == R.id.title_left_image) {
            setResult(RESULT_OK);
            finish();
        } else if (id == R.id.title_right_text) {
            // The right title action does nothing until the summary has loaded, because it passes
            // detail.diacrisisId along with the book and unit ids.
            if (detail != null) {

                VipChecker.checkVip(this, bookId, bookName, unitId, detail.diacrisisId,1);

            }
        } else {
            super.onClick(v);
        }
    }

    @Override
    protected void bindViews() {
        // Null when the activity was started with the challenge-id overload; onViewsReady then
        // fetches it.
        detail = (Re_SubmitAnswer.C2ServerCheckDetailDTO) getIntent().getSerializableExtra(EXTRA_SUBMIT_ANSWER);
        challengeId = getIntent().getStringExtra(EXTRA_CHALLENGE_ID);
        bookId = getIntent().getStringExtra(EXTRA_BOOK_ID);
        bookName = getIntent().getStringExtra(EXTRA_BOOK_NAME);
        unitId = getIntent().getStringExtra(EXTRA_UNIT_ID);
    }

    @Override
    protected void initData() {
        loadingView = findView(R.id.ox);
        useTimeView = findView(R.id.xt);
        rightNumView = findView(R.id.yl);
        wrongNumView = findView(R.id.z_);
        scoreView = findView(R.id.y9);
        questionGrid = findView(R.id.vy);
        loadingView.addHookViews(this, findView(R.id.sb), findView(R.id.vq));

    }

    @Override
    public void onRetry() {
        // Reruns the full load: the summary is refetched only if it never arrived, otherwise only
        // the answer list is requested again.
        onViewsReady();
    }

    /**
     * Grid adapter over mQuestions in which a cell is drawn selected when its question's isRw() is
     * true; the item id is simply the position.
     */
    private class QuestionAdapter extends QuestionNumberAdapter {

        @Override
        protected boolean isItemSelected(int position) {
            return getItem(position).isRw();
        }

        @Override
        public int getCount() {
            return CollectionUtil2.getSize(mQuestions);
        }

        @Override
        public M_LearnQuestion getItem(int position) {
            return mQuestions.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    /**
     * Launches with a summary already in hand, so only the answer list is fetched.
     */
    public static void start(Context context, Re_SubmitAnswer.C2ServerCheckDetailDTO result, String bookId, String bookName, String unitId) {
        Intent intent = new Intent(context, DiagnoseResultActivity.class);
        intent.putExtra(EXTRA_SUBMIT_ANSWER, result);
        intent.putExtra(EXTRA_BOOK_ID, bookId);
        intent.putExtra(EXTRA_BOOK_NAME, bookName);
        intent.putExtra(EXTRA_UNIT_ID, unitId);
        context.startActivity(intent);
    }

    /**
     * Launches with just a challenge id, so the summary is fetched first.
     */
    public static void start(Context context, String challengeId, String bookId, String bookName, String unitId) {
        Intent intent = new Intent(context, DiagnoseResultActivity.class);
        intent.putExtra(EXTRA_CHALLENGE_ID, challengeId);
        intent.putExtra(EXTRA_BOOK_ID, bookId);
        intent.putExtra(EXTRA_BOOK_NAME, bookName);
        intent.putExtra(EXTRA_UNIT_ID, unitId);
        context.startActivity(intent);
    }
}
