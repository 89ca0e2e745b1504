/*
 * Draws a hexagon that fills the view, with text on top. The hexagon is either a bitmap stretched
 * to the view size or a solid color with an optional progress fill. The text is one or two lines,
 * centered, or a percentage. onSizeChanged builds the hexagon path and scales any bitmap, and
 * onDraw prefers that scaled bitmap over the color. The setters switch modes: setBackgroundImage
 * clears color and text, while setHexagonColor and setText clear the bitmaps. None of them calls
 * invalidate.
 */
package net.fenrezo.android.ui.widget.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.DrawableRes;

import app.core.lib.ui.R;

import net.fenrezo.android.common.tools.ScreenAdapter;

public class HexagonView extends View {

    private Paint paint;
    private TextPaint textPaint;
    /**
     * Equals 0.5; onSizeChanged uses it to put the slanted edges a quarter of the height from the
     * top and bottom.
     */
    private final float sin30 = (float) Math.sin(Math.PI / 6);
    private Path hexPath;
    /**
     * Serves as the CornerPathEffect radius that rounds the hexagon's corners, and a quarter of it
     * shifts the progress circle upward.
     */
    private int progressRadius;
    /**
     * The attribute default of -1 means no progress fill and no percentage text; 100 or more
     * leaves the whole hexagon in hexColor.
     */
    private int progress;
    @DrawableRes
    private Integer hexColor = null;
    private int backgroundColor = Color.parseColor("#9AE2C3");
    private int textColor = 0xFFFFFFFF;
    private float hexRadius;
    private String text;
    private PorterDuffXfermode xfermode;
    private Bitmap backgroundBitmap, scaledBitmap;
    private int textSize;
    /**
     * The text split at newlines; drawText draws only one or two lines and nothing when there are
     * more.
     */
    private String[] lines;
    private int centerY;
    private int viewHeight;
    private int viewWidth;
    private float textBaselineOffset;
    private float lineHeight;

    public HexagonView(Context context) {
        this(context, null);
    }

    public HexagonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.HexagonView);
        progress = ta.getInt(R.styleable.HexagonView_progress, -1);
        hexColor = ta.getColor(R.styleable.HexagonView_progress_color, Color.parseColor("#10D299"));
        backgroundColor = ta.getColor(R.styleable.HexagonView_bg_color, backgroundColor);
        textColor = ta.getColor(R.styleable.HexagonView_progress_text_color, textColor);
        text = ta.getString(R.styleable.HexagonView_progress_text);
        progressRadius = ta.getDimensionPixelSize(R.styleable.HexagonView_progress_radius, ScreenAdapter.dpToPx(5.0F));
        textSize = ta.getDimensionPixelSize(R.styleable.HexagonView_progress_text_size, ScreenAdapter.spToPx(14.0F));
        ta.recycle();
        initPaints();
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        // Without a text attribute lines stays null, which drawText treats as nothing to draw.
        if (!TextUtils.isEmpty(text)) {
            lines = text.split("\\n");
        }
    }

    /**
     * Stretches the source bitmap to exactly the view size, scaling X and Y separately: a 100x50
     * bitmap in a 200x200 view is scaled by 2 and 4. Before the first layout the size is 0 and
     * nothing happens, so onSizeChanged calls this again once the size is known.
     */
    private void scaleBitmap() {
        if (viewWidth <= 0 || viewHeight <= 0) {
            return;
        }
        if (backgroundBitmap != null) {
            float scaleX = 1.0F * viewWidth / backgroundBitmap.getWidth();
            float scaleY = 1.0F * viewHeight / backgroundBitmap.getHeight();
            Matrix matrix = new Matrix();
            matrix.postScale(scaleX, scaleY);
            scaledBitmap = Bitmap.createBitmap(backgroundBitmap, 0, 0, backgroundBitmap.getWidth(), backgroundBitmap.getHeight(), matrix, false);
        }
    }

    /**
     * progress is left untouched, so a non-negative progress still draws its percentage over a
     * background image.
     */
    private void clearContent() {
        hexColor = null;
        text = "";
        lines = null;
    }

    private void initPaints() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setDither(true);
        paint.setFilterBitmap(true);
        paint.setPathEffect(new CornerPathEffect(progressRadius));

        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(textSize);
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        // Adding this offset to a y places the middle of the ascent-to-descent box at that y. With
        // ascent -40 and descent 10 the box is 50 high and the offset is 25 - 10 = 15. A baseline
        // at centerY + 15 then spans centerY - 25 to centerY + 25.
        textBaselineOffset = (metrics.descent - metrics.ascent) / 2 - metrics.descent;
        lineHeight = metrics.descent - metrics.ascent;

        hexPath = new Path();
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Resets the shared paint so the shape or bitmap is painted normally rather than with the
        // SRC_ATOP mode left from the last frame.
        paint.setXfermode(null);
        if (scaledBitmap != null) {
            canvas.drawBitmap(scaledBitmap, 0, 0, paint);
        } else if (hexColor != null) {
            paint.setColor(hexColor);
            // 绘制bitmap下的颜色
            canvas.drawPath(hexPath, paint);
            if (progress >= 0) {
                paint.setXfermode(xfermode);
                drawProgress(canvas);
            }
        }

        textPaint.setColor(textColor);
        // Without text, a non-negative progress is shown as a percentage such as 30%; any text
        // takes precedence over it.
        if (TextUtils.isEmpty(text) && progress >= 0) {
            canvas.drawText(progress + "%", viewWidth / 2, centerY + textBaselineOffset, textPaint);
        } else if (!TextUtils.isEmpty(text)) {
            drawText(canvas);
        }
    }

    private void drawText(Canvas canvas) {
        if (lines == null) {
            return;
        }
        if (lines.length == 1) {
            canvas.drawText(text, viewWidth / 2, centerY + textBaselineOffset, textPaint);
        } else if (lines.length == 2) {
            // Two lines get baselines lineHeight apart, the first at centerY - offset: with the 50
            // px box above, these are centerY - 15 and centerY + 35.
            canvas.drawText(lines[0], viewWidth / 2, centerY - textBaselineOffset, textPaint);
            canvas.drawText(lines[1], viewWidth / 2, centerY + lineHeight - textBaselineOffset, textPaint);
        }
    }

    /**
     * At 100 or more nothing is drawn and the hexagon stays fully in hexColor. Otherwise a circle
     * of radius 2R (R = hexRadius) is drawn with SRC_ATOP, recoloring only pixels the hexagon
     * already covers. Its bottom edge lies at 2R(1 - p/100) - progressRadius/4, so the background
     * color fills the top. For R 100, p 30 and progressRadius 20, the center is at -65 and the
     * edge at 135, leaving the lowest 65 px in hexColor.
     */
    private void drawProgress(Canvas canvas) {
        if (progress >= 100) {
            return;
        }
        paint.setColor(backgroundColor);
        canvas.drawCircle(viewWidth / 2, -progress / 100F * 2 * hexRadius - progressRadius / 4.0F, hexRadius * 2, paint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = getWidth();
        viewHeight = getHeight();
        centerY = viewHeight / 2;

        // hexRadius is half the height, computed with integer division, and blockHeight is a
        // quarter of the height. For a 200 px high view the vertices sit at y 0, 50, 150 and 200.
        // The top and bottom points are centered and the sides lie on the left and right borders,
        // so the shape stretches to the view's width.
        hexRadius = viewHeight / 2;
        float blockHeight = viewHeight * 0.5F * sin30;

        hexPath.reset();
        hexPath.moveTo(viewWidth / 2, 0);
        hexPath.lineTo(viewWidth, blockHeight);
        hexPath.lineTo(viewWidth, blockHeight + hexRadius);
        hexPath.lineTo(viewWidth / 2, hexRadius * 2);
        hexPath.lineTo(0, blockHeight + hexRadius);
        hexPath.lineTo(0, blockHeight);
        hexPath.close();
        scaleBitmap();
    }


    public void setBackgroundImage(@DrawableRes int imageRes) {
        //如果只传背景,则移除其他内容
        clearContent();
        // The bitmap is scaled now if the view already has a size, otherwise later in
        // onSizeChanged.
        backgroundBitmap = BitmapFactory.decodeResource(getResources(), imageRes);
        scaleBitmap();
    }

    public void setBackgroundImageAndText(@DrawableRes int imageRes, String text) {
        // Color is kept, but onDraw draws the scaled bitmap in place of it whenever one exists.
        backgroundBitmap = BitmapFactory.decodeResource(getResources(), imageRes);
        this.text = text;
        this.lines = text.split("\\n");
        scaleBitmap();
    }

    public void setHexagonColor(@DrawableRes int color) {
        //若当前设置背景颜色,则移除背景
        clearBackground();
        hexColor = color;
    }


    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setText(String text) {
        //若当前设置文字,则移除背景
        clearBackground();
        this.text = text;
        lines = text.split("\\n");
    }

    public void clearBackground() {
        if (backgroundBitmap != null) {
            backgroundBitmap = null;
        }
        if (scaledBitmap != null) {
            scaledBitmap = null;
        }
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

}
