/*
 * Invisible host activity for the system permission prompt. It reads a "permissions" string array
 * from the intent and asks the system for them with request code 42. It hands the result to
 * PermissionManager and then finishes. When destroyed, it tells PermissionManager to release, so
 * requesting, reporting and cleanup all happen within this activity's lifetime.
 */
package net.fenrezo.android.common.permission;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;

import lib.android.base.common.ui.OrientationHelper;

@TargetApi(Build.VERSION_CODES.M)
public class ShadowActivity extends Activity {

    private void requestPermissions(Intent intent) {
        String[] permissions = intent.getStringArrayExtra("permissions");
        ActivityCompat.requestPermissions(this, permissions, 42);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The orientation lock is applied before super.onCreate, so the window starts in the
        // locked orientation.
        if (OrientationHelper.isOrientationLocked(this)) {
            OrientationHelper.applyOrientationLock(this);
        }

        super.onCreate(savedInstanceState);

        // A non-null saved state means the activity was recreated, for example after a
        // configuration change; the request is not sent again.
        if (savedInstanceState == null) {
            requestPermissions(getIntent());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PermissionManager.getInstance().release();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A new intent sent to a running instance starts another request with that intent's
        // permissions.
        requestPermissions(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionManager.getInstance().onRequestResult(requestCode, permissions, grantResults);
        // Finishing after each result triggers onDestroy and thus PermissionManager.release.
        finish();
    }
}
