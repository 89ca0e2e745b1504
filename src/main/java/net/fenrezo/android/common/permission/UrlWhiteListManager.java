/*
 * Keeps a list of regular-expression URL patterns fetched from the server and decides whether a
 * URL may be opened. The list is held in memory and also stored as JSON under "URL_WHITE_LIST" in
 * private storage. isUrlAllowed first calls loadCachedWhiteList, which reads storage only while
 * the in-memory list is empty. The cacheEmpty flag stops repeated reads once storage is known to
 * be empty. fetchWhiteList replaces the in-memory list and rewrites storage on success; errors are
 * ignored and the current list is kept. While no patterns are known, every non-empty URL is
 * allowed.
 */
package net.fenrezo.android.common.permission;

import android.text.TextUtils;

import app.api.CommonApi;
import app.prefs.AppPrefs;
import i.a.a.b.storage.StorageHelper;
import app.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import net.fenrezo.android.common.model.RE_UrlWhiteList;
import net.fenrezo.android.common.tools.CollectionUtil2;
import net.fenrezo.android.core.file.FileType;
import net.fenrezo.android.core.http.callback.DataCallback;

/**
 * desc: URL白名单管理类
 */
public class UrlWhiteListManager {

    private static final UrlWhiteListManager INSTANCE = new UrlWhiteListManager();

    /**
     * True once storage is known to hold no patterns; set by loadCachedWhiteList and
     * saveWhiteList.
     */
    private boolean cacheEmpty;
    // 请求到的URL白名单列表
    private List<String> urlWhiteList;
    // 存储持久化白名单文件时的key
    private final String whiteListKey;

    private UrlWhiteListManager() {
        whiteListKey = "URL_WHITE_LIST";
        urlWhiteList = new ArrayList<>();
    }

    public static UrlWhiteListManager getInstance() {
        return INSTANCE;
    }

    /**
     * 是否处于被排除的版本
     */
    private boolean isExcludedVersion() {
        // True when CollectionUtil2.contains finds "15" in AppPrefs.getAppType(); fetchWhiteList
        // then sends no request.
        return CollectionUtil2.contains(AppPrefs.getAppType(), "15");
    }

    /**
     * 内存缓存不存在 && 持久化缓存不存在，说明本次启动APP之前并没有获取过白名单配置信息
     */
    private void loadCachedWhiteList() {
        // 已经从内存或持久化存储中获取到了白名单数据
        if (!CollectionUtil2.isEmpty(urlWhiteList)) {
            return;
        }
        // 在本次会话中持久化缓存已经检测过一次是空的，那么不需要再检测了
        if (cacheEmpty) {
            return;
        }

        // 检查本地持久化中是否有上一次会话中缓存的白名单数据
        String cacheStr = StorageHelper.getString(FileType.Private, whiteListKey);
        cacheEmpty = TextUtils.isEmpty(cacheStr);
        if (!cacheEmpty) {
            // Replaces the list object; later fetches clear and refill this deserialized list in
            // place.
            urlWhiteList = JsonUtils.fromJsonList(cacheStr, String.class);
        }
    }

    /**
     * 请求URL白名单列表
     */
    public void fetchWhiteList() {
        if (isExcludedVersion()) {
            return;
        }

        CommonApi.service.getUrlWhiteList().enqueue(new DataCallback<RE_UrlWhiteList>() {
            @Override
            public void onSuccess(RE_UrlWhiteList data) {
                // A null or empty server list clears memory, which by the rule in isUrlAllowed
                // allows all URLs.
                urlWhiteList.clear();
                if (!CollectionUtil2.isEmpty(data.wrapper)) {
                    urlWhiteList.addAll(data.wrapper);
                }

                // 持久化存储一份
                saveWhiteList(data.wrapper);
            }
            @Override
            public void onError(String msg, String code) {
            }
        });
    }

    private void saveWhiteList(List<String> newWhiteList) {
        // An empty list is stored as an empty string, which loadCachedWhiteList reads back as "no
        // cache".
        String cacheValue = "";
        // 不为空才需要存储序列化到本地
        if (!CollectionUtil2.isEmpty(newWhiteList)) {
            cacheValue = JsonUtils.toJson(newWhiteList);
            cacheEmpty = false;
        } else {
            cacheEmpty = true;
        }

        // 将列表序列化存储到持久化存储中
        StorageHelper.putString(FileType.Private, whiteListKey, cacheValue);
    }

    /**
     * 判定link对应的url在白名单中
     */
    public boolean isUrlAllowed(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        loadCachedWhiteList();
        if (CollectionUtil2.isEmpty(urlWhiteList)) {
            // No patterns in memory or storage means no restriction, so any non-empty URL passes.
            return true;
        }

        for (String urlPattern : urlWhiteList) {
            if (matchesPattern(url, urlPattern)) {
                return true;
            }
        }
        return false;
    }

    private boolean matchesPattern(String url, String pattern) {
        try {
            return Pattern.compile(pattern).matcher(url).matches();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
