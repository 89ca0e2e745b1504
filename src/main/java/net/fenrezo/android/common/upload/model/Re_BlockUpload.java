/*
 * Server reply to a single block upload, holding only a status flag and an error code.
 */
package net.fenrezo.android.common.upload.model;

import net.fenrezo.android.core.http.ApiResult;

public class Re_BlockUpload implements ApiResult {
    public boolean status;
    public int error;
}
