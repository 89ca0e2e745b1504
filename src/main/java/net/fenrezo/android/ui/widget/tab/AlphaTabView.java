/*
 * Draws one tab as an icon stacked above a text label, and cross-fades both from a normal to a
 * selected look according to a 0–1 alpha. The constructor reads the icons and the text from XML
 * attributes. measureText sizes the label, onMeasure splits the padded area into an icon rectangle
 * and a text rectangle, and onDraw paints the normal and selected layers at complementary alphas.
 * The setters change text, colours or icons and route through refresh so that measuring, layout
 * and redraw happen in that order. A red number badge or a dot can be overlaid in the top-right
 * area, and its state is kept in three fields that the badge setters update together.
 */
package net.fenrezo.android.ui.widget.tab;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import ui.library.resources.generated.R;

public class AlphaTabView extends View {
    private final Context context;
    private Bitmap normalIcon;
    private Bitmap selectedIcon;
    /**
     * Kept within 0..1 by setIconAlpha; 0 shows only the normal layer, 1 only the selected one.
     */
    private float iconAlpha;
    private String text;

    /**
     * 文字默认颜色
     */
    private int normalTextColor = 0xFF999999;

    /**
     * 底部提示文字选中颜色，即渐变的另一种颜色
     */
    private int selectedTextColor = 0xFF46C01B;


    /**
     * 底部文字字体大小，单位：px
     */
    private int textSize = 12;

    /**
     * 底部文字与图标的间距，单位：dp
     */
    private int tabSpacing = 5;

    private final Paint iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);// 画icon的画笔
    private final Rect iconRect = new Rect();
    private final Rect scaledIconRect = new Rect();

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);// 画文字的画笔
    private final Rect textRect = new Rect();
    /**
     * Stays null until measureText runs with non-empty text, and onDraw skips the label while it
     * is null.
     */
    private Paint.FontMetricsInt fontMetrics;

    /**
     * 角标相关属性
     */
    private int badgeNumber;
    private int badgeColor = 0xffff0000;
    /**
     * Starts false with badgeNumber 0, so onDraw calls drawBadge, which then draws nothing until a
     * badge setter runs.
     */
    private boolean badgeHidden;
    private boolean showDot;

    public AlphaTabView(Context context) {
        this(context, null, 0);
    }

    public AlphaTabView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AlphaTabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

        //将dp转化为px
        tabSpacing = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, tabSpacing,
                getResources().getDisplayMetrics());

        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.AlphaTabView);

        // The attribute must reference a bitmap drawable, otherwise the cast throws
        // ClassCastException.
        BitmapDrawable normalBitmapDrawable = (BitmapDrawable) typedArray.getDrawable(R.styleable.AlphaTabView_ti_tabIconNormal);
        if (normalBitmapDrawable != null) {
            normalIcon = normalBitmapDrawable.getBitmap();
        }

        BitmapDrawable selectedBitmapDrawable = (BitmapDrawable) typedArray.getDrawable(R.styleable.AlphaTabView_ti_tabIconSelected);
        if (selectedBitmapDrawable != null) {
            selectedIcon = selectedBitmapDrawable.getBitmap();
        }

        // Copies whichever icon was given into the missing slot, so afterwards both icons are set
        // or both are null.
        if (normalIcon != null) {
            selectedIcon = selectedIcon != null ? selectedIcon : normalIcon;
        } else {
            normalIcon = selectedIcon != null ? selectedIcon : normalIcon;
        }
        text = typedArray.getString(R.styleable.AlphaTabView_ti_tabText);
        typedArray.recycle();
        measureText();// 测量文字大小
    }

    /**
     * 测量文字大小
     */
    private void measureText() {
        // Empty or null text returns early and leaves textRect and fontMetrics from any earlier
        // measurement.
        if (TextUtils.isEmpty(text)) return;
        textPaint.setTextSize(textSize);
        // At this point the rectangle is relative to the baseline; onMeasure later keeps only its
        // width and height and moves it into place.
        textPaint.getTextBounds(text, 0, text.length(), textRect);// 测量包围一个字符串最小的矩形
        fontMetrics = textPaint.getFontMetricsInt();
    }

    /**
     * 重置文字相关属性
     */
    public void setTextStyle(int size, int normalTextColor, int selectedTextColor, int badgeColor) {
        textSize = size;
        this.normalTextColor = normalTextColor;
        this.selectedTextColor = selectedTextColor;
        this.badgeColor = badgeColor;
        refresh();
    }

    public void setText(String text) {
        this.text = text;
        refresh();
    }

    public void setTabData(TabDataModel model) {
        this.text = model.text;
        // Both ids must resolve to bitmap drawables for these casts to succeed.
        this.normalIcon = ((BitmapDrawable) getResources().getDrawable(model.normalIconRes)).getBitmap();
        this.selectedIcon = ((BitmapDrawable) getResources().getDrawable(model.selectedIconRes)).getBitmap();
        refresh();
    }

    /**
     * Remeasures the text first, because onMeasure reads textRect's size during the layout that is
     * requested next.
     */
    private void refresh() {
        measureText();
        requestLayout();
        invalidateSafely();
    }

    /**
     * 显示小点点角标
     */
    public void showBadgeDot() {
        badgeHidden = false;
        // Uses -1 rather than 0 because drawBadge draws the dot only when badgeNumber is non-zero.
        badgeNumber = -1;
        showDot = true;
        invalidate();
    }

    /**
     * 隐藏角标
     */
    public void hideBadge() {
        badgeHidden = true;
        showDot = false;
        badgeNumber = 0;
        invalidate();
    }


    /**
     * 设置角标的数字
     *
     * @param badgeNumber int
     */
    public void setBadgeNumber(int badgeNumber) {
        badgeHidden = false;
        showDot = false;
        this.badgeNumber = badgeNumber;

        // Zero or negative counts hide the badge, but the number itself is still stored.
        if (badgeNumber > 0) {
            invalidate();
        } else {
            badgeHidden = true;
            invalidate();
        }
    }

    /**
     * 获取角标数字
     *
     * @return int
     */
    public int getBadgeNumber() {
        return badgeNumber;
    }

    /**
     * 是否显示小点点角标
     *
     * @return boolean
     */
    public boolean isShowDot() {
        return showDot;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no text and no icon pair there is nothing to draw.
        if (this.text == null && (this.normalIcon == null || this.selectedIcon == null)) {
            return;
        }

        // Example: iconAlpha 0.5 gives ceil(127.5) = 128, so the normal layer is drawn at 127 and
        // the selected layer at 128.
        int alpha = (int) Math.ceil(iconAlpha * 255);

        if (normalIcon != null && selectedIcon != null) {
            Rect rect = calculateIconRect(iconRect, normalIcon);

            iconPaint.reset();
            iconPaint.setAntiAlias(true);
            iconPaint.setFilterBitmap(true);
            iconPaint.setAlpha(255 - alpha);
            canvas.drawBitmap(normalIcon, null, rect, iconPaint);

            iconPaint.reset();
            iconPaint.setAntiAlias(true);
            iconPaint.setFilterBitmap(true);
            iconPaint.setAlpha(alpha);
            canvas.drawBitmap(selectedIcon, null, rect, iconPaint);
        }

        if (text != null && fontMetrics != null) {
            textPaint.setColor(normalTextColor);
            textPaint.setAlpha(255 - alpha);
            // The baseline sits at the bottom of the text rectangle, raised by half of the font's
            // bottom metric; the same position is used for both colour layers.
            canvas.drawText(text, textRect.left, textRect.bottom - fontMetrics.bottom / 2, textPaint);
            textPaint.setColor(selectedTextColor);
            textPaint.setAlpha(alpha);
            canvas.drawText(text, textRect.left, textRect.bottom - fontMetrics.bottom / 2, textPaint);
        }

        if (!badgeHidden) {
            drawBadge(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The superclass settles the measured size first; this method only places the two
        // rectangles inside the padded area.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (text == null && (normalIcon == null || selectedIcon == null)) {
            return;
        }

        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int paddingRight = getPaddingRight();
        int paddingBottom = getPaddingBottom();

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        int widthWithoutPadding = width - paddingLeft - paddingRight;
        int heightWithoutPadding = height - paddingTop - paddingBottom;

        int textHeight;
        if (text != null && normalIcon != null) {
            // Example: a height of 100 with no padding, a text height of 20 and spacing of 10
            // gives icon height 70 and a text top of 80, ending at 100.
            textHeight = textRect.height() + tabSpacing;
            int iconSize = heightWithoutPadding - textHeight;
            iconRect.set(paddingLeft, paddingTop, paddingLeft
                    + widthWithoutPadding, paddingTop + iconSize);

            int textLeft = paddingLeft
                    + (widthWithoutPadding - textRect.width()) / 2;
            int textTop = iconRect.bottom + tabSpacing;
            textRect.set(textLeft, textTop, textLeft + textRect.width(),
                    textTop + textRect.height());
        } else if (text == null) {
            iconRect.set(paddingLeft, paddingTop, paddingLeft
                    + widthWithoutPadding, paddingTop + heightWithoutPadding);
        } else if (normalIcon == null) {
            int textLeft = paddingLeft
                    + (widthWithoutPadding - textRect.width()) / 2;
            int textTop = paddingTop
                    + (heightWithoutPadding - textRect.height()) / 2;
            textRect.set(textLeft, textTop, textLeft + textRect.width(),
                    textTop + textRect.height());
        }

    }

    public void setIconAlpha(float alpha) {
        // Out-of-range values are rejected before any state changes.
        if (alpha < 0 || alpha > 1) {
            throw new IllegalArgumentException("透明度必须是 0.0 - 1.0");
        }
        this.iconAlpha = alpha;
        invalidateSafely();
    }

    private void invalidateSafely() {
        // invalidate may only be called on the main thread, so other threads use postInvalidate,
        // which schedules the redraw there.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            invalidate();
        } else {
            postInvalidate();
        }
    }


    /**
     * 计算图标绘制区域
     *
     * @param originRect 绘制图标的区域
     * @param bitmap     图标
     * @return 计算后的绘制区域
     */
    private Rect calculateIconRect(Rect originRect, Bitmap bitmap) {
        // Fits the bitmap inside the rectangle by the smaller scale and centres it on the other
        // axis. Example: a 100x70 rectangle and a 50x50 bitmap give scaleX 2 and scaleY 1.4, so
        // deltaX = (100 - 70) / 2 = 15 and the result is 15..85 by 0..70. The returned Rect is a
        // shared field that the next call overwrites.
        float scaleX = originRect.width() * 1.0f / bitmap.getWidth();
        float scaleY = originRect.height() * 1.0f / bitmap.getHeight();

        float deltaX = 0.0f;
        float deltaY = 0.0f;
        if (scaleX > scaleY) {
            deltaX = originRect.width() - bitmap.getWidth() * scaleY;
            deltaX /= 2.0f;
        } else {
            deltaY = originRect.height() - bitmap.getHeight() * scaleX;
            deltaY /= 2.0f;
        }
        int left = (int) (originRect.left + deltaX + 0.5f);
        int top = (int) (originRect.top + deltaY + 0.5f);
        int right = (int) (originRect.right - deltaX + 0.5f);
        int bottom = (int) (originRect.bottom - deltaY + 0.5f);
        scaledIconRect.set(left, top, right, bottom);
        return scaledIconRect;
    }

    /**
     * The product is truncated to an int before it is returned as a float.
     */
    private float dipToPx(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale);
    }

    /**
     * 画角标
     * <p/>
     * 如果是大于0的角标，那么就在这里绘制一个背景和文字并添加进去
     * 如果角标不为0且需要显示小点点，那么只绘制一个红点
     *
     * @param canvas      画布
     */
    private void drawBadge(Canvas canvas) {
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        //角标的半径
        int radius = width / 14;

        if (radius >= height / 9) {
            radius = height / 9;
        }

        if (badgeNumber > 0) {
            //创建一个画笔，画的是背景色，默认为红色
            Paint paint = new Paint();
            paint.setColor(badgeColor);
            paint.setAntiAlias(true);

            String text;//设置提示内容
            // Counts above 99 are shown as "99+", which picks the widest badge below.
            if (badgeNumber > 99) {
                text = "99+";
            } else {
                text = String.valueOf(badgeNumber);
            }

            float textSize = radius / 1.5f;//文字大小
            // A radius below 2 makes the text size 0, so a small fixed size is used instead.
            if (textSize == 0) {
                textSize = 5;
            }
            Bitmap bitmap;


            int bck_size_y = (int) dipToPx(context, radius);
            int bck_size_x;

            // The bitmap widens with the label length; the three-character case is made square,
            // but only its top bck_size_y rows are filled.
            if (text.length() == 1) {
                bck_size_x = (int) dipToPx(context, radius);
                bitmap = Bitmap.createBitmap(bck_size_x, bck_size_y, Bitmap.Config.ARGB_8888);
            } else if (text.length() == 2) {
                bck_size_x = (int) dipToPx(context, radius + 5);
                bitmap = Bitmap.createBitmap(bck_size_x, bck_size_y, Bitmap.Config.ARGB_8888);
            } else {
                bck_size_x = (int) dipToPx(context, radius + 8);
                // A new bitmap is allocated on every draw and recycled after it has been copied to
                // the canvas.
                bitmap = Bitmap.createBitmap(bck_size_x, bck_size_x, Bitmap.Config.ARGB_8888);
            }

            //创建画布
            Canvas badgeCanvas = new Canvas(bitmap);
            RectF rectF = new RectF(0, 0, bck_size_x, bck_size_y);

            //绘制背景
            badgeCanvas.drawRoundRect(rectF, 50, 50, paint);
            //创建一个画笔，画的是文字，默认为白色
            Paint txtPaint = new Paint();
            txtPaint.setColor(Color.WHITE);// 文字颜色
            //设置文字大小
            txtPaint.setTextSize(dipToPx(context, textSize));
            txtPaint.setAntiAlias(true);
            txtPaint.setTextAlign(Paint.Align.CENTER);
            txtPaint.setTypeface(Typeface.DEFAULT_BOLD);//粗体
            Paint.FontMetrics fontMetrics = txtPaint.getFontMetrics();

            //绘制文字
            badgeCanvas.drawText(text, bck_size_x / 2f, bck_size_y / 2f - fontMetrics.descent + (fontMetrics.descent - fontMetrics.ascent) / 2, txtPaint);

            //把canvas绘制的提示信息画进去
            canvas.drawBitmap(bitmap, width / 10 * 6f, dipToPx(context, 5), null);

            bitmap.recycle();

        } else if (badgeNumber != 0 && showDot) {
            Paint paint = new Paint();
            paint.setColor(badgeColor);
            paint.setAntiAlias(true);

            float cxCirclePoint = width / 10 * 6f;//小圆点左上角的X坐标
            float cyCirclePoint = dipToPx(getContext(), 5);//小圆点左上角的Y坐标

            // The dot's radius is capped at 10 before the dp conversion, so it stays small on wide
            // tabs.
            if (radius > 10) {
                radius = 10;
            }
            RectF oval = new RectF(cxCirclePoint, cyCirclePoint, cxCirclePoint + dipToPx(getContext(), radius), cyCirclePoint + dipToPx(getContext(), radius));
            canvas.drawOval(oval, paint);
        }
    }
}
