/*
 * Shows one of three placeholder states (loading, empty or error) for a list, as a FrameLayout.
 * The Builder collects a StateConfig for each state, plus a text color and a padding. The public
 * constructor wraps each config in a StateViewHolder. initViews then inflates the shared layout,
 * binds each holder to its container, text view and icon view, and starts in the loading state.
 * Each show method makes one holder visible and hides the other two, while hideStatus hides all
 * three. A click on the error container goes to the reload listener, or else to the error click
 * listener.
 */
package net.fenrezo.android.extension.recycler;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import app.network.api.AppResources;

import net.fenrezo.android.common.tools.ScreenAdapter;
import net.fenrezo.android.extension.recycler.placeholder.PlaceholderView;

public class IndicatorView extends FrameLayout implements PlaceholderView, View.OnClickListener {
    private StateViewHolder emptyViewHolder;
    private StateViewHolder loadingViewHolder;
    private StateViewHolder errorViewHolder;

    private int textColor;
    /**
     * Vertical padding in px for the state containers. UNSET keeps the layout's own padding, and
     * show() then shifts the visible container upward instead.
     */
    private int padding = UNSET;
    @Nullable
    private OnReloadListener errorReloadListener;
    @Nullable
    private OnViewClickListener errorClickListener;

    /**
     * Sentinel meaning no padding was given. Integer.MIN_VALUE is never a real padding, so the !=
     * test in initViews and the == test in show() cannot be confused with a chosen value.
     */
    public static int UNSET = Integer.MIN_VALUE;

    /**
     * The holders, textColor and padding are all assigned before initViews because binding,
     * padding and the initial showLoading call read them there.
     */
    public IndicatorView(@NonNull Context context, StateConfig emptyConfig, StateConfig errorConfig, StateConfig loadingConfig, int textColor, int padding) {
        super(context);
        this.emptyViewHolder = new StateViewHolder(emptyConfig);
        this.errorViewHolder = new StateViewHolder(errorConfig);
        this.loadingViewHolder = new StateViewHolder(loadingConfig);
        this.textColor = textColor;
        this.padding = padding;
        initViews(context);
    }

    /**
     * Leaves all three holders null and inflates nothing, so only the public constructor yields a
     * working view.
     */
    private IndicatorView(@NonNull Context context) {
        super(context);
    }

    private void initViews(Context context) {
        // Inflating with attachToRoot true makes the layout's views children of this FrameLayout
        // and returns this view as rootView.
        View rootView = LayoutInflater.from(context).inflate(AppResources.layout.recycler_view_indicator_view, this, true);
        LinearLayout loadingContainer = rootView.findViewById(AppResources.id.recycler_Indicator_loadingContainer);
        LinearLayout emptyContainer = rootView.findViewById(AppResources.id.recycler_emptyContainer);
        LinearLayout errorContainer = rootView.findViewById(AppResources.id.recycler_errorContainer);

        ImageView ivErrorIcon = rootView.findViewById(AppResources.id.iv_error);
        ImageView ivLoadingIcon = rootView.findViewById(AppResources.id.recycler_icon);
        TextView tvLoading = rootView.findViewById(AppResources.id.recycler_loading);
        TextView tvEmpty = rootView.findViewById(AppResources.id.recycler_empty);
        TextView tvError = rootView.findViewById(AppResources.id.recycler_error);

        tvLoading.setTextColor(textColor);
        tvEmpty.setTextColor(textColor);
        tvError.setTextColor(textColor);
        // With a padding set, loading and empty get it at top and bottom, while error gets 40dp
        // less with a floor of 10dp. At density 2 (40dp = 80px, 10dp = 20px), padding 300 gives
        // 220, and padding 90 gives max(10, 20) = 20.
        if (padding != UNSET) {
            loadingContainer.setPadding(0, padding, 0, padding);
            emptyContainer.setPadding(0, padding, 0, padding);
            final int pX40 = ScreenAdapter.dpToPx(40.0F);
            int errorPadding = Math.max(padding - pX40, ScreenAdapter.dpToPx(10.0F));
            errorContainer.setPadding(0, errorPadding, 0, errorPadding);
        }

        // The empty state uses the recycler_icon ImageView. Loading is bound with a null icon, so
        // its bindConfig only sets text.
        emptyViewHolder.bind(emptyContainer, tvEmpty, ivLoadingIcon);
        errorViewHolder.bind(errorContainer, tvError, ivErrorIcon);
        loadingViewHolder.bind(loadingContainer, tvLoading, null);
        // Only the error container gets this click listener, which is why onClick filters on that
        // id.
        errorContainer.setOnClickListener(this);
        // Starts in the loading state, with empty and error hidden.
        showLoading();
    }

    public StateViewHolder getEmptyViewHolder() {
        return emptyViewHolder;
    }

    public StateViewHolder getErrorViewHolder() {
        return errorViewHolder;
    }

    public StateViewHolder getLoadingViewHolder() {
        return loadingViewHolder;
    }

    /**
     * A null text or icon keeps the value already in the config. A non-null one is written into
     * the config, so it persists into later showError calls, and is rebound before the error state
     * becomes visible.
     */
    @Override
    public void showError(Drawable icon, CharSequence text) {
        if (text != null) {
            errorViewHolder.config.text = text;
            errorViewHolder.bindConfig();
        }
        if (icon != null) {
            errorViewHolder.config.icon = icon;
            errorViewHolder.bindConfig();
        }
        errorViewHolder.show();
        emptyViewHolder.hide();
        loadingViewHolder.hide();
    }

    @Override
    public void showLoading() {
        emptyViewHolder.hide();
        errorViewHolder.hide();
        loadingViewHolder.show();
    }

    /**
     * Follows the same keep-or-replace rules as showError, applied to the empty holder.
     */
    @Override
    public void showEmpty(@Nullable Drawable icon, CharSequence text) {
        if (text != null) {
            emptyViewHolder.config.text = text;
            emptyViewHolder.bindConfig();
        }
        if (icon != null) {
            emptyViewHolder.config.icon = icon;
            emptyViewHolder.bindConfig();
        }
        emptyViewHolder.show();
        errorViewHolder.hide();
        loadingViewHolder.hide();
    }

    @Override
    public void hideStatus() {
        emptyViewHolder.hide();
        errorViewHolder.hide();
        loadingViewHolder.hide();
    }

    @Override
    public void onClick(View v) {
        // The reload listener takes precedence. The click listener runs only when no reload
        // listener is set, and a click does nothing if both are null.
        if (v.getId() == AppResources.id.recycler_errorContainer) {
            if (errorReloadListener != null) {
                errorReloadListener.onReload();
            } else if (errorClickListener != null) {
                errorClickListener.onViewClick(v);
            }
        }
    }

    @Override
    public void setErrorReLoadListener(@Nullable OnReloadListener listener) {
        this.errorReloadListener = listener;
    }

    public void setOnErrorClickListener(@Nullable OnViewClickListener listener) {
        this.errorClickListener = listener;
    }

    /**
     * Ties one state's config to its container, text view and icon view. bindConfig and
     * inflateContent assume bind() has run, while show and hide tolerate a null container.
     */
    class StateViewHolder {
        public ViewGroup container;
        private TextView textView;
        private ImageView icon;
        private StateConfig config;

        StateViewHolder(StateConfig config) {
            this.config = config;
        }

        /**
         * A custom view and a layout resource each clear the container first. If both are set, the
         * layout is inflated second and replaces the custom view.
         */
        private void inflateContent() {
            if (config.customView != null) {
                container.removeAllViews();
                container.addView(config.customView);
            }
            if (config.layoutRes != -1) {
                container.removeAllViews();
                inflate(getContext(), config.layoutRes, container);
            }
        }

        /**
         * Copies the config's text and icon into the bound views. A null text or icon in the
         * config is passed through as is, which clears that view.
         */
        void bindConfig() {
            if (textView != null) {
                textView.setText(config.text);
            }
            if (icon != null) {
                icon.setImageDrawable(config.icon);
            }
        }

        /**
         * Without an explicit padding, the container is moved up by half of the parent's Y
         * position: a parent at y = 200 gives translationY -100.
         */
        void show() {
            if (container != null) {
                View parent = (View) getParent();
                if (padding == UNSET && parent != null) {
                    container.setTranslationY(-parent.getY() / 2);
                }
                container.setVisibility(VISIBLE);

            }
        }

        /**
         * The views are stored first because inflateContent and bindConfig both read them.
         */
        void bind(ViewGroup container, TextView textView, ImageView icon) {
            this.icon = icon;
            this.textView = textView;
            this.container = container;
            inflateContent();
            bindConfig();
        }

        void hide() {
            if (container != null) {
                container.setVisibility(GONE);
            }
        }
    }

    /**
     * Holds the content of one state: text, icon, and an optional custom view or layout resource
     * that replaces the container's children. A layoutRes of -1 means no layout.
     */
    private static class StateConfig {
        private CharSequence text;
        private Drawable icon;
        private View customView;
        @LayoutRes
        private int layoutRes = -1;

        /**
         * A textId of -1 leaves text null, and a null iconRes leaves icon null. The Builder passes
         * null for loading, so the loading config starts without an icon.
         */
        StateConfig(Context context, @StringRes int textId, @DrawableRes Integer iconRes) {
            if (textId != -1) {
                this.text = context.getResources().getString(textId);
            }
            if (iconRes != null) {
                this.icon = context.getResources().getDrawable(iconRes);
            }
        }
    }


    /**
     * Each setter mutates a StateConfig created in this constructor and returns this for chaining.
     * build() hands those same config objects to the view, so all setters must run before build().
     */
    public static class Builder {
        private Context context;
        @ColorInt
        private int textColor = 0xFF4C4C4C;
        private int padding = UNSET;
        private StateConfig emptyConfig;
        private StateConfig errorConfig;
        private StateConfig loadingConfig;

        public Builder(Context context) {
            this.context = context;
            emptyConfig = new StateConfig(context, AppResources.string.notify_loading_empty, AppResources.drawable.ic_star_empty);
            errorConfig = new StateConfig(context, AppResources.string.notify_network_error, AppResources.drawable.ic_star_empty);
            loadingConfig = new StateConfig(context, AppResources.string.notify_Loading, null);
        }

        public Builder setEmptyText(CharSequence text) {
            emptyConfig.text = text;
            return this;
        }

        public Builder setErrorIcon(Drawable icon) {
            errorConfig.icon = icon;
            return this;
        }

        public Builder setLoadingIcon(Drawable icon) {
            loadingConfig.icon = icon;
            return this;
        }

        public Builder setLoadingLayoutRes(@LayoutRes int layoutRes) {
            loadingConfig.layoutRes = layoutRes;
            return this;
        }

        public Builder setTextColor(@ColorInt int textColor) {
            this.textColor = textColor;
            return this;
        }

        public Builder setEmptyIcon(Drawable icon) {
            emptyConfig.icon = icon;
            return this;
        }

        public Builder setLoadingText(String loadingText) {
            loadingConfig.text = loadingText;
            return this;
        }

        public Builder setErrorLayoutRes(@LayoutRes int layoutRes) {
            errorConfig.layoutRes = layoutRes;
            return this;
        }

        public Builder setErrorText(String errorText) {
            errorConfig.text = errorText;
            return this;
        }

        public Builder setEmptyLayoutRes(@LayoutRes int layoutRes) {
            emptyConfig.layoutRes = layoutRes;
            return this;
        }

        public Builder setLoadingCustomView(View loadingCustomView) {
            loadingConfig.customView = loadingCustomView;
            return this;
        }

        public Builder setEmptyCustomView(View emptyCustomView) {
            emptyConfig.customView = emptyCustomView;
            return this;
        }

        public Builder setErrorCustomView(View errorCustomView) {
            errorConfig.customView = errorCustomView;
            return this;
        }

        /**
         * Padding is in px. Leaving it UNSET makes show() position containers by translation
         * instead.
         */
        public Builder setPadding(int padding) {
            this.padding = padding;
            return this;
        }

        public IndicatorView build() {
            return new IndicatorView(context, emptyConfig, errorConfig, loadingConfig, textColor, padding);
        }
    }
}
