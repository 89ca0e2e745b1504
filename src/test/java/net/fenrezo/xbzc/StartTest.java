/*
 * Launches the app from its launcher intent while signed out and checks texts on the home screen
 * and the Mine tab. It also holds two recursive view searches used by other test classes: find
 * returns the first view of a given class and text the first TextView whose text equals a string,
 * both searching depth first and returning null when nothing matches.
 */
package net.fenrezo.xbzc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import net.fenrezo.android.ui.widget.imageSwitch.InfiniteIndicator;
import net.fenrezo.xbzc.user.MainActivity;

/** The start: XbzcApp from the manifest, then the launcher activity, against the API stand-in, logged out. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppLauncher.startServer();
    }

    @Before
    public void signOut() {
        AppLauncher.signOut();
    }

    @Test
    public void launcherLandsOnHomeWithTheStandInsBannersAndSubjects() throws Exception {
        Activity screen = AppLauncher.launch();
        String seen = AppLauncher.describe(screen);
        // Prints the description, so a failed run shows the whole screen.
        System.out.println(seen);
        assertEquals(MainActivity.class, screen.getClass());
        assertTrue(seen, seen.contains("[首页]") && seen.contains("[我的]"));
        assertTrue(seen, seen.contains("[语文]") && seen.contains("[数学]"));
        // The consent dialog is shown on top of the home screen.
        assertTrue(seen, seen.contains("dialog: [服务协议和隐私政策]"));
        // The InfiniteIndicator's first child is taken as its ViewPager; any banner pages mean the
        // banners loaded.
        ViewPager banners = (ViewPager) ((ViewGroup) find(screen.getWindow().getDecorView(), InfiniteIndicator.class)).getChildAt(0);
        assertTrue(banners.getAdapter().getCount() > 0);
    }

    @Test
    public void mineTabShowsTheLoggedOutState() throws Exception {
        Activity screen = AppLauncher.launch();
        View tab = text(screen.getWindow().getDecorView(), "我的");
        // The tab text sits inside a clickable parent, so the click climbs to it.
        while (!tab.isClickable()) {
            tab = (View) tab.getParent();
        }
        tab.performClick();
        ShadowLooper.idleMainLooper();
        String seen = AppLauncher.describe(screen);
        assertTrue(seen, seen.contains("[登录/注册]"));
        // After the switch the home subjects are gone from the description.
        assertTrue(seen, !seen.contains("[语文]"));
    }

    static View find(View view, Class<?> type) {
        // The view itself is checked before its children, so an outer match wins.
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static View text(View view, String text) {
        // Only a whole match counts: "语" does not find a view showing "语文".
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = text(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
