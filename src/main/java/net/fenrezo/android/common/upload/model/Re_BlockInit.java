/*
 * Server reply to initialising a block upload: status flag, error code, a host and a save token.
 */
package net.fenrezo.android.common.upload.model;

import net.fenrezo.android.core.http.ApiResult;

public class Re_BlockInit implements ApiResult {
    public boolean status;
    public int error;
    public String host;
    public String savetoken;
}
