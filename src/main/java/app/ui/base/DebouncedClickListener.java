/*
 * Passes a click on to onSafeClick() only when the view's ClickUtils single-click flag allows it
 * and at least getIntervalMillis() has passed since the last accepted click. Rejected clicks show
 * getTipMessage() as a toast if that message is non-empty.
 */
package app.ui.base;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import net.fenrezo.android.common.tools.ClickUtils;
import net.fenrezo.android.common.tools.ToastUtils;

public abstract class DebouncedClickListener implements View.OnClickListener {

    private long lastClickTime = 0;
    /**
     * True only when the latest onClick() passed both checks; subclasses read it after calling
     * super.
     */
    protected boolean clicked;

    public int getIntervalMillis() {
        return 1000;
    }

    @Override
    public void onClick(View v) {
        clicked = false;
        if (!ClickUtils.isSingleClickEnabled(v)) {
            showTip(v.getContext());
            return;
        }

        long currentTime = System.currentTimeMillis();
        // Only accepted clicks move lastClickTime. With 1000 ms, clicks at 0, 600 and 1000 are
        // accepted, rejected and accepted.
        if (currentTime - lastClickTime < getIntervalMillis()) {
            showTip(v.getContext());
            return;
        }

        clicked = true;
        lastClickTime = currentTime;
        // The view is locked before onSafeClick() runs, so later clicks are rejected until
        // something re-enables the flag.
        ClickUtils.setSingleClickEnabled(v, false);
        onSafeClick(v);
    }

    private void showTip(Context context) {
        String tip = getTipMessage();
        if (!TextUtils.isEmpty(tip) && context != null) {
            ToastUtils.show(context, getTipMessage());
        }
    }

    /**
     * 防抖处理提示信息
     */
    public String getTipMessage() {
        return null;
    }

    public abstract void onSafeClick(View v);

}
