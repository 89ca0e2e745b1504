/*
 * Order-list response model. Each order's payState is meant to match one of the six status codes,
 * running from waiting through success, failure and the return states.
 */
package net.fenrezo.xbzc.vip.model;

import java.util.List;

import net.fenrezo.android.core.http.RE_Result;

public class RE_OrderList extends RE_Result {

    public static final int STATUS_WAITING = 1;
    public static final int STATUS_SUCCESS = 2;
    public static final int STATUS_FAIL = 3;
    public static final int STATUS_RETURNING = 4;
    public static final int STATUS_RETURN = 5;
    public static final int STATUS_RETURN_FAIL = 6;

    public List<OrderDTO> wrapper;

    public static class OrderDTO {

        public String payCode;
        public String productName;
        public String cover;
        /**
         * Boxed, so money may be null; unboxing without a check would throw.
         */
        public Integer money;
        public int payState;
        /**
         * Boxed Long, so payTime may be null, for example on an order with no recorded payment
         * time.
         */
        public Long payTime;

    }
}
