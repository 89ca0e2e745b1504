/*
 * A title-less dialog that, when its context is a LifecycleOwner, observes that lifecycle while
 * shown and dismisses itself when the owner is destroyed. show registers the observer and dismiss
 * removes it, and the observing flag makes each step happen at most once. Exceptions thrown by the
 * underlying show and dismiss are swallowed.
 */
package net.fenrezo.android.common.tools;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import net.fenrezo.android.core.concurrent.XLExecutor;

public class XLDialog extends Dialog implements LifecycleObserver {

    private boolean observing;

    private Lifecycle lifecycle;

    public XLDialog(@NonNull Context context) {
        super(context);
        bindLifecycle(context);
    }

    public XLDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        bindLifecycle(context);
    }

    private void bindLifecycle(@NonNull Context context) {
        // Requested in the constructor, before any content is set, as the window feature call
        // requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (context instanceof LifecycleOwner) {
            lifecycle = ((LifecycleOwner) context).getLifecycle();
        }
    }

    public static int getDialogHeight() {
        // ScreenAdapter's display height times 0.7, truncated: a height of 2000 gives 1400.
        return (int) (ScreenAdapter.getDisplayHeight() * 0.7);
    }

    private void registerLifecycle() {
        if (lifecycle == null) {
            return;
        }

        if (observing) {
            return;
        }

        observing = true;
        lifecycle.addObserver(this);
    }

    private void unregisterLifecycle() {
        if (lifecycle == null) {
            return;
        }

        if (!observing) {
            return;
        }
        observing = false;

        // The observer is removed on the main thread, and the removal is posted there when dismiss
        // runs on another thread.
        if (XLExecutor.isMainThread()) {
            lifecycle.removeObserver(this);
        } else {
            XLExecutor.runOnMainThread(() -> lifecycle.removeObserver(XLDialog.this));
        }
    }

    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (Exception ignore) {
        }
        // Runs even if super.dismiss threw, so the observer is released either way.
        unregisterLifecycle();
    }

    @Override
    public void show() {
        try {
            super.show();
        } catch (Exception ignore) {
        }
        registerLifecycle();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        if (isShowing()) {
            dismiss();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Window window = getWindow();
        if (window != null) {
            // These flags let the dialog window's content lay out under the status bar.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }
}
