package net.fenrezo.android.ui.magictext;

import android.text.Selection;
import android.text.Spannable;
import android.text.style.CharacterStyle;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

import net.fenrezo.android.common.tools.CollectionUtil2;

/**
 * Makes images drawn with LoadingImageDrawable tappable for reload, and routes taps to clickable
 * spans.
 */
public class MagicTextClickHandler extends MagicTextHandlerBase {

    public MagicTextClickHandler(MagicImageTextView view) {
        super(view);
    }

    // 处理文字的点击事件，作为onTouchEvent方法的子函数调用
    public boolean handleTouchOnSpan(Spannable text, MotionEvent event) {
        int action = event.getAction();

        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // 获取x,y 在view中的坐标
            x -= view.getTotalPaddingLeft();
            // Converts the touch point to content coordinates: padding is removed, then scroll is
            // added.
            y -= view.getTotalPaddingTop();
            x += view.getScrollX();
            y += view.getScrollY();

            // 找到点击点对应的span
            int line = findLineForOffset(y);
            ClickableSpan target = line < 0 ? null : findClickableSpanAt(line, x);

            // A hit consumes the event. A miss clears any selection so no stale highlight stays.
            if (target != null) {
                if (action == MotionEvent.ACTION_UP) {
                    target.onClick(view);
                } else {
                    // 修改文字的选中区域，以达到点击时选中文字的效果
                    Selection.setSelection(text, text.getSpanStart(target), text.getSpanEnd(target));
                }

                return true;
            } else {
                Selection.removeSelection(text);
            }
        }
        return false;
    }

    @Override
    public CharSequence attachImageClickSpans(CharSequence raw) {

        // 转换可以点击的span
        Spannable withSpan = (Spannable) raw;
        CharacterStyle[] old = withSpan.getSpans(0, raw.length(), CharacterStyle.class);
        for (int i = 0; i < old.length; i++) {
            CharacterStyle cs = old[i];
            if (cs instanceof ImageSpan) {
                ImageSpan imageSpan = (ImageSpan) cs;
                // Only loading-capable images get a click span. It covers the same range, so a tap
                // can find the image again by position.
                if (imageSpan.getDrawable() instanceof LoadingImageDrawable) {
                    int start = withSpan.getSpanStart(cs);
                    int end = withSpan.getSpanEnd(cs);
                    withSpan.setSpan(new ClickableSpan() { //用来标记一个可以被点击的span
                        @Override
                        public void onClick(View widget) {
                            if (!(text instanceof Spannable)) {
                                return;
                            }
                            // The image span is looked up by range at click time. If none is there
                            // any more, the click does nothing.
                            ImageSpan[] spans = ((Spannable) text).getSpans(start, end, ImageSpan.class);
                            if (CollectionUtil2.isEmpty(spans)) {
                                return;
                            }
                            ImageSpan span = spans[0];
                            reloadImage(span);
                        }
                    }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        return raw;
    }

    public int findLineForOffset(int y) {
        ArrayList<MagicTextLayout.Line> lines = textMeasure.getLines();

        if (CollectionUtil2.isEmpty(lines)) {
            return -1;
        }

        int sum = 0;
        for (int i = 0; i < lines.size(); i++) {
            if (lines.get(i) != null) {
                sum += lines.get(i).height;
            }
            if (sum > y) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Accumulates item widths until the right edge reaches x. If the segment there holds no
     * clickable span, later segments on the line are tried.
     */
    public ClickableSpan findClickableSpanAt(int line, float x) {
        MagicTextLayout.Line ln = textMeasure.getLines().get(line);
        int sum = 0;

        // 遍历item 找到x对应的item
        for (int i = 0; i < ln.items.size(); i++) {
            Object item = ln.items.get(i);
            int width = ln.widths.get(i);
            sum += width;
            if (sum < x || !(item instanceof MagicTextLayout.StyledSegment)) {
                continue;
            }
            MagicTextLayout.StyledSegment seg = (MagicTextLayout.StyledSegment) item;
            if (text instanceof Spannable) {
                int start = ((Spannable) text).getSpanStart(seg.span);
                int end = ((Spannable) text).getSpanEnd(seg.span);

                ClickableSpan[] clickSpans = ((Spannable) text).getSpans(start, end, ClickableSpan.class);

                if (clickSpans.length > 0) {
                    return clickSpans[0];
                }
            }
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();

        if (text instanceof Spannable) {
            boolean ret = handleTouchOnSpan((Spannable) text, event);
            if (action == MotionEvent.ACTION_UP && !ret) {
                Spannable spanned = (Spannable) text;
                ClickableSpan[] clickSpans = spanned.getSpans(
                        view.getSelectionStart(), view.getSelectionEnd(), ClickableSpan.class);

                if (clickSpans.length > 0) {
                    clickSpans[0].onClick(view);
                    return true;
                }
            }
            return ret;
        }
        return false;
    }

}
