/*
 * Contract a page exposes to shared helpers: its activity, context, root view and lifecycle,
 * control of the loading dialog, activity launching and string events. BaseFragment implements it,
 * and LoadingHelper receives it to build its dialog.
 */
package net.fenrezo.android.common.base;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;

public interface BaseView extends LifecycleOwner, PageHost {

    @Nullable
    Activity getHostActivity();

    @Nullable
    View getRootView();

    @Nullable
    Context getHostContext();

    /**
     * 展示Loading
     *
     * @param onDismissListener listener
     */
    void showLoading(String message, DialogInterface.OnDismissListener onDismissListener);

    /**
     * In BaseFragment, the shorter showLoading forms fill in cancelable as true and the listener
     * as null.
     */
    void showLoading(String message, boolean cancelable);

    void showLoading(String message, boolean cancelable, DialogInterface.OnDismissListener onDismissListener);

    /**
     * dispatch event
     */
    boolean handleEvent(String event, Object extra);

    void showLoadingRes(int messageRes);

    void showDefaultLoading();

    /**
     * BaseFragment meets startActivity, startActivityForResult and getLayoutInflater through
     * Fragment's own methods.
     */
    void startActivity(Intent intent);

    void startActivityForResult(Intent intent, int requestCode);

    /**
     * BaseFragment returns itself here.
     */
    LifecycleOwner getLifecycleOwner();

    /*取消Loading*/
    void dismissLoading();

    void showLoadingMessage(String mess);

    @NonNull
    LayoutInflater getLayoutInflater();
}
