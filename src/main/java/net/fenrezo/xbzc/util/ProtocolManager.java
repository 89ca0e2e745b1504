/*
 * Keeps one process-wide cache of agreement links fetched from the server. ensureLoaded starts a
 * request only while nothing is cached. Each getter returns the cached link, or a built-in link
 * when the cache is empty. A failed request leaves the cache empty, so the getters keep their
 * fallbacks and the next ensureLoaded tries again. A call made before the first reply arrives also
 * sends another request.
 */
package net.fenrezo.xbzc.util;

import android.text.TextUtils;

import net.fenrezo.android.core.http.callback.ValueCallback;
import net.fenrezo.xbzc.XbzcApi;
import net.fenrezo.xbzc.user.model.RE_UserProtocol;

public class ProtocolManager {

    private static final ProtocolManager INSTANCE = new ProtocolManager();
    private RE_UserProtocol.UserProtocolWrapper protocolWrapper;

    public static ProtocolManager getInstance() {
        return INSTANCE;
    }

    private ProtocolManager() {
    }

    private void loadProtocols() {
        XbzcApi.api.getUserProtocol().enqueue(new ValueCallback<RE_UserProtocol>() {
            @Override
            public void onSuccess(RE_UserProtocol result) {
                protocolWrapper = result.wrapper;
            }

            @Override
            public void onError(String error) {

            }
        });
    }

    public void ensureLoaded() {

        if (protocolWrapper != null) {
            return;
        }

        loadProtocols();
    }

    public String getServiceProtocolUrl() {

        // A server value replaces the fallback only if it is non-empty, so each of the three links
        // falls back on its own.
        if (protocolWrapper == null || TextUtils.isEmpty(protocolWrapper.serviceProtocol)) {
            return "http://docs.example/protocol/service_base_protocol.html";
        }

        return protocolWrapper.serviceProtocol;
    }

    public String getVipProtocolUrl() {

        if (protocolWrapper == null || TextUtils.isEmpty(protocolWrapper.vipProtocol)) {
            return "https://docs.example/protocol/vip_qiangji_protocol.html";
        }

        return protocolWrapper.vipProtocol;
    }

    public String getPrivacyProtocolUrl() {

        if (protocolWrapper == null || TextUtils.isEmpty(protocolWrapper.privacyProtocol)) {
            return "https://docs.example/protocol/xbzc_privacy.html";
        }

        return protocolWrapper.privacyProtocol;
    }
}
