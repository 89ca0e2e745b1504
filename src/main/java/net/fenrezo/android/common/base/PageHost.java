package net.fenrezo.android.common.base;

import android.content.Context;

import androidx.lifecycle.LifecycleOwner;

/**
 * What a loading dialog needs from its page: a context to build in and a lifecycle to post on.
 */
public interface PageHost extends LifecycleOwner {

    Context getHostContext();
}
