/*
 * Response model whose whole payload is a single string held in wrapper.
 */
package net.fenrezo.xbzc.user.model;

import net.fenrezo.android.core.http.RE_Result;

public class RE_FreeTimes extends RE_Result {

    public String wrapper;
}
