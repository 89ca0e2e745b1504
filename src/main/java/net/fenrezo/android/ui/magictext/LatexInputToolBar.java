/*
 * Vertical toolbar that inflates its layout into itself and exposes three child views: a latex
 * text button, a hide-keyboard icon and a choose-image icon. Both constructors run initView, so
 * the public fields are set before any setter can be called. The setters only toggle visibility or
 * attach click listeners.
 */
package net.fenrezo.android.ui.magictext;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.api.AppResources;
import net.fenrezo.android.common.tools.ViewUtils;

public class LatexInputToolBar extends LinearLayout {

    public TextView latexText;
    public ImageView hideKeyboardView, chooseImageView;

    public LatexInputToolBar(@NonNull Context context) {
        super(context);
        initView();
    }

    public LatexInputToolBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        setOrientation(VERTICAL);
        // Passing this as the root attaches the inflated children directly to this layout, so the
        // findViewById calls below can find them.
        inflate(getContext(), AppResources.LayoutIds.toolbar_latex_input, this);
        latexText = findViewById(AppResources.IdRes.tv_common_latex);
        hideKeyboardView = findViewById(AppResources.IdRes.iv_common_hide_keyboard);
        chooseImageView = findViewById(AppResources.IdRes.iv_common_choose_image);
        ViewUtils.setTransparentCircleBackground(new View[]{latexText});
    }

    public void setChooseImgListener(OnClickListener listener) {
        chooseImageView.setOnClickListener(listener);
    }


    /**
     * GONE, rather than INVISIBLE, takes the icon out of the layout so the remaining views close
     * the gap.
     */
    public void setNeedChooseImage(boolean needImage) {
        chooseImageView.setVisibility(needImage ? VISIBLE : GONE);
    }

    public void setNeedLatex(boolean needLatex) {
        latexText.setVisibility(needLatex ? VISIBLE : GONE);
    }

    /**
     * One listener serves both the latex text and the hide-keyboard icon, so it must tell them
     * apart by the View passed to onClick.
     */
    public void setOperationClickListener(OnClickListener listener) {
        latexText.setOnClickListener(listener);
        hideKeyboardView.setOnClickListener(listener);
    }
}
