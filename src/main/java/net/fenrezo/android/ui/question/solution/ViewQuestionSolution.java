/*
 * Panel on a black_alpha background that shows a question's solution: an optional video entry and
 * optional text, plus positive and negative buttons. show binds the data and fades the panel in.
 * Every click is forwarded to one SolutionClickListener, which decides what happens; this covers
 * the buttons, the video entry and the backdrop itself. playVideo starts playback from the URL
 * stored by the last show call, using the activity context resolved at construction.
 */
package net.fenrezo.android.ui.question.solution;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;

import app.api.AppResources;

import net.fenrezo.android.common.tools.ActivityUtil;
import net.fenrezo.android.media.video.XLVideoActivity;
import net.fenrezo.android.ui.magictext.MagicImageTextView;

public class ViewQuestionSolution extends LinearLayout implements View.OnClickListener {


    private SolutionClickListener clickListener;

    private View videoContainer;
    private MagicImageTextView contentView;
    private View videoContainerContent;
    private AlphaAnimation showAnimation;
    private AlphaAnimation hideAnimation;
    private View positiveButton;
    private View negativeButton; // 报错反馈

    private Context activity;

    private String videoUrl;

    public ViewQuestionSolution(Context context) {
        this(context, null);
    }

    public ViewQuestionSolution(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * All constructors end here, so the layout, animations and click wiring are in place before
     * any show or playVideo call.
     */
    public ViewQuestionSolution(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    void initView(Context context) {
        View v = LayoutInflater.from(context).inflate(AppResources.LayoutIds.view_question_solution, this, true);
        setBackgroundResource(AppResources.ColorRes.black_alpha);
        videoContainer = v.findViewById(AppResources.IdRes.solution_videoContainer);
        videoContainerContent = v.findViewById(AppResources.IdRes.solution_video_content_container);
        contentView = v.findViewById(AppResources.IdRes.solution_content);
        positiveButton = v.findViewById(AppResources.IdRes.questionSolution_positive);
        negativeButton = v.findViewById(AppResources.IdRes.questionSolution_negative);

        // The fade-in starts at half opacity rather than zero. Both fades last 300 ms.
        showAnimation = new AlphaAnimation(0.5f, 1.0f);
        showAnimation.setDuration(300);
        hideAnimation = new AlphaAnimation(1.0f, 0.1f);
        hideAnimation.setDuration(300);

        activity = ActivityUtil.getActivityContext(context);


        positiveButton.setOnClickListener(this);
        negativeButton.setOnClickListener(this);
        videoContainer.setOnClickListener(this);
        // A click on the panel itself, outside the buttons and video entry that take their own
        // clicks, is reported as onDismiss.
        setOnClickListener(this);
    }

    public void hide() {
        setVisibility(GONE);
        startAnimation(hideAnimation);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The backdrop is recognised by identity first, and child clicks are told apart by id.
        // With no listener set, every click is ignored.
        if (v == this) {
            if (clickListener != null) {
                clickListener.onDismiss();
            }
        } else if (id == AppResources.IdRes.questionSolution_positive) {
            if (clickListener != null) {
                clickListener.onPositiveClick();
            }
        } else if (id == AppResources.IdRes.questionSolution_negative) {
            if (clickListener != null) {
                clickListener.onNegativeClick();
            }
        } else if (id == AppResources.IdRes.solution_videoContainer) {
            if (clickListener != null) {
                clickListener.onVideoClick();
            }
        }
    }

    public void setClickListener(SolutionClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface SolutionClickListener {

        void onPositiveClick();

        void onDismiss();

        void onNegativeClick();
        
        void onVideoClick();

    }


    /**
     * Does nothing until show has stored a non-empty URL, so a panel without video never opens the
     * player.
     */
    public void playVideo() {
        if (!TextUtils.isEmpty(videoUrl)) {
            XLVideoActivity.builder(activity).play(videoUrl);
        }
    }

    /**
     * Each part is hidden when its value is null or empty. With no URL the video entry is gone,
     * with no text the text block is gone, and with neither only the buttons remain.
     */
    public void show(String videoUrl, String content) {
        this.videoUrl = videoUrl;
        if (!TextUtils.isEmpty(videoUrl)) {
            videoContainer.setVisibility(VISIBLE);
        } else {
            videoContainer.setVisibility(GONE);
        }

        if (!TextUtils.isEmpty(content)) {
            videoContainerContent.setVisibility(VISIBLE);
            contentView.setPlainText(content);
        } else {
            videoContainerContent.setVisibility(GONE);
        }
        setVisibility(VISIBLE);
        startAnimation(showAnimation);
    }
}
