/*
 * Overlay answer card that slides a panel of numbered circles up from the bottom over an animated
 * backdrop color. showCard or showCardWithLimit fills the grid and reveals the card. hide, also
 * triggered by a tap on the backdrop, slides it out, and the end of that animation makes the whole
 * view gone. The shown flag means a second show before hide, or a hide while hidden, does nothing.
 * Callers attach grid, close and submit listeners and can switch between the normal title and a
 * pinned top title.
 */
package net.fenrezo.android.ui.question.view;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.IntRange;

import app.api.AppResources;

import java.util.List;

import net.fenrezo.android.common.tools.AnimUtil;
import net.fenrezo.android.common.tools.ScreenAdapter;
import net.fenrezo.android.common.tools.WindowUtils;
import net.fenrezo.android.ui.answercard.CircleNumberGridLayout;
import net.fenrezo.android.ui.answercard.M_CircleNumberGrid;

public class AnswerCardView extends FrameLayout {

    private LinearLayout cardContainer;// 答题卡容器
    private TextView titleView;// 标题
    private TextView secondTitleView;// 次级标题
    private CircleNumberGridLayout numberGrid; //列表
    private ImageButton closeButton; //关闭
    private Button submitButton;// 提交答案


    private TextView topAnswerTitle;// 答题卡置顶之后的标题
    private View topAnswerLine;// 答题卡置顶之后的line

    private View titleContainer; // 标题
    private View topCardContainer; // 置顶标题

    /**
     * True from revealCard until hide. Because both paths check it, neither animation starts twice
     * in a row.
     */
    private boolean shown;
    private Animation slideInAnimation;
    private Animation slideOutAnimation;

    private ObjectAnimator backgroundAnimator;


    public AnswerCardView(Context context) {
        this(context, null);
    }

    public AnswerCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnswerCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View v = inflater.inflate(AppResources.LayoutIds.view_answer_card, this, true);

        titleContainer = v.findViewById(AppResources.IdRes.ll_answerCard_titleContainer);
        titleView = v.findViewById(AppResources.IdRes.tv_answerCard_Title);

        topAnswerTitle = findViewById(AppResources.IdRes.tv_top_answer_title);
        topAnswerLine = findViewById(AppResources.IdRes.tv_top_answer_line);

        secondTitleView = v.findViewById(AppResources.IdRes.tv_answerCard_secondTitle);
        cardContainer = v.findViewById(AppResources.IdRes.ll_answer_card);
        numberGrid = v.findViewById(AppResources.IdRes.circle_number_answer_card);
        closeButton = v.findViewById(AppResources.IdRes.btn_close_answer_card);
        submitButton = v.findViewById(AppResources.IdRes.btn_submit_answer_card);
        topCardContainer = v.findViewById(AppResources.IdRes.fl_top_answer_card);
        // The pinned title starts hidden; setTopCardVisible swaps it with the normal title
        // container.
        topCardContainer.setVisibility(GONE);
        backgroundAnimator = AnimUtil.loadAnimator(getContext(), AppResources.AlphaColorRes.transparent_halfblack_200, this);
        slideInAnimation = AnimationUtils.loadAnimation(getContext(), AppResources.AnimRes.slide_bottom_in);
        // Fill-after keeps the card at each animation's end position. After sliding out, the
        // listener below also makes the whole view gone, so it stops receiving touches.
        slideInAnimation.setFillAfter(true);
        slideOutAnimation = AnimationUtils.loadAnimation(getContext(), AppResources.AnimRes.slide_bottom_out);
        slideOutAnimation.setFillAfter(true);
        slideOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                AnswerCardView.this.setVisibility(GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // Any click that reaches the root view closes the card.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
    }

    /**
     * 展示卡片
     */
    public void showCard(List<M_CircleNumberGrid> list) {
        if (shown) return;
        // The grid gets the full display width minus 32 dp. For example, on a 1080 px display
        // where 32 dp converts to 96 px, it lays out within 984 px.
        int displayWidth = ScreenAdapter.getDisplayWidth();
        int margin = ScreenAdapter.dpToPx(32.0F);
        int gridWidth = displayWidth - margin;
        numberGrid.setItemsWithWidth(list, gridWidth);
        revealCard();
    }


    /**
     * Here the grid is sized by a column count, declared to be at least 4, instead of by pixel
     * width.
     */
    public void showCardWithLimit(List<M_CircleNumberGrid> list, @IntRange(from = 4) int column_count) {
        if (shown) return;
        numberGrid.setItemsWithColumns(list, column_count);
        revealCard();
    }

    /**
     * Casts the context to Activity to hide the navigation bar. This view must therefore be
     * inflated with an Activity context, or this throws ClassCastException.
     */
    private void revealCard() {
        WindowUtils.hideNavigationBar((Activity) getContext());
        setVisibility(VISIBLE);
        cardContainer.startAnimation(slideInAnimation);
        backgroundAnimator.start();
        shown = true;
    }

    /**
     * Reverses the backdrop animation and slides the card out. Visibility becomes GONE only when
     * the slide-out ends, not here.
     */
    public void hide() {
        if (shown) {
            cardContainer.startAnimation(slideOutAnimation);
            backgroundAnimator.reverse();
            shown = false;
        }
    }

    /**
     * The close listener set here and the one set by setCloseClickListener replace each other; the
     * last call wins.
     */
    public void setListeners(CircleNumberGridLayout.OnCircleClickListener listener, OnClickListener closeClickListener,
                             OnClickListener submitListener) {
        numberGrid.setOnCircleClickListener(listener);
        closeButton.setOnClickListener(closeClickListener);
        submitButton.setOnClickListener(submitListener);
    }

    public TextView getTvSecondTitle() {
        return secondTitleView;
    }

    public TextView getTvTitle() {
        return titleView;
    }

    /**
     * 设置关闭按钮点击事件
     *
     * @param onClickListener 点击事件
     */
    public void setCloseClickListener(OnClickListener onClickListener) {
        closeButton.setOnClickListener(onClickListener);
    }


    /**
     * 自定义 内容
     *
     * @param content 显示内容
     * @param color   颜色
     * @param hide    是否隐藏横线
     */
    public void setCustomCardTitle(String content, String color, boolean hide) {
        topAnswerTitle.setText(content);
        // color must be a string Color.parseColor accepts, such as #RRGGBB. Anything else throws
        // IllegalArgumentException.
        topAnswerTitle.setTextColor(Color.parseColor(color));
        topAnswerLine.setVisibility(hide ? GONE : VISIBLE);
    }


    public void setNumberSelectListener(CircleNumberGridLayout.OnCircleClickListener listener) {
        numberGrid.setOnCircleClickListener(listener);
    }

    public void setOptionRoundRect(boolean rect) {
        numberGrid.setOptionRoundRect(rect);
    }

    public void setSubmitBtnEnable(boolean enable) {
        submitButton.setEnabled(enable);
    }

    public void setSubmitBtnVisible(boolean visible) {
        submitButton.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * A card in review mode only shows results, so it offers no submit button.
     */
    public void setReviewMode(boolean reviewMode) {
        setSubmitBtnVisible(!reviewMode);
    }


    /**
     * Shows either the pinned title or the normal title container, never both.
     */
    public void setTopCardVisible(boolean visible) {
        titleContainer.setVisibility(visible ? GONE : VISIBLE);
        topCardContainer.setVisibility(visible ? VISIBLE : GONE);
    }
}
