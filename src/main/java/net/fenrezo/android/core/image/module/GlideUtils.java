/*
 * Static wrappers around Glide's singleton and its request-manager lookup; the private constructor
 * keeps the class from being instantiated. The with-methods and getRetriever pass the given
 * Activity, Fragment, View or Context to Glide.with and cast the returned manager to
 * GlideRequestManager, so each call throws ClassCastException unless Glide returns that type. The
 * init, tearDown and clearMemory methods act on the process-wide Glide instance, so they affect
 * every later load.
 */
package net.fenrezo.android.core.image.module;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.View;

import app.util.AppContext;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;

import java.io.File;

/**
 * desc: Helper static methods for interacting with an {@link Glide}.
 */
public final class GlideUtils {

    private GlideUtils() {
    }

    /**
     * @return The cache directory, or null.
     */
    @Nullable
    public static File getPhotoCacheDir(@NonNull Context context, @NonNull String cacheName) {
        // cacheName names a subdirectory inside the app's cache directory; null comes back when
        // that directory is unavailable.
        return Glide.getPhotoCacheDir(context, cacheName);
    }

    /**
     * @return The cache directory, or null.
     */
    @Nullable
    public static File getPhotoCacheDirectory(@NonNull Context context) {
        return Glide.getPhotoCacheDir(context);
    }

    @NonNull
    public static GlideRequestManager getRetriever(@NonNull Context context) {
        // Glide chooses the manager from what the context is; an application context yields one
        // that is not tied to any screen's lifecycle.
        return (GlideRequestManager) Glide.with(context);
    }

    @NonNull
    public static Glide getGlide(@NonNull Context context) {
        return Glide.get(context);
    }

    /** @see Glide#clearMemory()  */
    @SuppressLint("VisibleForTests")
    @VisibleForTesting
    public static void clearMemory() {
        // Uses the application instance instead of a caller's context; Glide requires this call to
        // run on the main thread.
        Glide.get(AppContext.getApplication()).clearMemory();
    }

    /** @see Glide#init(Glide)  */
    @Deprecated
    @SuppressLint("VisibleForTests")
    @VisibleForTesting
    public static void init(Glide glide) {
        // Replaces the global Glide instance with the one given.
        Glide.init(glide);
    }

    /** @see Glide#init(Context, GlideBuilder)  */
    @SuppressLint("VisibleForTests")
    @VisibleForTesting
    public static void init(@NonNull Context context, @NonNull GlideBuilder builder) {
        Glide.init(context, builder);
    }

    /** @see Glide#tearDown()  */
    @SuppressLint("VisibleForTests")
    @VisibleForTesting
    public static void tearDown() {
        // Releases the global instance, so a later get or init builds a new one.
        Glide.tearDown();
    }

    /** @see Glide#with(Activity)  */
    @NonNull
    public static GlideRequestManager with(@NonNull Activity activity) {
        return (GlideRequestManager) Glide.with(activity);
    }

    /** @see Glide#with(FragmentActivity)  */
    @NonNull
    public static GlideRequestManager with(@NonNull FragmentActivity activity) {
        return (GlideRequestManager) Glide.with(activity);
    }

    /** @see Glide#with(Fragment)  */
    @NonNull
    public static GlideRequestManager with(@NonNull Fragment fragment) {
        return (GlideRequestManager) Glide.with(fragment);
    }

    /** @see Glide#with(android.app.Fragment)  */
    @Deprecated
    @NonNull
    public static GlideRequestManager with(@NonNull android.app.Fragment fragment) {
        return (GlideRequestManager) Glide.with(fragment);
    }

    /** @see Glide#with(View)  */
    @NonNull
    public static GlideRequestManager with(@NonNull View view) {
        // Glide finds the Fragment or Activity that holds the view and ties the load to that
        // lifecycle.
        return (GlideRequestManager) Glide.with(view);
    }
}
