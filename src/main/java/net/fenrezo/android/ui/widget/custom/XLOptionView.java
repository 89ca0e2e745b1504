/*
 * Draws an option marker: a filled circle or rounded rectangle, with an optional inner fill that
 * leaves a border ring. On top it draws either centered text or, when the text is empty, the
 * two-segment mark from drawCross or the X from drawX. onLayout caches the width, height, center
 * and radius that every draw helper reads, and onDraw picks the shape and then the content. Only
 * setColors requests a redraw itself.
 */
package net.fenrezo.android.ui.widget.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import app.api.AppResources;

import net.fenrezo.android.common.tools.ScreenAdapter;

public class XLOptionView extends View {
    /**
     * Field initializers run after the View constructor, so getResources is available here;
     * textColor starts as this same color.
     */
    private int mainColor = getResources().getColor(AppResources.ColorRes.blue);
    private int innerColor = Color.WHITE;
    private int textColor = mainColor;
    private String text;
    private Paint paint;
    private int textOffset;
    private int centerX;
    private int centerY;
    private int radius;
    private boolean roundRect;
    /**
     * Assigned in every constructor, as final fields require; borderWidth also sets how far the
     * inner fill is inset.
     */
    private final int cornerRadius;
    private final int borderWidth;
    private final int strokeWidth;
    private int viewWidth;
    private int viewHeight;
    private boolean drawCross;

    public XLOptionView(Context context) {
        super(context);
        cornerRadius = ScreenAdapter.dpToPx(10);
        borderWidth = ScreenAdapter.dpToPx(1.2);
        strokeWidth = ScreenAdapter.dpToPx(2);
        initPaint();
    }

    public XLOptionView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        cornerRadius = ScreenAdapter.dpToPx(10);
        borderWidth = ScreenAdapter.dpToPx(1.2);
        strokeWidth = ScreenAdapter.dpToPx(2);
        initPaint();
    }

    public XLOptionView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        cornerRadius = ScreenAdapter.dpToPx(10);
        borderWidth = ScreenAdapter.dpToPx(1.2);
        strokeWidth = ScreenAdapter.dpToPx(2);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(ScreenAdapter.spToPx(20));
        paint.setStrokeWidth(strokeWidth);
        Rect rect = new Rect();
        paint.getTextBounds("A", 0, 1, rect);
        // Half the height of a capital A; adding it to centerY places the baseline so that capital
        // letters look vertically centered.
        textOffset = (int) (rect.height() * 0.5f);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (centerX < 0) {
            return;
        }

        if (roundRect) {
            drawRoundRect(canvas);
        } else {
            drawCircle(canvas);
        }

        drawContent(canvas);
    }

    private void drawCircle(Canvas canvas) {
        paint.setColor(mainColor);
        canvas.drawCircle(centerX, centerY, radius, paint);

        // When the inner color equals the main color, the shape stays solid and the second pass is
        // skipped; otherwise the inner fill is smaller by borderWidth, leaving a ring of that
        // width.
        if (innerColor == mainColor) {
            return;
        }

        paint.setColor(innerColor);
        canvas.drawCircle(centerX, centerY, radius - borderWidth, paint);
    }

    private void drawContent(Canvas canvas) {

        paint.setColor(textColor);

        if (TextUtils.isEmpty(text)) {
            if (drawCross) {
                drawCross(canvas);
            } else {
                drawX(canvas);
            }
        } else {
            canvas.drawText(text, centerX, centerY + textOffset, paint);
        }
    }

    private final RectF rect = new RectF();

    private void drawRoundRect(Canvas canvas) {
        paint.setColor(mainColor);
        rect.set(0, 0, viewWidth, viewHeight);
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);

        if (innerColor == mainColor) {
            return;
        }

        paint.setColor(innerColor);
        rect.set(borderWidth, borderWidth,
                viewWidth - borderWidth,
                viewHeight - borderWidth);
        // The inner corners shrink by borderWidth so the border keeps an even width around the
        // curve.
        canvas.drawRoundRect(rect, cornerRadius - borderWidth, cornerRadius - borderWidth, paint);
    }

    private void drawCross(Canvas canvas) {
        // Example for a 100 by 100 view (radius 50): the first stroke runs from (31.5, 50) to (44,
        // 62), and the second rises to (70, 35), starting 0.4 stroke widths left of and below that
        // joint.
        float startX = radius * 0.63f;
        float startY = centerY;
        float endX = radius * 0.88f;
        float endY = viewHeight * 0.62f;
        canvas.drawLine(startX, startY, endX, endY, paint);
        canvas.drawLine(endX - strokeWidth * 0.4f, endY + strokeWidth * 0.4f, viewWidth * 0.7f, radius * 0.7f, paint);
    }

    private void drawX(Canvas canvas) {
        // Insets both diagonals by 0.68 of the radius: a 100 by 100 view gives an offset of 34,
        // with lines from (34, 34) to (66, 66) and from (34, 66) to (66, 34).
        int offset = (int) (radius * 0.68f);
        float startX = offset;
        float startY = offset;
        float stopX = viewWidth - offset;
        float stopY = viewHeight - offset;
        canvas.drawLine(startX, startY, stopX, stopY, paint);
        float secondStartX = offset;
        float secondStartY = viewHeight - offset;
        float secondStopX = viewWidth - offset;
        float secondStopY = offset;
        canvas.drawLine(secondStartX, secondStartY, secondStopX, secondStopY, paint);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Caches the size for the draw helpers; radius is the smaller half-dimension, so a 120 by
        // 80 view gets center (60, 40) and radius 40.
        viewWidth = right - left;
        viewHeight = bottom - top;
        centerX = viewWidth / 2;
        centerY = viewHeight / 2;
        radius = Math.min(centerX, centerY);
    }

    /**
     * setCross, setRoundRect, setTextSize, setLetter and setText only store state; the change
     * shows on the next draw.
     */
    public void setCross(boolean cross) {
        drawCross = cross;
    }

    public void setRoundRect(boolean roundRect) {
        this.roundRect = roundRect;
    }

    public void setTextSize(int sp) {
        // Recomputes textOffset, because it depends on the text size.
        paint.setTextSize(ScreenAdapter.spToPx(sp));
        Rect rect = new Rect();
        paint.getTextBounds("A", 0, 1, rect);
        textOffset = (int) (rect.height() * 0.5f);
    }

    public void setColors(int mainColor, int innerColor, int textColor) {
        // Skips invalidation when all three colors are already set.
        boolean unchanged = this.mainColor == mainColor
                && this.innerColor == innerColor
                && this.textColor == textColor;
        if (unchanged) {
            return;
        }

        this.mainColor = mainColor;
        this.innerColor = innerColor;
        this.textColor = textColor;
        this.invalidate();
    }

    public void setLetter(int optionIndex) {
        // Maps 0 to A, 1 to B and 2 to C by offsetting from the char code of A.
        this.text = String.valueOf((char) (optionIndex + 'A'));
    }

    public void setText(String text) {
        this.text = text;
    }
}
