/*
 * Holds the web page addresses the app opens, as one process-wide instance. loadDomainUrls fetches
 * them asynchronously through CommonApi and, on success, replaces the urls field. Each getter
 * returns its server field when urls is set and that field is non-empty, and a built-in default
 * otherwise. Until a fetch succeeds the getters fall back to defaults. Some getters are private
 * and reached only through the appendQuery or appendPath wrappers.
 */
package net.fenrezo.android.common.tools;

import android.text.TextUtils;

import app.prefs.AppPrefs;
import app.api.CommonApi;

import net.fenrezo.android.common.model.RE_GetDomainUrl;
import net.fenrezo.android.core.http.callback.DataCallback;

public class UrlConfig {

    /**
     * Created eagerly at class load, so getInstance never returns null.
     */
    private static final UrlConfig INSTANCE = new UrlConfig();

    private UrlConfig() {

    }

    public static UrlConfig getInstance() {
        return INSTANCE;
    }

    /**
     * Stays null until the first successful response; a response whose urls is null resets it to
     * null, so the getters use defaults again.
     */
    private RE_GetDomainUrl.DomainUrls urls;

    /**
     * Each call sends a new request. A later success replaces all earlier values at once, and
     * errors are ignored, leaving the previous values in place.
     */
    public void loadDomainUrls() {
        CommonApi.service.getDomainUrl().enqueue(new DataCallback<RE_GetDomainUrl>() {
            @Override
            public void onSuccess(RE_GetDomainUrl response) {
                urls = response.urls;
            }

            @Override
            public void onError(String errorMsg, String code) {
            }
        });
    }

    public String getAppCardUrl() {
        // Same fallback as every address getter here: a null urls or an empty field selects the
        // default.
        if (urls == null || TextUtils.isEmpty(urls.appcard)) {
            return "https://m.learnhub.example/appcard.html";
        }

        return urls.appcard;
    }

    public String getHeadlinesUrl() {
        if (urls == null || TextUtils.isEmpty(urls.headlines)) {
            return "http://www.learnhub.example/headlines/s/h5";
        }

        return urls.headlines;
    }

    /**
     * Private; used only by getVipDetailUrlWithQuery.
     */
    private String getVipDetailUrl() {
        if (urls == null || TextUtils.isEmpty(urls.vipdetail)) {
            return "https://m.learnhub.example/apps/mbitm/index.html";
        }

        return urls.vipdetail;
    }

    public String getCloudRuleUrl() {
        if (urls == null || TextUtils.isEmpty(urls.cloud)) {
            return "https://m.learnhub.example/apps/yunduo/rule.html";
        }

        return urls.cloud;
    }

    public String getFamilyInviteUrl() {
        if (urls == null || TextUtils.isEmpty(urls.familyinvite)) {
            return "https://m.learnhub.example/apps/familyinvite";
        }

        return urls.familyinvite;
    }

    private String getFamilyInviteAddChildUrl() {
        if (urls == null || TextUtils.isEmpty(urls.familyInviteAddChild)) {
            return "https://m.learnhub.example/apps/familyinvite/#/addChild";
        }

        return urls.familyInviteAddChild;
    }

    /**
     * Adds a slash only when the add-child address lacks one at the end, so for path "x" a base
     * ending in addChild becomes addChild/x. A path that starts with a slash is not trimmed.
     */
    public String appendPath(String path) {
        String url = getFamilyInviteAddChildUrl();
        if (!url.endsWith("/")) {
            url += "/";
        }
        return url + path;
    }

    public String getVipDetailUrlWithQuery(String query) {
        return appendQuery(getVipDetailUrl(), query);
    }

    /**
     * Private; used only by getWorkShareUrlWithQuery.
     */
    private String getWorkShareUrl() {
        if (urls == null || TextUtils.isEmpty(urls.workshare)) {
            return "http://www.learnhub.example/cloudwork/share/sharePage";
        }

        return urls.workshare;
    }

    public String getSmartWorkShareUrl() {
        if (urls == null || TextUtils.isEmpty(urls.smartWorkShare)) {
            return "http://www.learnhub.example/cloudwork/intelligent/share/sharePage";
        }

        return urls.smartWorkShare;
    }

    public String getWorkShareUrlWithQuery(String query) {
        return appendQuery(getWorkShareUrl(), query);
    }

    public String getSmartWorkShareUrlWithQuery(String query) {
        return appendQuery(getSmartWorkShareUrl(), query);
    }

    /**
     * Private; reached only through getGrowingUrlWithQuery.
     */
    private String getGrowingUrl() {
        if (urls == null || TextUtils.isEmpty(urls.growing)) {
            return "http://act.learnhub.example/growing/index.html";
        }

        return urls.growing;
    }

    public String getGrowingRuleUrl() {
        if (urls == null || TextUtils.isEmpty(urls.growingrule)) {
            return "https://act.learnhub.example/growing/rule.html";
        }

        return urls.growingrule;
    }

    public String getGrowingUrlWithQuery(String query) {
        return appendQuery(getGrowingUrl(), query);
    }

    private String getH5WorkUrl() {
        if (urls == null || TextUtils.isEmpty(urls.h5work)) {
            return "http://h5work.learnhub.example/work/";
        }

        return urls.h5work;
    }

    public String getH5WorkUrlWithQuery(String query) {
        return appendQuery(getH5WorkUrl(), query);
    }

    /**
     * An empty query returns the url unchanged; otherwise the query is joined with "?" when the
     * url has none, and with "&" when it does. Example: page plus "id=3" gives page?id=3, while
     * page?x=1 gives page?x=1&id=3. The query is appended as given, without encoding.
     */
    private String appendQuery(String url, String query) {
        if (TextUtils.isEmpty(query)) {
            return url;
        }
        return String.format("%s%s%s", url, url.contains("?") ? "&" : "?", query);
    }

    public String getPrivacyProtocolUrl() {
        if (urls == null || TextUtils.isEmpty(urls.privacyProtocol)) {
            return "https://help.learnhub.example/protocol/privacy_protocol.html";
        }
        return urls.privacyProtocol;
    }

    public String getChildPrivacyProtocolUrl() {
        // Only app types "3" and "1" get an address; any other type returns null, so callers must
        // handle null.
        boolean isShowChildUrl = FileChecker.isEqual(AppPrefs.getAppType(), "3")
                || FileChecker.isEqual(AppPrefs.getAppType(), "1");
        if (!isShowChildUrl) {
            return null;
        }
        if (urls == null || TextUtils.isEmpty(urls.childPrivacyProtocol)) {
            return "https://help.learnhub.example/protocol/privacy_children.html";
        }
        return urls.childPrivacyProtocol;
    }

    public String getServiceProtocolUrl() {
        if (urls == null || TextUtils.isEmpty(urls.serviceProtocol)) {
            return "https://help.learnhub.example/protocol/service_protocol.html";
        }
        return urls.serviceProtocol;
    }

    public String getTfProtocolUrl() {
        if (urls == null || TextUtils.isEmpty(urls.tfprotocol)) {
            return "https://help.learnhub.example/protocol/tfzx_service_protocol.html";
        }
        return urls.tfprotocol;
    }

    public String getVipProtocolUrl() {
        if (urls == null || TextUtils.isEmpty(urls.vipprotocol)) {
            return "https://help.learnhub.example/protocol/vip_protocol.html";
        }
        return urls.vipprotocol;
    }

    public String getZnfdUrl() {
        if (urls == null || TextUtils.isEmpty(urls.znfd)) {
            return "https://m.learnhub.example/apps/znfd/";
        }
        return urls.znfd;
    }
}
