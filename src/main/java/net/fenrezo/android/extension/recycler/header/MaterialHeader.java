/*
 * Pull-to-refresh header for SmartRefreshLayout with two children: a circle showing a
 * CircleProgressDrawable and a completion text view, plus an optional filled Bezier wave drawn
 * behind them. While the user drags, onMoving and onPulling feed the offset into
 * updatePullProgress, which sets the arrow's trim, scale and rotation, the circle's fade and
 * slide, and the wave's shape. onStateChanged switches child visibility. onStartAnimator starts
 * the spin and centres the children, and onFinish stops it and returns how long the layout should
 * wait. The refreshing flag, the wave fields and circleSize are shared between these callbacks and
 * the layout and draw passes.
 */
package net.fenrezo.android.extension.recycler.header;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.annotation.VisibleForTesting;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

import androidx.core.view.ViewCompat;

import lib.app.base.res.R;

import net.fenrezo.android.common.tools.ScreenAdapter;
import net.fenrezo.android.common.widget.CircleProgressDrawable;
import net.fenrezo.android.common.widget.CompleteAnimation;

/**
 * Material风格的Header
 * :mhPrimaryColor        -----        贝塞尔波浪颜色
 * :mhShadowRadius        -----        波浪阴影大小
 * :mhShadowColor         -----        波浪阴影颜色
 * :mhShowBezierWave      -----        是否显示贝塞尔曲线
 */
public class MaterialHeader extends ViewGroup implements RefreshHeader {

      /**
       * The only styles setProgressStyle accepts; any other value is ignored.
       */
      public static final int PROGRESS_STYLE_LARGE = 0;   //LARGE
      public static final int PROGRESS_STYLE_DEFAULT = 1; //DEFAULT
    private static final int DEFAULT_BACKGROUND_COLOR = 0xFFFAFAFA;//默认的背景色
    /**
     * Upper bound for the end of the arrow's arc, as a fraction of the circle.
     */
    private static final float MAX_TRIM_END = 0.80F;
    /**
     * Default circle diameter in dp; at density 3.0 it becomes 120 px.
     */
    @VisibleForTesting
    private static final int SMALL_SIZE_DP = 40;
    @VisibleForTesting
    private static final int LARGE_SIZE_DP = 56;   //LARGE尺寸
    /**
     * Delay onFinish returns when the completion animation is on, so the layout keeps the header
     * shown that long.
     */
    private static final int COMPLETE_DELAY_MS = 700;  //动画
    /**
     * True only while the state is Refreshing. It is cleared on every state change and, while set,
     * stops updatePullProgress from touching the arrow.
     */
    private boolean refreshing = false;
    private boolean pulledDown;
    private ImageView  circleView;
    private TextView completeView;
    private CircleProgressDrawable drawable;

    /**
     * Circle diameter in px, used for measuring, laying out and translating the circle.
     */
    private int circleSize;

    private String completeText = "刷新完成";
    /**
     * Foreground colour given to CompleteAnimation; setCompleteFgColor and setCompleteColor change
     * it.
     */
    @ColorInt private int completeForegroundColor = -17570;

    /**
     * Extra depth, in px, of the wave's curved bottom below waveTop.
     */
    private int waveHeight;
    /**
     * Y position where the wave's straight side edges end.
     */
    private int waveTop;
    private Path wavePath;
    private Paint wavePaint;
    @ColorInt private int completeBackgroundColor = Color.WHITE;
    /**
     * When true, RefreshFinish shows the completion view and onFinish returns COMPLETE_DELAY_MS.
     */
    private boolean needCompleteAnim  = false;
    private boolean showBezierWave = false;

    public MaterialHeader(Context context) {
        super(context);
        initView(context,null);
    }
    public MaterialHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context,attrs);
    }

    public MaterialHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context,attrs);
    }

    @RequiresApi(value = Build.VERSION_CODES.LOLLIPOP)
    public MaterialHeader(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context,attrs);
    }

    /**
     * The text view is added before the circle, so the circle draws above it. The 100 dp minimum
     * height set here becomes the measured height in onMeasure.
     */
    private void initView(Context context, AttributeSet attrs) {
        this.setMinimumHeight(ScreenAdapter.dpToPx(100.0F));
        drawable = new CircleProgressDrawable(getContext(), this);
        drawable.setStartRotation(0);
        drawable.setAlpha(255);
        drawable.setColorSchemeColors(0xFF0099CC, 0xFFFF4444, 0xFF669900, 0xFFAA66CC, 0xFFFF8800);
        circleView = new ImageView(getContext());
        circleView.setImageDrawable(drawable);
        circleView.setVisibility(View.GONE);
        completeView = new TextView(getContext());
        completeView.setVisibility(GONE);
        completeView.setTextColor(Color.WHITE);
        completeView.setGravity(Gravity.CENTER);
        completeView.setText(completeText);
        addView(completeView);
        addView(circleView);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        circleSize = (int) (metrics.density * SMALL_SIZE_DP);

        wavePath = new Path();
        wavePaint = new Paint();
        wavePaint.setAntiAlias(true);
        wavePaint.setStyle(Paint.Style.FILL);

        // The wave is hidden unless the attribute enables it. A shadow is applied only when a
        // radius is given, and a software layer is used so the path's shadow renders.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.MaterialHeader);
        showBezierWave = ta.getBoolean(R.styleable.MaterialHeader_mhShowBezierWave,showBezierWave);
        wavePaint.setColor(ta.getColor(R.styleable.MaterialHeader_mhPrimaryColor, 0xFF11BBFF));
        if (ta.hasValue(R.styleable.MaterialHeader_mhShadowRadius)) {
            int shadowRadius = ta.getDimensionPixelOffset(R.styleable.MaterialHeader_mhShadowRadius, 0);
            int shadowColor = ta.getColor(R.styleable.MaterialHeader_mhShadowColor, 0xff000000);
            wavePaint.setShadowLayer(shadowRadius, 0, 0, shadowColor);
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }
        ta.recycle();
    }

    public MaterialHeader setShowBezierWave(boolean showBezierWave) {
        this.showBezierWave = showBezierWave;
        return this;
    }

    @Override
    public SpinnerStyle getSpinnerStyle() {
        return SpinnerStyle.FixedFront;
    }

    @Override
    @NonNull
    public View getView() {
        return this;
    }

    /**
     * Only for the editor preview: setting the wave to half the height makes onLayout draw a
     * centred sample circle.
     */
    @Override
    public void onInitialized(RefreshKernel kernel, final int height, int maxDragHeight) {
        if (isInEditMode())
            waveTop = waveHeight = height / 2;
    }

    @Override
    public void onHorizontalDrag(float percent, int offset, int hh) {

    }

    @Override
    public boolean isSupportHorizontalDrag() {
        return false;
    }

    /**
     * refreshing is reset on every transition and set again only for Refreshing. PullDownToRefresh
     * restores a scale of 1, because onFinish animates the circle to scale 0.
     */
    @Override
    public void onStateChanged(RefreshLayout kernel, RefreshState oldState, RefreshState newState) {
        refreshing = false;
        switch (newState) {
            case None:
                circleView.setVisibility(View.GONE);
                completeView.setVisibility(GONE);
                break;
            case PullDownToRefresh:
                pulledDown = false;
                circleView.setVisibility(View.VISIBLE);
                completeView.setVisibility(GONE);

                circleView.setScaleX(1f);
                circleView.setScaleY(1f);
                break;
            case Refreshing:
                refreshing = true;
                break;
            case RefreshFinish:
                if (needCompleteAnim) {
                    completeView.setVisibility(View.VISIBLE);
                    circleView.setVisibility(View.GONE);
                    // The animation background is built at this point from the current colours and
                    // is centred on the view's half width and half height, so colour setters take
                    // effect at the next finish.
                    ViewCompat.setBackground(completeView, new CompleteAnimation(completeBackgroundColor, completeForegroundColor, completeView.getWidth() / 2, completeView.getHeight() / 2));
                }
                break;
        }
    }

    /**
     * The scale-out animation starts, but the circle is hidden at once. The return value is the
     * layout's wait in ms: 700 with the completion animation, otherwise 0.
     */
    @Override
    public int onFinish(RefreshLayout kernel, final boolean success) {
        drawable.stop();
        circleView.animate().scaleX(0).scaleY(0);
        circleView.setVisibility(View.GONE);
        pulledDown = true;
        if (needCompleteAnim) {
            return COMPLETE_DELAY_MS;
        }
        return 0;
    }

    @Override
    public void onReleased(RefreshLayout layout, int height, int extendHeight) {
    }

    /**
     * A drag always updates the arrow. Movement after release goes through onPulling, which leaves
     * a spinning arrow alone.
     */
    @Override
    public void onMoving(boolean isDragging, float percent, int offset, int height, int maxDragHeight) {

        if (isDragging) {
            updatePullProgress(percent,offset,height,maxDragHeight);

        }else{
            onPulling(percent,offset,height,maxDragHeight);
        }

    }

    /**
     * While the spinner runs, only the wave follows the offset.
     */
    public void onPulling(float percent, int offset, int height, int extendHeight){

        if (!drawable.isRunning()) {//如果是正在刷新的任务，就不需要再考虑下拉过程了
            updatePullProgress(percent,offset,height,extendHeight);
        }else{
            if (showBezierWave) {
                waveTop = Math.min(offset, height);
                waveHeight = Math.max(0, offset - height) ;
                postInvalidate();
            }
        }

    }

    /**
     * Worked example with height 100 and offset 50: dragPercent 0.5, tension 0, strokeStart about
     * 0.167, arc end about 0.133, rotation about -0.092, alpha 1. With offset 200: strokeStart 1,
     * tension 0.375, arc end 0.8, rotation 0.45.
     */
    public void updatePullProgress(float percent, int offset, int height, int extendHeight) {
        if (showBezierWave) {
            // Offset 150 with height 100 gives waveTop 100 and waveHeight 50, so the wave grows
            // only past the header height.
            waveTop = Math.min(offset, height);
            waveHeight = Math.max(0, offset - height) ;
            postInvalidate();
        }

        float originalDragPercent = 1f * offset / height;

        float dragPercent = Math.min(1f, Math.abs(originalDragPercent));
        float extraOS = Math.abs(offset) - height;
        float slingshotDist = height;
        // extraOS over height, clamped to 0..2, so tension starts once the pull passes the header
        // height.
        float tensionSlingshotPercent = Math.max(0, Math.min(extraOS, slingshotDist * 2) / slingshotDist);
        // 2*(x/4-(x/4)^2) rises from 0 at x=0 to 0.5 at x=2.
        float tensionPercent = (float) (tensionSlingshotPercent / 4 - Math.pow(tensionSlingshotPercent / 4, 2)) * 2f;


        // Stays 0 until 40% of the header height, then reaches 1 at full height.
        float strokeStart = ((float) Math.max(dragPercent - 0.4, 0) * 5 / 3);
        float rotation = (strokeStart * 0.4f + -0.25f + tensionPercent * 2) * 0.5f;

        if (!refreshing){
            drawable.setArrowEnabled(true);
            drawable.setStartEndTrim(0f, Math.min(MAX_TRIM_END, strokeStart * MAX_TRIM_END));
            drawable.setArrowScale(Math.min(1f, strokeStart));
            drawable.setRotation(rotation);
        }


        // Fully opaque at half the header height.
        circleView.setAlpha(Math.min(1f, originalDragPercent * 2));
        // The circle follows the finger until the offset reaches circleSize, then moves at half
        // speed. For example, with circleSize 120 and offset 50 the result is min(50, 85) = 50.
        circleView.setTranslationY(Math.min((float)offset, (float) (offset / 2 + circleSize / 2)));
        completeView.setTranslationY(offset);


    }

    @Override
    public void onStartAnimator(RefreshLayout layout, int height, int extendHeight) {
        drawable.start();

        // The circle sits from -circleSize to 0, so this translation centres it at height/2. It is
        // skipped when the circle is already there.
        if ((int) circleView.getTranslationY() != height / 2 + circleSize / 2) {
            circleView.animate().translationY(height / 2 + circleSize / 2);
        }

        completeView.animate().translationY(height / 2 + completeView.getHeight() / 2);

    }

    /**
     * The path runs from the top-left corner down the left edge, curves to the right edge with a
     * control point 1.9*waveHeight below waveTop, goes back up, and drawPath fills it closed. The
     * lowest point is waveTop + 0.95*waveHeight. It is drawn before the children, so they appear
     * on top.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        if(showBezierWave){

            wavePath.reset();
            wavePath.lineTo(0, waveTop);
            wavePath.quadTo(getMeasuredWidth() / 2, waveTop + waveHeight * 1.9f, getMeasuredWidth(), waveTop);
            wavePath.lineTo(getMeasuredWidth(), 0);
            canvas.drawPath(wavePath, wavePaint);
        }
        super.dispatchDraw(canvas);
    }

    /**
     * Outside the editor, both children are placed just above the top edge and become visible only
     * through translation.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (getChildCount() == 0) {
            return;
        }
        final int width = this.getMeasuredWidth();
        final int childWidth = circleView.getMeasuredWidth();
        final int childHeight = circleView.getMeasuredHeight();

        if (isInEditMode() && waveTop > 0) {
            circleView.layout((width / 2 - childWidth / 2), waveTop - childHeight / 2, (width / 2 + childWidth / 2), waveTop - childHeight / 2 + childHeight);
            drawable.setArrowEnabled(true);
            drawable.setStartEndTrim(0f, MAX_TRIM_END);
            drawable.setArrowScale(1f);
            circleView.setAlpha(1f);
            circleView.setVisibility(View.VISIBLE);
            completeView.setVisibility(GONE);
        } else {
            circleView.layout((width / 2 - childWidth / 2), -circleSize, (width / 2 + childWidth / 2), childHeight - circleSize);
        }

        completeView.layout((width / 2 - completeView.getMeasuredWidth() / 2), -completeView.getMeasuredHeight(), (width / 2 + completeView.getMeasuredWidth() / 2), 0);
    }

    /**
     * The circle is exactly circleSize square, and the completion view is 40 dp tall. The header's
     * height is always the suggested minimum height, whatever height the parent offers.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        circleView.measure(MeasureSpec.makeMeasureSpec(circleSize, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(circleSize, MeasureSpec.EXACTLY));
        completeView.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(ScreenAdapter.dpToPx(40.0F), MeasureSpec.EXACTLY));
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), getSuggestedMinimumHeight());
    }

    public void setCompleteBgColor(@ColorInt int color) {
        completeBackgroundColor = color;
    }

    public void setCompleteColor(@ColorInt int bg, @ColorInt int fg) {
        completeForegroundColor = fg;
        completeBackgroundColor = bg;
    }

    public void setCompleteFgColor(@ColorInt int color) {
        completeForegroundColor = color;
    }

    public void setCompleteText(String text) {
        completeText = text;
        if (completeView != null) {
            completeView.setText(text);
        }
    }

    public void setIeNeedCompleteAnim(boolean need) {
        needCompleteAnim = need;
    }

    @Override
    public void setLayoutParams(LayoutParams layoutParams) {
        super.setLayoutParams(layoutParams);
    }

    /**
     * The first colour sets the wave and all colours go to the spinner; an empty array leaves the
     * wave colour unchanged.
     */
    @Override
    public void setPrimaryColors(int... colors)  {
        if (colors.length > 0)  {
            wavePaint.setColor(colors[0]);
        }
        drawable.setColorSchemeColors(colors);
    }

    /**
     * Changes only the spinner colours and returns this for chaining.
     */
    public MaterialHeader setColors(int ...colors){
        drawable.setColorSchemeColors(colors);
        return this;
    }

        /**
         * Clearing and then re-setting the same drawable forces the ImageView to re-read its size,
         * because setting an identical drawable is otherwise a no-op. The new circleSize applies
         * at the next measure.
         */
        public MaterialHeader setProgressStyle(int style){
        if (style == PROGRESS_STYLE_LARGE || style == PROGRESS_STYLE_DEFAULT) {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            if (style == PROGRESS_STYLE_LARGE) {
                circleSize = (int) (metrics.density * LARGE_SIZE_DP);
            } else {
                circleSize = (int) (metrics.density * SMALL_SIZE_DP);
            }
            circleView.setImageDrawable(null);
            drawable.setSizeType(style);
            circleView.setImageDrawable(drawable);
        }
        return this;
    }

}
