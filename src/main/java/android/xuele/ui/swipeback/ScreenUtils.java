package android.xuele.ui.swipeback;

import android.app.Activity;
import android.graphics.Point;
import android.view.Display;

/**
 * Screen and navigation bar sizes for screenshots of the activity below a swipe.
 */
public class ScreenUtils {

    /** The full size of the display, navigation bar included. */
    public static Point getScreenSize(Activity activity) {
        Point point = new Point();
        activity.getWindowManager().getDefaultDisplay().getRealSize(point);
        return point;
    }

    /**
     * The height a screenshot leaves out at the bottom: the navigation bar, or 0 when there is
     * none or it was given the window's background colour (then it shows as part of the page).
     */
    public static int getNavigationBarHeight(Activity activity, boolean adjusted) {
        if (adjusted) {
            return 0;
        }
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point real = new Point();
        Point usable = new Point();
        display.getRealSize(real);
        display.getSize(usable);
        return Math.max(0, real.y - usable.y);
    }
}
