/*
 * Breaks styled text into segments and wraps them into lines for a custom text view. setText
 * flattens the Spannable's character styles into StyledSegments, where a nested text style
 * replaces the covered part of its enclosing one and inherits its flags. buildSegments then mixes
 * these with plain String pieces: runs of Latin word characters, with every other character on its
 * own. measure walks the segments against the view's padded width and fills Line objects with
 * items and pixel widths. It splits over-long styled text near a word boundary and stops at
 * maxLines, ellipsizing the last item. setText and the setters for minimum line height, max lines
 * and spacing must run before measure.
 */
package net.fenrezo.android.ui.magictext;

import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;

import net.fenrezo.android.common.tools.CollectionUtil2;
import net.fenrezo.android.core.http.ErrorReporter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

public class MagicTextLayout {
    /**
     * setText fills this in text order; measure reads it, and fitItem advances the start of styled
     * entries.
     */
    private ArrayList<Object> segments = new ArrayList<>();
    private Paint paint;
    private MagicImageTextView view;
    private int maxLines;
    private float lineSpacing = MagicImageTextView.DEFAULT_PADDING;
    /**
     * measure clears and refills this, and getLines returns the list itself.
     */
    private ArrayList<Line> lines = new ArrayList<>();
    /**
     * Height factor for a line reached first by a newline: with minLineHeight 40 such a line is 22
     * px tall.
     */
    private static final float newlineHeightRatio = 0.55f;
    // 文字最小高度，要在measure之前设置
    private int minLineHeight = 0;
    private boolean truncated = false;
    /**
     * Bit flags kept in StyledSegment.flags; styleFlags ORs them in from the span type.
     */
    public static final int flagNone = 0;
    public static final int flagBold = 1;
    public static final int flagUnderline = 2;
    public static final int flagItalic = 4;
    private static final int maxWordLength = 16; // 英文单词太长的话，截断处理

    public MagicTextLayout(MagicImageTextView view, Paint paint) {
        this.view = view;
        this.paint = paint;
    }

    /**
     * Only the final item of the final line changes, and its stored width stays as measured.
     */
    private void ellipsizeLast() {
        int last = lines.size() - 1;
        if (last >= 0) {
            Line line = lines.get(last);
            ArrayList<Object> items = line.items;
            int lastItemIndex = items.size() - 1;
            if (lastItemIndex >= 0) {
                Object lastObj = items.get(lastItemIndex);
                if (lastObj instanceof String) {
                    items.set(lastItemIndex, ellipsize((String) lastObj));
                } else if (lastObj instanceof StyledSegment) {
                    StyledSegment lastSeg = (StyledSegment) lastObj;
                    lastSeg.text = ellipsize(lastSeg.text.toString());
                    items.set(lastItemIndex, lastSeg);
                }
            }
        }
    }

    /**
     * After setText, start and end hold absolute span offsets, but measure uses them as offsets
     * into the segment's own text and fitItem moves start, so every measure begins from the full
     * range.
     */
    private void resetSegmentRanges() {
        for (Object object : segments) {
            if (object instanceof StyledSegment) {
                StyledSegment segment = (StyledSegment) object;
                segment.start = 0;
                segment.end = segment.text.length();
            }
        }
    }

    public ArrayList<Line> getLines() {
        return lines;
    }

    // 返回自己实际需要的高度和宽度
    public ImageSize measure(int measuredWidth) {
        // The available width excludes horizontal padding; the returned size adds it back.
        int x = view.getPaddingLeft();
        int paddingRight = view.getPaddingRight();
        int maxW = measuredWidth - x - paddingRight;
        truncated = false;
        lines.clear();
        resetSegmentRanges();
        Line last = new Line();
        float lineHeight = last.height;
        Object segment;
        int rem = 0;
        int lineWidth = 0;
        float maxDrawingWidth = 0;
        // Counts the open line as well, so when it passes maxLines the list holds exactly maxLines
        // lines; with maxLines still 0, measure stops after the first segment with no lines.
        int lineCount = 1; // line count
        // 当前词长度超过lineWidth时，不整个放在下一行，而是拆分显示
        boolean forceNextLine = false;
        for (int i = 0, n = segments.size(); i < n; i++) {
            segment = segments.get(i);
            boolean isNewline = (segment instanceof String) && CollectionUtil2.isEqual((String) segment, "\n");
            // Measure next size text |item|
            rem = maxW - lineWidth;
            // rem can be zero or negative once the line is full; a string uses it only as a
            // newline's width.
            ImageSize imageSize = measureItem(segment, maxW, rem);
            // Lifts the open line to the minimum height before the item is placed; a newline gets
            // the reduced ratio, and later items can still raise the height.
            if (last.height < minLineHeight) {
                if (isNewline) {
                    last.height = minLineHeight * newlineHeightRatio;
                } else {
                    last.height = minLineHeight;
                }
            }

            // A break is forced by a newline, a full line, or an item wider than the space left.
            forceNextLine = isNewline || rem <= 0 || imageSize.getWidth() > rem;
            // The new item didn't fit, but being it's the first thing on
            // the line force it.
            if (forceNextLine && !isNewline && (segment instanceof String) && lineWidth == 0 && imageSize.getWidth() > rem) {
                forceNextLine = false;
            }

            if (forceNextLine) {
                // The closed line is added before fitItem fills it; this works because fitItem
                // changes the same Line object.
                lines.add(last); // 添加当前行信息
                lineHeight += last.height;
                lineCount++;
                // For a styled text segment, fitItem puts the part that fits onto the closing line
                // and advances the segment's start; other items get nothing and 0.
                int itemRemain = fitItem(last, segment, rem);
                last = new Line(); // 创建新行
                if (!isNewline) {
                    i--; // We need to process this position, since we only bite off a part of it.
                    lineWidth += itemRemain;
                    if (lineWidth > maxDrawingWidth) {
                        maxDrawingWidth = lineWidth;
                    }
                }
                // The reprocessed remainder starts the new line at width 0; the fitted part only
                // counted toward maxDrawingWidth.
                lineWidth = 0; // 新行重置
            } else {
                if (last.height < imageSize.getHeight()) {
                    last.height = imageSize.getHeight();
                }
                lineWidth += imageSize.getWidth();
                appendItem(last, segment, imageSize);
            }
            if (!isNewline && lineWidth > maxDrawingWidth) {
                maxDrawingWidth = lineWidth;
            }

            if (lineCount > maxLines) {
                truncated = true;
                break;
            }
        }// end for
        // Last line
        if (!truncated && !forceNextLine) {
            if (last != null && last.items.size() > 0) {
                lines.add(last);
                lineHeight += last.height;
            }
        }

        // One spacing per line plus one extra: two 30 px lines with spacing 4 give 30 + 30 + 12 =
        // 72 before vertical padding.
        lineHeight += (lines.size() + 1) * lineSpacing;

        if (truncated && maxLines >= 1) {
            ellipsizeLast();
        }

        // The width is the widest line plus padding, so it can be narrower than the width passed
        // in.
        measuredWidth =
                (int) (maxDrawingWidth + view.getPaddingLeft() + view
                        .getPaddingRight());
        int height = (int) (lineHeight + view.getPaddingTop() + view.getPaddingBottom());

        return new ImageSize(measuredWidth, height);
    }

    public float getLineSpacing() {
        return lineSpacing;
    }

    public boolean isTruncated() {
        return truncated;
    }

    public boolean hasLines() {
        return !CollectionUtil2.isEmpty(lines);
    }

    /**
     * maxW caps image width; w is the space left on the line.
     */
    private ImageSize measureItem(Object item, int maxW, int w) {
        if (item == null) {
            return new ImageSize(0, 0);
        }

        if (item instanceof java.lang.String) {
            String str = (String) item;
            int wordWidth = (int) measureString(str, w);
            // Text items report minLineHeight as their height, not a font metric.
            return new ImageSize(wordWidth, minLineHeight);
        }

        if (!(item instanceof StyledSegment)) {
            return new ImageSize(0, 0);
        }

        StyledSegment segment = (StyledSegment) item;
        if (segment.span instanceof ImageSpan) {
            ImageSpan imageSpan = (ImageSpan) segment.span;
            Rect bounds = segment.getImageBounds();
            float imageWidth = bounds.width();
            float imageHeight = bounds.height();
            // Wider images are scaled to maxW with their aspect ratio kept, after the unscaled
            // size is recorded: 1200x600 with maxW 1000 becomes 1000x500.
            if (imageWidth > maxW) {
                segment.setImageSize((int) imageWidth, (int) imageHeight);
                imageWidth = maxW;
                imageHeight = imageHeight * (1f * imageWidth / bounds.width());
                bounds.right = (int) imageWidth;
                bounds.bottom = (int) imageHeight;
            }
            String source = imageSpan.getSource();
            // When the source carries the input marker, a height the view holds for the parsed
            // answer id replaces the computed height; the width stays.
            if (!TextUtils.isEmpty(source) && source.contains("FENREZOAndroidInput_")) {
                String imageAnswerId = MagicTextUtils.parseAnswerId(imageSpan.getSource());
                ImageSize imageSize = view.findImageSize(imageAnswerId);
                if (imageSize != null && imageSize.getHeight() > 0) {
                    imageHeight = imageSize.getHeight();
                }
            }
            return new ImageSize((int) imageWidth, (int) imageHeight);
        }


        // Text spans are measured only between start and end, a range that shrinks as fitItem
        // splits them.
        if (isStyledSpan(segment.span)) {
            String str = segmentText(segment).toString();
            int wordWidth = (int) measureString(str, w);
            return new ImageSize(wordWidth, minLineHeight);
        }
        return new ImageSize(0, 0);
    }

    public void setMinLineHeight(int minLineHeight) {
        this.minLineHeight = minLineHeight;
    }

    public void setMaxLines(int maxLines) {
        this.maxLines = maxLines;
    }

    // 测量文字的宽度
    private float measureString(String str, float maxWidth) {
        if (TextUtils.isEmpty(str)) return 0;
        // A lone newline reports all of maxWidth, so it fills the rest of the line.
        if (TextUtils.equals(str, "\n")) return maxWidth;
        return paint.measureText(str);
    }

    private boolean isStyledSpan(Object span) {
        return (span instanceof BackgroundColorSpan
                || span instanceof ForegroundColorSpan
                || span instanceof UnderlineSpan
                || span instanceof StyleSpan);
    }

    // 词长度超过一行时，往回找，找到一个适合的长度
    public int fitItem(Line last, Object segment, int remainsWidth) {
        // Only text-style segments are split; plain strings and images return 0 and move whole to
        // the next line.
        if (!(segment instanceof StyledSegment)) {
            return 0;
        }
        StyledSegment styledSegment = (StyledSegment) segment;
        if (!isStyledSpan(styledSegment.span)) {
            return 0;
        }
        String str = styledSegment.text.toString();
        int end = str.length() - 1;
        int index;
        String sub;
        float fitWidth;
        // Drops one character from the end per step until the text from start fits in remainsWidth
        // or no characters are left.
        while (true) {
            index = end - 1;
            sub = str.substring(styledSegment.start, end);
            fitWidth = paint.measureText(sub);
            if (fitWidth > remainsWidth && index >= 0) {
                end = index;
            } else {
                break;
            }
        }
        // Example: "hello world" from start 0 with room for "hello w" stops at end 7 and index 6;
        // the walk below steps back to the space at 5, so "hello" goes on this line and start
        // becomes 6.
        if (index > 0) {
            // 回溯 处理 word
            int wordIdx = index;
            int wordLen = 0;
            int cp = str.codePointAt(wordIdx);
            // Walks back over at most maxWordLength word characters, never before the segment's
            // start. If the walk reaches the start of the text, index becomes 0 and the whole
            // segment moves to the next line.
            while (wordIdx > styledSegment.start && wordLen < maxWordLength && isWordChar(cp)) {
                wordIdx--;
                cp = str.codePointAt(wordIdx);
                wordLen = index - wordIdx;
            }
            // Backs off only if the walk moved, stayed under maxWordLength, and stopped at a
            // separator or at offset 0; otherwise the word is cut where the fit ended.
            if (wordIdx != index && wordLen < maxWordLength
                    && (wordIdx > styledSegment.start || wordIdx == 0 || !isWordChar(cp))) {
                // back off to the break-point
                index = wordIdx;
                sub = str.substring(styledSegment.start, index);
                fitWidth = paint.measureText(sub);
            }
        }
        // A zero index adds nothing, so the whole segment moves to the next line.
        if (index > 0) {
            StyledSegment s = new StyledSegment();
            s.start = styledSegment.start;
            s.end = index;
            s.text = sub;
            s.span = styledSegment.span;
            s.flags = styledSegment.flags;
            last.items.add(s);
            last.widths.add(Integer.valueOf((int) fitWidth));
        }
        // Resumes one past the break index, so the separator found by the walk is not carried to
        // the next line.
        styledSegment.start = index + (index == 0 ? 0 : 1);
        return (int) fitWidth;
    }

    public int getMinLineHeight() {
        return minLineHeight;
    }

    // ========================================================================
    // Segments
    private StyledSegment findSegmentCovering(ArrayList<StyledSegment> segments, int start, int end) {
        for (StyledSegment prev : segments) {
            if (start >= prev.start && end <= prev.end) {
                return prev;
            }
        }
        return null;
    }

    /**
     * Keeps flags already on the segment, which is how nested spans inherit. Only an exact BOLD or
     * ITALIC style adds a flag.
     */
    private int styleFlags(StyledSegment styledSegment) {
        int styleFlags = styledSegment.flags;
        if (styledSegment.span instanceof UnderlineSpan) {
            styleFlags |= flagUnderline;
        }
        if (styledSegment.span instanceof StyleSpan) {
            StyleSpan styleSpan = (StyleSpan) styledSegment.span;
            if (styleSpan.getStyle() == Typeface.BOLD) {
                styleFlags |= flagBold;
            } else if (styleSpan.getStyle() == Typeface.ITALIC) {
                styleFlags |= flagItalic;
            }
        }
        return styleFlags;
    }

    /**
     * @param line  目标行信息
     * @param item  当前字符
     * @param width 图形信息，宽高
     */
    private void appendItem(Line line, Object item, ImageSize width) {
        // Consecutive plain strings merge into one item with summed widths; every path keeps items
        // and widths index-aligned.
        if (item instanceof String && line.items.size() > 0 && line.items.get
                (line.items.size() - 1) instanceof String) {
            // line.items.getLast 的和 当前要加进来的都是文字
            int last = line.items.size() - 1;
            String mergedText = (String) line.items.get(last) + item;
            int mergedWidth = width.getWidth() + line.widths.get(last);
            line.items.set(last, mergedText);
            line.widths.set(last, mergedWidth);
        } else {
            if (item instanceof StyledSegment) {
                StyledSegment segment = (StyledSegment) item;
                // Copies the segment with its text cut to the current range, so later fitItem
                // changes to the source leave this item alone.
                StyledSegment newSegment = new StyledSegment();
                newSegment.text = segmentText(segment);
                newSegment.span = segment.span;
                newSegment.start = segment.start;
                newSegment.end = segment.end;
                newSegment.flags = segment.flags;
                line.items.add(newSegment);
            } else {
                line.items.add(item);
            }
            line.widths.add(Integer.valueOf(width.getWidth()));
        }
    }

    /**
     * Clamps start and end into the text and keeps end at least start: start 5 and end 3 in a
     * 10-character text yield an empty sequence, with end set to 5.
     */
    private CharSequence segmentText(StyledSegment segment) {
        if (segment.start < 0) {
            segment.start = 0;
        }
        if (segment.end > segment.text.length()) {
            segment.end = segment.text.length();
        }
        if (segment.end < 0) {
            segment.end = 0;
        }
        if (segment.end < segment.start) {
            segment.end = segment.start;
        }
        return segment.text.subSequence(segment.start, segment.end);
    }

    /**
     * Text ending in a newline is returned unchanged; empty or null input gives an empty string.
     */
    private String ellipsize(String str) {
        if (TextUtils.isEmpty(str)) return "";
        if (!str.endsWith("\n")) {
            str = CollectionUtil2.ellipsize(str, '.', 3);
        }
        return str;
    }

    /**
     * items holds Strings and StyledSegment copies, widths their pixel widths at the same indexes,
     * and height the tallest item, lifted to the minimum line height.
     */
    static class Line {
        public ArrayList<Object> items;
        public float height;
        ArrayList<Integer> widths;

        public Line() {
            items = new ArrayList<>();
            widths = new ArrayList<>();
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder("height:" + height + "   ");
            for (int i = 0; i < items.size(); i++) {
                Object item = items.get(i);
                sb.append(item + ":" + widths.get(i));
            }
            return sb.toString();
        }
    }

    static class StyledSegment {
        public CharSequence text;
        public int start = 0, end = 0;
        public Object span;
        public int flags = 0;
        /**
         * Largest unscaled image size recorded so far; -1 until setImageSize stores one.
         */
        private int imageWidth = -1;
        private int imageHeight = -1;

        /**
         * Grows only when both dimensions exceed the recorded ones.
         */
        public void setImageSize(int width, int height) {
            if (imageWidth < width && imageHeight < height) {
                imageWidth = width;
                imageHeight = height;
            }
        }

        public boolean isBold() {
            return (flags & flagBold) != 0;
        }

        public boolean isItalic() {
            return (flags & flagItalic) != 0;
        }

        public boolean isUnderline() {
            return (flags & flagUnderline) != 0;
        }

        /**
         * Image spans return the drawable's bounds, widened to the recorded unscaled size when
         * that is larger in both dimensions; other spans return null.
         */
        Rect getImageBounds() {
            if (span instanceof ImageSpan) {
                ImageSpan imageSpan = (ImageSpan) span;
                Rect drawableBounds = imageSpan.getDrawable().getBounds();
                if (imageWidth > drawableBounds.width() && imageHeight > drawableBounds.height()) {
                    drawableBounds.right = imageWidth;
                    drawableBounds.bottom = imageHeight;
                }
                return drawableBounds;
            } else {
                return null;
            }
        }
    }

    private static class SpanStartComparator implements Comparator<StyledSegment> {

        @Override
        public int compare(StyledSegment lhs, StyledSegment rhs) {
            return lhs.start - rhs.start;
        }
    }

    public void setLineSpacing(float lineSpacing) {
        this.lineSpacing = lineSpacing;
    }

    /**
     * Replaces the first covering text-style segment with its parts before and after start..end;
     * setText then adds the middle with the combined flags. Bold 2..10 split by 4..6 leaves 2..4
     * and 6..10.
     */
    private void splitSegment(ArrayList<StyledSegment> segments, int start, int end) {
        try {
            for (StyledSegment seg : segments) {
                if (start >= seg.start && end <= seg.end && isStyledSpan(seg.span)) {
                    if (start > seg.start) {
                        segments.add(subSegment(seg, seg.start, start, seg.text));
                    }
                    if (end < seg.end) {
                        // split out the END marker
                        segments.add(subSegment(seg, end, seg.end, seg.text));
                    }
                    // Breaking right after the removal leaves the loop before its iterator
                    // advances over the changed list.
                    segments.remove(seg);
                    break;
                }
            }
        } catch (Throwable e) {
            ErrorReporter.getInstance().report(e);
        }
    }

    private StyledSegment subSegment(StyledSegment style, int start, int end, CharSequence text) {
        StyledSegment segment = new StyledSegment();
        segment.span = style.span;
        segment.start = start;
        segment.end = end;
        // style.text already begins at style.start, so offsets shift: for bold 2..10, the piece
        // 6..10 takes characters 4..8.
        segment.text = text.subSequence(start - style.start, end - style.start);
        segment.flags = styleFlags(style);
        return segment;
    }

    private StyledSegment newStyleSegment(CharacterStyle style, int begin, int end,
                                          CharSequence text, StyledSegment prev) {
        StyledSegment ret = new StyledSegment();
        ret.span = style;
        ret.start = begin;
        ret.end = end;
        ret.text = text.subSequence(begin, end);
        // Starts from the enclosing segment's flags, then adds this span's own.
        ret.flags = prev != null ? prev.flags : 0;
        ret.flags = styleFlags(ret);
        return ret;
    }

    /**
     * Sorts by start, and for equal starts puts the longer span first, so an enclosing span enters
     * the list before the spans it contains.
     */
    private void sortStyles(final Spannable spannable, CharacterStyle[] list) {
        if (list.length <= 1) {
            return;
        }
        Arrays.sort(list, new Comparator<CharacterStyle>() {
            @Override
            public int compare(CharacterStyle lhs, CharacterStyle rhs) {
                int lstart, rstart, d;
                lstart = spannable.getSpanStart(lhs);
                rstart = spannable.getSpanStart(rhs);
                if (lstart != rstart) {
                    return lstart - rstart;
                }
                d = spannable.getSpanEnd(lhs) - spannable.getSpanEnd(rhs);
                return -d;
            }
        });
    }

    public void setText(CharSequence text) {
        segments.clear();
        ArrayList<StyledSegment> temp = new ArrayList<>();
        // Text without spans leaves temp empty, so buildSegments turns all of it into plain
        // pieces.
        if (text instanceof Spannable) {
            Spannable spannedString = (Spannable) text;
            int len = text.length();
            CharacterStyle[] list = spannedString.getSpans(0, len, CharacterStyle.class);
            if (list.length > 0) {
                sortStyles(spannedString, list);
                for (CharacterStyle style : list) {
                    int begin = spannedString.getSpanStart(style);
                    int end = spannedString.getSpanEnd(style);
                    StyledSegment prev = findSegmentCovering(temp, begin, end);
                    if (prev != null) {
                        // Split, don't merge this style and emit split Segment(s) instead
                        splitSegment(temp, begin, end);
                    }
                    temp.add(newStyleSegment(style, begin, end, text, prev));
                }
                // Sort!
                Collections.sort(temp, new SpanStartComparator());
            }
        }
        buildSegments(temp, text);
    }

    /**
     * Emits a span segment when its start is reached and jumps to its end; every other code point
     * becomes part of a String.
     */
    private void buildSegments(ArrayList<StyledSegment> spans, CharSequence text) {
        StringBuilder word = new StringBuilder();
        int nextSpan = 0;
        String str = text.toString();
        int cp;
        for (int i = 0; i < text.length(); ) {
            // Uses >= so a span starting inside a range that was jumped over is still emitted at
            // once.
            if (nextSpan < spans.size() && i >= spans.get(nextSpan).start) {
                flushBuilder(word);
                StyledSegment seg = spans.get(nextSpan);
                segments.add(seg);
                nextSpan++; // spans are ordered
                i = seg.end;
            } else {
                cp = str.codePointAt(i);
                // Supplementary code points take two chars.
                if (Character.isSupplementaryCodePoint(cp)) {
                    i += 2;
                } else {
                    i++;
                }
                // A word is flushed once it exceeds maxWordLength: after 17 letters, the 18th is
                // emitted alone and a new word starts after it.
                if (word.length() > maxWordLength || !isWordChar(cp)) {
                    flushBuilder(word);
                    segments.add(new String(Character.toChars(cp)));
                } else {
                    word.append(Character.toChars(cp));
                }
            }
        }
        flushBuilder(word); // make sure we pick up the last bit
    }

    private void flushBuilder(StringBuilder word) {
        if (word.length() == 0) return;
        segments.add(word.toString());
        word.delete(0, word.length());
    }

    /**
     * Digits, spaces and CJK characters are not word characters, so buildSegments makes each one
     * its own segment.
     */
    public boolean isWordChar(int cp) {
        if (cp >= 'a' && cp <= 'z') {
            return true;
        } else if (cp >= 'A' && cp <= 'Z') {
            return true;
        } else if (cp == '-' || cp == 0xff0d || cp == '\'' || cp == 0xff07 || cp == '_') {
            return true;
        }
        return false;
    }

}
