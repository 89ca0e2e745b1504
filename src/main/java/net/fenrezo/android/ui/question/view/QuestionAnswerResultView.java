/*
 * Result bar shown after a question is answered. It colors itself green or red and labels the
 * answer right or wrong. When a video link or solution text exists, it also shows a solution
 * button. Tapping that button runs a VIP check that either opens a SolutionDialog with the video
 * and text, or shows a purchase intro dialog with this view as its listener. Callers can replace
 * that default tap handling and can receive feedback from the solution dialog.
 */
package net.fenrezo.android.ui.question.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.api.AppResources;
import app.track.TrackCache;

import net.fenrezo.android.common.tools.ActivityUtil;
import net.fenrezo.android.common.tools.ViewUtils;
import net.fenrezo.android.common.tools.XLDialog;
import net.fenrezo.android.common.vip.VipDialogs;
import net.fenrezo.android.ui.question.QuestionHelper;
import net.fenrezo.android.ui.question.solution.SolutionDialog;

public class QuestionAnswerResultView extends LinearLayout implements VipDialogs.IntroBuyListener {
    private TextView resultView;
    private TextView solutionView;
    private SolutionDialog.FeedbackListener feedbackListener;
    private XLDialog progressDialog;
    private SolutionDialog solutionDialog;

    /**
     * Reflects the last updateSolutionView call: true when the solution button is visible.
     */
    private boolean solutionShown = false; // 显示解析界面
    private View.OnClickListener solutionClickListener; // 拦截监听

    public QuestionAnswerResultView(Context context) {
        this(context, null);
    }

    public QuestionAnswerResultView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        setOrientation(VERTICAL);
        setBackgroundColor(getResources().getColor(AppResources.ColorRes.global_bg));

        View.inflate(getContext(), AppResources.LayoutIds.view_question_answer_result, this);
        resultView = findViewById(AppResources.IdRes.tv_result_answer_view);
        solutionView = findViewById(AppResources.IdRes.tv_solution_answer_view);

        ViewUtils.setTransparentCircleBackground(solutionView);
    }

    public boolean isSolutionShown() {
        return solutionShown;
    }

    public void setFeedbackListener(SolutionDialog.FeedbackListener feedbackListener) {
        this.feedbackListener = feedbackListener;
    }

    /**
     * Must be set before setResult, because the listener is chosen when setResult runs. A later
     * call here does not rebind the button.
     */
    public void setOnSolutionClickListener(View.OnClickListener listener) {
        this.solutionClickListener = listener;
    }


    public void setSolutionDrawable(int drawable) {
        solutionView.setCompoundDrawablesWithIntrinsicBounds(drawable, 0, 0, 0);
    }

    public void setSolutionText(String text) {
        solutionView.setText(text);
    }

    /**
     * The dialog is built on the first call with that call's link, text and feedback listener. It
     * is then kept and shown again on later calls.
     */
    public void showSolution(String videoUrl, String magicWork) {

        if (solutionDialog == null) {
            solutionDialog = new SolutionDialog(videoUrl, magicWork, getContext());
            solutionDialog.setFeedbackListener(feedbackListener);
        }

        solutionDialog.show();
    }


    /**
     * 结论
     *
     * @param correct 问题结论
     */
    public void setResult(boolean correct, String videoUrl, String magicWork) {
        applyResultStyle(correct);
        updateSolutionView(videoUrl, magicWork);
    }

    private void applyResultStyle(boolean correct) {
        // 结论
        setBackgroundColor(getResources().getColor(correct ?
                AppResources.ColorRes.bg_answer_right_green :
                AppResources.ColorRes.bg_answer_wrong_red));
        resultView.setText(correct ? "回答正确" : "回答错误");
        resultView.setTextColor(getResources().getColor(QuestionHelper.answerColorRes(correct)));
        resultView.setCompoundDrawablesWithIntrinsicBounds(correct ?
                AppResources.AppDrawables.ic_green_right_transparent :
                AppResources.AppDrawables.ic_red_wrong_transparent, 0, 0, 0);
    }

    /**
     * The button is hidden only when both strings are null or empty; either one alone is enough to
     * show it.
     */
    private void updateSolutionView(String videoUrl, String magicWork) {
        //如果没有视频和解析,隐藏解析
        if (TextUtils.isEmpty(videoUrl)
                && TextUtils.isEmpty(magicWork)) {
            solutionView.setVisibility(GONE);
            solutionShown = false;
        } else {
            solutionShown = true;
            solutionView.setVisibility(VISIBLE);
            // Without a custom listener, the default handler captures this call's link and text
            // for the VIP check.
            solutionView.setOnClickListener(solutionClickListener == null ? new OnClickListener() {
                @Override
                public void onClick(View v) {
                    bindSolutionClick(videoUrl, magicWork);
                }
            } : solutionClickListener);
        }
    }

    public void bindSolutionClick(final String videoUrl, final String magicWork) {
        // The two callback branches decide what a tap does. onExpired opens the solution dialog,
        // while onAvailable shows the purchase intro dialog with the type and status it receives.
        VipDialogs.checkSolutionVip(solutionView, new VipDialogs.VipStatusCallback() {
            @Override
            public void onExpired() {
                showSolution(videoUrl, magicWork);
            }

            @Override
            public void onAvailable(int type, int status) {
                // Skips a second intro dialog while one is still showing. It also skips the dialog
                // entirely if the hosting Activity is no longer alive.
                if (progressDialog != null && progressDialog.isShowing()) {
                    return;
                }
                Activity activity = ViewUtils.getActivity(QuestionAnswerResultView.this);
                if (ActivityUtil.isActivityAlive(activity)) {
                    progressDialog = VipDialogs.showIntroBuyDialog(activity, type, status, QuestionAnswerResultView.this);
                }
            }
        });
    }

    @Override
    public void onClose() {
        // Closing the intro dialog records two fixed TrackCache entries, each with the value 3.
        TrackCache.getInstance().put("3100005", 3);
        TrackCache.getInstance().put("3100004", 3);
    }

    @Override
    public void onLayoutReady(View buyButton) {

    }
}
