/*
 * An EditText that undoes any insert containing emoji and, when filterSpace is on, any insert
 * ending in a space, showing a toast each time. It can also refuse context-menu paste.
 * beforeTextChanged keeps a copy of the text and onTextChanged examines the inserted range. On a
 * rejection, restoreText writes the copy back and raises restoringText so the watcher ignores that
 * one self-caused change.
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

public class NoEmojiEditText extends AppCompatEditText {

    private final Context context;

    /**
     * True only between restoreText's setText and the onTextChanged it triggers, which resets it.
     */
    private boolean restoringText;
    private int lastSelection;
    private String lastText;

    /**
     * From the xl_isFilterSpace attribute, default false. The one-argument constructor never reads
     * attributes.
     */
    private boolean filterSpace;


    /**
     * When false, onTextContextMenuItem swallows the paste command. Text inserted by other means
     * still goes only through the emoji and space checks.
     */
    private boolean canPaste = true;

    public NoEmojiEditText(Context context) {
        super(context);
        this.context = context;
        installTextWatcher();
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        // Returning true reports the paste as handled without calling super, so nothing is pasted.
        // Every other menu id is passed on.
        if (!canPaste && id == android.R.id.paste) {
            return true;
        }
        return super.onTextContextMenuItem(id);
    }

    public void setCanPaste(boolean canPaste) {
        this.canPaste = canPaste;
    }

    /**
     * Restores the text saved before the rejected change and places the cursor at its end.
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

    public NoEmojiEditText(Context context, AttributeSet attrs) {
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

    public NoEmojiEditText(Context context, AttributeSet attrs, int defStyle) {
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

                // Records the pre-change text on every user change, so a rejection always rolls
                // back exactly one edit.
                lastSelection = getSelectionEnd();
                lastText = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Skips the change caused by restoreText and clears the flag, so the following
                // edit is checked again.
                if (restoringText) {
                    restoringText = false;
                    return;
                }
                
                // Skips the check when the inserted range runs past the new text.
                if (start + count > s.length()) {
                    return;
                }

                try {
                    // For example, typing a single character at position 5 gives start 5 and count
                    // 1, so newText is that one character.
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
