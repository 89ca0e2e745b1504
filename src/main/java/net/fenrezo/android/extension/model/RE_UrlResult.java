/*
 * Response whose wrapper is one string rather than an object.
 */
package net.fenrezo.android.extension.model;

import net.fenrezo.android.core.http.RE_Result;

public class RE_UrlResult extends RE_Result {
    public String wrapper;
}
