/*
 * Wraps a TextView as a button with a normal and a selected look and registers itself as the
 * view's click listener. setSelected switches the text and background colours, redraws the rounded
 * background and makes the view visible. When selected, a click shows copyText as a toast;
 * otherwise it runs selectedAction.
 */
package app.editor.latex;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.ColorInt;

import net.fenrezo.android.common.tools.RoundedGradientDrawable;
import net.fenrezo.android.common.tools.ToastUtils;

public class StateButton implements View.OnClickListener {
    private final int cornerRadius = 4;
    private final ClickAction defaultAction = new ClickAction() {
        @Override
        public void perform() {
            ToastUtils.showToast(copyText);
        }
    };
    private final TextView label;
    @ColorInt
    private final int normalTextColor;
    @ColorInt
    private final int normalBackgroundColor;
    @ColorInt
    private final int selectedTextColor;
    @ColorInt
    private final int selectedBackgroundColor;
    private ClickAction selectedAction;
    private boolean selected;
    private String copyText;

    public StateButton(int textColor, int backgroundColor, int alpha, TextView label) {
        // Derives the selected colours from the normal ones by replacing their alpha component
        // with the given alpha.
        this(textColor, androidx.core.graphics.ColorUtils.setAlphaComponent(textColor, alpha)
                , backgroundColor, androidx.core.graphics.ColorUtils.setAlphaComponent(backgroundColor, alpha)
                , label);
    }

    public StateButton(int normalTextColor, int selectedTextColor
            , int normalBackgroundColor, int selectedBackgroundColor
            , TextView label) {

        this.normalTextColor = normalTextColor;
        this.selectedTextColor = selectedTextColor;
        this.normalBackgroundColor = normalBackgroundColor;
        this.selectedBackgroundColor = selectedBackgroundColor;
        this.label = label;
        // The button handles its own clicks from construction on, so onClick only reacts to this
        // label.
        this.label.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (label == null) {
            return;
        }

        if (v == label) {
            // A selected button runs the toast action; an unselected one runs selectedAction,
            // which must be set beforehand.
            if (selected) {
                defaultAction.perform();
            } else {
                selectedAction.perform();
            }
        }
    }

    public void setSelectedAction(ClickAction selectedAction) {
        this.selectedAction = selectedAction;
    }

    public void setCopyText(String copyText) {
        this.copyText = copyText;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
        label.setTextColor(selected ? selectedTextColor : normalTextColor);
        // Builds a new rounded background each call, with the colour that matches the state.
        label.setBackgroundDrawable(
                RoundedGradientDrawable.builder(selected ? selectedBackgroundColor : normalBackgroundColor)
                        .setCornerRadius(cornerRadius)
                        .build());

        label.setVisibility(View.VISIBLE);
    }

    public interface ClickAction {
        void perform();
    }
}
