/*
 * Server reply to completing a block upload, carrying a status flag, an error code, a fileKey and
 * an extParam string.
 */
package net.fenrezo.android.common.upload.model;

import net.fenrezo.android.core.http.ApiResult;

public class Re_BlockComplete implements ApiResult {
    public int error;
    public boolean status;
    public String fileKey;
    public String extParam;
}
