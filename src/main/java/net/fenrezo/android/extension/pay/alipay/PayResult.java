/*
 * Copies Alipay's payV2 result map into three final strings. A null map, or a key missing from it,
 * leaves the matching getter returning null.
 */
package net.fenrezo.android.extension.pay.alipay;

import java.util.Map;

/**
 * The result map that Alipay's payV2 returns, read by its keys resultStatus, result and memo.
 */
public class PayResult {
    private final String resultStatus;
    private final String result;
    private final String memo;

    public PayResult(Map<String, String> rawResult) {
        // Checked first because get on a null map would throw; every final field must still be
        // assigned before the early return.
        if (rawResult == null) {
            resultStatus = null;
            result = null;
            memo = null;
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    public String getMemo() {
        return memo;
    }
}
