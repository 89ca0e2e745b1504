/*
 * EditText that rejects any inserted text containing certain emoji or symbol characters. When the
 * byteMaxLength attribute is positive, it also trims each insertion so the whole text fits that
 * many bytes in GBK encoding. The emoji check runs first, as an InputFilter, and the byte check
 * runs afterwards in a TextWatcher that rewrites the text. setFilters replaces any filters set
 * from XML with this single filter.
 */
package net.fenrezo.android.ui.widget.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import app.api.StyleableRes;

import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ByteLimitEditText extends AppCompatEditText {
    private static final InputFilter EMOJI_FILTER = new InputFilter() {

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Matches code points U+1F000 to U+1F7FF, written as surrogate pairs, plus U+2600 to
            // U+27FF.
            Pattern emoji = Pattern.compile("[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]",
                    Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

            Matcher emojiMatch = emoji.matcher(source);
            // One match drops the whole inserted chunk, not just the matching character, so
            // pasting "ok" followed by an emoji inserts nothing.
            if (emojiMatch.find()) {
                return "";
            }
            return source;
        }
    };
    private final InputFilter[] filters = new InputFilter[]{EMOJI_FILTER};

    public ByteLimitEditText(Context context) {
        super(context);
        parseAttributes(context, null);
        setFilters(filters);
    }

    public ByteLimitEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        parseAttributes(context, attrs);
        setFilters(filters);
    }

    public ByteLimitEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        parseAttributes(context, attrs);
        setFilters(filters);
    }


    private void parseAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableRes.ByteLimitEditText);
        // 0 when the attribute is absent, which turns the byte check off.
        final int maxLength = a.getInt(StyleableRes.ByteLimitEditText_byteMaxLength, 0);


        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s == null) {
                    return;
                }
                s.toString();
                // Only insertions are checked; a pure deletion has count 0.
                if (count > 0) {
                    try {
                        if (maxLength > 0) {
                            // shrink the inserted part until the whole text fits the gbk byte limit
                            int i = count;
                            String newStr;
                            // Tries keeping i inserted characters, from all of them down to none.
                            // With a limit of 4, text "ab" and "中文" pasted at the end (start 2,
                            // count 2), keeping 2 gives 6 GBK bytes and keeping 1 gives "ab中" at 4
                            // bytes, so the text becomes "ab中" with the cursor at 3.
                            while (true) {
                                newStr = s.toString().substring(0, start + i)
                                        .concat(s.toString().substring(start + count));
                                if (newStr.getBytes("gbk").length <= maxLength) {
                                    break;
                                }
                                // If the text is still over the limit with the whole insertion
                                // dropped, the loop stops at i = 0, and newStr keeps none of the
                                // inserted characters.
                                if (i <= 0) {
                                    break;
                                }
                                i--;
                            }
                            if (!newStr.equals(s.toString())) {
                                // setText fires this watcher again with the trimmed text as one
                                // insertion; that text already fits, so newStr equals it and no
                                // further rewrite happens.
                                setText(newStr);
                                // Puts the cursor just after the kept part of the insertion,
                                // capped at the text length.
                                setSelection(Math.min(start + i, getText().length()));
                            }
                        }
                    } catch (UnsupportedEncodingException e) {
                        // If GBK is not available, the exception is printed and the text is left
                        // as typed.
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });

        a.recycle();
    }


}
