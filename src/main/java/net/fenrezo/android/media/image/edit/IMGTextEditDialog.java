/*
 * Full-screen dialog for entering text and choosing its color, reporting the result to an
 * OnTextEditListener. onStart fills the field from a pending TextItem set by setTextItem, or
 * clears it when there is none, and then syncs the color radios to the text color. Done builds a
 * TextItem from the text and its current color, passes it to the listener and dismisses; cancel
 * only dismisses.
 */
package net.fenrezo.android.media.image.edit;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RadioGroup;

import app.media.lib.common.R;

import net.fenrezo.android.common.tools.XLDialog;
import net.fenrezo.android.media.image.edit.core.TextItem;
import net.fenrezo.android.media.image.edit.view.IMGColorGroup;

public class IMGTextEditDialog extends XLDialog implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    private static final String TAG = "IMGTextEditDialog";

    private EditText editText;
    private IMGColorGroup colorGroup;
    private OnTextEditListener listener;
    private TextItem textItem;

    public IMGTextEditDialog(Context context, OnTextEditListener listener) {
        super(context, R.style.ImageTextDialog);
        setContentView(R.layout.image_text_dialog);
        this.listener = listener;

        // The dialog window is stretched to the full screen width and height.
        Window window = getWindow();
        if (window != null) {
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }
    }


    /**
     * The text goes to the listener even when empty, and the listener decides whether to use it;
     * the color is the edit field's current one.
     */
    private void submitText() {
        String inputValue = editText.getText().toString();
        if (listener != null) {
            listener.onTextEdited(new TextItem(inputValue, editText.getCurrentTextColor()));
        }
        dismiss();
    }

    /**
     * Takes effect at the next onStart, where it is used once and then cleared.
     */
    public void setTextItem(TextItem textItem) {
        this.textItem = textItem;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The typed text's color follows the checked radio, and submitText later reads that color.
        editText.setTextColor(colorGroup.getCheckColor());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.tv_text_editDone) {
            submitText();
        } else if (id == R.id.tv_text_editCancel) {
            dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        colorGroup = findViewById(R.id.cg_colors);
        colorGroup.setOnCheckedChangeListener(this);

        editText = findViewById(R.id.et_text);
        findViewById(R.id.tv_text_editCancel).setOnClickListener(this);
        findViewById(R.id.tv_text_editDone).setOnClickListener(this);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // A pending item fills the field with its text and color.
        if (textItem != null) {
            editText.setText(textItem.getText());
            editText.setTextColor(textItem.getColor());

            // Unless the item asks to keep its selection, the cursor goes to the end of the text.
            if (!textItem.isKeepSelection()) {
                //光标移动到最后
                editText.setSelection(editText.length());
            }
            // Cleared so the next show opens empty unless setTextItem is called again.
            textItem = null;
        } else {
            editText.setText("");
        }
        // The radios are set to the text's color, so a reopened dialog shows the color it will
        // use.
        colorGroup.setCheckColor(editText.getCurrentTextColor());
    }

    public interface OnTextEditListener {
        void onTextEdited(TextItem textItem);
    }
}
