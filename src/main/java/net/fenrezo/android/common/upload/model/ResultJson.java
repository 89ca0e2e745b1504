/*
 * Upload response in which every field, including status, is kept as a string. isSuccess is the
 * only member that interprets a value; the rest are plain getters and setters.
 */
package net.fenrezo.android.common.upload.model;

import net.fenrezo.android.core.http.ApiResult;

/**
 * 上传接口返回结果
 */
public class ResultJson implements ApiResult {
    /**
     * Stored as text rather than as a boolean, so read it through isSuccess when a yes or no
     * answer is needed.
     */
    private String status;
    private String host;
    private String error;
    private String saveToken;
    private String blocks;//从服务端获取下已经成功上传的分块
    private String blockstatus;//批量检测分块是否存在
    private String extParam;//回调扩展参数,上传回调时带回
    private String fileKey;

    public String getBlockstatus() {
        return blockstatus;
    }

    public void setBlockstatus(String blockstatus) {
        this.blockstatus = blockstatus;
    }

    public String getExtParam() {
        return extParam;
    }

    public void setExtParam(String extParam) {
        this.extParam = extParam;
    }

    public String getBlocks() {
        return blocks;
    }

    public void setBlocks(String blocks) {
        this.blocks = blocks;
    }

    public String getSaveToken() {
        return saveToken;
    }

    public void setSaveToken(String saveToken) {
        this.saveToken = saveToken;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getFileKey() {
        return fileKey;
    }

    public void setFileKey(String fileKey) {
        this.fileKey = fileKey;
    }

    public String getStatus() {
        return status;
    }

    public boolean isSuccess() {
        // The comparison starts from the literal, so a null status returns false. It is also
        // case-sensitive: "True" or "1" give false, and only the exact text "true" counts as
        // success.
        return "true".equals(status);
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
