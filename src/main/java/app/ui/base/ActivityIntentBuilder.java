/*
 * Builds an Intent for an Activity class and starts it from whichever of an Activity, a Fragment
 * or a plain Context the builder was created with. Callers chain the setters and then call
 * start(). start() picks the launcher, and createIntent() resolves the target class (the one set,
 * else the subclass's defaultActivityClass()) and writes the landscape flag as an extra. Activity
 * and Fragment launches go through startActivityForResult with requestCode, so the result returns
 * to that caller; a Context launch returns no result.
 */
package app.ui.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

public abstract class ActivityIntentBuilder {
    public static final String EXTRA_IS_LANDSCAPE = "PARAM_IS_LANDSCAPE";
    public static final int DEFAULT_REQUEST_CODE = 3333;
    protected Context context;
    protected Fragment fragment;
    protected Activity activity;
    protected Class<? extends Activity> activityClass;
    protected int requestCode = DEFAULT_REQUEST_CODE;
    protected boolean landscape;

    public ActivityIntentBuilder(Activity activity) {
        this.activity = activity;
    }

    public ActivityIntentBuilder(Context context) {
        // An Activity passed as a Context goes to the activity field, so it launches for a result
        // instead of needing a new task.
        if (context instanceof Activity) {
            activity = (Activity) context;
        } else {
            this.context = context;
        }
    }

    public ActivityIntentBuilder(Fragment fragment) {
        this.fragment = fragment;
    }


    private void launchFromContext(Intent intent) {
        // FLAG_ACTIVITY_NEW_TASK is required when a non-Activity Context starts an activity;
        // SINGLE_TOP reuses the target if it is already on top of its task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    private void launchFromFragment(Intent intent) {
        fragment.startActivityForResult(intent, requestCode);
    }

    private void launchForResult(Intent intent) {
        activity.startActivityForResult(intent, requestCode);
    }

    public ActivityIntentBuilder setRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    /**
     * Priority is activity, then fragment, then context. If the fragment's getActivity() returns
     * null, nothing starts.
     */
    public void start() {
        if (activity != null) {
            launchForResult(createIntent(activity));
        } else if (fragment != null) {
            FragmentActivity fragmentActivity = fragment.getActivity();
            if (fragmentActivity != null) {
                launchFromFragment(createIntent(fragmentActivity));
            }
        } else if (context != null) {
            launchFromContext(createIntent(context));
        }
    }

    @NonNull
    protected abstract Class<? extends Activity> defaultActivityClass();

    public ActivityIntentBuilder setActivityClass(Class<? extends Activity> activityClass) {
        this.activityClass = activityClass;
        return this;
    }

    @NonNull
    protected Class<? extends Activity> resolveActivityClass() {
        return activityClass == null ? defaultActivityClass() : activityClass;
    }

    public ActivityIntentBuilder setLandscape() {
        landscape = true;
        return this;
    }

    @NonNull
    protected Intent createIntent(@NonNull Context context) {
        Intent intent = new Intent(context, resolveActivityClass());
        putLandscapeExtra(intent);
        return intent;
    }

    protected void putLandscapeExtra(@NonNull Intent intent) {
        // The extra is always written, false unless setLandscape() was called, so the receiving
        // activity gets an explicit value either way.
        intent.putExtra(EXTRA_IS_LANDSCAPE, landscape);
    }
}
