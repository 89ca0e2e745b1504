/*
 * Shows HTML content with images by laying it out and painting it itself. setResultText parses the
 * HTML through ImageGetterHelper, ImageClickHandler transforms the spans, and MagicTextLayout
 * breaks the result into lines of plain strings and styled segments, which onMeasure sizes and
 * onDraw paints. Images whose source carries the input marker are treated as answer slots, and
 * each draw reports their position and size to the ViewPositionListener so other views can be
 * placed over them. setAnswers and setAnswersWithCount build an input model from answer data.
 * onImageSizeChanged records a slot's size and renders the model's text again.
 */
package net.fenrezo.android.ui.magictext;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatTextView;

import core.base.app.api.R;
import app.textformat.TextDecorator;

import java.util.HashMap;
import java.util.List;

import net.fenrezo.android.common.tools.CollectionUtil2;
import net.fenrezo.android.common.tools.ScreenAdapter;
import net.fenrezo.android.ui.question.M_Question;

public class MagicImageTextView extends AppCompatTextView implements ImageEditListener {

    /**
     * Callbacks for hosts that lay views over the slots. Positions come from onDraw; the answer
     * map comes from setAnswers or setViewPositionListener.
     */
    public interface ViewPositionListener {
        void onImageViewPositioned(String taggedSrc, int left, int top, int renderWidth, int renderHeight);

        void onInputInfoReady(HashMap<String, String> answerPositionMap);
    }

    private ImageGetterHelper magicImageGetter;
    private MagicTextLayout magicTextMeasure;
    private MagicTextHandlerBase contentProcessor;
    private final TextPaint textPaint = new TextPaint();
    private final Paint backgroundPaint = new Paint();
    private final Rect backgroundRect = new Rect();

    private CharSequence displayText = "";

    private String currentText;
    /**
     * Source of the image span being drawn; overwritten for each image in onDraw.
     */
    String currentSource = "";
    /**
     * Set from the tiv_textAlignBottom attribute or setAlignBottom. Together with hasTags, it
     * moves text to the bottom of lines taller than the minimum line height.
     */
    private boolean alignBottom;

    private InputTextViewInfoModel inputInfoModel;
    private boolean hasTags;
    private ViewPositionListener viewPositionListener;
    /**
     * Half of ascent plus descent; subtracting it from a line's centre puts the middle of the
     * glyphs there.
     */
    private float baselineOffset;
    /**
     * Bounds height of a CJK glyph at the current size, used as the text height for background
     * boxes.
     */
    private int lineHeight;
    public static final int DEFAULT_PADDING = ScreenAdapter.dpToPx(4);
    private Typeface typeface;
    /**
     * Pixel offsets for drawing. underlineOffset lowers a slot's reported top, underlineSpacing
     * places underlines below the baseline, underlineWidth extends them on each side, and
     * backgroundPadding pads background boxes.
     */
    private static final int underlineOffset = ScreenAdapter.dpToPx(2);
    private static final int underlineSpacing = ScreenAdapter.dpToPx(4);
    private static final int underlineWidth = ScreenAdapter.dpToPx(1);
    private static final int backgroundPadding = ScreenAdapter.dpToPx(2);
    private Paint underlinePaint;

    public MagicImageTextView(Context context) {
        super(context);
        initView(context, null);
    }

    /**
     * Turns an image source into the id under which slot sizes are stored, via MagicTextUtils; a
     * source that yields no comma-separated parts gives an empty string.
     */
    private String normalizeText(String originalText) {
        String[] stringArray = MagicTextUtils.splitByComma(originalText);
        if (CollectionUtil2.isEmpty(stringArray)) {
            return "";
        }
        return MagicTextUtils.extractAnswerId(stringArray);
    }

    /**
     * Expects inputInfoModel to be set. The listener gets the answer map before the text is
     * rendered, so the map is there before slot positions arrive from onDraw.
     */
    private void applyInputInfo() {
        magicTextMeasure.setMinLineHeight(getResources().getDimensionPixelSize(R.dimen.magic_normal_line_height));
        hasTags = true;
        if (viewPositionListener != null && inputInfoModel != null && !CollectionUtil2.isEmpty(inputInfoModel.getInputInfo())) {
            viewPositionListener.onInputInfoReady(inputInfoModel.getInputInfo());
        }
        setMagicText(inputInfoModel.getTextContent());
    }

    private boolean shouldOffsetText() {
        return alignBottom || hasTags;
    }

    /**
     * transformText runs before layout, so the lines see the processed spans; requestLayout then
     * leads to onMeasure and onDraw.
     */
    private void setMText(CharSequence content) {
        displayText = contentProcessor.transformText(content);
        magicTextMeasure.setText(displayText);
        requestLayout();
    }

    /**
     * Copies TextView's max lines, positive line spacing and text colour into the layout before
     * parsing. Zero or negative spacing leaves the layout's previous spacing in place.
     */
    private void setMagicText(String content) {
        if (content == null) {
            content = "";
        }
        magicTextMeasure.setMaxLines(getMaxLines());
        final float spacing = getLineSpacingExtra();
        if (spacing > 0) {
            magicTextMeasure.setLineSpacing(spacing);
        }
        textPaint.setColor(getCurrentTextColor());
        setResultText(content);
    }

    /**
     * Called from each constructor after super returns. The layout shares textPaint, so
     * updateMetrics changes what it measures. Missing attributes give null drawables and
     * alignBottom false.
     */
    public void initView(Context context, AttributeSet attrs) {
        magicImageGetter = new ImageGetterHelper(this);
        magicTextMeasure = new MagicTextLayout(this, textPaint);
        contentProcessor = new ImageClickHandler(this);
        textPaint.setAntiAlias(true);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MagicImageTextView);

        Drawable placeHolder = typedArray.getDrawable(R.styleable.MagicImageTextView_placeHolder);
        Drawable errorDrawable = typedArray.getDrawable(R.styleable.MagicImageTextView_errorImage);
        alignBottom = typedArray.getBoolean(R.styleable.MagicImageTextView_tiv_textAlignBottom, false);

        typedArray.recycle();

        magicImageGetter.setLoadingDrawable(placeHolder);
        magicImageGetter.setErrorDrawable(errorDrawable);

        updateMetrics(getTextSize());
        typeface = textPaint.getTypeface();
    }

    public ImageSize findImageSize(String imgSrc) {
        return magicImageGetter.getImageSize(imgSrc);
    }

    /**
     * Number of lines from the last layout.
     */
    public int getContentListSize() {
        return magicTextMeasure.getLines().size();
    }

    public String getCurrentText() {
        return currentText;
    }

    public int getCustomLineHeight() {
        return magicTextMeasure.getMinLineHeight();
    }

    ImageGetterHelper getMagicImageGetter() {
        return magicImageGetter;
    }

    MagicTextLayout getMagicTextMeasure() {
        return magicTextMeasure;
    }

    public boolean isTruncated() {
        return magicTextMeasure.isTruncated();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn when the layout holds no lines.
        if (!magicTextMeasure.hasLines()) {
            return;
        }
        canvas.translate(getPaddingLeft(), getPaddingTop());
        // The first line starts one line-spacing below the top padding, and each line then adds
        // its height plus that spacing.
        float originY = magicTextMeasure.getLineSpacing();
        for (MagicTextLayout.Line line : magicTextMeasure.getLines()) {
            float centeredBaseline;
            // Centres the glyphs on the line. For example, height 60 with ascent -28 and descent 8
            // gives baselineOffset -10 and a baseline of 40.
            centeredBaseline = (line.height * 0.5f) - baselineOffset;

            // In bottom-aligned or tagged text, lines taller than the minimum line height put the
            // baseline near the bottom instead: 60 - 10 = 50 in the same example.
            if (shouldOffsetText() && line.height > magicTextMeasure.getMinLineHeight()) {
                centeredBaseline = line.height + baselineOffset;
            }

            float originX = 0.0f;
            int lineYCoordinate = (int) (originY + centeredBaseline);

            for (int i = 0; i < line.items.size(); i++) {
                Object object = line.items.get(i);
                int itemWidth = line.widths.get(i);
                // Every item starts from the normal typeface; only bold or italic segments change
                // it.
                typeface = Typeface.defaultFromStyle(Typeface.NORMAL);
                if (object instanceof String) {
                    textPaint.setColor(getCurrentTextColor());
                    textPaint.setTypeface(typeface);
                    canvas.drawText((String) object, originX, lineYCoordinate, textPaint);
                    originX += itemWidth;
                } else if (object instanceof MagicTextLayout.StyledSegment) {
                    MagicTextLayout.StyledSegment styledSegment = (MagicTextLayout.StyledSegment) object;
                    Object span = styledSegment.span;
                    if (span instanceof ClickableSpan) {
                        // clickable spans are not drawn and take no width
                        continue;
                    }
                    if (span instanceof ImageSpan) {
                        ImageSpan imageSpan = (ImageSpan) span;
                        int imageWidth = 0;
                        int imageHeight = 0;
                        currentSource = imageSpan.getSource();
                        // Only answer slots are reported. Their size is the size recorded for the
                        // slot id when one exists, otherwise the placeholder drawable's bounds,
                        // and the height is at least the minimum line height.
                        if (!TextUtils.isEmpty(currentSource) && currentSource.contains("FENREZOAndroidInput_")) {
                            String finalText = normalizeText(currentSource);
                            ImageSize imageSize = magicImageGetter.getImageSize(finalText);
                            if (imageSize != null) {
                                imageWidth = imageSize.getWidth();
                                imageHeight = imageSize.getHeight();
                            } else {
                                imageWidth = imageSpan.getDrawable().getBounds().width();
                                imageHeight = imageSpan.getDrawable().getBounds().height();
                            }

                            if (imageHeight < magicTextMeasure.getMinLineHeight()) {
                                imageHeight = magicTextMeasure.getMinLineHeight();
                            }
                            // Top of the slot, so that its bottom sits underlineOffset below the
                            // baseline.
                            int top = lineYCoordinate - imageHeight + underlineOffset;
                            if (viewPositionListener != null) {
                                viewPositionListener.onImageViewPositioned(normalizeText(currentSource), (int) originX, top,
                                        imageWidth, imageHeight);
                            }
                        }
                        Spannable spanned = (Spannable) displayText;
                        int imageSpanStart = spanned.getSpanStart(span);
                        int imageSpanEnd = spanned.getSpanEnd(span);
                        // Non-slot images use their own drawable height.
                        if (imageHeight <= 0) {
                            imageHeight = imageSpan.getDrawable().getBounds().height();
                        }
                        // images lower than the line are centered vertically
                        float imageBottom;
                        if (imageHeight < line.height) {
                            // For example, originY 10, line height 60 and image height 40 give a
                            // bottom of 10 + 60 - 10 = 60, which ImageSpan.draw receives as the
                            // line bottom.
                            imageBottom = originY + line.height - (line.height - imageHeight) * 0.5f;
                        } else {
                            imageBottom = originY + line.height;
                        }
                        imageSpan.draw(canvas, displayText, imageSpanStart, imageSpanEnd, (int) originX, 0, 0, (int) imageBottom,
                                textPaint);
                    } else {
                        // The box covers the item plus padding on each side, from lineHeight and
                        // 1.3 paddings above the baseline to two paddings below it. The text is
                        // then drawn over it in the normal colour.
                        if (span instanceof BackgroundColorSpan) {
                            BackgroundColorSpan bgSpan = (BackgroundColorSpan) span;
                            backgroundPaint.setColor(bgSpan.getBackgroundColor());
                            backgroundPaint.setStyle(Paint.Style.FILL);
                            backgroundRect.left = (int) originX - backgroundPadding;
                            backgroundRect.top = (int) (lineYCoordinate - lineHeight - backgroundPadding * 1.3f);
                            backgroundRect.right = backgroundRect.left + itemWidth + backgroundPadding * 2;
                            backgroundRect.bottom = lineYCoordinate + backgroundPadding * 2;
                            canvas.drawRect(backgroundRect, backgroundPaint);
                            textPaint.setColor(getCurrentTextColor());
                        } else {
                            if (span instanceof ForegroundColorSpan) {
                                ForegroundColorSpan colorSpan = (ForegroundColorSpan) span;
                                int c = colorSpan.getForegroundColor();
                                textPaint.setColor(c);
                            } else {
                                textPaint.setColor(getCurrentTextColor());
                            }

                            // Underlines are drawn underlineSpacing below the baseline and reach
                            // underlineWidth past each end of the item.
                            if (styledSegment.isUnderline() && MagicTextUtils.isDisplayableSegment(styledSegment)) {
                                float underlineY = (float) (lineYCoordinate + underlineSpacing);
                                drawUnderline(canvas, originX - underlineWidth, underlineY, originX + itemWidth + underlineWidth, underlineY);
                            }

                            boolean bold = styledSegment.isBold();
                            boolean italic = styledSegment.isItalic();

                            if (bold && italic) {
                                typeface = Typeface.defaultFromStyle(Typeface.BOLD_ITALIC);
                            } else if (bold) {
                                typeface = Typeface.defaultFromStyle(Typeface.BOLD);
                            } else if (italic) {
                                typeface = Typeface.defaultFromStyle(Typeface.ITALIC);
                            }
                        }

                        textPaint.setTypeface(typeface);
                        CharSequence currentItem = styledSegment.text;
                        canvas.drawText(currentItem.toString(), originX, lineYCoordinate, textPaint);
                    }
                    originX += itemWidth;
                }
            }
            originY += line.height + magicTextMeasure.getLineSpacing();
        }
    }

    /**
     * The paint is created on first use with a 1dp stroke. Its colour is refreshed on each call so
     * it follows the current text colour.
     */
    private void drawUnderline(Canvas canvas, float startX, float startY, float stopX, float stopY) {
        if (underlinePaint == null) {
            underlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            underlinePaint.setStrokeWidth(ScreenAdapter.dpToPx(1));
        }
        underlinePaint.setColor(getCurrentTextColor());
        canvas.drawLine(startX, startY, stopX, stopY, underlinePaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A zero width falls back to TextView's own measuring and leaves the custom layout
        // unmeasured.
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        if (widthSize == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // Images are limited to the content width before the layout measures them.
        getMagicImageGetter().setMaxWidth(widthSize - getPaddingLeft() - getPaddingRight());
        ImageSize result = magicTextMeasure.measure(widthSize);
        int measuredWidth = widthSize;
        // Under AT_MOST the view shrinks to the measured text width; otherwise it takes the full
        // given width.
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST) {
            measuredWidth = result.getWidth();
        }

        int measuredHeight = result.getHeight();
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        // An exact height larger than the content is kept; in every other case the content height
        // is used, and the result is never below the minimum line height.
        if (mode == MeasureSpec.EXACTLY && heightSize > measuredHeight) {
            measuredHeight = heightSize;
        }

        setMeasuredDimension(measuredWidth, Math.max(measuredHeight, magicTextMeasure.getMinLineHeight()));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // TextView's own handling always runs first, and the event then goes to the content
        // processor. If either one handles it, true is returned.
        final boolean handled = super.onTouchEvent(event);
        if (contentProcessor.onTouchEvent(event)) {
            return true;
        }
        return handled;
    }

    public void setAlignBottom(boolean alignBottom) {
        this.alignBottom = alignBottom;
    }

    @Override
    public void setMaxLines(int maxlines) {
        super.setMaxLines(maxlines);
        // During TextView's constructor, before initView has run, the layout is still null;
        // setMagicText later copies getMaxLines into it anyway.
        if (magicTextMeasure != null) {
            magicTextMeasure.setMaxLines(maxlines);
        }
    }

    public void setPictureLoadCallBack(ImageLoadListener callBack) {
        magicImageGetter.setListener(callBack);
    }

    /**
     * Stores the decorated text and resets the image helper. With an img tag, the helper is told
     * from the text how many images to expect before parsing; without one, it is told it is done
     * at once.
     */
    public void setResultText(String result) {
        currentText = TextDecorator.decorateText(result);

        magicImageGetter.reset();
        if (currentText.toLowerCase().contains("<img")) {
            magicImageGetter.updatePendingCount(currentText);
            setMText(Html.fromHtml(currentText, magicImageGetter.getImageGetter(), null));
        } else {
            magicImageGetter.notifyDone();
            setMText(Html.fromHtml(currentText));
        }
    }

    @Override
    public void setTextSize(float size) {
        super.setTextSize(size);
        // super takes size as sp, while the paint needs pixels.
        updateMetrics(ScreenAdapter.spToPx(size));
    }

    public void setViewPositionListener(ViewPositionListener viewPositionListener) {
        this.viewPositionListener = viewPositionListener;

        // Also delivers the answer map at once if answers were set first, so either call order
        // reaches the listener.
        if (this.viewPositionListener != null && inputInfoModel != null && !CollectionUtil2.isEmpty(inputInfoModel.getInputInfo())) {
            this.viewPositionListener.onInputInfoReady(inputInfoModel.getInputInfo());
        }
    }

    public MagicImageTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    /**
     * Takes a size in pixels.
     */
    private void updateMetrics(float textSize) {
        textPaint.setTextSize(textSize);
        Rect rect = new Rect();
        String testChar = "正";
        textPaint.getTextBounds(testChar, 0, testChar.length(), rect);
        lineHeight = rect.height();

        final Paint.FontMetricsInt fm = textPaint.getFontMetricsInt();
        baselineOffset = (fm.descent + fm.ascent) * 0.5f;
    }

    public MagicImageTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    /**
     * Sets text without answer data. hasTags follows whether the raw text has input placeholders,
     * which are then replaced before rendering.
     */
    public void setPlainText(String result) {
        magicTextMeasure.setMinLineHeight(getResources().getDimensionPixelSize(R.dimen.magic_normal_line_height));
        hasTags = MagicTextUtils.hasInputPlaceholder(result);
        result = MagicTextUtils.replacePlaceholders(result);
        setMagicText(result);
    }

    /**
     * Builds the input model from the content and answers, then reports and renders it.
     */
    public void setAnswers(String content, List<M_Question.AnswersEntity> answerList) {
        inputInfoModel = MagicTextUtils.buildInputTextModel(content, answerList);
        applyInputInfo();
    }

    /**
     * Same as setAnswers, with rightCount also passed to the model builder.
     */
    public void setAnswersWithCount(String content, List<M_Question.AnswersEntity> answerList, int rightCount) {
        inputInfoModel = MagicTextUtils.buildInputTextModelWithSize(content, answerList, rightCount);
        applyInputInfo();
    }

    /**
     * Records the slot's new size under id and, when answer data is present, renders the text
     * again. onDraw then uses the stored size and reports the new position.
     */
    @Override
    public void onImageSizeChanged(String id, int width, int height) {
        magicImageGetter.putImageSize(id, width, height);
        if (inputInfoModel != null) {
            setMagicText(inputInfoModel.getTextContent());
        }
    }
}
