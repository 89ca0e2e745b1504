/*
 * Adds to RE_Result the wrapper string that WebViewLauncher passes to JiaoAnWebViewActivity.
 */
package net.fenrezo.android.media.webview.model;

import net.fenrezo.android.core.http.RE_Result;

public class RE_DetailUrl extends RE_Result {

    public String wrapper;

}
