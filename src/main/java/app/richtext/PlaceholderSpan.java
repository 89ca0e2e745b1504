/*
 * Renders a piece of text as an inline drawable inside a Spannable. UnderlineDrawable paints the
 * string with a coloured line below it. PlaceholderSpan reports the drawable's width and line
 * metrics to the layout and places it on the baseline. Both take their font metrics from the
 * TextPaint given to the constructor, so the span lines up with text drawn in that paint.
 */
package app.richtext;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.style.DynamicDrawableSpan;

public class PlaceholderSpan extends DynamicDrawableSpan {
    private UnderlineDrawable drawable;
    private Paint.FontMetricsInt fontMetrics;

    public PlaceholderSpan(TextPaint textPaint, String text, int color) {
        fontMetrics = textPaint.getFontMetricsInt();
        drawable = new UnderlineDrawable(textPaint, text, color);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Drawable d = getDrawable();
        Rect rect = d.getBounds();
        // Copying the stored metrics into fm makes the line holding the span as tall as ordinary
        // text in the constructor's paint; without stored metrics, the line is sized to the
        // drawable's height above the baseline. The returned width is the measured text width.
        if (fm != null) {
            if (this.fontMetrics == null) {
                fm.ascent = -rect.bottom;
                fm.descent = 0;
                fm.top = fm.ascent;
                fm.bottom = 0;
            } else {
                fm.ascent = this.fontMetrics.ascent;
                fm.descent = this.fontMetrics.descent;
                fm.top = this.fontMetrics.top;
                fm.bottom = this.fontMetrics.bottom;
            }
        }
        return rect.right;
    }

    @Override
    public Drawable getDrawable() {
        return drawable;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text,
                     int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable b = getDrawable();
        canvas.save();

        // Example: bottom 100, drawable height (|ascent|) 30 and descent 8 give transY 62; the
        // drawable draws its text at y 30, which lands at 92, bottom minus descent, the line's
        // baseline.
        int transY = bottom - b.getBounds().bottom - fontMetrics.descent;
        canvas.translate(x, transY);
        b.draw(canvas);
        canvas.restore();
    }

    public static class UnderlineDrawable extends Drawable {
        private Paint linePaint;
        private int height;
        private int width;
        private String text;
        private TextPaint paint;
        private Paint.FontMetricsInt metrics;
        private int color;

        public UnderlineDrawable(TextPaint paint, String text, int color) {
            this.text = text;
            this.paint = paint;
            this.color = color;
            linePaint = new Paint();
            linePaint.setColor(color);
            // Line thickness scales with the font: 36px text gives a 2px stroke.
            linePaint.setStrokeWidth(paint.getTextSize() / 18f);
            metrics = paint.getFontMetricsInt();

            width = getIntrinsicWidth();
            height = getIntrinsicHeight();
            setBounds(0, 0, width, height);
        }

        @Override
        public void draw(Canvas canvas) {
            Rect bounds = getBounds();
            // Sets the colour on the TextPaint passed to the constructor, which is the caller's
            // own object.
            paint.setColor(color);
            canvas.drawText(text, 0, height, paint);
            // The text baseline sits at height (|ascent|), so glyph tops reach y 0. The line is
            // drawn 2px above the font's bottom extent, e.g. height 30 and bottom 9 give y 37.
            canvas.drawLine(bounds.left, height + metrics.bottom - 2, bounds.right, height + metrics.bottom - 2, linePaint);
        }

        /**
         * Alpha and colour filter requests are ignored; the drawable paints with the colour it was
         * built with.
         */
        @Override
        public void setAlpha(int i) {
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
        }

        @Override
        public int getOpacity() {
            return PixelFormat.OPAQUE;
        }

        @Override
        public int getIntrinsicWidth() {
            return (int) paint.measureText(text);
        }

        @Override
        public int getIntrinsicHeight() {
            return Math.abs(metrics.ascent);
        }
    }
}
