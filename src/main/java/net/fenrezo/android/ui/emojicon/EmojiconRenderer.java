package net.fenrezo.android.ui.emojicon;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.style.DynamicDrawableSpan;

import java.util.HashSet;
import java.util.Set;

import net.fenrezo.android.ui.emojicon.emoji.EmojiList;
import net.fenrezo.android.ui.emojicon.emoji.Emojicon;

/**
 * Marks each emoji of EmojiList in a text with a span that draws it at the emoji size, so that
 * emojis keep one size whatever the font draws them at.
 */
class EmojiconRenderer {
    private static final Set<String> EMOJIS = new HashSet<>();

    static {
        for (Emojicon emojicon : EmojiList.emojis) {
            EMOJIS.add(emojicon.getUnicode());
        }
    }

    private EmojiconRenderer() {
    }

    /**
     * Replaces the emoji spans of the whole text.
     *
     * @param emojiSize the drawn emoji's side in px
     * @param alignment DynamicDrawableSpan.ALIGN_BASELINE or ALIGN_BOTTOM
     * @param textSize  the text size in px; a larger emoji is centered on the text line
     */
    static void addEmojis(Context context, Spannable text, int emojiSize, int alignment, int textSize) {
        for (EmojiconSpan old : text.getSpans(0, text.length(), EmojiconSpan.class)) {
            text.removeSpan(old);
        }
        int length = text.length();
        int i = 0;
        while (i < length) {
            int matched = 0;
            for (int size = 2; size >= 1 && matched == 0; size--) {
                if (i + size <= length && EMOJIS.contains(text.subSequence(i, i + size).toString())) {
                    matched = size;
                }
            }
            if (matched > 0) {
                String emoji = text.subSequence(i, i + matched).toString();
                int offset = Math.max(0, (emojiSize - textSize) / 2);
                text.setSpan(new EmojiconSpan(emoji, emojiSize, alignment, offset), i, i + matched,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                i += matched;
            } else {
                i++;
            }
        }
    }

    /**
     * As addEmojis; with useSystemDefault the spans are only removed, so the font draws the emojis.
     */
    static void addEmojisWithSystemDefault(Context context, Spannable text, int emojiSize, int alignment,
                                           int textSize, boolean useSystemDefault) {
        if (useSystemDefault) {
            for (EmojiconSpan old : text.getSpans(0, text.length(), EmojiconSpan.class)) {
                text.removeSpan(old);
            }
            return;
        }
        addEmojis(context, text, emojiSize, alignment, textSize);
    }

    static class EmojiconSpan extends DynamicDrawableSpan {
        private final Drawable drawable;

        EmojiconSpan(String emoji, int size, int alignment, int offset) {
            super(alignment);
            drawable = new GlyphDrawable(emoji, size, offset);
            drawable.setBounds(0, 0, size, size);
        }

        @Override
        public Drawable getDrawable() {
            return drawable;
        }
    }

    /**
     * Draws one emoji glyph filling its bounds, moved down by offset px.
     */
    private static class GlyphDrawable extends Drawable {
        private final String glyph;
        private final int offset;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        GlyphDrawable(String glyph, int size, int offset) {
            this.glyph = glyph;
            this.offset = offset;
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(size * 0.85F);
        }

        @Override
        public void draw(Canvas canvas) {
            Rect bounds = getBounds();
            Paint.FontMetrics metrics = paint.getFontMetrics();
            float baseline = bounds.exactCenterY() - (metrics.ascent + metrics.descent) / 2 + offset;
            canvas.drawText(glyph, bounds.exactCenterX(), baseline, paint);
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
