/*
 * Membership service detail response: a VIP flag held as text, an end time, a document URL, the
 * list of member services, an app type string and an asId.
 */
package net.fenrezo.android.common.vip;

import java.util.List;

import net.fenrezo.android.common.tools.CollectionUtil2;
import net.fenrezo.android.core.http.RE_Result;

public class ServiceDetailListDTO extends RE_Result{

    public String isVIP;
    public List<MemberService> memberServiceList;
    public long endTime;
    public String documentUrl;
    public String appType;
    public String asId;

    /**
     * Returns true when appType equals VipType.EIVIP_VALUE under CollectionUtil2.isEqual. The MVIP
     * value, or any other string, gives false.
     */
    public boolean isAppTypeEducationVip() {
        return CollectionUtil2.isEqual(appType, VipType.EIVIP_VALUE);
    }

    public static class MemberService {
        public String serviceIcon;
        public String serviceName;
        public String serviceId;
        public String serviceType;
        public String serviceDesc;
    }
}
