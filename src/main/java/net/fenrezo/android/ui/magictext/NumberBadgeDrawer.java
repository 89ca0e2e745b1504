/*
 * Renders an integer onto a background bitmap and returns a new bitmap, widened by paddingX on
 * both sides and extended by bottomPadding below. Numbers of 10 or more use a text size one sp
 * smaller than single digits. applyTextSize lays out text only when the size class changes,
 * storing the paint size and the x offset measured for the number that caused the switch.
 */
package net.fenrezo.android.ui.magictext;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;

import net.fenrezo.android.common.tools.ScreenAdapter;

public class NumberBadgeDrawer {
    private int singleDigitTextSize;
    private int doubleDigitTextSize;
    private boolean usingSingleDigitSize;
    private Paint paint;
    private int baselineY;
    private Bitmap background;
    private int textX;
    private int paddingX;
    private int bottomPadding;

    public NumberBadgeDrawer(Context context, @DrawableRes int backgroundRes, @ColorRes int textColorRes, int baseTextSizeSp) {
        // The cast requires a BitmapDrawable resource and throws ClassCastException otherwise; the
        // text baseline is 12 dp.
        this(context, ((BitmapDrawable) (context.getResources().getDrawable(backgroundRes))).getBitmap(),
                textColorRes, baseTextSizeSp, 12);
    }

    public interface BadgeSource {
        Bitmap getBitmap();

        void reset();
    }

    public Bitmap render(int number) {
        applyTextSize(number);
        // Example: a 40x30 px background with paddingX 20 and bottomPadding 14 gives an 80x44
        // bitmap, with the background drawn at x 20.
        int w = background.getWidth() + 2 * paddingX;
        int h = background.getHeight() + bottomPadding;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(background, paddingX, 0, null);
        // baselineY is a fixed dp offset from the top, not taken from font metrics.
        canvas.drawText(String.valueOf(number), textX, baselineY, paint);
        return bitmap;
    }


    /**
     * Note: This just finds the font size and measures the width of the text, it does not position
     * anything on the canvas.
     *
     * @param count number count
     */
    void applyTextSize(int count) {
        // usingSingleDigitSize records the applied size, so repeat calls within the same class do
        // nothing.
        if (count < 10) {
            if (!usingSingleDigitSize) {
                layoutText(String.valueOf(count), singleDigitTextSize);
            }
        } else {
            if (usingSingleDigitSize) {
                layoutText(String.valueOf(count), doubleDigitTextSize);
            }
        }
    }

    public NumberBadgeDrawer(Context context, Bitmap background, @ColorRes int textColorRes,
                             int baseTextSizeSp, int textBaseLineYDp) {
        singleDigitTextSize = ScreenAdapter.spToPx(baseTextSizeSp);
        doubleDigitTextSize = ScreenAdapter.spToPx(baseTextSizeSp - 1);
        baselineY = ScreenAdapter.dpToPx(textBaseLineYDp);
        paddingX = ScreenAdapter.dpToPx(10.0f);
        bottomPadding = ScreenAdapter.dpToPx(7.0f);
        // The background must be set before applyTextSize, because layoutText reads its width.
        this.background = background;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(context.getResources().getColor(textColorRes));
        // usingSingleDigitSize starts false, so this call always lays out the single-digit size.
        applyTextSize(9);
    }

    private void layoutText(String badgeText, int textSize) {
        paint.setTextSize(textSize);
        usingSingleDigitSize = (textSize == singleDigitTextSize);
        float badgeTextWidth = paint.measureText(badgeText);
        // Centres the text over the background, then shifts it right by paddingX: a 40 px
        // background, 12 px text and paddingX 20 give 14 + 20 = 34.
        textX = (int) (.5f * (background.getWidth() - badgeTextWidth)) + paddingX;
    }
}
