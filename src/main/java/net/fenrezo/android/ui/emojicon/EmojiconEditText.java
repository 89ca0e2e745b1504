package net.fenrezo.android.ui.emojicon;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.style.DynamicDrawableSpan;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import app.api.AppResources;

/**
 * An {@link android.widget.EditText} that scans and converts emoji characters
 * within the text to viewable icons.
 */
public class EmojiconEditText extends AppCompatEditText {

    private int mEmojiconSize;
    private int mEmojiconAlignment;
    private boolean mUseSystemDefault = false;
    // Default size of the emojicons based on the specified text size
    private int defaultEmojiconSize;

    public EmojiconEditText(Context context) {
        super(context);
        // Without attributes, the emojicon size equals the text size and the alignment stays 0,
        // which is ALIGN_BOTTOM, rather than the ALIGN_BASELINE default used when attributes are
        // read.
        mEmojiconSize = (int) getTextSize();
        defaultEmojiconSize = (int) getTextSize();
    }

    public EmojiconEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    public EmojiconEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(attrs);
    }

    private void readAttributes(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, AppResources.StyleableRes.Emojicon);
        // When no size attribute is given, the emojicon size defaults to the text size.
        mEmojiconSize = (int) a.getDimension(AppResources.StyleableRes.Emojicon_emojiconSize, getTextSize());
        mEmojiconAlignment = a.getInt(AppResources.StyleableRes.Emojicon_emojiconAlignment, DynamicDrawableSpan.ALIGN_BASELINE);
        mUseSystemDefault = a.getBoolean(AppResources.StyleableRes.Emojicon_emojiconUseSystemDefault, false);
        a.recycle();
        // set emojicon size based on emojiconSize attribute and specified text size
        defaultEmojiconSize = (int) getTextSize();

        // The super constructor may already have fired onTextChanged while these fields were still
        // unset. Setting the text again re-renders it with the values just read.
        setText(getText());
    }

    @Override
    protected void onTextChanged(
            CharSequence pText,
            int pStart,
            int pBefore,
            int pCount) {
        // Every change re-renders over the whole current text, not only the changed range.
        refreshEmojicons();
    }

    /**
     * Set the size of emojicon in pixels.
     */
    public void setEmojiconSize(int pixels) {
        mEmojiconSize = pixels;
        refreshEmojicons();
    }

    /**
     * Set whether to use the system default emojicon
     */
    public void setUseSystemDefault(boolean useSystemDefault) {
        // This takes effect only at the next text change or size change. Existing text is not
        // re-rendered here.
        mUseSystemDefault = useSystemDefault;
    }

    private void refreshEmojicons() {
        EmojiconRenderer.addEmojisWithSystemDefault(getContext(), getText(), mEmojiconSize,
                mEmojiconAlignment, defaultEmojiconSize,
                mUseSystemDefault);
    }
}
