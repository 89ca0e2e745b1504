/*
 * Response to a batch existence check. It holds a list of fileKey and exist pairs, and checkExist
 * reads that list to learn whether the server reports a given key as present.
 */
package net.fenrezo.android.common.upload.model;

import android.text.TextUtils;

import java.util.List;

import net.fenrezo.android.common.tools.CollectionUtil2;
import net.fenrezo.android.core.http.ApiResult;

public class RE_BatchCheckExist implements ApiResult {
    public List<BatchCheck> data;

    public boolean checkExist(String fileKey) {
        // An empty or null key, or a null or empty list, returns false without scanning. Otherwise
        // the flag of the first entry with an equal key is returned.
        if (!TextUtils.isEmpty(fileKey) && !CollectionUtil2.isEmpty(data)) {
            for (int i = 0; i < data.size(); i++) {
                if (TextUtils.equals(fileKey, data.get(i).fileKey)) {
                    return data.get(i).exist;
                }
            }
        }
        return false;
    }

    public static class BatchCheck {
        public String fileKey;
        public boolean exist;
    }
}
