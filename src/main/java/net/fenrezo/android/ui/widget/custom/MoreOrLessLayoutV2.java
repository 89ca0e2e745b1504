/*
 * Shows text in a MagicImageTextView with a toggle TextView under it that expands the text to
 * unlimited lines or collapses it back to maxLines. init reads the styled attributes, builds both
 * child views and wires the toggle's click listener. setContent loads new text and resets to the
 * collapsed state. After every measure pass, onMeasure decides whether the toggle is shown at all.
 * The collapsed flag is shared by setContent and the click listener, and it picks the label and
 * icon the toggle gets on the next click.
 */
package net.fenrezo.android.ui.widget.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import generated.resources.ui.base.R;
import net.fenrezo.android.common.tools.ScreenAdapter;
import net.fenrezo.android.ui.emojicon.EmojiconHelper;
import net.fenrezo.android.ui.magictext.MagicImageTextView;

/**
 * Description:v2版展开收起
 */

public class MoreOrLessLayoutV2 extends LinearLayout {

    private MagicImageTextView contentView;
    private TextView toggleView;
    /**
     * True means the content is limited to maxLines and the toggle offers to expand. The click
     * listener flips it, and setContent always sets it back to true.
     */
    private boolean collapsed = true;

    /**
     * Comes from the maxLineCount attribute, with a default of 3. It is also the threshold
     * hasMoreContent compares against.
     */
    private int maxLines;

    private int textSize;
    private int iconTextSpace;
    private int lessIconRes;
    private int moreIconRes;
    private String lessText;
    private String moreText;
    private int toggleTextColor;
    private int contentTextColor;


    public MoreOrLessLayoutV2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The toggle's visibility is decided after the children are measured, so hasMoreContent
        // reads the content view's state from this pass.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        toggleView.setVisibility(hasMoreContent() ? VISIBLE : GONE);
    }

    /**
     * Only stores the value. It reaches contentView at the next setContent call or collapse click,
     * and hasMoreContent uses it at the next measure.
     */
    public void setMaxLines(int maxLines) {
        this.maxLines = maxLines;
    }

    private void init(Context context, AttributeSet attrs) {
        setOrientation(VERTICAL);
        // Defaults apply when an attribute is absent: 14sp text, no icon spacing, blue up/down
        // arrows and 3 lines. lessText and moreText stay null, and the click handlers then fall
        // back to built-in labels.
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.MoreOrLessLayout);
        textSize = attributes.getDimensionPixelSize(R.styleable.MoreOrLessLayout_mlTextSize, ScreenAdapter.spToPx(14.0F));
        iconTextSpace = attributes.getDimensionPixelSize(R.styleable.MoreOrLessLayout_iconTextSpace, 0);
        lessIconRes = attributes.getResourceId(R.styleable.MoreOrLessLayout_lessIcon, R.drawable.ic_arrow_up_blue);
        moreIconRes = attributes.getResourceId(R.styleable.MoreOrLessLayout_moreIcon, R.drawable.ic_arrow_down_blue);
        lessText = attributes.getString(R.styleable.MoreOrLessLayout_lessText);
        moreText = attributes.getString(R.styleable.MoreOrLessLayout_moreText);
        contentTextColor = attributes.getColor(R.styleable.MoreOrLessLayout_contentTextColor, getResources().getColor(R.color.Grey_900));
        toggleTextColor = attributes.getColor(R.styleable.MoreOrLessLayout_mlTextColor, getResources().getColor(R.color.color1567f0));
        maxLines = attributes.getInteger(R.styleable.MoreOrLessLayout_maxLineCount, 3);
        // Every value is read before recycling, because the TypedArray must not be used after this
        // call.
        attributes.recycle();

        contentView = new MagicImageTextView(context);
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        contentView.setTextColor(contentTextColor);
        // Adds 8dp of extra spacing between lines and keeps the line-height multiplier at 1.
        contentView.setLineSpacing(ScreenAdapter.dpToPx(8.0F), 1.0f);
        toggleView = new TextView(context);
        // The toggle starts hidden. onMeasure reveals it once the content turns out to need it,
        // and it starts with the expand icon on its right.
        toggleView.setVisibility(GONE);
        toggleView.setTextColor(toggleTextColor);
        toggleView.setPadding(0, ScreenAdapter.dpToPx(5.0F), ScreenAdapter.dpToPx(5.0F), ScreenAdapter.dpToPx(5.0F));
        toggleView.setCompoundDrawablePadding(ScreenAdapter.dpToPx(5.0F));
        toggleView.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(moreIconRes), null);

        // The content view is added first and the toggle second, so in this vertical layout the
        // toggle sits below the text.
        removeAllViews();
        LayoutParams contentParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(contentView, contentParams);

        LayoutParams toggleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The spacing is applied as a top margin on the toggle, and only when it is positive.
        if (iconTextSpace > 0) {
            toggleParams.setMargins(0, iconTextSpace, 0, 0);
        }
        addView(toggleView, toggleParams);

        toggleView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Expanding switches to the collapse icon and label and lifts the line limit.
                // Collapsing reverses both and restores maxLines.
                if (collapsed) {
                    toggleView.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(lessIconRes), null);
                    if (!TextUtils.isEmpty(lessText)) {
                        EmojiconHelper.setEmojiText(toggleView, lessText);
                    } else {
                        toggleView.setText("收起");
                    }
                    contentView.setMaxLines(Integer.MAX_VALUE);
                    collapsed = false;
                } else {
                    if (!TextUtils.isEmpty(moreText)) {
                        EmojiconHelper.setEmojiText(toggleView, moreText);
                    } else {
                        toggleView.setText("查看更多");
                    }
                    toggleView.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(moreIconRes), null);
                    contentView.setMaxLines(maxLines);
                    collapsed = true;
                }
            }
        });
    }

    public void setContent(CharSequence content) {
        // The collapsed state with maxLines is restored before the new text is set, so an expanded
        // state never carries over to new content. content must not be null, since toString and
        // length are called on it.
        contentView.setMaxLines(maxLines);
        collapsed = true;
        contentView.setPlainText(content.toString());
        // Empty content hides the toggle at once and leaves its label unchanged. Otherwise the
        // label is reset to the expand text, and visibility is left to the next onMeasure.
        if (content.length() == 0) {
            toggleView.setVisibility(GONE);
            return;
        }
        if (!TextUtils.isEmpty(moreText)) {
            EmojiconHelper.setEmojiText(toggleView, moreText);
        } else {
            toggleView.setText("查看更多");
        }
        toggleView.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(moreIconRes), null);
    }

    private boolean hasMoreContent() {
        // Shows more when the content view reports truncation, or when getContentListSize exceeds
        // the limit. For example, maxLines 3 with a size of 4 returns true even without
        // truncation.
        return contentView.isTruncated() || contentView.getContentListSize() > maxLines;
    }
}
