/*
 * Server reply to a whole-file upload: status flag, error code, an extParam string and a fileKey.
 */
package net.fenrezo.android.common.upload.model;

import net.fenrezo.android.core.http.ApiResult;

public class Re_FileUpload implements ApiResult {
    public boolean status;
    public int error;
    public String extParam;
    public String fileKey;
}
