/*
 * Response holding existence flags for blocks, keyed by fileKey. isBlockExist scans the list in
 * order and stops at the first entry whose key matches.
 */
package net.fenrezo.android.common.upload.model;

import android.text.TextUtils;

import java.util.List;

import net.fenrezo.android.core.http.ApiResult;

public class Re_BlockBatchCheck implements ApiResult {
    public List<BlockBatchCheckModel> data;

    public boolean isBlockExist(String fileKey) {
        // TextUtils.equals treats two nulls as equal, so a null argument matches an entry whose
        // fileKey is null. When no entry matches, the result is false.
        for (int i = 0; i < data.size(); i++) {
            BlockBatchCheckModel model = data.get(i);
            if (TextUtils.equals(fileKey, model.fileKey)) {
                return model.exist;
            }
        }
        return false;
    }

    public static class BlockBatchCheckModel {
        public String fileKey;
        public boolean exist;
    }
}
