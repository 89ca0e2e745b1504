/*
 * Server response for opening a red envelope: the envelope itself plus a share URL.
 */
package net.fenrezo.android.common.redenvelope;

import net.fenrezo.android.core.http.RE_Result;

public class RE_OpenRedEnvelope extends RE_Result {
    public M_RedEnvelope bonusDTO;
    public String shareUrl;
}
