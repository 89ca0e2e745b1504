/*
 * Paged payment-history response built on RE_Result. Each PayRecord exposes its numeric status
 * through the isActive and isExpired checks.
 */
package net.fenrezo.android.common.vip;

import java.util.List;

import net.fenrezo.android.core.http.RE_Result;

public class RE_GetPayHisByPage extends RE_Result{

    public List<PayRecord> pUserPayDTOList;

    public static class PayRecord {

        /**
         * Only codes 1 and 2 are named. Any other status value makes both isActive and isExpired
         * return false.
         */
        private static final int STATUS_ACTIVE = 1;
        private static final int STATUS_EXPIRED = 2;

        public String userName;
        public String orderNo;
        public String subjectName;
        public String startTime;
        public String endTime;
        public int status;
        public String remark;
        public long payTime;
        public String payType;

        public boolean isActive() {
            return status == STATUS_ACTIVE;
        }

        public boolean isExpired() {
            return status == STATUS_EXPIRED;
        }
    }
}
