/*
 * Edits rich text that goes in and out as HTML with img tags. setContentText and setHtmlText parse
 * HTML through imageGetter into ImageSpans, and toHtml rebuilds HTML from the current spans.
 * Images whose src contains inputTag are placeholders drawn with a bitmap from bitmapProvider.
 * Other images show loadingDrawable until ImageLoader delivers the real one. sourceMap ties image
 * URLs to their LaTeX, so those images come back as LaTeX-tagged img tags, or as bare LaTeX on
 * submit. One TextWatcher recounts placeholders after each edit; when the count changes it reports
 * the new count and reparses the whole text, and skipNextChange keeps the reparse's own setText
 * from being handled again.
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
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

import core.base.app.api.R;
import app.textformat.TextDecorator;
import app.editor.latex.LatexEditHelper;
import app.image.ImageCallback;
import app.image.ImageLoader;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fenrezo.android.common.tools.CollectionUtil2;
import net.fenrezo.android.common.tools.ScreenAdapter;
import net.fenrezo.android.common.tools.SpanUtils;

public class MagicImageEditText extends AppCompatEditText {

    /**
     * Substring that marks a placeholder src. buildImageTag puts it before the index, and
     * imageGetter, getInputPlaceHolderCount and countImagePlaceholders all test for it.
     */
    private String inputTag;

    /**
     * OnlyLatex Mode
     */
    private boolean onlyLatex;
    /**
     * Receives clicks while only-latex mode is on; it is replaced only when the mode actually
     * changes.
     */
    private View.OnClickListener onlyLatexClickListener;
    /**
     * Attribute name that carries the LaTeX source on img tags written by buildLatexTag.
     */
    public final String latexAttrName = "XLLatex";

    /**
     * Draw Image Span
     */
    private NumberBadgeDrawer.BadgeSource bitmapProvider;

    private PlaceHolderCountListener inputListener;

    /**
     * Keeps setInputListener from adding a second TextWatcher when it is called again.
     */
    private boolean listenerAttached;
    /**
     * Set by setHtmlText just before its setText, so the watcher ignores that one change; the
     * watcher clears it on the next change it sees.
     */
    private boolean skipNextChange;
    private Spanned spannedText;

    /**
     * Input Tag Count, Update In AttachedListener
     */
    private int placeHolderCount = 0;
    /**
     * Maps an image src to its LaTeX source. Entries come only from insertLatex and
     * parseImageSources and are never removed, so a src stays a LaTeX image for the life of the
     * view.
     */
    private final HashMap<String, String> sourceMap = new HashMap<>();

    /**
     * Html.fromHtml calls this once per img tag while parsing, and the span takes its size from
     * the returned drawable's bounds, so the wrapper gets its bounds here before it is returned.
     */
    private final Html.ImageGetter imageGetter = new Html.ImageGetter() {
        @Override
        public Drawable getDrawable(final String source) {
            final DelegatingBitmapDrawable drawable = new DelegatingBitmapDrawable();
            // Placeholders are drawn at once from a bitmap, so they have no loading stage.
            if (inputTag != null && source.contains(inputTag)) {
                Bitmap drawBitmap = bitmapProvider.getBitmap();
                drawable.setBounds(new Rect(0, 0, drawBitmap.getWidth(), drawBitmap.getHeight()));
                drawable.setBitmap(drawBitmap);
            } else {
                // Other sources reserve the loading drawable's size until the download finishes or
                // fails.
                drawable.setBounds(loadingDrawable.getBounds());
                drawable.setDrawable(loadingDrawable);

                ImageCallback callback = new ImageCallback() {
                    @Override
                    public void onResourceReady(Drawable realDrawable, Bitmap originalBitmap) {
                        // The wrapper's new bounds only take effect after a relayout. Re-setting
                        // the current text forces that. This setText does not set skipNextChange, so
                        // the watcher recounts placeholders.
                        drawable.setBounds(computeImageBounds(realDrawable, originalBitmap));
                        drawable.setDrawable(realDrawable);
                        setText(getText());
                        setSelection(getText().length());
                    }

                    @Override
                    public void onLoadFailed() {
                        // The error drawable was given the same icon size as the loading one in
                        // the constructor, so no relayout is forced here.
                        drawable.setBounds(errorDrawable.getBounds());
                        drawable.setDrawable(errorDrawable);
                    }
                };
                // Holds a reference to each callback of the current parse; setHtmlText clears the
                // set before parsing again.
                pendingCallbacks.add(callback);
                ImageLoader.loadUrlWithCallback(getContext(), source, callback);
            }
            return drawable;
        }
    };

    private final HashSet<ImageCallback> pendingCallbacks = new HashSet<>();
    /**
     * Width in pixels that a loaded image may take up; computeImageBounds scales wider images down
     * to it.
     */
    private int availableWidth;
    private Drawable loadingDrawable;
    private Drawable errorDrawable;
    /**
     * Screen density, used to turn a bitmap's pixel size into its displayed size.
     */
    private final float density;

    public MagicImageEditText(Context context) {
        this(context, null);
    }

    public MagicImageEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        setTextSize(15f);
        density = ScreenAdapter.getDensity();

        // Before the first layout the view has no width, so the display width less 16dp on each
        // side is used. For example, 1080px at density 3 gives 1080 - 2 * 48 = 984.
        if (getWidth() == 0) {
            availableWidth = ScreenAdapter.getDisplayWidth() - ScreenAdapter.dpToPx(16.0F) * 2;
        } else {
            availableWidth = (getWidth() - getPaddingLeft() - getPaddingRight());
        }

        if (loadingDrawable == null) {
            loadingDrawable = getResources().getDrawable(R.drawable.magic_text_image_loading);
        }

        // Loading and error drawables share one icon size, so swapping one for the other never
        // changes the space the span takes.
        int width = MagicTextUtils.ICON_WIDTH;
        int height = MagicTextUtils.ICON_HEIGHT;

        if (loadingDrawable != null) {
            loadingDrawable.setBounds(0, 0, width, height);
        }

        if (errorDrawable == null) {
            errorDrawable = getResources().getDrawable(R.drawable.magic_text_image_loading);
        }

        if (errorDrawable != null) {
            errorDrawable.setBounds(0, 0, width, height);
        }

    }

    private void setAvailableWidth(int availableWidth) {
        if (availableWidth <= 0) {
            return;
        }
        this.availableWidth = availableWidth;
    }

    /**
     * In only-latex mode the field can take no focus and no keyboard, and clicks go to the
     * listener. Switching back restores focusability and removes that click listener.
     */
    private void applyOnlyLatexMode() {
        if (onlyLatex) {
            setFocusable(false);
            setFocusableInTouchMode(false);
            clearFocus();
            setOnClickListener(onlyLatexClickListener);
        } else {
            setFocusable(true);
            setFocusableInTouchMode(true);
            setOnClickListener(null);
        }
    }

    /**
     * Scales the bitmap's pixel size by density, adding 0.5 so the int cast rounds, then shrinks
     * both sides by the same ratio when the image is too wide. For example, 400x200 at density 3
     * is 1200.5x600.5; with availableWidth 984 the ratio is about 1.22, giving 984x492. The bounds
     * are also set on the real drawable, so it draws at the size the wrapper reserves.
     */
    private Rect computeImageBounds(Drawable draw, Bitmap originalBitmap) {
        float width = originalBitmap.getWidth() * density + 0.5f;
        float height = originalBitmap.getHeight() * density + 0.5f;

        if (width > availableWidth) {
            float ratio = width / availableWidth;
            height = height / ratio;
            width = availableWidth;
        }

        Rect bounds = new Rect(0, 0, (int) width, (int) height);
        draw.setBounds(bounds);
        return bounds;
    }

    /**
     * HTML for submission, in which LaTeX images become their bare LaTeX text.
     */
    public String getData() {
        return toHtml(true);
    }

    /**
     * The src is inputTag followed directly by the index, so index 3 gives a src ending in 3.
     */
    public String buildImageTag(int editTextUniqueIndex) {
        return String.format("<img src=\"%s%s\" />", inputTag, editTextUniqueIndex);
    }

    /**
     * Counts placeholder tags that are still literal text, such as those just inserted by
     * insertImageSpan, by scanning for the opening img src markup followed by inputTag.
     */
    private int countImagePlaceholders() {
        int count = 0;
        final Pattern pattern = Pattern.compile(String.format("<img src=\"%s", inputTag));
        final Matcher matcher = pattern.matcher(getText());
        while (matcher.find()) {
            count++;
        }
        return count;
    }

    /**
     * Counts placeholders already parsed into spans, plus those still present as literal tag text.
     * Spans whose src is in sourceMap, or that have no src, are skipped. This leaves out LaTeX
     * images and keeps insertImageSpan's source-less span from being counted twice.
     */
    private int getInputPlaceHolderCount() {
        final Editable text = getText();
        if (text.length() == 0) {
            return 0;
        }

        final ImageSpan[] imageSpans = text.getSpans(0, text.length(), ImageSpan.class);
        int count = 0;
        for (int i = 0; i < imageSpans.length; i++) {
            String source = imageSpans[i].getSource();
            if (sourceMap.containsKey(source)) {
                continue;
            }

            if (TextUtils.isEmpty(source)) {
                continue;
            }

            if (source.contains(inputTag)) {
                count++;
            }
        }

        return count + countImagePlaceholders();
    }

    /**
     * Registers the src of the first img in imageHtml as a LaTeX image, inserts the markup as
     * plain text at the cursor, then reparses the whole content so that text becomes an image.
     * Input without an img src is ignored. A cursor at the end, or absent (-1), appends instead.
     */
    public void insertLatex(String imageHtml, String latex) {
        final List<String> values = SpanUtils.extractAttributeValues(imageHtml, "img", "src");

        if (CollectionUtil2.isEmpty(values)) {
            return;
        }
        sourceMap.put(values.get(0), latex);

        final Editable text = getEditableText();
        int start = getSelectionStart();

        if (start >= 0 && start < text.length()) {
            text.insert(start, imageHtml);
        } else {
            text.append(imageHtml);
        }

        // getBitmap is called again for every placeholder during the reparse, so the provider is
        // reset first.
        if (bitmapProvider != null) {
            bitmapProvider.reset();
        }
        setHtmlText(toHtml(false));
    }

    /**
     * Fills sourceMap from incoming HTML so LaTeX images survive later toHtml calls. Only tags
     * that have a LaTeX attribute and exactly one src are recorded.
     */
    private void parseImageSources(String html) {
        final List<String> imageTags = LatexEditHelper.findLatexImgTags(html);
        if (CollectionUtil2.isEmpty(imageTags)) {
            return;
        }

        for (String imageTag : imageTags) {
            final String latex = LatexEditHelper.extractLatexAttr(imageTag);
            if (latex == null) {
                continue;
            }
            List<String> values = SpanUtils.extractAttributeValues(imageTag, "img", "src");
            if (values.size() == 1) {
                sourceMap.put(values.get(0), latex);
            }
        }
    }

    /**
     * For example, url u and latex x give <img src="u" XLLatex="x"/>, the form parseImageSources
     * reads back.
     */
    public String buildLatexTag(String imageUrl, String latex) {
        return String.format("<img src=\"%s\" %s=\"%s\"/>", imageUrl, latexAttrName, latex);
    }

    /**
     * Both must be set before text changes reach the watcher, which calls them without null
     * checks.
     */
    public void setup(PlaceHolderCountListener listener, NumberBadgeDrawer.BadgeSource bitmapProvider) {
        setInputListener(listener);
        setBitmapProvider(bitmapProvider);
    }

    public void setBitmapProvider(NumberBadgeDrawer.BadgeSource bitmapProvider) {
        this.bitmapProvider = bitmapProvider;
    }

    /**
     * Inserts the placeholder tag as literal text, covered by a source-less ImageSpan that shows
     * the badge bitmap. The watcher then counts it through countImagePlaceholders, sees the count
     * rise and reparses. That turns the text into a real placeholder image and moves the cursor to
     * the end.
     */
    public void insertImageSpan(int editTextUniqueIndex) {
        int start = getSelectionStart();
        final String htmlCharSequence = buildImageTag(editTextUniqueIndex);
        final SpannableString text = new SpannableString(htmlCharSequence);
        text.setSpan(new ImageSpan(getContext(), bitmapProvider.getBitmap()), 0, htmlCharSequence.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        final Editable editable = getEditableText();
        if (start >= 0 && start < editable.length()) {
            editable.insert(start, text);
        } else {
            editable.append(text);
        }
    }

    /**
     * Only the first call adds the watcher; later calls just swap the listener it notifies.
     */
    public void setInputListener(PlaceHolderCountListener listener) {
        inputListener = listener;
        if (!listenerAttached) {
            listenerAttached = true;
            addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Consumes the change made by setHtmlText's own setText.
                    if (skipNextChange) {
                        skipNextChange = false;
                        return;
                    }
                    // Nothing happens while the placeholder count is unchanged, so ordinary typing
                    // does not reparse.
                    int newCount = getInputPlaceHolderCount();
                    if (placeHolderCount != newCount) {
                        inputListener.onPlaceHolderCountChanged(newCount);
                        bitmapProvider.reset();
                        // The cursor is read before the reparse because setText resets it.
                        int index = getSelectionStart();
                        setHtmlText(toHtml(false));
                        // A new placeholder puts the cursor at the end. After a removal the old
                        // position is clamped, so index 40 with a new length of 30 becomes 30.
                        if (placeHolderCount < newCount) {
                            setSelection(getText().length());
                        } else {
                            int length = getText().length();
                            if (length > 0) {
                                setSelection(index > length ? length : index);
                            }
                        }
                        // Recorded after the reparse. The reparse's own change is skipped through
                        // skipNextChange, so it cannot trigger a second notification.
                        placeHolderCount = newCount;
                    }
                }
            });
        }
    }

    public void setInputTag(String inputTag) {
        this.inputTag = inputTag;
    }

    /**
     * Turns the mode on with no click listener.
     */
    public void setOnlyLatex() {
        setOnlyLatex(true, null);
    }

    /**
     * A call that does not change the mode is ignored, including the listener it passes.
     */
    public void setOnlyLatex(boolean onlyLatex, View.OnClickListener onClickListener) {
        if (this.onlyLatex == onlyLatex) {
            return;
        }
        this.onlyLatex = onlyLatex;
        onlyLatexClickListener = onClickListener;
        applyOnlyLatexMode();
    }

    /**
     * Empty input leaves the current text untouched. imageGetter is used only when the decorated
     * text contains an img tag in any letter case, and the previous parse's pending callbacks are
     * dropped first.
     */
    public void setHtmlText(String html) {
        if (TextUtils.isEmpty(html)) {
            return;
        }
        html = TextDecorator.decorateText(html);
        if (html.toLowerCase().indexOf("<img") >= 0) {
            pendingCallbacks.clear();
            spannedText = Html.fromHtml(html, imageGetter, null);
        } else {
            spannedText = Html.fromHtml(html);
        }
        // Must come right before setText so the watcher skips exactly this change.
        skipNextChange = true;
        setText(spannedText);
    }

    /**
     * Loads stored content. LaTeX sources are read before parsing so later toHtml calls know them;
     * then the starting placeholder count is recorded and reported without waiting for an edit.
     */
    public void setContentText(String html) {
        parseImageSources(html);
        setHtmlText(html);
        if (inputListener != null) {
            placeHolderCount = getInputPlaceHolderCount();
            inputListener.onPlaceHolderCountChanged(placeHolderCount);
        }
        setSelection(getText().length());
    }

    /**
     * Maps each image span's start offset to its HTML replacement. A LaTeX image gives its bare
     * LaTeX when forSubmit and a LaTeX-tagged img otherwise, and any other image with a src gives
     * a plain img tag. Spans without a src get no entry, so toHtml copies the text they cover,
     * which for insertImageSpan is already the tag markup.
     */
    private void collectImageSpans(final Editable editable, boolean forSubmit, final SparseArray<Object> spanMap) {
        final ImageSpan[] imageSpans = editable.getSpans(0, editable.length(), ImageSpan.class);
        if (imageSpans.length == 0) {
            return;
        }

        for (ImageSpan imageSpan : imageSpans) {
            String src = imageSpan.getSource();
            if (sourceMap.containsKey(src)) {
                if (forSubmit) {
                    spanMap.put(editable.getSpanStart(imageSpan), sourceMap.get(src));
                } else {
                    spanMap.put(editable.getSpanStart(imageSpan), buildLatexTag(src, sourceMap.get(src)));
                }
            } else if (!TextUtils.isEmpty(src)) {
                final String img = String.format("<img src=\"%s\" />", src);
                spanMap.put(editable.getSpanStart(imageSpan), img);
            }
        }
    }

    /**
     * Stores each underline's end offset, as an Integer, under its start offset in the same map,
     * which lets toHtml tell underlines from image strings by type.
     */
    private void collectUnderlineSpans(final Editable editable, final SparseArray<Object> spanMap) {
        final UnderlineSpan[] underlineSpans = editable.getSpans(0, editable.length(), UnderlineSpan.class);
        if (underlineSpans.length == 0) {
            return;
        }

        for (UnderlineSpan underlineSpan : underlineSpans) {
            spanMap.put(editable.getSpanStart(underlineSpan), editable.getSpanEnd(underlineSpan));
        }
    }

    /**
     * Walks the text character by character. A String entry at an index replaces that character,
     * and an Integer entry opens an underline that closes just before its end offset. For example,
     * an underline over 2..5 in abcdefg gives ab<u ...>cde</u>fg. The result is passed through
     * CollectionUtil2.clean and trimmed.
     */
    public String toHtml(boolean forSubmit) {
        final Editable editable = getText();

        final SparseArray<Object> replaceSpan = new SparseArray<>();
        collectImageSpans(editable, forSubmit, replaceSpan);
        collectUnderlineSpans(editable, replaceSpan);

        final StringBuilder html = new StringBuilder();
        int underlineEnd = -1;
        boolean isUnderlineFinished = true;
        final String textString = editable.toString();
        for (int index = 0; index < textString.length(); index++) {
            if (index == underlineEnd && !isUnderlineFinished) {
                html.append("</u>");
                isUnderlineFinished = true;
            }
            char c = textString.charAt(index);
            if (replaceSpan.get(index) != null) {
                Object value = replaceSpan.get(index);
                if (value instanceof Integer) {
                    html.append("<u style=\"text-decoration: underline;\">");
                    html.append(c);
                    underlineEnd = (Integer) value;
                    isUnderlineFinished = false;
                } else {
                    html.append(replaceSpan.get(index));
                }
            } else {
                html.append(c);
            }
        }

        // Closes an underline that runs to the end of the text.
        if (!isUnderlineFinished) {
            html.append("</u>");
        }

        return CollectionUtil2.clean(html.toString()).trim();
    }

    /**
     * The watcher is not skipped here, so when attached it recounts and reports zero if there were
     * placeholders.
     */
    public void clearContent() {
        spannedText = null;
        setText("");
    }

    /**
     * Receives the new placeholder count on load and whenever an edit changes it.
     */
    public interface PlaceHolderCountListener {
        void onPlaceHolderCountChanged(int count);
    }

    /**
     * Handed to Html at once and filled in later. The span's size comes from this wrapper's
     * bounds, while drawing goes to whichever drawable is current, at that drawable's own bounds.
     */
    class DelegatingBitmapDrawable extends BitmapDrawable {

        private Drawable drawable;

        public void setDrawable(Drawable mDrawable) {
            drawable = mDrawable;
        }

        @Override
        public void draw(Canvas canvas) {
            // Draws nothing until a delegate is set.
            if (drawable != null) {
                drawable.draw(canvas);
            }
        }

        /**
         * Wraps the placeholder bitmap and sizes it to its pixel dimensions.
         */
        public void setBitmap(Bitmap drawBitmap) {
            drawable = new BitmapDrawable(drawBitmap);
            drawable.setBounds(0, 0, drawBitmap.getWidth(), drawBitmap.getHeight());
        }
    }
}
