/*
 * Shows a floating hint bubble made of a content text, a button and a triangle pointer, placed
 * next to an anchor view. initView inflates the children and reads the texts, colors, gap and
 * inset from attributes. showBelow and showAbove make the view visible and move the triangle to
 * the top or bottom child slot. They then call layoutWhenMeasured, which runs layoutAnchored at
 * once when the view already has a width, or posts it to run after the next layout pass.
 * layoutAnchored centers the view on the anchor, keeps it inside the screen insets and shifts the
 * triangle to match.
 */
package net.fenrezo.android.ui.normal;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.api.AppResources;

import net.fenrezo.android.common.tools.ScreenAdapter;

public class XLIndicatorTextView extends LinearLayout {

    /**
     * The triangle is moved between the first and last child slot on each show call, so it sits on
     * whichever side faces the anchor.
     */
    private View triangleView;
    private TextView contentText, buttonText;

    /**
     * Both are pixel values: verticalGap is the space to the anchor and the minimum space to the
     * top and bottom screen edges, and horizontalInset is the minimum space to the left and right
     * edges. initView overwrites both from attributes.
     */
    private int verticalGap = 0;
    private int horizontalInset = ScreenAdapter.dpToPx(10.0F);

    public XLIndicatorTextView(Context context) {
        super(context);
        initView(context, null);
    }

    public XLIndicatorTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public XLIndicatorTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    /**
     * layoutAnchored reads getWidth() and getHeight(), which are 0 before the first layout, so
     * clamping at that point would use the wrong size. Only the width is checked to decide whether
     * to wait.
     */
    private void layoutWhenMeasured(final View anchor, final boolean below) {
        if (getWidth() > 0) {
            layoutAnchored(anchor, below);
            // 有宽度就刚好合适显示
        } else {
            // measure 之后通过 post(Runnable) 更新布局，使其刚好合适
            post(new Runnable() {
                @Override
                public void run() {
                    layoutAnchored(anchor, below);
                }
            });
        }
    }

    // 设置 按钮 事件
    public void setBtnClickListener(OnClickListener l) {
        buttonText.setOnClickListener(l);
    }

    public void setButtonText(String btnText) {
        this.buttonText.setText(btnText);
    }

    public void setContentText(CharSequence text) {
        this.contentText.setText(text);
    }

    private void initView(Context context, AttributeSet attrs) {
        // 布局
        setOrientation(VERTICAL);
        LayoutInflater inflater = LayoutInflater.from(context);
        // With attachToRoot true, the inflated children are added to this layout and the returned
        // view is this layout, so the lookups below search its own children.
        View mRootView = inflater.inflate(AppResources.LayoutIds.xl_indicator_text_view, this, true);

        triangleView = mRootView.findViewById(AppResources.IdRes.view_xlIndicator_triangle);
        contentText = mRootView.findViewById(AppResources.IdRes.tv_xlIndicator_text);
        buttonText = mRootView.findViewById(AppResources.IdRes.tv_xlIndicator_btn);

        // The one-argument constructor passes null attrs, so each read below falls back to its
        // default.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, AppResources.StyleableRes.XLIndicatorTextView);
        setContentText(typedArray.getString(AppResources.StyleableRes.XLIndicatorTextView_itv_content_text));

        String btnText = typedArray.getString(AppResources.StyleableRes.XLIndicatorTextView_itv_button_text);
        // An absent or empty button text attribute falls back to a fixed default label.
        setButtonText(TextUtils.isEmpty(btnText) ? "知道了" : btnText);

        // The horizontal margin attribute sets the vertical gap to the anchor and the top and bottom
        // bound. The vertical margin attribute sets the left and right screen inset.
        verticalGap = typedArray.getDimensionPixelSize(AppResources.StyleableRes.XLIndicatorTextView_itv_horizontal_margin, 0);
        horizontalInset = typedArray.getDimensionPixelSize(AppResources.StyleableRes.XLIndicatorTextView_itv_vertical_margin, ScreenAdapter.dpToPx(10.0F));

        int textDefaultColor = 0xffffffff;
        int textColor = typedArray.getColor(AppResources.StyleableRes.XLIndicatorTextView_itv_text_color, textDefaultColor);
        contentText.setTextColor(textColor);

        int btnDefaultColor = 0xff3c74d1;
        int btnColor = typedArray.getColor(AppResources.StyleableRes.XLIndicatorTextView_itv_button_color, btnDefaultColor);
        buttonText.setTextColor(btnColor);

        // Every attribute is read before this call, because the TypedArray must not be used after
        // it is recycled.
        typedArray.recycle();
    }

    /**
     * 显示在锚点下方
     *
     * @param anchor anchor
     */
    public void showBelow(final View anchor) {
        setVisibility(VISIBLE);

        // 插入头部
        removeView(triangleView);
        addView(triangleView, 0);

        triangleView.setBackgroundResource(AppResources.DrawableRes.xl_triangle_2b2b2b);

        layoutWhenMeasured(anchor, true);
    }

    /**
     * 显示在锚点上方
     *
     * @param anchor anchor
     */
    public void showAbove(final View anchor) {
        setVisibility(VISIBLE);

        removeView(triangleView);
        addView(triangleView);

        triangleView.setBackgroundResource(AppResources.DrawableRes.xl_triangle_up_down_2b2b2b);

        layoutWhenMeasured(anchor, false);
    }

    /**
     * 根据基准点位置进行相应调整
     *
     * @param anchor anchor
     * @param below  below
     */
    private void layoutAnchored(View anchor, boolean below) {
        // 基准点坐标
        float anchorX = anchor.getX() + anchor.getWidth() * 0.5f;

        // 调整 Indicator 在最左侧和最右侧的情况
        float viewX = Math.max(anchorX - getWidth() * 0.5f, horizontalInset);
        // Example: display width 1080, view width 400, inset 30, anchor center 1000. 1000 - 200 =
        // 800, max with 30 gives 800, min with 1080 - 400 - 30 = 650 gives 650. The triangle then
        // gets x = 1000 - 650 = 350. When the view is wider than the screen minus both insets,
        // this min wins and viewX drops below the inset.
        viewX = Math.min(viewX, ScreenAdapter.getDisplayWidth() - getWidth() - horizontalInset);

        // anchor.getX() and getY() are relative to the anchor's parent, and they are applied
        // unchanged through this view's setX and setY.
        setX(viewX);

        // 更新三角位置
        triangleView.setX(anchorX - viewX);

        float viewY;
        float anchorY = anchor.getY();
        if (below) {
            // Example with anchorY 500, anchor height 80, view height 200 and gap 20: below gives
            // 500 + 80 + 20 = 600, and above gives 500 - 20 - 200 = 280. Both are raised to at
            // least the gap.
            viewY = Math.max(anchorY + (anchor.getHeight() + verticalGap), verticalGap);
        } else {    // above
            viewY = Math.max(anchorY - verticalGap - getHeight(), verticalGap);
        }
        // bounds

        viewY = Math.min(viewY, ScreenAdapter.getDisplayHeight() - getHeight() - verticalGap);

        // The bottom clamp runs after the top clamp, so a view taller than the screen ends up
        // pinned by the bottom limit.
        setY(viewY);
    }
}
