/*
 * Shows one of several placeholder panels (loading, empty or error) in place of content, and
 * toggles a set of registered content ("hook") views against them. The constructor reads styled
 * attributes, inflates a fixed layout into itself, looks up the three containers and their text
 * and icon views, then hides itself. Every show method goes through setState, which records the
 * state and sets the visibility of this view, of the hook views and of each container. The
 * container helpers also re-apply texts from the stored fields. A click listener installed by
 * setErrorRefreshListener fires the retry callback only while the state is error.
 */
package net.fenrezo.android.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.LayoutRes;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import net.fenrezo.android.common.R;
import net.fenrezo.android.common.tools.CollectionUtil2;

public class LoadingIndicatorView extends FrameLayout {
    //添加多种状态空白页面用于替代加载中,适用于加载区域不大的情况
    public enum LoadingState {
        loading,
        empty,
        error,
        network_error,
        success
    }


    /**
     * Selectors for inflateInto: 0 targets loadingContainer and 1 targets emptyContainer; any
     * other value makes inflateInto return null.
     */
    private final static int GROUP_LOADING = 0;
    private final static int GROUP_EMPTY = 1;


    @Retention(RetentionPolicy.SOURCE)
    public @interface LoadingStateDef {
    }

    private ViewGroup loadingContainer;
    private ViewGroup emptyContainer;
    private View errorContainer;

    private TextView loadingTextView;
    private TextView emptyTextView;
    private ImageView emptyIcon;
    private ImageView errorIcon;

    private TextView errorTextView;
    private TextView errorButton;

    /**
     * Stored texts are re-applied every time setState shows or hides the matching container, so a
     * setter must update these fields and not only the TextViews.
     */
    private String loadingText;
    private String emptyText;
    /**
     * True after setEmptyHtmlText and false after setEmptyText; it decides whether emptyText is
     * parsed as HTML when the empty panel is refreshed.
     */
    private boolean emptyTextIsHtml;
    private String errorText;
    private int textColor;

    private ErrorRetryListener errorRefreshListener;

    /**
     * Starts as loading, but setState never skips a loading request, so the first showLoading
     * still updates visibility.
     */
    private LoadingState state = LoadingState.loading;
    /**
     * Keyed by view id, so two hooks with the same id (for example both View.NO_ID) keep only the
     * later one.
     */
    private final SparseArray<View> hookViews = new SparseArray<>(2);


    public LoadingIndicatorView(Context context) {
        this(context, null, 0);
    }

    public LoadingIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    /**
     * Runs from every constructor. It assigns each container and text field that later methods use
     * without null checks. Blank text attributes fall back to string resources, and a missing
     * empty icon falls back to a mipmap.
     */
    void initAttributes(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.LoadingIndicatorView);
        loadingText = ta.getString(R.styleable.LoadingIndicatorView_loadingText);
        errorText = ta.getString(R.styleable.LoadingIndicatorView_errorText);
        emptyText = ta.getString(R.styleable.LoadingIndicatorView_emptyText);
        textColor = ta.getColor(R.styleable.LoadingIndicatorView_lv_textColor, getResources().getColor(R.color.gray_dark));
        // The value becomes the top and bottom padding of loadingContainer; getDimension returns a
        // float that is truncated to whole pixels.
        int containerPaddingH = (int) ta.getDimension(R.styleable.LoadingIndicatorView_loadingContainerTopBottomPadding, getResources().getDimensionPixelSize(R.dimen.indicator_vertical_padding));
        Drawable emptyIconDrawable = ta.getDrawable(R.styleable.LoadingIndicatorView_emptyIcon);
        int emptyMarginTop = ta.getDimensionPixelSize(R.styleable.LoadingIndicatorView_emptyMarginTop, 0);
        ta.recycle();

        // TextUtils.isEmpty treats both an absent attribute (null) and an empty string as unset.
        if (TextUtils.isEmpty(loadingText)) {
            loadingText = context.getString(R.string.notify_Loading);
        }

        if (TextUtils.isEmpty(emptyText)) {
            emptyText = context.getString(R.string.notify_loading_empty);
        }

        if (TextUtils.isEmpty(errorText)) {
            errorText = context.getString(R.string.notify_loading_fail_retry);
        }

        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is true, so the returned view is this layout itself and the lookups below
        // search its new children.
        View view = inflater.inflate(R.layout.loading_indicator_view, this, true);

        loadingContainer = view.findViewById(R.id.loadingIndicator_loadingContainer);
        emptyContainer = view.findViewById(R.id.loadingIndicator_emptyContainer);
        errorContainer = view.findViewById(R.id.loadingIndicator_errorContainer);
        errorButton = view.findViewById(R.id.tv_loading_reload);
        errorIcon = view.findViewById(R.id.iv_error);
        emptyIcon = view.findViewById(R.id.loadingIndicator_icon);
        if (emptyIconDrawable != null) {
            emptyIcon.setImageDrawable(emptyIconDrawable);
        } else {
            emptyIcon.setImageResource(R.mipmap.ic_star_empty);
        }

        loadingTextView = view.findViewById(R.id.loadingIndicator_loading);
        emptyTextView = view.findViewById(R.id.loadingIndicator_empty);
        errorTextView = view.findViewById(R.id.loadingIndicator_error);
        loadingTextView.setText(loadingText);
        emptyTextView.setText(emptyText);
        errorTextView.setText(errorText);

        loadingContainer.setPadding(0, containerPaddingH, 0, containerPaddingH);
        // A zero or unset margin leaves the layout params from XML untouched; the cast requires
        // emptyContainer's params to be FrameLayout.LayoutParams.
        if (emptyMarginTop > 0) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) emptyContainer.getLayoutParams();
            lp.setMargins(0, emptyMarginTop, 0, 0);
            emptyContainer.setLayoutParams(lp);
        }

        emptyTextView.setTextColor(textColor);
        errorTextView.setTextColor(textColor);
        loadingTextView.setTextColor(textColor);
        // Hidden until a show method runs; setHookViewVisible then makes this view visible in
        // every state except success.
        setVisibility(View.GONE);
    }

    public View inflateLoadingView(@LayoutRes int layoutId) {
        return inflateInto(layoutId, GROUP_LOADING);
    }

    public View inflateEmptyView(@LayoutRes int layoutId) {
        return inflateInto(layoutId, GROUP_EMPTY);
    }

    /**
     * Clears the chosen container, including its default text view, and inflates the layout into
     * it. Because attachToRoot is true, the return value is the container, not the root of the
     * inflated layout. The loadingTextView and emptyTextView fields keep pointing at the removed
     * views, so text set on them afterwards is not shown.
     */
    private View inflateInto(@LayoutRes int layoutId, int group) {
        ViewGroup viewGroup = null;
        switch (group) {
            case GROUP_LOADING:
                viewGroup = loadingContainer;
                break;
            case GROUP_EMPTY:
                viewGroup = emptyContainer;
                break;
        }

        if (viewGroup == null) {
            return null;
        }

        viewGroup.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());

        return inflater.inflate(layoutId, viewGroup, true);
    }


    //添加钩子,无需实现状态机
    public void addHookView(View view) {
        // Hook views are the caller's content: they are shown only in success and hidden in the
        // other states.
        hookViews.put(view.getId(), view);
    }


    /**
     * Null entries are skipped; the listener is set even when no views are passed, replacing any
     * earlier one.
     */
    public void addHookViews(ErrorRetryListener errorRetryListener, View... views) {
        for (int i = 0; i < views.length; i++) {
            View view = views[i];
            if (view == null) {
                continue;
            }
            addHookView(view);
        }
        setErrorRefreshListener(errorRetryListener);
    }

    public void showLoading() {
        setState(LoadingState.loading);
    }

    public void showEmpty() {
        setState(LoadingState.empty);

    }

    @Deprecated
    public void showError() {
        // With both arguments null the default failure text is shown and the retry button is
        // hidden.
        showErrorWithMessage(null, null);
    }

    public void showSuccess() {
        setState(LoadingState.success);
    }

    /**
     * @param msg   错误信息,不传显示"加载失败"
     * @param btStr 据此判断是否显示重试按钮并在错误信息后附加网络提示
     */
    public void showErrorWithMessage(String msg, String btStr) {
        // A null or empty msg falls back to the fixed failure text.
        if (TextUtils.isEmpty(msg)) {
            msg = "加载失败";
        }

        // The state change must come first: showing the error panel resets errorTextView to
        // errorText, which the message below then overwrites. If the state is already error,
        // setState returns early but the text and the button are still updated.
        setState(LoadingState.error);

        // When CollectionUtil2.isNotEmpty(btStr) is true, a network-check hint is appended to msg
        // and the retry button is shown; otherwise msg appears alone and the button is hidden.
        boolean enable = CollectionUtil2.isNotEmpty(btStr);
        errorTextView.setText(enable ? msg + "，请检查网络后重试" : msg);
        setErrorButtonVisible(enable);
    }

    public void setErrorButtonVisible(boolean enable) {
        if (errorButton == null) return;
        errorButton.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    public void setErrorRefreshListener(ErrorRetryListener errorRefreshListener) {
        this.errorRefreshListener = errorRefreshListener;
        //加载错误添加可点击事件
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (state == LoadingState.error && LoadingIndicatorView.this.errorRefreshListener != null) {
                    LoadingIndicatorView.this.errorRefreshListener.onRetry();
                }
            }
        });
    }

    private void setState(LoadingState targetState) {
        //更新状态需判断合法性
        if (targetState != LoadingState.loading && state == targetState)
            return;
        this.state = targetState;
        switch (targetState) {
            case loading:
                setHookViewVisible(false);
                setLoadingViewVisible(true);
                setEmptyViewVisible(false);
                setErrorViewVisible(false);
                break;
            case error:
                setHookViewVisible(false);
                setLoadingViewVisible(false);
                setEmptyViewVisible(false);
                setErrorViewVisible(true);
                break;
            // Success touches only the hooks and this view. The containers keep their last
            // visibility but are hidden along with this view.
            case success:
                setHookViewVisible(true);
                break;
            case empty:
                setHookViewVisible(false);
                setLoadingViewVisible(false);
                setEmptyViewVisible(true);
                setErrorViewVisible(false);
                break;
        }
    }

    //region 计算方法,外部无需关注
    private void setHookViewVisible(boolean visible) {
        //自身
        setVisibility(visible ? GONE : VISIBLE);
        //更新关注的View
        int size = hookViews.size();
        if (size == 0) return;
        for (int i = 0; i < size; i++) {
            View hook = hookViews.valueAt(i);
            if (hook == null) {
                hookViews.removeAt(i);
            } else {
                hook.setVisibility(visible ? VISIBLE : GONE);
            }
        }
    }

    private void setLoadingViewVisible(boolean visible) {
        loadingContainer.setVisibility(visible ? VISIBLE : GONE);
        // The stored loading text is re-applied whether the container is shown or hidden, so a
        // setLoadingText call before a show takes effect.
        loadingTextView.setText(loadingText);
    }

    @SuppressWarnings("deprecation")
    private void setEmptyViewVisible(boolean visible) {
        emptyContainer.setVisibility(visible ? VISIBLE : GONE);
        // The empty text is parsed as HTML again on every refresh while emptyTextIsHtml is set.
        emptyTextView.setText(emptyTextIsHtml ? Html.fromHtml(emptyText) : emptyText);
    }

    private void setErrorViewVisible(boolean visible) {
        errorContainer.setVisibility(visible ? VISIBLE : GONE);
        errorTextView.setText(errorText);
    }
    //endregion


    public LoadingState getCurrentState() {
        return state;
    }

    public interface ErrorRetryListener {
        void onRetry();
    }

    public TextView getErrorButton() {
        return errorButton;
    }

    public TextView getErrorText() {
        return errorTextView;
    }

    /**
     * Also clears the HTML flag, so later refreshes show this string literally.
     */
    public void setEmptyText(String emptyText) {
        this.emptyText = emptyText;
        this.emptyTextIsHtml = false;
        if (emptyTextView != null) {
            emptyTextView.setText(emptyText);
        }
    }

    @SuppressWarnings("deprecation")
    public void setEmptyHtmlText(String htmlStr) {
        this.emptyText = htmlStr;
        this.emptyTextIsHtml = true;
        if (emptyTextView != null) {
            emptyTextView.setText(Html.fromHtml(htmlStr));
        }
    }

    public void setEmptyIcon(@DrawableRes int emptyIcon) {
        if (this.emptyIcon != null) {
            this.emptyIcon.setImageResource(emptyIcon);
        }
    }

    /**
     * No null check here: loadingTextView is assigned by initAttributes, which every constructor
     * calls.
     */
    public void setLoadingText(String loadingText) {
        this.loadingText = loadingText;
        loadingTextView.setText(loadingText);
    }

    public void setErrorText(String errorText) {
        this.errorText = errorText;
        errorTextView.setText(errorText);
    }

    /**
     * Takes a drawable resource id; errorIcon is assigned in initAttributes.
     */
    public void setErrorIcon(int errorIcon) {
        this.errorIcon.setImageResource(errorIcon);
    }
}
