/*
 * Response carrying, in urls, a set of address strings with one field per key; any field the
 * response does not set stays null.
 */
package net.fenrezo.android.common.model;

import net.fenrezo.android.core.http.RE_Result;

public class RE_GetDomainUrl extends RE_Result {

    public DomainUrls urls;

    /**
     * Each field holds one address string exactly as received; nothing here validates or builds
     * them.
     */
    public static class DomainUrls {
        public String growing;
        public String headlines;
        public String familyinvite;
        public String privacyProtocol;
        public String h5work;
        public String workshare;
        public String serviceProtocol;
        public String cloud;
        public String growingrule;
        public String znfd;
        public String familyInviteAddChild;
        public String childPrivacyProtocol;
        public String appcard;
        public String vipdetail;
        public String vipprotocol;
        public String tfprotocol;
        public String smartWorkShare;

    }
}
