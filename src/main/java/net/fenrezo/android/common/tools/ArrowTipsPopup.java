/*
 * Shows a text tip in a PopupWindow with a small triangle that points at an anchor view. The
 * nested builder resolves a light or dark style into a background image, an arrow color and a text
 * color. show() creates the window once and applies text and colors. Then, in the callback passed
 * to PopupHelper.runWhenReady, it posts the arrow placement and shows the window below the anchor
 * with a computed vertical offset. calcYOffset decides whether there is room below. When there is
 * not, it hides the arrow and lifts the popup above the anchor.
 */
package net.fenrezo.android.common.tools;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import app.base.common.core.R;
import net.fenrezo.android.common.widget.XLTriangleView;

/**
 * 带箭头的popup
 */
public class ArrowTipsPopup {

    /**
     * 样式，亮色的或暗黑的
     */
    public @interface TipsStyle {
        /**
         * Only read by the builder's build(), which maps 1 to the dark look and every other value
         * to the light one.
         */
        int STYLE_LIGHT = 0;
        int STYLE_DARK = 1;
    }

    private Context context;
    private View anchor;
    private String text;

    private int backgroundRes;
    private int arrowColor;
    private int textColor;
    // anchor 是否与有padding
    private boolean anchorPadded;

    /**
     * Created by the first show() and reused afterwards; textView and triangleView are assigned in
     * the same createPopup call, so they are null until then.
     */
    private PopupWindow popupWindow;
    private TextView textView;
    private XLTriangleView triangleView;

    private void updateArrowPosition() {
        // Posted, so the margin is computed on a later pass of the main loop, after showAsDropDown
        // has put the popup on screen and the text view has a screen position to measure.
        textView.post(new Runnable() {
            @Override
            public void run() {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) triangleView.getLayoutParams();
                layoutParams.leftMargin = calcArrowMargin();
                triangleView.setLayoutParams(layoutParams);
            }
        });
    }

    private ArrowTipsPopup( @NonNull Context context, @NonNull View anchor, int backgroundRes, @ColorInt int arrowColor, @ColorInt int textColor, @NonNull String text, boolean anchorPadded ) {
        this.context = context;
        this.anchor = anchor;
        this.backgroundRes = backgroundRes;
        this.arrowColor = arrowColor;
        this.textColor = textColor;
        this.text = text;
        this.anchorPadded = anchorPadded;
    }

    private PopupWindow createPopup() {
        View contentView = LayoutInflater.from(context).inflate(R.layout.view_arrow_tips_popup, null);
        textView = contentView.findViewById(R.id.tv_tipsPop_tip);
        triangleView = contentView.findViewById(R.id.iv_pop_angleUp);
        // create the popup window
        int width = LinearLayout.LayoutParams.WRAP_CONTENT;
        int height = LinearLayout.LayoutParams.WRAP_CONTENT;
        // The true flag makes the window focusable, and outside touches are enabled just below.
        final PopupWindow popupWindow = new PopupWindow(contentView, width, height, true);
        popupWindow.setAnimationStyle(R.style.xlWindowAlphaAnimation);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        return popupWindow;
    }


    /**
     * 箭头 对齐 anchor 的中心
     */
    private int calcArrowMargin() {
        int triangleHalfW = context.getResources().getDimensionPixelSize(R.dimen.popup_triangle_width) / 2;
        // 弹窗内容框的 rect
        Rect rect = ViewUtils.getScreenRect(textView);
        // anchor view 的 rect
        int[] anchorLocation = new int[2];
        anchor.getLocationOnScreen(anchorLocation);
        // The arrow's left edge sits half its width left of the anchor's center. Example: anchor
        // left 300, width 100 and a triangle 20 wide give moveX = 300 + 50 - 10 = 340. With the
        // text box's left at 40, deltaX is 300. On a 1080 wide display with margins 16 and 12, the
        // allowed range is 28 to 1036, so 300 is kept.
        int moveX = anchorLocation[0] + anchor.getWidth() / 2 - triangleHalfW;
        // 整个弹窗的 rect left 当做原点的话，这个 moveX 是箭头的位移值,那么弹窗需要有左移的距离为
        int deltaX = moveX - rect.left;
        // 弹窗 需要整个屏幕左右 margin
        int horizontalMargin = context.getResources().getDimensionPixelOffset(R.dimen.popup_horizontal_margin);
        // 箭头 距离左右边角的 最小距离
        int triangleMargin = context.getResources().getDimensionPixelOffset(R.dimen.popup_triangle_min_margin);
        // The result is a left margin inside the popup, kept between horizontalMargin +
        // triangleMargin and the display width minus both horizontal margins and triangleMargin.
        int maxDeltaX = ScreenAdapter.getDisplayWidth() - horizontalMargin * 2 - triangleMargin;
        if (deltaX > maxDeltaX) {
            deltaX = maxDeltaX;
        }
        int minDeltaX = horizontalMargin + triangleMargin;
        if (deltaX < minDeltaX) {
            deltaX = minDeltaX;
        }
        return deltaX;
    }


    private int calcYOffset() {
        //获取 anchor 在屏幕上的位置信息
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        // Pixels between the anchor's bottom edge and the bottom of the display.
        int anchorBottom = ScreenAdapter.getDisplayHeight() - location[1] - anchor.getHeight();
        int deltaExpect = 0;
        ViewUtils.measureUnspecified(textView);
        // The text view is measured before it is shown, so its height can be compared with the
        // space below the anchor.
        int popupHeight = textView.getMeasuredHeight();
        // With room below, the arrow shows and the offset is 0, or minus the bottom padding so the
        // arrow reaches the anchor's visible content. Example without room: a display 2000 high
        // with the anchor's top at 1800 and a height of 100 leaves 100 below. A tip 150 high then
        // gives -(100 + 150) = -250, which places the popup above the anchor with no arrow.
        if (anchorBottom > popupHeight) {
            triangleView.setVisibility(View.VISIBLE);
            if (anchorPadded) {
                deltaExpect -= anchor.getPaddingBottom();
            }
        } else {
            triangleView.setVisibility(View.GONE);
            deltaExpect -= (anchor.getHeight() + popupHeight);
            if (anchorPadded) {
                deltaExpect += anchor.getPaddingTop();
            }
        }
        return deltaExpect;
    }


    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    public boolean isShowing() {
        if (popupWindow == null) {
            return false;
        }
        return popupWindow.isShowing();
    }


    public void show() {
        // Built once; later calls reuse the window and refresh text, background and colors from
        // the fields.
        if (popupWindow == null) {
            popupWindow = createPopup();
        }

        textView.setText(text);
        textView.setBackgroundResource(backgroundRes);
        triangleView.setColor(arrowColor);
        textView.setTextColor(textColor);

        PopupHelper.runWhenReady(context, anchor, new PopupHelper.PopupCallback() {
            @Override
            public void onReady() {
                updateArrowPosition();
                // calcYOffset runs as the argument, before the window is shown, and it also sets
                // the arrow's visibility.
                popupWindow.showAsDropDown(anchor, 0, calcYOffset());
            }
        });
    }

    /**
     * Collects settings; the style field turns into colors only when build() runs.
     */
    public static class ArrowTipsPopupBuilder {
        private Context context;
        private View anchor;
        private String text;
        private int backgroundRes;
        private int backgroundColor;
        private int textColor;

        private boolean anchorPadded;

        @TipsStyle
        int style = TipsStyle.STYLE_LIGHT;

        public ArrowTipsPopupBuilder( Context context, View anchor, String text ) {
            this.context = context;
            this.anchor = anchor;
            this.text = text;
        }

        public ArrowTipsPopupBuilder setText( String text ) {
            this.text = text;
            return this;
        }

        public ArrowTipsPopupBuilder useDarkStyle() {
            backgroundRes = R.mipmap.bg_dark_round_shadow;
            // backgroundColor is later passed to the popup as its arrow color.
            backgroundColor = Color.parseColor("#CC000000");
            textColor = Color.parseColor("#FFFFFF");
            return this;
        }

        public ArrowTipsPopupBuilder useLightStyle() {
            backgroundRes = R.mipmap.bg_white_round_shadow;
            backgroundColor = Color.parseColor("#FFFFFF");
            textColor = Color.parseColor("#333333");
            return this;
        }

        public ArrowTipsPopupBuilder setStyle( @TipsStyle int style ) {
            this.style = style;
            return this;
        }

        public ArrowTipsPopupBuilder setAnchorPadded( boolean anchorPadded ) {
            this.anchorPadded = anchorPadded;
            return this;
        }


        public ArrowTipsPopup build() {
            // build() always applies the colors of the current style, so the style value decides
            // the result even after a direct useDarkStyle or useLightStyle call.
            switch (style) {
                case TipsStyle.STYLE_DARK:
                    useDarkStyle();
                    break;
                case TipsStyle.STYLE_LIGHT:
                default:
                    useLightStyle();
                    break;
            }

            return new ArrowTipsPopup(context, anchor, backgroundRes, backgroundColor, textColor, text, anchorPadded);
        }
    }

}
