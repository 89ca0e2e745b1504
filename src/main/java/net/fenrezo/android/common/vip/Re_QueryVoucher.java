/*
 * Voucher query response: a wrapper carrying a validity flag and a list of vouchers, each with an
 * id and a name.
 */
package net.fenrezo.android.common.vip;

import java.util.List;

import net.fenrezo.android.core.http.RE_Result;

public class Re_QueryVoucher extends RE_Result {
    /**
     * This is a non-static inner class, so every VoucherWrapper instance is tied to an enclosing
     * Re_QueryVoucher.
     */
    public class VoucherWrapper {
        public boolean valid;
        public List<Voucher> vouchers;
    }

    public static class Voucher {
        public String voucherId; // 优惠券id
        public String voucherName; // 优惠券名称描述
    }

    public VoucherWrapper wrapper;
}
