/*
 * Answers every path starting with "handWrite/handWrite" with a toast saying the service is being
 * upgraded, and reports it as handled.
 */
package net.fenrezo.android.common.router.intercept;

import android.content.Context;

import net.fenrezo.android.common.tools.ToastUtils;

public class HandWriteRoute extends BaseRoute {
    public HandWriteRoute() {
        super("handWrite/handWrite");
    }

    @Override
    protected void onMatched(Context context) {
        ToastUtils.show("服务升级中，请到电脑上完成该题目");
    }
}
