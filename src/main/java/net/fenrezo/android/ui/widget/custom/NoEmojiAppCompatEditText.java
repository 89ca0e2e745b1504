/*
 * An EditText that rejects typed or pasted text containing emoji. When filterSpace is set, it also
 * rejects an inserted chunk whose last character is a space. beforeTextChanged snapshots the whole
 * text and onTextChanged checks only the inserted range. On a rejection it shows a toast and
 * restoreText puts the snapshot back. The restoringText flag makes the watcher skip the change
 * caused by that restore, so the snapshot is not overwritten and the check does not run on
 * restored text.
 */
package net.fenrezo.android.ui.widget.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import generated.resources.ui.base.R;
import net.fenrezo.android.common.tools.CollectionUtil2;
import net.fenrezo.android.common.tools.ToastUtils;

@Deprecated
public class NoEmojiAppCompatEditText extends AppCompatEditText {

    private final Context context;

    /**
     * Set by restoreText just before its setText. The next onTextChanged clears it, so exactly one
     * change is skipped.
     */
    private boolean restoringText;
    private int lastSelection;
    private String lastText;

    /**
     * Read from the xl_isFilterSpace attribute. It stays false for the single-argument constructor
     * and when attrs is null.
     */
    private boolean filterSpace;

    public NoEmojiAppCompatEditText(Context context) {
        super(context);
        this.context = context;
        installTextWatcher();
    }

    /**
     * Replaces the text with the snapshot from the last accepted change and moves the cursor to
     * the end of the restored text.
     */
    private void restoreText() {
        restoringText = true;
        setText(lastText);
        Editable ed = getText();
        if (ed instanceof Spannable) {
            Spannable sp = (Spannable) ed;
            Selection.setSelection(sp, sp.length());
        }
    }

    public NoEmojiAppCompatEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        readAttributes(attrs);
        installTextWatcher();
    }

    private void readAttributes(AttributeSet attrs) {
        if (attrs == null) {
            return;
        }

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.NoEmojiEditText, 0, 0);
        filterSpace = typedArray.getBoolean(R.styleable.NoEmojiEditText_xl_isFilterSpace, false);
        typedArray.recycle();

    }

    public NoEmojiAppCompatEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        readAttributes(attrs);
        installTextWatcher();
    }

    private void installTextWatcher() {
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (restoringText) {
                    return;
                }

                // The snapshot is taken before every change except the restore itself, so lastText
                // always holds the text as it was before the rejected insert.
                lastSelection = getSelectionEnd();
                lastText = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Consumes the flag set by restoreText and lets the restored text through
                // unchecked.
                if (restoringText) {
                    restoringText = false;
                    return;
                }
                
                // The check looks at the count characters inserted at start; a range past the end
                // of the text skips the check.
                if (start + count > s.length()) {
                    return;
                }

                try {
                    // The inserted characters are start to start+count. For example, pasting "ab "
                    // after "xy" gives start 2 and count 3, so newText is "ab ".
                    String newText = s.subSequence(start, start + count).toString();
                    if (CollectionUtil2.containsEmoji(newText)) {
                        ToastUtils.show("不支持输入Emoji表情符号");
                        restoreText();
                    } else if (filterSpace && newText.charAt(newText.length() - 1) == ' ') {
                        ToastUtils.show("不支持输入空格符号");
                        restoreText();
                    }
                } catch (Exception e) {

                }
            }
        });
    }
}
