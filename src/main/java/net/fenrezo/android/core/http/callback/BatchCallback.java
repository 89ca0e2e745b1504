/*
 * Receives the outcome of a batch of API calls as a map from each ApiCall to its RE_Result, with
 * separate hooks for success, failure and completion.
 */
package net.fenrezo.android.core.http.callback;

import androidx.annotation.NonNull;

import java.util.Map;

import net.fenrezo.android.core.http.ApiCall;
import net.fenrezo.android.core.http.RE_Result;

public interface BatchCallback {

    void onSuccess(@NonNull Map<ApiCall, RE_Result> callRevertMap);

    void onFailure(@NonNull Map<ApiCall, RE_Result> callRevertMap);

    void onComplete(@NonNull Map<ApiCall, RE_Result> callRevertMap);
}
