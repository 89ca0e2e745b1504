/*
 * Shows a full-width loading dialog with a spinner and a message of up to two lines, appearing
 * only after a short delay. XLLoadingDialogBuilder creates the content views and holds messageView
 * and host, which the dialog reads through its builder reference. scheduleShow posts a delayed
 * show tied to the host. cancelLoading raises the canceled flag so a pending show is skipped, and
 * cancels the dialog if it is already up. A pending show also gives up when the host activity is
 * no longer alive.
 */
package net.fenrezo.android.common.tools;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.api.AppResources;
import net.fenrezo.android.common.base.PageHost;
import net.fenrezo.android.core.concurrent.XLExecutor;

public class XLLoadingDialog extends XLDialog {
    private XLLoadingDialogBuilder builder;

    /**
     * Created on the first scheduleShow and reused, so removeCallbacks can find and drop an
     * earlier pending post.
     */
    private Runnable showRunnable = null;

    /**
     * Cleared by each scheduleShow and set by cancelLoading; the pending runnable reads it when it
     * runs.
     */
    private boolean canceled;

    private void setFullWidth() {
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(layoutParams);
        }
    }

    /**
     * Sets canceled before cancelling, so a show posted by scheduleShow returns without
     * showing, even if it runs afterwards. Exceptions from cancel are swallowed.
     */
    public void cancelLoading() {
        canceled = true;
        try {
            if (isShowing()) {
                cancel();
            }
        } catch (Exception ignore) {
        }

    }

    public void scheduleShow() {
        // The text is refreshed first, so a dialog already on screen shows the latest message even
        // though no new show is posted.
        builder.messageView.setText(builder.message);

        if (isShowing()) {
            return;
        }
        if (showRunnable == null) {
            showRunnable = new Runnable() {
                @Override
                public void run() {
                    if (canceled || !ActivityUtil.isAlive(builder.host.getHostContext())) {
                        return;
                    }
                    try {
                        show();
                    } catch (Exception ignore) {

                    }
                }
            };
        }
        // Removing the earlier post restarts the delay: two calls 100 ms apart show the dialog
        // SHOW_DELAY_MS after the second call, 220 ms after the first. Resetting canceled after
        // the removal lets a scheduleShow that follows cancelLoading show again.
        XLExecutor.removeCallbacks(showRunnable);
        canceled = false;
        // show only after a short delay
        XLExecutor.postDelayedWithLifecycle(showRunnable, SHOW_DELAY_MS, builder.host);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The width is set in onCreate, once the window exists, so MATCH_PARENT overrides the
        // theme's dialog width.
        setFullWidth();
    }

    /**
     * The builder must not be null: scheduleShow and the show runnable read its messageView
     * and host. Only XLLoadingDialogBuilder.create calls this.
     */
    private XLLoadingDialog(Context context, XLLoadingDialogBuilder builder) {
        this(context, AppResources.StyleRes.loadingDialog);
        this.builder = builder;
    }

    private XLLoadingDialog(Context context, int themeResId) {
        super(context, themeResId);
        // Taps outside never cancel; back-press cancelation follows the builder's cancelable flag.
        setCanceledOnTouchOutside(false);
    }

    /**
     * Setting a message also schedules a show, so calling this on a hidden dialog makes it appear
     * after the delay.
     */
    public void setMessage(String message) {
        builder.message = message;
        scheduleShow();
    }

    public static class XLLoadingDialogBuilder {
        private PageHost host;

        private CharSequence message;
        private boolean cancelable;
        private DialogInterface.OnDismissListener dismissListener;
        private TextView messageView;

        public XLLoadingDialogBuilder(PageHost pageContext) {
            host = pageContext;
            // The default message is a string resource read from the host context, and dialogs are
            // cancelable unless told otherwise.
            message = pageContext.getHostContext().getString(AppResources.PermissionNames.notify_Loading);
            cancelable = true;
            dismissListener = null;
        }

        public XLLoadingDialogBuilder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public XLLoadingDialogBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public XLLoadingDialogBuilder setOnDismissListener(DialogInterface.OnDismissListener dismissListener) {
            this.dismissListener = dismissListener;
            return this;
        }

        public XLLoadingDialog create() {
            // The builder passes itself to the dialog, and messageView is assigned later in this
            // method, so scheduleShow must not run before create returns.
            XLLoadingDialog dialog = new XLLoadingDialog(host.getHostContext(), this);
            dialog.setCancelable(cancelable);
            dialog.setContentView(AppResources.LayoutIds.loading_dialog_layout);
            dialog.setOnDismissListener(dismissListener);
            ViewGroup contentWrap = dialog.findViewById(AppResources.IdRes.contentWrap);
            XLLoadingView loadingView = new XLLoadingView(host.getHostContext());
            loadingView.setColor(Color.WHITE);
            // A 32 dp white spinner sits above a 14 sp white message with a 12 dp gap; long
            // messages are cut to two lines with a trailing ellipsis.
            loadingView.setSize(ScreenAdapter.dpToPx(32.0F));
            loadingView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            contentWrap.addView(loadingView);

            messageView = new TextView(host.getHostContext());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.topMargin = ScreenAdapter.dpToPx(12.0F);
            messageView.setLayoutParams(layoutParams);
            messageView.setEllipsize(TextUtils.TruncateAt.END);
            messageView.setGravity(Gravity.CENTER);
            messageView.setMaxLines(2);
            messageView.setTextColor(Color.WHITE);
            messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

            contentWrap.addView(messageView);

            messageView.setText(message);
            return dialog;
        }
    }

    /**
     * Delay in milliseconds between scheduleShow and the actual show.
     */
    public static final long SHOW_DELAY_MS = 120;
}
