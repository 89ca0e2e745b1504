/*
 * Base fragment that inflates its root view once and returns that same view each time the view is
 * recreated. It runs subclass hooks in a fixed order: onPreInflate with the arguments, page-state
 * restore, inflation, ButterKnife binding, bindListeners, initViews, then onFirstShow. Visibility
 * comes in through setUserVisibleHint, which calls onVisibleLazy or onHidden. If the view does not
 * exist yet, the visible case waits in pendingLazyLoad until onCreateView. Every loading dialog
 * goes through one LoadingHelper. onDestroyView detaches the kept root from its parent, and
 * onDestroy dismisses loading, calls onReset and unbinds views.
 */
package net.fenrezo.android.common.base;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleOwner;

import app.android.lib.common.R;
import app.ui.base.InstanceStateHelper;
import app.ui.base.Refreshable;
import app.util.CommonUtils;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import net.fenrezo.android.common.tools.ClickUtils;
import net.fenrezo.android.common.tools.ToastUtils;

/**
 * Desc: 支持Loading对话框，点击事件
 */

public abstract class BaseFragment extends Fragment implements View.OnClickListener, Refreshable, BaseView {
    /**
     * One helper per fragment, so every showLoading overload reuses the same dialog once it has
     * been built.
     */
    private final LoadingHelper loadingHelper = new LoadingHelper();
    /**
     * Set on the first onCreateView and never cleared here, so later onCreateView calls return
     * this view instead of inflating again.
     */
    public View rootView; // Fragment容器
    /**
     * True from the onFirstShow call in onCreateView until the reset in onDestroy, which keeps
     * onFirstShow to one call per create/destroy cycle.
     */
    private boolean initialized;
    /**
     * Last value applied by setUserVisibleHint. It starts false, so a first
     * setUserVisibleHint(false) is ignored and onHidden does not run.
     */
    private boolean userVisible;
    /**
     * Read only on the reuse path of onCreateView and set through setNeedsRebind.
     */
    private boolean needsRebind = false;//是否需要重新调用initViews()
    private Unbinder unbinder;// ButterKnife 资源的释放
    /**
     * Set when the fragment becomes visible before its view exists, and cleared once onVisibleLazy
     * has run.
     */
    private boolean pendingLazyLoad;
    /**
     * Set at the end of each onCreateView and cleared in onDestroy. setUserVisibleHint reads it to
     * decide whether onVisibleLazy can run at once.
     */
    protected boolean viewCreated;

    @Override
    public void dismissLoading() {
        loadingHelper.dismiss();
    }

    @Override
    @Nullable
    public Activity getHostActivity() {
        return getActivity();
    }

    @Override
    @Nullable
    public View getRootView() {
        return rootView;
    }

    public void finishSafely() {
        // Does nothing when there is no activity or when it is already finishing or destroyed.
        if (this.isActivityAlive()) {
            this.getActivity().finish();
        }
    }

    @Override
    @Nullable
    public Context getHostContext() {
        return getContext();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // onCreateView is final, so subclasses shape creation only through the hooks. A non-null
        // rootView means the view was built in an earlier cycle.
        if (rootView == null) {
            //      ①  onPreInflate 一般用于初始化参数
            onPreInflate(getArguments());
            //savedInstanceState page级的状态保存,需要在onPreInflate()之后使用.
            InstanceStateHelper.restoreState(savedInstanceState, this, BaseFragment.class);
            //      ②  内容布局
            rootView = inflater.inflate(getLayoutId(), container, false);
            //  ③   ButterKnife 查找子View
            unbinder = ButterKnife.bind(this, rootView);
            // Runs only on first inflation. A reused root keeps the same child views, and the
            // listeners set on them stay in place.
            bindListeners();
            //      ④ 初始化View
            initViews();
        } else {
            // 复用已创建的根视图
            unbinder = ButterKnife.bind(this, rootView);
            // The new unbinder replaces the previous one, and page-level fields are restored from
            // the new savedInstanceState.
            InstanceStateHelper.restoreState(savedInstanceState, this, BaseFragment.class);
            // Unless setNeedsRebind(true) was called, a reused root does not get initViews again.
            if (needsRebind) {
                this.initViews();
            }
        }
        viewCreated = true;
        // onDestroy resets initialized and calls onReset, so onFirstShow runs again on the next call,
        // even when the root is reused.
        if (!initialized) {
            initialized = true;
            onFirstShow();
        }
        // Completes a visibility change that reached setUserVisibleHint before the view existed.
        // getUserVisibleHint() must also return true.
        if (pendingLazyLoad && getUserVisibleHint()) {
            pendingLazyLoad = false;
            onVisibleLazy();
        }
        if (CommonUtils.isDevBuild()) {
            Log.d("deBug信息", "当前Fragment:" + this.getClass().getName());
        }
        return rootView;
    }

    @Override
    public void showLoadingRes(int messageRes) {
        // Without getContext() no message is built and nothing is shown.
        if (getContext() == null) {
            return;
        }
        showLoadingMessage(getString(messageRes));
    }

    /**
     * 初始化View及数据
     */
    public abstract void initViews();

    protected abstract int getLayoutId();

    /**
     * 初始化控件,仅在创建根视图时调用
     */
    protected abstract void bindListeners();

    protected void onHidden() {
    }

    /**
     * 变为可见时调用,一般用于界面刷新
     */
    protected void onVisibleLazy() {
    }

    /*
     * The current root View is about to reset. You can do some data persistence here.
     */
    protected void onReset() {
    }

    /**
     * 创建根视图前调用.
     */
    protected void onPreInflate(@Nullable Bundle savedInstanceState) {
    }

    /**
     * onFirstShow 根视图首次创建时调用.
     */
    protected void onFirstShow() {
    }

    /**
     * isDestroyed exists only from API 17 (JELLY_BEAN_MR1), so older versions check isFinishing
     * alone.
     */
    public boolean isActivityAlive() {
        Activity activity = this.getActivity();
        if (activity == null) {
            return false;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return !activity.isDestroyed() && !activity.isFinishing();
        } else {
            return !activity.isFinishing();
        }
    }

    /**
     * Dismisses the dialog first. An empty or null message shows no toast.
     */
    public void hideLoadingWithToast(String message) {
        loadingHelper.dismissAndShowToast(message);
    }

    @Override
    public void showDefaultLoading() {
        showLoadingRes(R.string.notify_Loading);
    }

    public void showToast(String message) {
        ToastUtils.show(message);
    }

    /*获取当前View*/
    protected <T extends View> T findView(int resId) {
        // A wrong T fails with ClassCastException at the caller. rootView must already exist.
        return rootView.findViewById(resId);
    }

    /**
     * Registers this fragment as the click listener with a 400 ms interval, so clicks arrive in
     * onClick.
     */
    protected <T extends View> T findClickableView(int resId) {
        return findViewWithDelay(resId, 400);
    }

    @Override
    public void showLoadingMessage(String message) {
        showLoading(message, true, null);
    }

    @Override
    public LifecycleOwner getLifecycleOwner() {
        // Returns the fragment's own lifecycle, not getViewLifecycleOwner().
        return this;
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back by the InstanceStateHelper.restoreState calls in onCreateView on both the
        // inflate and reuse paths.
        InstanceStateHelper.saveState(outState, this, BaseFragment.class); // only for page-level field restoring
    }

    /**
     * Becoming visible runs onVisibleLazy at once if the view exists, or else leaves it for the
     * next call of onCreateView. Becoming hidden runs onHidden. TagFragmentPagerAdapter drives
     * this through setUserVisibleHint(true) and setUserVisibleHint(false).
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // 可见状态未变化时忽略
        if (this.userVisible == isVisibleToUser) {
            return;
        }
        if (isVisibleToUser) {
            // viewCreated stays true from onCreateView until onDestroy.
            if (viewCreated) {
                onVisibleLazy();
                pendingLazyLoad = false;
            } else {
                pendingLazyLoad = true;
            }
        } else {
            onHidden();
        }
        // Updated only after a real change, because the equality check above compares against this
        // value.
        userVisible = isVisibleToUser;
    }

    @Override
    public void onDisplayed() {
    }

    @Deprecated
    public void setNeedsRebind(boolean needsRebind) {
        // Takes effect on the next onCreateView that reuses the root.
        this.needsRebind = needsRebind;
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onDestroy() {
        // Closes any loading dialog still open through the helper.
        this.dismissLoading();
        if (this.initialized) {
            this.initialized = false;
            this.onReset();
        }

        // Null when onCreateView never ran.
        if (this.unbinder != null) {
            this.unbinder.unbind();
        }

        // After this, a setUserVisibleHint(true) defers onVisibleLazy instead of calling it.
        this.viewCreated = false;
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the kept root view from its old parent, because a view that still has a parent
        // cannot be added to another container when onCreateView returns it again.
        View rootView = this.rootView;
        if (rootView == null) {
            return;
        }

        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent == null) {
            return;
        }

        parent.removeView(this.rootView);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    /**
     * A null or non-Refreshable fragment is ignored.
     */
    public final void notifyFragmentLoaded(@Nullable Fragment fragment) {
        if (fragment instanceof Refreshable) {
            ((Refreshable) fragment).onDisplayed();
        }
    }

    /**
     * Returns null when resId is not found under rootView, and then no listener is set. The
     * unchecked cast means a wrong T fails at the caller.
     */
    protected <T extends View> T findViewWithDelay(int resId, int delay) {
        View sourceView = rootView.findViewById(resId);
        if (sourceView != null) {
            ClickUtils.setSafeClickListenerWithInterval(sourceView, this, delay);
        }
        return (T) sourceView;
    }

    @Override
    public void showLoading(String message, DialogInterface.OnDismissListener onDismissListener) {
        showLoading(message, true, onDismissListener);
    }

    @Override
    public void showLoading(String message, boolean cancelable) {
        showLoading(message, cancelable, null);
    }

    @Override
    public void showLoading(String message, boolean cancelable, DialogInterface.OnDismissListener onDismissListener) {
        loadingHelper.show(this, message, cancelable, onDismissListener);
    }

    protected void startActivityCleared(Class<?> activity) {
        Intent intent = new Intent(getActivity(), activity);
        // CLEAR_TOP with SINGLE_TOP clears the activities above an existing instance of the target
        // and reuses that instance instead of creating a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    /**
     * 跳转到页面
     */
    protected void startActivityWithExtras(Class<?> activity, Bundle bundle) {
        Intent intent = new Intent(getActivity(), activity);
        // A null bundle starts the activity without extras.
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    protected void startActivityForResultWith(Class<?> cls, int requestCode, Intent intent) {
        // intent must not be null. setClass replaces any component it already names.
        intent.setClass(getActivity(), cls);
        startActivityForResult(intent, requestCode);
    }

    public static boolean dispatchEvent(@Nullable Fragment fragment, String event, Object extra) {
        // Returns false for null, for a fragment that is not a BaseFragment, and by default from
        // handleEvent.
        return fragment instanceof BaseFragment && ((BaseFragment) fragment).handleEvent(event, extra);
    }

    @Override
    public boolean handleEvent(String event, Object extra) {
        return false;
    }

}
