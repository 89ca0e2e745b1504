/*
 * Shows a popup with an arrow under an anchor view, as wide as a container view; clicking the
 * anchor toggles it. popupShowing tracks the state: show sets it, and onDismiss clears it and
 * records the time. show uses that time to ignore a reopen that arrives right after an
 * outside-touch dismiss. The window is built on the first show and reused afterwards.
 */
package net.fenrezo.android.ui.dialog;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import java.util.Date;

import net.fenrezo.android.common.tools.PopupHelper;
import net.fenrezo.android.common.tools.ViewUtils;
import net.fenrezo.android.ui.widget.custom.IndicatorTextView;

/**
 * 带箭头指示popup
 */
public class IndicatorPopup implements View.OnClickListener, PopupWindow.OnDismissListener {

    private boolean popupShowing;
    private PopupWindow popupWindow;
    /**
     * When true, the popup is centered on the anchor and the arrow sits at the container's middle.
     * When false, the popup's left edge lines up with the anchor and the arrow sits at half the
     * anchor's width.
     */
    private final boolean alignToContainer;
    private final View anchor, container;
    private long lastDismissTime;
    private final IndicatorTextView indicator;

    public IndicatorPopup(View anchor, View container, boolean alignToContainer) {
        this.anchor = anchor;
        this.container = container;
        indicator = new IndicatorTextView(ViewUtils.getActivityOrContext(anchor));
        indicator.setTextColor(Color.WHITE);
        this.alignToContainer = alignToContainer;
        anchor.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == anchor) {
            toggle();
        }
    }

    @Override
    public void onDismiss() {
        this.popupShowing = false;
        this.lastDismissTime = new Date().getTime();
    }

    private void createPopup() {

        if (popupWindow != null) {
            return;
        }

        popupWindow = new PopupWindow();
        popupWindow.setContentView(indicator);
        // The width is read from the container once, at creation, and is not updated on later
        // shows.
        popupWindow.setWidth(container.getWidth());
        popupWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        // A background plus outside-touchable lets touches outside the window dismiss it, which
        // triggers onDismiss.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(this);
    }

    public void setIndicatorText(String pStr) {
        indicator.setText(Html.fromHtml(pStr));
    }

    public void show() {
        createPopup();
        long nowTime = new Date().getTime();
        // 刚因点击外部而关闭时，忽略同一次点击的再次打开
        if (lastDismissTime > 0 && nowTime - lastDismissTime < 100) {
            return;
        }
        // The flag is set before the deferred show runs, so a second toggle in between goes to
        // dismiss.
        popupShowing = true;
        PopupHelper.runWhenReady(ViewUtils.getActivityOrContext(anchor), anchor, new PopupHelper.PopupCallback() {
            @Override
            public void onReady() {
                if (alignToContainer) {
                    int halfContainerWidth = container.getWidth() / 2;
                    indicator.setIndicatorX(halfContainerWidth);
                    // With a 1000 px container and a 200 px anchor, offsetX is -(500 - 100) =
                    // -400. The popup's center then lands on the anchor's center, and the arrow at
                    // x 500 points at it.
                    int offsetX = -(halfContainerWidth - anchor.getWidth() / 2);
                    popupWindow.showAsDropDown(anchor, offsetX, 0);
                } else {
                    indicator.setIndicatorX(anchor.getWidth() / 2);
                    popupWindow.showAsDropDown(anchor, 0, 0);
                }
            }
        });

    }

    public void toggle() {
        if (!popupShowing) {
            show();
        } else {
            dismiss();
        }
    }

    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }
}
