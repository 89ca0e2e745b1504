/*
 * Shows a one-time bubble tip above a floating action button. show waits until the button has a
 * screen position, then buildAndShow measures the tip, places it above the button with an
 * AnchorPopup, and records in preferences that it was shown. A static weak reference holds the
 * visible popup, so dismiss can close it from anywhere. Showing a new tip dismisses the previous
 * one first.
 */
package app.editor.latex;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.lang.ref.WeakReference;

import app.api.AppResources;
import app.prefs.AppPrefs;
import net.fenrezo.android.common.tools.AnchorPopup;
import net.fenrezo.android.common.tools.ScreenAdapter;
import net.fenrezo.android.ui.widget.custom.BadgeFab;

/**
 * 消息页面FAB上方的气泡提示
 */
public class PopTipHelper {
    public static final String TIP_KEY = "fab_poptip_in_messagepage";

    /**
     * Weak, so the static field does not keep a popup and its context alive.
     */
    private static WeakReference<AnchorPopup> currentTip;

    public static void dismiss() {
        if (currentTip != null) {
            try {
                AnchorPopup popup = currentTip.get();
                if (popup != null) {
                    popup.dismiss();
                }
                clearTip();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static boolean isShown() {
        // Reads the persisted flag set by markShown. It reports whether the tip was ever shown,
        // not whether one is visible now.
        return AppPrefs.getBooleanValue(TIP_KEY, false);
    }

    private static void markShown() {
        AppPrefs.setBooleanValue(TIP_KEY, true);
    }

    private static void clearTip() {
        if (currentTip != null) {
            currentTip.clear();
            currentTip = null;
        }
    }

    private static void rememberTip(AnchorPopup popup) {
        if (popup != null) {
            // Closes any earlier tip before keeping the new one, so at most one tip is tracked.
            dismiss();
            currentTip = new WeakReference<>(popup);
        }
    }

    private static void buildAndShow(Context context, final FloatingActionButton fab, final String tip, int fabY) {
        View view = LayoutInflater.from(context).inflate(AppResources.LayoutIds.pop_message_fab_tips, null);
        ((TextView) view).setText(tip);

        // Measuring with UNSPECIFIED specs gives the tip's natural height before it is shown,
        // which the vertical offset needs.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int height = view.getMeasuredHeight();
        final int margin = ScreenAdapter.dpToPx(8.0F);
        // Puts the tip's bottom 8dp above the button's top. For example, with fabY 1500, a tip
        // height of 100 and 8dp equal to 24px, the offset is 1376.
        int yOffset = fabY - height - ScreenAdapter.dpToPx(8.0F);

        if (fab instanceof BadgeFab) {
            final Rect rect = new Rect();
            if (((BadgeFab) fab).getContentRect(rect)) {
                // For a BadgeFab, the offset is shifted by the top of its content rectangle.
                yOffset += rect.top;
            }
        }

        AnchorPopup.AnchorPopupBuilder builder = new AnchorPopup.AnchorPopupBuilder(context, fab);
        builder.setContentView(view);
        builder.setXOffset(margin);
        builder.setYOffset(yOffset);
        builder.setGravity(Gravity.TOP | Gravity.RIGHT);
        AnchorPopup anchorPopup = builder.build();
        anchorPopup.showAtLocation();
        rememberTip(anchorPopup);
        markShown();
    }

    public static void show(final Context context, final FloatingActionButton fab, final String tip) {
        if (fab == null) {
            return;
        }
        final int[] location = new int[2];
        fab.getLocationOnScreen(location);

        // A zero coordinate is taken to mean the button is not laid out yet, so showing waits for
        // the next draw.
        if (location[0] != 0 && location[1] != 0) {
            buildAndShow(context, fab, tip, location[1]);
        } else {
            if (fab.getViewTreeObserver() != null) {
                fab.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        try {
                            fab.getLocationOnScreen(location);
                            if (location[0] != 0 && location[1] != 0) {
                                buildAndShow(context, fab, tip, location[1]);
                            }
                        } finally {
                            // Removed in finally, so the listener runs only once, even if building
                            // the tip throws.
                            fab.getViewTreeObserver().removeOnPreDrawListener(this);
                        }
                        // Returning false cancels the current draw pass.
                        return false;
                    }
                });
            }
        }
    }
}
