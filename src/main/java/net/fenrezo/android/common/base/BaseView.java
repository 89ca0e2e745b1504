package net.fenrezo.android.common.base;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.j0;
import androidx.annotation.k0;
import androidx.lifecycle.l_2;

/**
 * Host contract that LoadingHelper builds its dialog from. BaseFragment implements it and returns
 * itself from getLifecycleOwner.
 */
public interface BaseView extends l_2 {

    @k0
    Activity getHostActivity();

    @k0
    View getRootView();

    @k0
    Context getHostContext();

    /**
     * 展示Loading
     *
     * @param onDismissListener listener
     */
    void showLoading(String message, DialogInterface.OnDismissListener onDismissListener);

    void showLoading(String message, boolean cancelable);

    /**
     * With LoadingHelper, cancelable and the listener apply only when the dialog is first built.
     * Later calls change just the message.
     */
    void showLoading(String message, boolean cancelable, DialogInterface.OnDismissListener onDismissListener);

    /**
     * dispatch event
     */
    boolean handleEvent(String event, Object extra);

    void showLoadingRes(int messageRes);

    void showDefaultLoading();

    void startActivity(Intent intent);

    void startActivityForResult(Intent intent, int requestCode);

    l_2 getLifecycleOwner();

    /*取消Loading*/
    void dismissLoading();

    void showLoadingMessage(String mess);

    @j0
    LayoutInflater getLayoutInflater();
}
