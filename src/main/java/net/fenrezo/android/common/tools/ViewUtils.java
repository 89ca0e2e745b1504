/*
 * Helpers that read or change views: text emptiness checks, finding the hosting activity,
 * pressed-state backgrounds from the theme, on-screen geometry, measuring, the text cursor,
 * resource images and the navigation bar colour. The three pressed-feedback setters all go through
 * applyThemeBackground, each with a different theme attribute. obtainRippleAttr and
 * applyRippleDrawable split the same work so one lookup can serve many views. The only shared
 * state is the static navigationBarAdjusted flag: adjustNavigationBarBackground sets it and
 * isNavigationBarAdjusted reads it.
 */
package net.fenrezo.android.common.tools;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Field;

import app.image.ImageLoader;
import app.media.resource.MediaResourceUtils;
import app.util.CommonUtils;
import net.fenrezo.android.common.model.M_Resource;

public class ViewUtils {

    public interface OnResultListener {
        void onResult(String key, String value);

        void onResultFlag(String key, boolean flag);

        void onFinish();
    }

    public interface OnSelectListener {
        void onSelect(int count);
    }

    public interface OnSizeListener {
        void onSize(int width, int height);
    }

    /**
     * Process-wide; nothing in this class clears it once adjustNavigationBarBackground has set it.
     */
    private static boolean navigationBarAdjusted;

    public static boolean isEmptyText(TextView textView) {
        // A null view counts as empty, and so does text made only of whitespace, because of the
        // trim.
        return textView == null || TextUtils.isEmpty(textView.getText().toString().trim());
    }

    public static boolean isTextEmpty(TextView textView) {
        return isEmptyText(textView);
    }

    public static Activity getActivity(View view) {
        // A null view gives null; otherwise the view's context is handed to
        // CommonUtils.findActivity.
        return view == null ? null : CommonUtils.findActivity(view.getContext());
    }

    /** The activity the view lives in, or the view's own context when there is none. */
    public static Context getActivityOrContext(View view) {
        // The view must not be null: getActivity returns null for it, and the fallback below would
        // then call getContext on null.
        Activity activity = getActivity(view);
        return activity != null ? activity : view.getContext();
    }

    /** Pressed feedback inside a circle: the platform's borderless selectable background. */
    public static void setTransparentCircleBackground(View... views) {
        applyThemeBackground(android.R.attr.selectableItemBackgroundBorderless, views);
    }

    /** Pressed feedback over the view's bounds: the platform's selectable background. */
    public static void applyClickEffect(View... views) {
        applyThemeBackground(android.R.attr.selectableItemBackground, views);
    }

    public static void adjustViews(View... views) {
        applyClickEffect(views);
    }

    private static void applyThemeBackground(int attr, View... views) {
        if (views == null) {
            return;
        }
        for (View view : views) {
            if (view == null) {
                continue;
            }
            // The attribute is resolved against each view's own context, so views under different
            // themes can get different drawables; each lookup is recycled before the next view.
            TypedArray a = view.getContext().obtainStyledAttributes(new int[]{attr});
            view.setBackground(a.getDrawable(0));
            a.recycle();
        }
    }

    /** The caller recycles the array. */
    public static TypedArray obtainRippleAttr(Context context) {
        // Resolving once and passing the array to applyRippleDrawable for many views avoids a
        // lookup per view.
        return context.obtainStyledAttributes(new int[]{android.R.attr.selectableItemBackground});
    }

    public static void applyRippleDrawable(View view, TypedArray rippleAttr) {
        if (view != null && rippleAttr != null) {
            view.setBackground(rippleAttr.getDrawable(0));
        }
    }

    public static void setBackgroundCompat(View view, int drawableRes) {
        if (view != null) {
            view.setBackground(ContextCompat.getDrawable(view.getContext(), drawableRes));
        }
    }

    public static void setBackgroundsCompat(int drawableRes, View... views) {
        // The varargs array itself must not be null; null entries in it are skipped by
        // setBackgroundCompat.
        for (View view : views) {
            setBackgroundCompat(view, drawableRes);
        }
    }

    /** A full-screen popup may lay out over the system bars. */
    public static void setFullScreenPopup(PopupWindow popupWindow, boolean fullScreen) {
        if (popupWindow != null) {
            // With clipping off, the popup may extend past the screen edges.
            popupWindow.setClippingEnabled(!fullScreen);
        }
    }

    /** The view's bounds in window coordinates when inWindow is set, else on screen. */
    public static Rect getLocationRect(View view, boolean inWindow) {
        if (view == null) {
            return null;
        }
        int[] location = new int[2];
        if (inWindow) {
            view.getLocationInWindow(location);
        } else {
            view.getLocationOnScreen(location);
        }
        // Example: a view at (10, 20) that is 100 by 50 gives Rect(10, 20, 110, 70).
        return new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
    }

    public static Rect getScreenRect(View view) {
        return getLocationRect(view, false);
    }

    public static void disableItemAnimator(RecyclerView recyclerView) {
        if (recyclerView != null) {
            recyclerView.setItemAnimator(null);
        }
    }

    public static int withAlpha(int color, int alpha) {
        // The colour's own alpha is dropped. Example: withAlpha(0xFF336699, 128) gives 0x80336699.
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    public static void removeAllChildViews(ViewGroup viewGroup) {
        if (viewGroup != null) {
            viewGroup.removeAllViews();
        }
    }

    public static void measureUnspecified(View view) {
        // Size 0 with UNSPECIFIED puts no limit on the view, so getMeasuredWidth and
        // getMeasuredHeight then report the size it wants.
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(spec, spec);
    }

    /** Shrinks the longer side so that the rect becomes a square about the same centre. */
    public static void makeSquare(RectF rect) {
        // Example: (0, 0, 100, 60) gives side 60 and centre (50, 30), so the rect becomes (20, 0,
        // 80, 60).
        float side = Math.min(rect.width(), rect.height());
        float cx = rect.centerX();
        float cy = rect.centerY();
        rect.set(cx - side / 2, cy - side / 2, cx + side / 2, cy + side / 2);
    }

    /** Calls back at once when the view has a size, else after its next layout that gives one. */
    public static void whenMeasured(final View view, final OnSizeListener listener) {
        if (view.getWidth() > 0 && view.getHeight() > 0) {
            listener.onSize(view.getWidth(), view.getHeight());
            return;
        }
        // The listener stays registered through layouts that leave either side at zero, and
        // removes itself before the single callback.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (view.getWidth() > 0 && view.getHeight() > 0) {
                    view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    listener.onSize(view.getWidth(), view.getHeight());
                }
            }
        });
    }

    /** Sets the text cursor drawable of an editable text view. */
    public static void setCursorDrawable(TextView textView, int cursorDrawableRes) {
        // Android 10 and later have a public setter; older versions need the private field below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            textView.setTextCursorDrawable(cursorDrawableRes);
            return;
        }
        try {
            Field field = TextView.class.getDeclaredField("mCursorDrawableRes");
            field.setAccessible(true);
            field.setInt(textView, cursorDrawableRes);
        } catch (Exception e) {
            // If the field cannot be found or set, the trace is printed and the cursor is left as
            // it was.
            e.printStackTrace();
        }
    }

    public static void loadResourceThumb(ImageView imageView, M_Resource resource) {
        ImageLoader.loadUrl(imageView, MediaResourceUtils.getThumbnailUrl(resource));
    }

    /** original: the full image (path or url) rather than the thumbnail. */
    public static void loadResourceImage(ImageView imageView, M_Resource resource, boolean original) {
        ImageLoader.loadUrl(imageView, original ? MediaResourceUtils.getPathOrUrl(resource) : MediaResourceUtils.getThumbnailUrl(resource));
    }

    public static boolean isNavigationBarAdjusted() {
        return navigationBarAdjusted;
    }

    /** Gives the navigation bar the window's background colour and counts it as adjusted. */
    public static void adjustNavigationBarBackground(Activity activity) {
        if (activity == null || activity.getWindow() == null) {
            return;
        }
        // Black is the fallback when the theme does not define colorBackground.
        TypedArray a = activity.obtainStyledAttributes(new int[]{android.R.attr.colorBackground});
        activity.getWindow().setNavigationBarColor(a.getColor(0, Color.BLACK));
        a.recycle();
        // Set only after the window checks pass, so a null activity or window leaves the flag as
        // it was.
        navigationBarAdjusted = true;
    }
}
