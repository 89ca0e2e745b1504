/*
 * Builds and shows a full-screen modal popup styled as an alert. It can hold an icon, a title, a
 * scrollable message, up to two buttons, a rounded white card and a caller-supplied content
 * layout. AlertPopupBuilder collects the options, and build passes them to the private
 * constructor, which inflates the layout and applies every option right away. show only displays
 * the prepared window, centered over the anchor view's window, once PopupHelper's readiness
 * callback fires. A button click first dismisses the window and then reports to
 * ButtonClickListener with the root view and which button was pressed.
 */
package net.fenrezo.android.common.tools;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.api.AppResources;

public class AlertPopup {
    private final Context context;
    private final View anchorView;
    private final CharSequence title;
    private final CharSequence message;
    private final CharSequence positiveText;
    private final CharSequence negativeText;
    private final boolean dismissOnTouchOutside;
    private final int iconRes;
    private final int contentLayoutRes;
    private final ViewInflateListener viewListener;
    private final ButtonClickListener buttonListener;
    private final PopupWindow.OnDismissListener dismissListener;
    private final boolean formatMessage;
    /**
     * Created in the constructor; show rebuilds it when it is null, and dismiss tolerates null.
     */
    private PopupWindow popupWindow;
    /**
     * Passed as a float to the rounded background drawable; 0 keeps the container's own background
     * from the layout.
     */
    private int cornerRadius;

    private void applyTitle(View rootView) {
        // A null or empty title leaves the title view untouched, so its visibility stays as the
        // layout defines it.
        if (!TextUtils.isEmpty(title)) {
            TextView tvTitle = rootView.findViewById(AppResources.IdRes.android_alert_title);
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(title);
        }
    }

    private void applyIcon(View rootView) {
        // 0 means no icon; otherwise the drawable is loaded through the context's resources and
        // the image view is made visible.
        if (iconRes != 0) {
            ImageView imageView = rootView.findViewById(AppResources.IdRes.android_alert_image);
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageDrawable(context.getResources().getDrawable(iconRes));
        }
    }

    private AlertPopup(Context context,
                       View anchorView, CharSequence title, CharSequence message,
                       CharSequence positiveText, CharSequence negativeText,
                       boolean dismissOnTouchOutside,
                       int iconRes,
                       int contentLayoutRes,
                       boolean formatMessage,
                       int cornerRadius,
                       ViewInflateListener viewListener,
                       ButtonClickListener buttonListener,
                       PopupWindow.OnDismissListener dismissListener
    ) {
        this.context = context;
        this.anchorView = anchorView;
        this.title = title;
        this.message = message;
        this.positiveText = positiveText;
        this.negativeText = negativeText;
        this.dismissOnTouchOutside = dismissOnTouchOutside;
        this.iconRes = iconRes;
        this.contentLayoutRes = contentLayoutRes;
        this.formatMessage = formatMessage;
        this.cornerRadius = cornerRadius;
        this.viewListener = viewListener;
        this.buttonListener = buttonListener;
        this.dismissListener = dismissListener;

        // The window is built here, so the views are fully configured at build time and show only
        // has to display them.
        popupWindow = createPopup();
    }

    private PopupWindow createPopup() {
        // Inflated with a null parent, so the root's layout_* attributes from XML are not applied;
        // the PopupWindow's MATCH_PARENT sizes govern instead.
        final View view = LayoutInflater.from(context).inflate(AppResources.LayoutIds.alert_android_style_new, null);
        // MATCH_PARENT in both directions makes the popup cover the whole window, and the final
        // true makes it focusable so it takes input focus.
        final PopupWindow popup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popup.setAnimationStyle(AppResources.StyleRes.xlWindowAlphaAnimation);

        // When enabled, the full-screen root view dismisses on click, so a tap that no child view
        // handles closes the popup.
        if (dismissOnTouchOutside) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popup.dismiss();
                }
            });
        }
        if (dismissListener != null) {
            popup.setOnDismissListener(dismissListener);
        }

        // Background, icon, title and message are set first, then the buttons, and the content
        // layout last, so the ViewInflateListener sees a fully configured root that includes the
        // inflated stub content.
        applyCornerBackground(view);
        applyIcon(view);
        applyTitle(view);
        applyMessage(view);
        applyButtons(view, popup);
        applyContentLayout(view);

        ViewUtils.setFullScreenPopup(popup, true);
        return popup;
    }

    /**
     * 关闭弹窗
     */
    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    /**
     * 可能出现popup是空的情况。
     */
    public void show() {
        // Rebuilding reapplies every option from the final fields, giving the same views the
        // constructor produced.
        if (popupWindow == null) {
            popupWindow = createPopup();
        }

        // Showing is deferred to PopupHelper's onReady callback; the anchor only supplies the
        // window, and the popup is centered in it with zero offset rather than placed next to the
        // anchor view.
        PopupHelper.checkPopupShow(context, anchorView, new PopupHelper.PopupCallback() {
            @Override
            public void onReady() {
                popupWindow.showAtLocation(anchorView, Gravity.CENTER, 0, 0);
            }
        });
    }

    private void applyMessage(View rootView) {
        if (!TextUtils.isEmpty(message)) {
            TextView tvContent = rootView.findViewById(AppResources.IdRes.android_alert_content);
            tvContent.setVisibility(View.VISIBLE);
            // ScrollingMovementMethod lets a message taller than the text view scroll inside it
            // instead of being cut off.
            tvContent.setMovementMethod(new ScrollingMovementMethod());
            // With formatMessage, the text goes through SpanUtils.toHtmlText on
            // message.toString(), so any spans already on the message are dropped before
            // conversion; otherwise the CharSequence is set as given, spans included.
            if (formatMessage) {
                tvContent.setText(SpanUtils.toHtmlText(message.toString()));
            } else {
                tvContent.setText(message);
            }
        }
    }

    private void applyContentLayout(View rootView) {

        // 0 means no extra content. A ViewStub can inflate only once, and each createPopup call
        // works on a freshly inflated root.
        if (contentLayoutRes != 0) {
            ViewStub viewStub = rootView.findViewById(AppResources.IdRes.android_alert_content_layout);
            viewStub.setLayoutResource(contentLayoutRes);
            viewStub.inflate();
        }
        // The listener runs whether or not a layout was inflated, and it receives the popup root
        // so it can find both stock and inflated views.
        if (viewListener != null) {
            viewListener.onViewInflated(rootView);
        }
    }

    private void applyButtons(final View rootView, final PopupWindow popup) {
        TextView tvNegative = rootView.findViewById(AppResources.IdRes.android_alert_negative_btn);
        TextView tvPositive = rootView.findViewById(AppResources.IdRes.android_alert_positive_btn);

        // Both buttons share applyButton and differ only in the flag passed back to the listener.
        applyButton(rootView, popup, tvNegative, negativeText, false);
        applyButton(rootView, popup, tvPositive, positiveText, true);
    }

    private void applyButton(final View rootView, final PopupWindow popup, TextView tvButton, CharSequence text, final boolean positive) {

        // Null or empty text hides the button with GONE so it takes no space; the builder presets
        // positiveText, so by default only the positive button shows.
        if (TextUtils.isEmpty(text)) {
            tvButton.setVisibility(View.GONE);
        } else {
            tvButton.setVisibility(View.VISIBLE);
            tvButton.setText(text);
            tvButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The popup is dismissed before the listener is consulted, so every click
                    // closes it whether or not a ButtonClickListener is set.
                    popup.dismiss();
                    if (buttonListener != null) {
                        buttonListener.onButtonClick(rootView, positive);
                    }
                }
            });
            ViewUtils.setTransparentCircleBackground(new View[]{tvButton});
        }
    }

    private void applyCornerBackground(View rootView) {
        // Only a non-zero radius replaces the container background with a white
        // RoundedGradientDrawable.
        if (cornerRadius != 0) {
            LinearLayout container = rootView.findViewById(AppResources.IdRes.android_alert_container);
            container.setBackgroundDrawable(RoundedGradientDrawable.builder(Color.WHITE).setCornerRadius((float) cornerRadius).build());
        }
    }

    /**
     * Setters chain and return the builder. Options left unset keep the Java defaults (null,
     * false, 0), which the apply methods treat as "leave that part out"; positiveText is the
     * exception, because the constructor presets it.
     */
    public static class AlertPopupBuilder {
        private Context context;
        private View anchorView;

        private CharSequence title;
        private CharSequence messageValue;

        private CharSequence positiveText;
        private CharSequence negativeTextValue;

        private boolean dismissOnTouchOutside;

        private int iconRes;
        private int contentLayoutRes;

        private ViewInflateListener viewListener;
        private ButtonClickListener buttonListener;
        private PopupWindow.OnDismissListener dismissListener;
        private int cornerRadius = 0;
        private boolean formatMessage;

        public AlertPopupBuilder(Context context, View anchorView) {
            this.context = context;
            this.anchorView = anchorView;

            // The default positive label means an alert built without setPositiveText still has
            // one button that closes it.
            positiveText = "确定";
        }

        public AlertPopupBuilder setMessage(CharSequence message) {
            messageValue = message;
            return this;
        }

        public AlertPopupBuilder setNegativeText(CharSequence negativeText) {
            this.negativeTextValue = negativeText;
            return this;
        }

        public AlertPopupBuilder setPositiveText(CharSequence positiveText) {
            this.positiveText = positiveText;
            return this;
        }

        public AlertPopupBuilder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public AlertPopupBuilder setIcon(@androidx.annotation.DrawableRes int iconRes) {
            this.iconRes = iconRes;
            return this;
        }

        public AlertPopupBuilder setDismissOnTouchOutside(boolean dismissOnTouchOutside) {
            this.dismissOnTouchOutside = dismissOnTouchOutside;
            return this;
        }

        /**
         * The layout and its listener are set together; the listener is still called if layoutRes
         * is 0.
         */
        public AlertPopupBuilder setContentLayout(@androidx.annotation.LayoutRes int layoutRes, ViewInflateListener listener) {
            this.contentLayoutRes = layoutRes;
            this.viewListener = listener;
            return this;
        }

        public AlertPopupBuilder setCornerRadius(int cornerRadius) {
            this.cornerRadius = cornerRadius;
            return this;
        }

        public AlertPopupBuilder setButtonListener(ButtonClickListener listener) {
            this.buttonListener = listener;
            return this;
        }

        public AlertPopupBuilder setOnDismissListener(PopupWindow.OnDismissListener listener) {
            this.dismissListener = listener;
            return this;
        }

        public AlertPopup.AlertPopupBuilder setFormatMessage(boolean formatMessage) {
            this.formatMessage = formatMessage;
            return this;
        }

        /**
         * Each build creates a new AlertPopup with its own freshly inflated window; later setter
         * calls do not affect popups already built.
         */
        public AlertPopup build() {
            return new AlertPopup(context,
                    anchorView,
                    title,
                    messageValue,
                    positiveText,
                    negativeTextValue,
                    dismissOnTouchOutside,
                    iconRes,
                    contentLayoutRes,
                    formatMessage,
                    cornerRadius,
                    viewListener,
                    buttonListener,
                    dismissListener);
        }
    }

    public interface ViewInflateListener {
        void onViewInflated(View rootView);
    }

    public interface ButtonClickListener {
        /**
         * positive is true for the positive button and false for the negative one; rootView is the
         * popup root, useful for reading views inside the content layout.
         */
        void onButtonClick(View rootView, boolean positive);
    }
}
