/*
 * Base activity that wires shared setup into the lifecycle. onCreate applies the orientation lock
 * and screen adaptation before the framework call, then keeps the saved state, pushes the activity
 * onto ActivityStack and caches the content view. Each setContentView overload then runs
 * initialize, which binds views, restores saved fields, loads data and marks the activity ready.
 * All loading-dialog calls funnel into one LoadingHelper, and onDestroy dismisses it and removes
 * the activity from the stack.
 */
package net.fenrezo.android.common.base;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import butterknife.ButterKnife;

import com.umeng.analytics.MobclickAgent;

import lib.android.base.common.R;
import app.ui.base.InstanceStateHelper;
import lib.android.base.common.ui.OrientationHelper;
import app.ui.base.Refreshable;
import app.util.CommonUtils;
import net.fenrezo.android.common.share.ShareHelper;
import net.fenrezo.android.common.tools.ActivityStack;
import net.fenrezo.android.common.tools.ClickUtils;
import net.fenrezo.android.common.tools.ScreenAdapter;
import net.fenrezo.android.common.tools.StatusBarUtil;
import net.fenrezo.android.common.tools.ToastUtils;

public abstract class XLBaseActivity extends FragmentActivity
        implements View.OnClickListener, View.OnTouchListener, Refreshable, BaseView, XLBaseContext {

    /**
     * True only between a finished initialize() and onDestroy.
     */
    protected boolean initialized;

    protected View rootView;
    protected Bundle savedState;
    /**
     * A single loading helper for the activity, so a new show, a dismiss or a toast all act on the
     * same dialog.
     */
    private final LoadingHelper dialogHelper = new LoadingHelper();

    /**
     * Retargets the caller's intent at cls before launching it, so the intent passed in is
     * modified.
     */
    protected static void startClassForResult(Activity activity, int requestCode, Intent target, Class<?> cls) {
        target.setClass(activity, cls);
        activity.startActivityForResult(target, requestCode);
    }

    protected abstract void bindViews();

    public void setStatusBarOrangeDark() {
        int statusBarColor = getResources().getColor(R.color.orange_dark);
        setStatusBarColor(statusBarColor);
    }

    @Override
    public void dismissLoading() {
        dialogHelper.dismiss();
    }

    protected abstract void initData();

    @Override
    @Nullable
    public View getRootView() {
        return rootView;
    }

    @Override
    public void showLoadingRes(int res) {
        showLoadingMessage(getString(res));
    }

    /**
     * Returns null, with no listener set, when resId is not in the current layout. Clicks go to
     * this activity's onClick, throttled by the interval. The cast is unchecked, so a wrong T
     * fails at the caller.
     */
    protected <T extends View> T bindClickView(int resId, int interval) {
        View v = findViewById(resId);
        if (v != null) {
            ClickUtils.setSafeClickListenerWithInterval(v, this, interval);
        }
        return (T) v;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void showDefaultLoading() {
        showLoadingRes(R.string.notify_Loading);
    }


    protected <T extends View> T findView(int resId) {
        return findViewById(resId);
    }

    protected <T extends View> T findClickableView(int resId) {
        // The default throttle interval used for clickable views is 400.
        return bindClickView(resId, 400);
    }

    @SuppressWarnings("unused")
    public void setStatusBarColor(@ColorInt int colorInt) {
        StatusBarUtil.setStatusBarColor(this, colorInt);
    }

    @SuppressWarnings("unused")
    public void setStatusBarColorRes(@ColorRes int colorRes) {
        setStatusBarColor(getResources().getColor(colorRes));
    }

    /**
     * Closes any loading dialog before showing the toast, so the message is not hidden behind it.
     */
    public void showToast(String msg) {
        dialogHelper.dismissAndShowToast(msg);
    }

    @Deprecated
    public void showToastLegacy(String message) {
        ToastUtils.showToast(message);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The orientation lock and screen adaptation run before super.onCreate, ahead of any
        // window or fragment setup by the framework.
        if (OrientationHelper.isOrientationLocked(this)) {
            OrientationHelper.applyOrientationLock(this);
        }

        //适配屏幕
        ScreenAdapter.adaptToDesignWidth(this);

        super.onCreate(savedInstanceState);
        savedState = savedInstanceState;
        // Registering here pairs with removeActivity in onDestroy; ActivityStack lookups elsewhere
        // depend on this pairing.
        ActivityStack.push(this);
        // The android.R.id.content container, which holds the layout given to setContentView;
        // getRootView and setRootClickToFinish use it.
        rootView = getWindow().getDecorView().findViewById(android.R.id.content);
        if (CommonUtils.isDevBuild())
            Log.d("deBug信息", "当前Activity:" + this.getClass().getName());

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes a dialog that may still be showing before the activity leaves the stack.
        dismissLoading();
        ActivityStack.removeActivity(this);
        initialized = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Analytics pause and resume calls are made only after ShareHelper reports it is
        // initialized.
        if (ShareHelper.isInitialized()) {
            MobclickAgent.onPause(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (ShareHelper.isInitialized()) {
            MobclickAgent.onResume(this);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        InstanceStateHelper.saveState(outState, this, XLBaseActivity.class);
    }

    public void onViewsReady() {
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        super.setContentView(layoutResID);
        // Each call to setContentView runs the whole initialize sequence again, including
        // bindViews and initData.
        initialize();
    }

    /**
     * Order matters: views are bound before saved state is restored, restoring happens before
     * initData, and onViewsReady runs last with initialized already true.
     */
    private void initialize() {
        ButterKnife.bind(this);
        bindViews();
        // Restores fields only when the activity is being recreated. The state was written by
        // onSaveInstanceState with the same class key.
        if (savedState != null) {
            InstanceStateHelper.restoreState(savedState, this, XLBaseActivity.class);
        }
        initData();
        initialized = true;
        onViewsReady();
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {

        boolean locked = OrientationHelper.isOrientationLocked(this);

        // While the lock is on, any request to change orientation is dropped.
        if (locked) {
            // avoid enabling orientation during this activity when it is locked
            return;
        }

        super.setRequestedOrientation(requestedOrientation);
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
    }

    protected void applyTransition() {
        fadeTransition(this);
    }

    @SuppressWarnings("unused")
    public boolean isActivityAlive() {
        // isDestroyed exists only from API 17, so older devices can check finishing only.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return !isDestroyed() && !isFinishing();
        } else {
            return !isFinishing();
        }
    }

    protected void setRootClickToFinish() {
        // Does nothing if called before onCreate has cached the content view.
        if (rootView == null) {
            return;
        }
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onDisplayed() {

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    protected void startActivityClearTask(Class<? extends Activity> cls) {
        Intent intent = new Intent(this, cls);
        // CLEAR_TOP with SINGLE_TOP reuses an existing instance of cls and closes everything above
        // it, instead of creating a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    @Override
    public void showLoadingMessage(String message) {
        // A message-only loading dialog is cancelable and has no dismiss listener.
        showLoading(message, true, null);
    }

    protected static void fadeTransition(Context ctx) {
        // Non-Activity contexts are ignored because only an Activity can override its transition.
        if (ctx instanceof Activity) {
            ((Activity) ctx).overridePendingTransition(R.anim.view_alpha_in, R.anim.view_alpha_out);
        }
    }

    protected static void startFragmentForResult(Fragment fragment, int requestCode, Intent target, Class<?> cls) {
        target.setClass(fragment.getActivity(), cls);
        fragment.startActivityForResult(target, requestCode);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        initialize();
    }

    @Override
    public void showLoading(String message, DialogInterface.OnDismissListener listener) {
        showLoading(message, true, listener);
    }

    public final void notifyFragment(@Nullable Fragment fragment) {
        // A null or non-Refreshable fragment fails the instanceof check, so nothing happens.
        if (fragment instanceof Refreshable) {
            ((Refreshable) fragment).onDisplayed();
        }
    }

    @Override
    public void showLoading(String message, boolean cancelable) {
        showLoading(message, cancelable, null);
    }

    @Override
    public void showLoading(String message, boolean cancelable, DialogInterface.OnDismissListener listener) {
        // Every showLoading overload ends here.
        dialogHelper.show(this, message, cancelable, listener);
    }

    @Override
    public boolean handleEvent(String action, Object arg) {
        return false;
    }

    @Override
    @NonNull
    public Activity getHostActivity() {
        return this;
    }

    @Override
    @NonNull
    public Context getHostContext() {
        return this;
    }

    @Override
    public androidx.lifecycle.LifecycleOwner getLifecycleOwner() {
        return this;
    }
}
