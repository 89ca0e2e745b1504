package net.fenrezo.xbzc;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import net.fenrezo.xbzc.user.MainActivity;

/** The start: XbzcApp from the manifest, then the launcher activity, against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppLauncher.startServer();
    }

    @Test
    public void launcherLandsOnTheMainScreen() throws Exception {
        Activity screen = AppLauncher.launch();
        System.out.println(AppLauncher.describe(screen));
        assertEquals(MainActivity.class, screen.getClass());
    }
}
