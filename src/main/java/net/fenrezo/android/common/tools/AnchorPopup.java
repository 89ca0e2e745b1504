/*
 * Shows a PopupWindow anchored to a view, configured through AnchorPopupBuilder. The builder
 * collects the content (a ready view or a layout resource), size, gravity, offsets and hooks, and
 * build() passes them to the private constructor, which creates the PopupWindow at once through
 * createPopupWindow. Each show method hands the real show call to PopupHelper.showWhenReady, so
 * the window appears only when that helper invokes onReady. All three show modes share one
 * PopupWindow instance, so size changes made by one mode stay for later calls.
 */
package net.fenrezo.android.common.tools;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import androidx.annotation.LayoutRes;

import app.api.AppResources;

public class AnchorPopup {

    private final Context context;
    private final View anchorView;
    private View contentView;
    private int layoutRes;

    private int gravity;
    private final int width;
    private final int height;
    private final int xOffset;
    private final int yOffset;
    private boolean wrapContent;
    private final ViewCustomizer viewCustomizer;

    /**
     * Shared by dismiss, isShowing and all show methods; the show methods rebuild it only when it
     * is null.
     */
    private PopupWindow popupWindow;
    private PopupWindow.OnDismissListener dismissListener;

    /**
     * A supplied contentView takes priority; otherwise layoutRes is inflated with no parent, so
     * the root's layout params are not applied. The window is created focusable (last argument
     * true) and outside-touchable with an empty ColorDrawable as background. The customizer runs
     * before the wrapContent measurement, so any views it adds or resizes count toward the
     * measured height.
     */
    private PopupWindow createPopupWindow() {
        View contentView = this.contentView;
        if (contentView == null) {
            contentView = LayoutInflater.from(context).inflate(layoutRes, null);
        }
        PopupWindow pw = new PopupWindow(contentView, width, height, true);
        pw.setAnimationStyle(AppResources.StyleRes.xlWindowAlphaAnimation);
        pw.setOutsideTouchable(true);
        pw.setBackgroundDrawable(new ColorDrawable());
        if (dismissListener != null) {
            pw.setOnDismissListener(dismissListener);
        }
        if (viewCustomizer != null) {
            viewCustomizer.customize(contentView, pw);
        }
        // The content is measured with no limit in either direction and its measured height
        // replaces the configured height, while the width stays as configured; for example a
        // builder height of 400 px is replaced by whatever the content measures, such as 260 px.
        if (wrapContent) {
            contentView.measure(View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0,
                            View.MeasureSpec.UNSPECIFIED));
            pw.setHeight(contentView.getMeasuredHeight());
        }
        return pw;
    }

    private AnchorPopup(Context context,
                        View anchorView, View contentView, int layoutRes, int gravity,
                        int popupWidth, int popupHeight, int xOffset, int yOffset, boolean wrapContent,
                        PopupWindow.OnDismissListener dismissListener, ViewCustomizer viewCustomizer) {
        this.context = context;
        this.anchorView = anchorView;
        this.contentView = contentView;
        this.layoutRes = layoutRes;
        this.gravity = gravity;
        this.width = popupWidth;
        this.height = popupHeight;
        this.xOffset = xOffset;
        this.yOffset = yOffset;
        this.wrapContent = wrapContent;
        this.viewCustomizer = viewCustomizer;
        this.dismissListener = dismissListener;

        // The window is built eagerly, so the layout is inflated and the customizer runs during
        // build(), not at first show.
        this.popupWindow = createPopupWindow();
    }

    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    public boolean isShowing() {
        if (popupWindow != null) {
            return popupWindow.isShowing();
        }
        return false;
    }

    /**
     * The window opens below the anchor, shifted by xOffset and yOffset, but only inside onReady,
     * whenever PopupHelper.showWhenReady invokes it.
     */
    public void showAsDropDown() {
        if (popupWindow == null) {
            popupWindow = createPopupWindow();
        }
        PopupHelper.showWhenReady(context, anchorView, new PopupHelper.PopupCallback() {
            @Override
            public void onReady() {
                popupWindow.showAsDropDown(anchorView, xOffset, yOffset);
            }
        });
    }

    /**
     * Places the window at the builder's gravity plus offsets in the window that holds the anchor,
     * after ViewUtils.setFullScreenPopup marks it as not full screen.
     */
    public void showAtLocation() {
        if (popupWindow == null) {
            popupWindow = createPopupWindow();
        }

        ViewUtils.setFullScreenPopup(popupWindow, false);

        PopupHelper.showWhenReady(context, anchorView, new PopupHelper.PopupCallback() {
            @Override
            public void onReady() {
                popupWindow.showAtLocation(anchorView, gravity, xOffset, yOffset);
            }
        });
    }

    public void showFullScreen() {
        if (popupWindow == null) {
            popupWindow = createPopupWindow();
        }
        // Both sizes are set on the shared window and are not reset afterwards, so a later
        // showAsDropDown or showAtLocation on the same AnchorPopup keeps the full-screen size; the
        // window is then centred with Gravity.CENTER.
        popupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(WindowManager.LayoutParams.MATCH_PARENT);

        ViewUtils.setFullScreenPopup(popupWindow, true);

        PopupHelper.showWhenReady(context, anchorView, new PopupHelper.PopupCallback() {
            @Override
            public void onReady() {
                popupWindow.showAtLocation(anchorView, Gravity.CENTER, xOffset, yOffset);
            }
        });
    }

    /**
     * Hook called on each window creation with the content view and the new PopupWindow, before
     * any wrapContent measurement.
     */
    public interface ViewCustomizer {
        void customize(View view, PopupWindow popupWindow);
    }

    /**
     * Defaults are Gravity.CENTER, WRAP_CONTENT for width and height, zero offsets, wrapContent
     * off, and no content, listener or customizer.
     */
    public static class AnchorPopupBuilder {
        private Context context;
        private View anchorView;
        private View contentView;
        private int layoutRes;
        private int gravity;
        private int width;
        private int height;
        private int xOffset;
        private int yOffset;
        private boolean wrapContent;
        private ViewCustomizer viewCustomizer;
        private PopupWindow.OnDismissListener dismissListener;

        public AnchorPopupBuilder(View anchorView) {
            this(ViewUtils.getActivityOrContext(anchorView), anchorView);
        }

        public AnchorPopupBuilder(Context context, View anchorView) {
            this.context = context;
            this.anchorView = anchorView;
            this.gravity = Gravity.CENTER;
            this.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            this.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }

        /**
         * Content comes from either a view or a layout, and the last call wins: setting a view
         * resets layoutRes to 0, and setContentLayout clears the view.
         */
        public AnchorPopupBuilder setContentView(View contentView) {
            this.contentView = contentView;
            this.layoutRes = 0;
            return this;
        }

        public AnchorPopupBuilder setContentLayout(@LayoutRes int layoutRes) {
            this.layoutRes = layoutRes;
            this.contentView = null;
            return this;
        }

        public AnchorPopupBuilder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public AnchorPopupBuilder setWidth(int width) {
            this.width = width;
            return this;
        }

        public AnchorPopupBuilder setHeight(int height) {
            this.height = height;
            return this;
        }

        /**
         * When true, the height comes from the content's unconstrained measurement and any value
         * from setHeight is overridden.
         */
        public AnchorPopupBuilder setWrapContent(boolean wrapContent) {
            this.wrapContent = wrapContent;
            return this;
        }

        public AnchorPopupBuilder setXOffset(int xOffset) {
            this.xOffset = xOffset;
            return this;
        }

        public AnchorPopupBuilder setYOffset(int yOffset) {
            this.yOffset = yOffset;
            return this;
        }

        public AnchorPopupBuilder setViewCustomizer(ViewCustomizer viewCustomizer) {
            this.viewCustomizer = viewCustomizer;
            return this;
        }

        public AnchorPopupBuilder setOnDismissListener(PopupWindow.OnDismissListener dismissListener) {
            this.dismissListener = dismissListener;
            return this;
        }

        /**
         * Building also creates the PopupWindow, so everything set on the builder is used right
         * away; later builder changes do not reach the returned popup.
         */
        public AnchorPopup build() {
            return new AnchorPopup(context, anchorView, contentView, layoutRes, gravity,
                    width, height, xOffset, yOffset, wrapContent, dismissListener, viewCustomizer);
        }
    }
}
