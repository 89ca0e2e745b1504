/*
 * Sets up the QbSdk web environment: it disables sensitive APIs, then initializes with the
 * application context and no callback.
 */
package app.common.ui;

import com.tencent.smtt.sdk.QbSdk;

import app.util.AppContext;

public class X5Initializer {

    public static void initialize() {
        // 禁用敏感API
        QbSdk.disableSensitiveApi();
        // 直接初始化环境
        QbSdk.initX5Environment(AppContext.getApplication(), null);
    }
}
