/*
 * Response carrying an unread count as a public int.
 */
package net.fenrezo.android.common.model;

import net.fenrezo.android.core.http.RE_Result;

public class RE_UnReadCount extends RE_Result {
    public int unReadCount;

    public RE_UnReadCount(int unReadCount) {
        this.unReadCount = unReadCount;
    }

    /**
     * Leaves unReadCount at 0.
     */
    public RE_UnReadCount() {
    }
}
