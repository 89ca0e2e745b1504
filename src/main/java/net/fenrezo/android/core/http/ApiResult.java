package net.fenrezo.android.core.http;

/**
 * 接口返回的数据模型
 */
public interface ApiResult {
}
