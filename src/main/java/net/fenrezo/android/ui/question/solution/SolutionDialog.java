/*
 * Dialog that hosts a ViewQuestionSolution showing a solution's video link and text, and turns the
 * view's button clicks into a yes/no feedback callback. The constructor stores the URL and text.
 * onCreate inflates the layout and only then binds them to the view. Each button click dismisses
 * the dialog before notifying the optional FeedbackListener.
 */
package net.fenrezo.android.ui.question.solution;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import app.api.AppResources;

import net.fenrezo.android.common.tools.XLDialog;

public class SolutionDialog extends XLDialog implements ViewQuestionSolution.SolutionClickListener {

    private ViewQuestionSolution solutionView;
    private FeedbackListener feedbackListener;
    private String videoUrl;
    private String content;

    public SolutionDialog(Context context, int themeResId) {
        super(context, themeResId);
        setCanceledOnTouchOutside(true);
    }

    /**
     * Applies the dialog theme through the two-argument constructor. videoUrl and content are only
     * read later in initViews, so setting them after that constructor returns is enough.
     */
    public SolutionDialog(String videoUrl, String content, Context context) {
        this(context, AppResources.StyleRes.SolutionDialog);
        this.videoUrl = videoUrl;
        this.content = content;
    }

    private void initViews() {
        solutionView = findViewById(AppResources.IdRes.frameLayout_magicWork_solution);
        solutionView.show(videoUrl, content);
        solutionView.setClickListener(this);

    }

    public void setFeedbackListener(FeedbackListener feedbackListener) {
        this.feedbackListener = feedbackListener;
    }

    @Override
    public void onDismiss() {
        dismiss();
    }

    /**
     * The negative button reports true to the listener and the positive button reports false. In
     * both cases the dialog is dismissed first.
     */
    @Override
    public void onNegativeClick() {
        dismiss();
        if (feedbackListener != null) {
            feedbackListener.onResult(true);
        }
    }

    @Override
    public void onVideoClick() {
        solutionView.playVideo();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // setContentView must come before initViews. Otherwise the findViewById call there
        // returns null.
        setContentView(AppResources.LayoutIds.dialog_solution);
        setCanceledOnTouchOutside(true);
        initViews();
    }

    @Override
    public void onPositiveClick() {
        dismiss();
        if (feedbackListener != null) {
            feedbackListener.onResult(false);
        }
    }

    public interface FeedbackListener {

        void onResult(boolean isCorrect);
    }
}
