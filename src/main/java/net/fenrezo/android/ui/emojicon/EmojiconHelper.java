/*
 * Renders emoji characters as image spans through EmojiconRenderer, at 1.2 times the text size. It
 * does this once for a TextView, or on every change in an EditText, and it also inserts an emoji's
 * text at an EditText's selection.
 */
package net.fenrezo.android.ui.emojicon;

import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.DynamicDrawableSpan;
import android.widget.EditText;
import android.widget.TextView;

import net.fenrezo.android.ui.emojicon.emoji.Emojicon;

public class EmojiconHelper {
    /**
     * With 40 px text, emojis draw at 48 px while 40 is passed along as the default size.
     */
    private static final float EMOJI_SCALE = 1.2f;

    public static void setEmojiText(TextView textView, CharSequence text) {
        // Null or empty text is set as it is, without rendering.
        if (TextUtils.isEmpty(text)) {
            textView.setText(text);
            return;
        }
        try {
            // Spans are added to a copy of the text; if rendering throws, the plain text is shown
            // instead.
            SpannableStringBuilder builder = new SpannableStringBuilder(text);
            EmojiconRenderer.addEmojis(textView.getContext(), builder, (int) (textView.getTextSize() * EMOJI_SCALE), DynamicDrawableSpan.ALIGN_BASELINE, (int) textView.getTextSize());
            textView.setText(builder);

        } catch (Exception e) {
            textView.setText(text);
        }
    }

    public static void watchEmojis(EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Re-renders the whole Editable on every change, not just the changed range.
                EmojiconRenderer.addEmojis(editText.getContext(), editText.getText(), (int) (editText.getTextSize() * EMOJI_SCALE), DynamicDrawableSpan.ALIGN_BASELINE, (int) editText
                        .getTextSize());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    static void insertEmojicon(EditText editText, Emojicon emojicon) {

        if (editText == null || emojicon == null) {
            return;
        }
        if (emojicon.getUnicode() == null) {
            return;
        }
        int start = editText.getSelectionStart();

        int end = editText.getSelectionEnd();
        // A negative start means the field has no selection, so the emoji goes at the end.
        if (start < 0) {
            editText.append(emojicon.getUnicode());
        } else {
            // min and max handle a selection made backwards, so a selection from 5 to 2 replaces 2
            // to 5. When start equals end, the emoji is inserted at the cursor.
            editText.getText().replace(Math.min(start, end),
                    Math.max(start, end), emojicon.getUnicode(), 0,
                    emojicon.getUnicode().length()
            );
        }
    }
}
