/*
 * Routes each pay-result reply back into BuyResultActivity. A definite success or failure becomes
 * a final screen; any other status, or a request error, spends one retry from the activity's
 * retryCount and polls again. A fresh instance is made per query, but the retry budget lives in
 * the activity, so the countdown carries across instances.
 */
package net.fenrezo.xbzc.vip;

import net.fenrezo.android.core.http.callback.DataCallback;
import net.fenrezo.xbzc.vip.model.RE_GetPayResult;

class PayResultCallback implements DataCallback<RE_GetPayResult> {
    final BuyResultActivity activity;

    PayResultCallback(BuyResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(RE_GetPayResult re) {
        RE_GetPayResult.GetPayResultDTO dto = re.wrapper;
        switch (dto.payStatus) {
            case RE_GetPayResult.STATUS_SUCCESS:
                activity.showResult(BuyResultActivity.RESULT_SUCCESS, dto.endTime);
                break;
            case RE_GetPayResult.STATUS_FAIL:
                activity.showResult(BuyResultActivity.RESULT_FAILURE, dto.endTime);
                break;
            default:
                // Any status other than success or fail, such as STATUS_RUNNING, is treated like
                // an error to reuse the retry path. The empty arguments are never read.
                onError("", "");
                break;
        }
    }

    @Override
    public void onError(String errorCode, String message) {
        // Checking zero before decrementing means the last allowed query is the one made when the
        // count is already 0.
        if (activity.retryCount == 0) {
            activity.showResult(BuyResultActivity.RESULT_TIMEOUT, 0);
        } else {
            activity.retryCount--;
            activity.queryPayResult();
        }
    }
}
