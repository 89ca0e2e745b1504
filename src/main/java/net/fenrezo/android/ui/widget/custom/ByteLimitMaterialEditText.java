/*
 * Material-styled edit text that trims each insertion so the whole text fits a GBK byte limit set
 * through setByteLength. The check lives in a TextWatcher added by the constructors that take
 * attributes. It reads byteLength on every change, so a new limit applies to the next insertion.
 */
package net.fenrezo.android.ui.widget.custom;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import java.io.UnsupportedEncodingException;

public class ByteLimitMaterialEditText extends NoEmojiMaterialEditText {

    /**
     * Byte limit in GBK encoding; 0 by default, and any value of 0 or less turns the check off.
     */
    private int byteLength;

    public ByteLimitMaterialEditText(Context context) {
        super(context);
    }

    public void setByteLength(int byteLength) {
        this.byteLength = byteLength;
    }

    public ByteLimitMaterialEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        installByteLimitWatcher(context, attrs);
    }

    public ByteLimitMaterialEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        installByteLimitWatcher(context, attrs);
    }

    private void installByteLimitWatcher(Context context, AttributeSet attrs) {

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
                if (count > 0) {
                    try {
                        if (byteLength > 0) {
                            // shrink the inserted part until the whole text fits the gbk byte limit
                            int i = count;
                            String newStr;
                            while (true) {
                                newStr = s.toString().substring(0, start + i)
                                        .concat(s.toString().substring(start + count));
                                if (newStr.getBytes("gbk").length <= byteLength) {
                                    break;
                                }
                                // Post-decrement: after each failed try, i drops by one before the
                                // next. When keeping none still fails, i ends at -1 and newStr
                                // holds the text without the insertion. With a limit of 4 and "中文"
                                // inserted after "ab", i = 2 gives 6 bytes, i becomes 1, and "ab中"
                                // fits, so i stays 1.
                                if (i-- <= 0) {
                                    break;
                                }
                            }
                            if (!newStr.equals(s.toString())) {
                                // setText re-enters this watcher with the trimmed text, which
                                // already fits, so the rewrite happens only once.
                                setText(newStr);
                                // Places the cursor after the kept characters; an i of -1 is
                                // raised to 0, so the cursor lands at start.
                                setSelection(start + Math.max(i, 0));
                            }
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }
}
