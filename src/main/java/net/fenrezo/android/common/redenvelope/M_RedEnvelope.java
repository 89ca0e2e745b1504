/*
 * Serializable data for one red envelope, with every value held as a string. RE_OpenRedEnvelope
 * carries it as bonusDTO.
 */
package net.fenrezo.android.common.redenvelope;

import java.io.Serializable;

public class M_RedEnvelope implements Serializable {
    private static final long serialVersionUID = 796894921775450695L;

    public String redEnvelopeId;
    public String schoolId;
    public String redType;
    public String actionType;
    public String money;
    public String createTime;
    public String userName;
    public String userHeader;
}
