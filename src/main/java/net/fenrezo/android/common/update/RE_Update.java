/*
 * Version-check result; UpdateChecker reads upDatail first and falls back to wrapper.
 */
package net.fenrezo.android.common.update;

import net.fenrezo.android.core.http.RE_Result;

public class RE_Update extends RE_Result {

    public M_UpDetailDTO wrapper;

    public M_UpDetailDTO upDatail;
}
