/*
 * Implements every BatchCallback hook as an empty method, so a subclass overrides only the hooks
 * it needs; because the class is abstract, it is used only through subclasses.
 */
package net.fenrezo.android.core.http.callback;

import androidx.annotation.NonNull;

import java.util.Map;

import net.fenrezo.android.core.http.ApiCall;
import net.fenrezo.android.core.http.RE_Result;

public abstract class BatchCallbackAdapter implements BatchCallback {

    @Override
    public void onSuccess(@NonNull Map<ApiCall, RE_Result> callRevertMap) {

    }

    @Override
    public void onFailure(@NonNull Map<ApiCall, RE_Result> callRevertMap) {

    }

    @Override
    public void onComplete(@NonNull Map<ApiCall, RE_Result> callRevertMap) {

    }
}
