package net.fenrezo.xbzc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.IOException;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import account.session.AccountManager;
import net.fenrezo.xbzc.util.UserSession;
import server.ApiServer;

/** The host's part of the start: the API stand-in, then the manifest's launcher activity and the screens it opens. */
public final class AppLauncher {

    private static ApiServer server;

    /** Starts the API stand-in once and points the app's setting at it; call before the Application is created. */
    public static ApiServer startServer() throws IOException {
        if (server == null) {
            server = new ApiServer();
            System.setProperty("xbzc.server", server.start());
        }
        return server;
    }

    /** Static state lives on between tests in one sandbox: each test starts signed out, as the app does after logout. */
    public static void signOut() {
        if (AccountManager.getInstance().isLoggedIn()) {
            UserSession.clearSession();
        }
    }

    /** Launches the launcher activity as Android does and follows the activities it starts; returns where it lands. */
    public static Activity launch() throws ClassNotFoundException, InterruptedException {
        Context app = RuntimeEnvironment.getApplication();
        return follow(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** Opens the activity of an intent, then each activity that it starts in turn, and returns the last one. */
    @SuppressWarnings("unchecked")
    public static Activity follow(Intent intent) throws ClassNotFoundException, InterruptedException {
        Activity current = null;
        while (intent != null) {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            current = Robolectric.buildActivity(type, intent).setup().get();
            settle();
            intent = shadowOf(current).getNextStartedActivity();
        }
        return current;
    }

    /** Lets the screen's requests to the stand-in come back and their callbacks run on the main thread (bounded). */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 25; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    /** The screen as a person sees it: the activity and the texts of its visible views. */
    public static String describe(Activity activity) {
        StringBuilder out = new StringBuilder(activity.getClass().getName()).append(':');
        texts(activity.getWindow().getDecorView(), out);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            out.append(" | dialog:");
            texts(dialog.getWindow().getDecorView(), out);
        }
        return out.toString();
    }

    private static void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
