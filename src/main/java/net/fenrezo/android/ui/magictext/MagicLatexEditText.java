/*
 * Edit text that shows HTML whose images may stand for LaTeX formulas, and turns its content back
 * into HTML or LaTeX. latexMap links each image source to its formula. setLatex and insertImage
 * fill it, and getContent reads it when serializing the image spans. The image getter returns a
 * LatexDrawable at once, filled from BitmapCache or later by an ImageLoader callback, and
 * updateImageSpan resizes it and sets the text again so the layout sees the new size.
 */
package net.fenrezo.android.ui.magictext;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.View;

import app.api.AppResources;
import app.textformat.TextDecorator;
import app.editor.latex.LatexEditHelper;
import app.image.ImageCallback;
import app.image.ImageLoader;

import java.util.HashMap;
import java.util.List;

import net.fenrezo.android.common.tools.CommonUtil;
import net.fenrezo.android.common.tools.ScreenAdapter;
import net.fenrezo.android.common.tools.SpanUtils;
import net.fenrezo.android.ui.question.QuestionStates;

public class MagicLatexEditText extends MagicEditText {
    public final String latexTag = "XLLatex";
    /**
     * Image source to LaTeX string, used by getContent to rebuild the latex attribute or to output
     * the formula itself.
     */
    private final HashMap<String, String> latexMap = new HashMap<>();
    private final Html.ImageGetter imageGetter = new Html.ImageGetter() {
        @Override
        public Drawable getDrawable(String src) {
            final LatexDrawable latex = new LatexDrawable();
            // A cached bitmap is used at once, so no load is started for it.
            final Bitmap bitmap = BitmapCache.getInstance().get(src);
            if (bitmap != null) {
                final BitmapDrawable drawable = new BitmapDrawable(bitmap);
                updateImageSpan(latex, drawable, bitmap);
                return latex;
            }

            // Until the load ends, the span takes the loading icon's size and drawing.
            latex.setBounds(loadingDrawable.getBounds());
            latex.setDelegate(loadingDrawable);
            ImageCallback callback = new ImageCallback() {
                @Override
                public void onResourceReady(Drawable drawable, Bitmap bitmap) {
                    updateImageSpan(latex, drawable, bitmap);
                }

                @Override
                public void onLoadFailed() {
                    // A failure only swaps the drawable; the text is not set again here.
                    latex.setBounds(errorDrawable.getBounds());
                    latex.setDelegate(errorDrawable);
                }
            };
            // The load completes after fromHtml has returned. The callback sets the current text
            // again so the span is measured with its new bounds.
            ImageLoader.loadUrlWithCallback(getContext(), src, callback);
            return latex;
        }
    };
    private final float density;
    private final int maxWidth;
    private Drawable loadingDrawable;
    private Drawable errorDrawable;
    private boolean onlyLatex;
    private View.OnClickListener clickListener;
    private Spanned displayText;
    private ImageEditListener imageEditListener;
    private String imageEditTag;

    private static final int DEFAULT_INT = 0;

    public MagicLatexEditText(Context context) {
        this(context, null);
    }

    public MagicLatexEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = ScreenAdapter.getDensity();
        int width = 0, padding = 0;
        // getWidth is normally 0 while the view is being constructed, so the display width less 16
        // dp on each side is used. With a 1080 px display and dpToPx(16) giving 48, maxWidth is
        // 1080 - 96 = 984.
        if (getWidth() == DEFAULT_INT) {
            width = ScreenAdapter.getDisplayWidth();
            padding = ScreenAdapter.dpToPx(16.0F) * 2;
        } else {
            width = getWidth() - getPaddingLeft();
            padding = getPaddingRight();
        }
        maxWidth = width - padding;

        final int iconW = MagicTextUtils.ICON_WIDTH;
        final int iconH = MagicTextUtils.ICON_HEIGHT;

        if (null == loadingDrawable) {
            loadingDrawable = getResources().getDrawable(AppResources.AppDrawables.magic_text_image_loading);
        }
        if (null != loadingDrawable) {
            loadingDrawable.setBounds(0, 0, iconW, iconH);
        }

        if (null == errorDrawable) {
            errorDrawable = getResources().getDrawable(AppResources.AppDrawables.magic_text_image_loading);
        }
        if (null != errorDrawable) {
            errorDrawable.setBounds(0, 0, iconW, iconH);
        }
        // Clears padding after the width was computed, so the padding read above is not affected.
        setPadding(0, 0, 0, 0);
    }


    public String toImgTag(String imgStr) {
        return String.format("<img src=\"%s\" />", imgStr);
    }

    public String toLatexImgTag(String src, String latex) {
        return String.format("<img src=\"%s\" %s=\"%s\"/>", src, latexTag, latex);
    }

    /**
     * @param content html string
     */
    public void setHtmlContent(String content) {
        if (TextUtils.isEmpty(content)) {
            return;
        }

        content = TextDecorator.decorateText(content);
        // The search is case-insensitive, and text without images skips the image getter.
        if (content.toLowerCase().indexOf("<img") >= 0) {
            displayText = Html.fromHtml(content, imageGetter, null);
        } else {
            displayText = Html.fromHtml(content);
        }
        setText(displayText);
    }

    public void setOnlyLatex() {
        setOnlyLatex(true, null);
    }

    public boolean isOnlyLatex() {
        return onlyLatex;
    }

    public void setOnlyLatex(boolean onlyLatex, OnClickListener clickListener) {
        // Returns early when the state is unchanged, so in that case the click listener is not
        // replaced either.
        if (this.onlyLatex == onlyLatex) {
            return;
        }
        this.onlyLatex = onlyLatex;
        this.clickListener = clickListener;
        updateFocusable();
    }

    /**
     * In LaTeX-only mode the view can't take focus and clicks go to the given listener; otherwise
     * focus is allowed and the click listener is cleared.
     */
    private void updateFocusable() {
        if (onlyLatex) {
            setFocusable(false);
            setFocusableInTouchMode(false);
            clearFocus();
            setOnClickListener(clickListener);
        } else {
            setFocusable(true);
            setFocusableInTouchMode(true);
            setOnClickListener(null);
        }
    }

    /**
     * Resizes the span, then sets the current text again so the layout picks up the new bounds.
     * The selection is kept, or the cursor moves to the end if there is none. The width reported
     * to the listener includes ICON_MARGIN.
     */
    private void updateImageSpan(LatexDrawable latex, Drawable drawable, Bitmap bitmap) {
        latex.setBounds(computeImageBounds(drawable, bitmap));
        latex.setDelegate(drawable);
        // setText resets the selection, so it is saved before and restored after.
        int selStart = getSelectionStart();
        int selEnd = getSelectionEnd();
        setText(getText());
        if (selStart >= 0 && selEnd >= 0) {
            setSelection(selStart, selEnd);
        } else {
            setSelection(getText().length());
        }
        if (imageEditListener != null) {
            imageEditListener.onImageSizeChanged(imageEditTag,
                    latex.getBounds().width() + MagicTextUtils.ICON_MARGIN,
                    latex.getBounds().height());
        }
    }

    public void insertImage(String imgTag, String latexStr) {
        List<String> data = SpanUtils.extractAttributeValues(imgTag, "img", "src");
        if (CommonUtil.isEmpty(data)) {
            return;
        }
        // Only the first src is used as the key for the formula.
        String link = data.get(0);
        latexMap.put(link, latexStr);
        Editable text = getEditableText();
        int index = getSelectionStart();
        // With no cursor, or an index at or past the end, the tag is appended.
        if (index < 0 || index >= text.length()) {
            text.append(imgTag);
        } else {
            text.insert(index, imgTag);
        }
        // The tag was inserted as plain text, so the content is serialized and parsed again to
        // turn it into an image span.
        setHtmlContent(getContent(false));
    }

    @Override
    public String getRealText() {
        if (onlyLatex) {
            // LaTeX-only views report HTML with each formula kept in its image tag.
            return getContent(false);
        }
        return super.getRealText();
    }

    public void setLatex(String str) {
        // Sources are registered before parsing so getContent can later restore their formulas.
        registerLatexSources(str);
        setHtmlContent(str);
        setSelection(getText().length());
    }

    public String getData() {
        return getContent(true);
    }

    @Override
    protected void setRealText(String realText) {
        if (LatexEditHelper.containsLatex(realText)) {
            setLatex(realText);
        } else {
            super.setRealText(realText);
        }
    }

    @Override
    public void setTextAndApplyState(String realText, QuestionStates.TextMode mode) {
        if (LatexEditHelper.containsLatex(realText)) {
            // Wrong and Correct answers color the formula red or green; other modes leave it as it
            // is.
            switch (mode) {
                case Wrong: {
                    realText = LatexEditHelper.applyColorTag(realText, " \\color{red}");
                }
                break;
                case Correct: {
                    realText = LatexEditHelper.applyColorTag(realText, " \\color{green}");
                }
                break;
                default:

                    break;
            }
            setRealText(realText);
        } else {
            super.setTextAndApplyState(realText, mode);
        }
    }

    /**
     * With attrOnly true, formulas replace their images; with false, img tags carry the formula in
     * the latexTag attribute, and other sources become plain img tags.
     */
    public String getContent(boolean attrOnly) {
        final Editable editable = getText();
        ImageSpan spans[] = editable.getSpans(0, editable.length(), ImageSpan.class);
        // Keyed by span start, which is the index of the single object character that fromHtml
        // puts in place of an image.
        HashMap<Integer, String> mapper = new HashMap<Integer, String>();
        if (spans.length > 0) {
            for (int i = 0; i < spans.length; i++) {
                ImageSpan span = spans[i];
                String src = span.getSource();
                if (latexMap.containsKey(src)) {
                    if (attrOnly) {
                        mapper.put(editable.getSpanStart(span), latexMap.get(src));
                    } else {
                        mapper.put(editable.getSpanStart(span), toLatexImgTag(src, latexMap.get(src)));
                    }
                } else {
                    if (!TextUtils.isEmpty(src)) {
                        mapper.put(editable.getSpanStart(span), toImgTag(src));
                    }
                }
            }
        }

        StringBuilder sb = new StringBuilder();
        String originStr = editable.toString();
        // Each image character is replaced by its mapped string. For "a" + image + "b" with source
        // s.png mapped to x^2, attrOnly gives "ax^2b" and otherwise gives "a<img src="s.png"
        // XLLatex="x^2"/>b". Images with an empty source keep their object character.
        for (int i = 0; i < originStr.length(); i++) {
            char ch = originStr.charAt(i);
            if (mapper.containsKey(i)) {
                sb.append(mapper.get(i));
            } else {
                sb.append(ch);
            }
        }
        return CommonUtil.normalizeText(sb.toString()).trim();
    }

    /**
     * Only tags with a LaTeX attribute and exactly one src are registered.
     */
    private void registerLatexSources(String str) {
        List<String> sources = LatexEditHelper.findLatexImgTags(str);
        if (CommonUtil.isEmpty(sources)) {
            return;
        }
        for (String source : sources) {
            String latexStr = LatexEditHelper.extractLatexAttr(source);
            if (latexStr == null) {
                continue;
            }
            List<String> links = SpanUtils.extractAttributeValues(source, "img", "src");
            if (links.size() == 1) {
                latexMap.put(links.get(0), latexStr);
            }
        }
    }

    private Rect computeImageBounds(Drawable drawable, Bitmap bitmap) {
        // Adding 0.5 before the int cast rounds to the nearest pixel, and wider results are scaled
        // down keeping the aspect ratio. For example, a 400x100 bitmap at density 3 gives 1200.5 x
        // 300.5; with maxWidth 984 the ratio is about 1.22, so the bounds become 984 x 246.
        float width = bitmap.getWidth() * density + 0.5f;
        float height = bitmap.getHeight() * density + 0.5f;
        if (width > maxWidth) {
            float ratio = width / maxWidth;
            width = maxWidth;
            height = height / ratio;
        }
        Rect bounds = new Rect(0, 0, (int) width, (int) height);
        // The delegate drawable gets the same bounds so it draws at the span's size.
        drawable.setBounds(bounds);
        return bounds;
    }

    public void restoreText() {
        displayText = null;
        setText("");
    }

    public void setImageEditListener(String tag, ImageEditListener imageEditListener) {
        imageEditTag = tag;
        this.imageEditListener = imageEditListener;
    }

    /**
     * An empty BitmapDrawable whose bounds give the span its size while drawing is passed to the
     * delegate; before any delegate is set it draws nothing.
     */
    class LatexDrawable extends BitmapDrawable {
        private Drawable delegate;

        public void setDelegate(Drawable delegate) {
            this.delegate = delegate;
        }

        public LatexDrawable() {
        }

        @Override
        public void draw(Canvas canvas) {
            if (delegate != null) {
                delegate.draw(canvas);
            }
        }

        public void setBitmap(Bitmap bitmap) {
            delegate = new BitmapDrawable(bitmap);
            // Unlike computeImageBounds, this uses the raw bitmap size without density or width
            // limit.
            delegate.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        }

    }
}
