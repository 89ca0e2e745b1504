/*
 * A MaterialEditText that blocks emoji in inserted text and, when the xl_isFilterSpace attribute
 * is true, inserts ending with a space. A text watcher saves the full text before each change and
 * inspects the inserted slice after it. On a rejection it toasts and calls restoreText, which sets
 * the saved text back. restoringText marks that restore so the watcher neither re-saves nor
 * re-checks it.
 */
package net.fenrezo.android.ui.widget.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import com.rengwuxian.materialedittext.MaterialEditText;

import generated.resources.ui.base.R;
import net.fenrezo.android.common.tools.CollectionUtil2;
import net.fenrezo.android.common.tools.ToastUtils;

public class NoEmojiMaterialEditText extends MaterialEditText {

    private final Context context;

    /**
     * Raised by restoreText and lowered by the onTextChanged its own setText triggers.
     */
    private boolean restoringText;
    private int lastSelection;
    private String lastText;

    /**
     * Stays false unless attrs is non-null and sets xl_isFilterSpace.
     */
    private boolean filterSpace;

    public NoEmojiMaterialEditText(Context context) {
        super(context);
        this.context = context;
        installTextWatcher();
    }

    /**
     * Puts back the text saved in beforeTextChanged and moves the cursor to the end.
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

    public NoEmojiMaterialEditText(Context context, AttributeSet attrs) {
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

    public NoEmojiMaterialEditText(Context context, AttributeSet attrs, int defStyle) {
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

                // Saved before every user change, so restoreText undoes only the latest insert.
                lastSelection = getSelectionEnd();
                lastText = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The change caused by restoreText is let through once, and the flag is reset for
                // the next edit.
                if (restoringText) {
                    restoringText = false;
                    return;
                }

                // Inserted text is located at the change start. A range past the new end skips the
                // check.
                if (start + count > s.length()) {
                    return;
                }

                try {
                    // Extracts the count inserted characters at start. Pasting "hi " at the
                    // beginning gives start 0, count 3 and newText "hi ".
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
