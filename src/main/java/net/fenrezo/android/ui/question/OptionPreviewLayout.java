/*
 * A horizontal row showing an option's sort label next to its content in a MagicImageTextView. It
 * has 15dp padding on every side and a rounded background with a light gray stroke built in code.
 * setOptionText fills both parts, and getTvContent exposes the content view for further setup.
 */
package net.fenrezo.android.ui.question;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.api.AppResources;

import net.fenrezo.android.common.tools.RoundedGradientDrawable;
import net.fenrezo.android.common.tools.ScreenAdapter;
import net.fenrezo.android.ui.magictext.MagicImageTextView;

public class OptionPreviewLayout extends LinearLayout {

    private TextView sortView;
    private MagicImageTextView contentView;

    public OptionPreviewLayout(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        // Inflation adds the children to this layout, so the findViewById calls below can find
        // them.
        LayoutInflater.from(context).inflate(AppResources.LayoutIds.option_preview_layout, this);

        setOrientation(HORIZONTAL);

        int padding = ScreenAdapter.dpToPx(15.0F);
        setPadding(padding, padding, padding, padding);

        setBackground(RoundedGradientDrawable.builder(0)
                .setStrokeColor(0xffe8e8e8)
                .setStrokeWidth(1.0F)
                .setCornerRadius(8.0F).build());

        sortView = findViewById(AppResources.IdRes.tv_optionPreview_sort);
        contentView = findViewById(AppResources.IdRes.tv_optionPreview_content);
    }

    /**
     * Returns the content view so callers can configure it beyond plain text.
     */
    public MagicImageTextView getTvContent() {
        return contentView;
    }


    public OptionPreviewLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public OptionPreviewLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public void setOptionText(String sort, String content) {
        sortView.setText(sort);
        // The sort label is set as plain TextView text, and the content goes through
        // MagicImageTextView's setPlainText.
        contentView.setPlainText(content);
    }
}
