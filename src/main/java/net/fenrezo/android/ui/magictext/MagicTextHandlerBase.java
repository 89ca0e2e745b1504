package net.fenrezo.android.ui.magictext;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;
import android.view.MotionEvent;

import app.image.ImageCallback;
import app.image.ImageLoader;

/**
 * The text field is set only by transformText, so span lookups see the text as last transformed.
 */
public abstract class MagicTextHandlerBase {
    MagicImageTextView view;
    CharSequence text;
    ImageGetterHelper imageGetter;
    MagicTextLayout textMeasure;

    public MagicTextHandlerBase(MagicImageTextView view) {
        this.view = view;
        this.imageGetter = view.getMagicImageGetter();
        this.textMeasure = view.getMagicTextMeasure();
    }

    public abstract boolean onTouchEvent(MotionEvent event);

    /**
     * Subclasses add spans in attachImageClickSpans. The result is kept for later touch lookups.
     */
    public CharSequence transformText(CharSequence raw) {
        text = attachImageClickSpans(raw);
        return text;
    }

    public CharSequence attachImageClickSpans(CharSequence raw) {
        return raw;
    }

    /**
     * 重新加载图片
     */
    void reloadImage(ImageSpan span) {
        String url = span.getSource();
        //只有加载失败的图片才重新加载
        LoadingImageDrawable image = (LoadingImageDrawable) span.getDrawable();
        if (image != null) {
            if (image.isFailed()) {
                // The image is marked as loading before the request, so further taps are ignored
                // until it fails again.
                image.setLoading();
                loadImage(url, image);
            }
        }
    }

    private void loadImage(String url, LoadingImageDrawable image) {
        ImageLoader.loadUrlWithCallback(view.getContext(), url, new ImageCallback() {
            @Override
            public void onResourceReady(Drawable drawable, Bitmap bitmap) {
                // The image is scaled to the getter's maximum width. Layout is redone because the
                // image size may have changed.
                image.fitDrawable(drawable, imageGetter.getMaxWidth());
                image.setSuccess();

                view.requestLayout();
                view.invalidate();

            }

            @Override
            public void onLoadFailed() {
                image.setFailed();
                view.requestLayout();
            }
        });
    }

}
