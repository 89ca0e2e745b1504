/*
 * A bitmap drawable that draws one of three delegates by state: a loading icon, an error icon, or
 * a loaded image. Each state setter copies the chosen delegate's bounds onto this drawable, so a
 * span hosting it takes that size, and then invalidates it. fitDrawable and setDrawableBounds size
 * the loaded image and store it without changing state, so they must run before setSuccess.
 */
package net.fenrezo.android.ui.magictext;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import app.api.AppResources.AppDrawables;
import net.fenrezo.android.common.tools.ScreenAdapter;
import net.fenrezo.android.core.http.ErrorReporter;

public class LoadingImageDrawable extends BitmapDrawable {
    /**
     * None draws like Failed until a setter changes the state.
     */
    private State state = State.None;
    private Drawable loadingDrawable;
    private Drawable failedDrawable;
    private Drawable loadedDrawable;
    private String url; // for debug

    public LoadingImageDrawable(Context context, String url) {
        this.loadingDrawable = context.getResources().getDrawable(AppDrawables.magic_text_image_loading);
        this.failedDrawable = context.getResources().getDrawable(AppDrawables.magic_text_image_error);
        loadingDrawable.setBounds(0, 0, MagicTextUtils.ICON_WIDTH, MagicTextUtils.ICON_HEIGHT);
        failedDrawable.setBounds(0, 0, MagicTextUtils.ICON_WIDTH, MagicTextUtils.ICON_HEIGHT);
        this.url = url;
    }

    /**
     * None, or Success with no loaded drawable, falls back to the error icon.
     */
    private Drawable currentDrawable() {
        Drawable drawable = null;
        switch (state) {
            case None:
                break;
            case Loading:
                drawable = loadingDrawable;
                break;
            case Success:
                drawable = loadedDrawable;
                break;
            case Failed:
                drawable = failedDrawable;
                break;
        }
        if (drawable == null) {
            return failedDrawable; // 防止意外
        }
        return drawable;
    }

    public void setFailed() {
        state = State.Failed;
        // The icon's bounds become this drawable's bounds, which is the size its span lays out at.
        setBounds(failedDrawable.getBounds());
        invalidateSelf();
    }

    public boolean isFailed() {
        return state == State.Failed;
    }

    public void setLoading() {
        state = State.Loading;
        setBounds(loadingDrawable.getBounds());
        invalidateSelf();
    }

    public void setSuccess() {
        state = State.Success;
        // With no loaded drawable the bounds stay as they were and drawing shows the error icon.
        if (loadedDrawable != null) {
            setBounds(loadedDrawable.getBounds());
        }
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        // Errors from a delegate are reported with the url and swallowed, so they do not propagate
        // out of the draw pass.
        try {
            currentDrawable().draw(canvas);
        } catch (Throwable e) {
            ErrorReporter.getInstance().report(new Exception("draw exception:" + url, e));
        }
    }

    public void setLoadedDrawable(Drawable loadedDrawable) {
        this.loadedDrawable = loadedDrawable;
    }

    public void fitDrawable(Drawable drawable, int w) {
        // Intrinsic size times density, plus 0.5 to round on the int cast: 400x300 at density 2
        // gives 800.5x600.5; with w 500 the height is divided by 1.601, giving bounds of 500x375.
        float dw = drawable.getIntrinsicWidth() * ScreenAdapter.getDensity() + 0.5f;
        float dh = drawable.getIntrinsicHeight() * ScreenAdapter.getDensity() + 0.5f;
        float maxW = w;
        if (dw > maxW) {
            dh /= dw / maxW;
            dw = maxW;
        }
        setDrawableBounds(drawable, (int) dw, (int) dh);
    }

    /**
     * Changes neither the state nor this drawable's own bounds; setSuccess applies them.
     */
    public void setDrawableBounds(Drawable drawable, int dw, int dh) {
        drawable.setBounds(new Rect(0, 0, dw, dh));
        setLoadedDrawable(drawable);
    }

    /**
     * Refits the stored loaded image to a new width; does nothing if none is set.
     */
    public void setLoadedWidth(int w) {
        final Drawable drawable = loadedDrawable;
        if (drawable == null) {
            return;
        }
        fitDrawable(drawable, w);
    }


    private enum State {None, Loading, Success, Failed}
}
