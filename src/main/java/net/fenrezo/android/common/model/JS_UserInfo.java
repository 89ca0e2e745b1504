/*
 * Plain holder of a user's id, display name and icon URL.
 */
package net.fenrezo.android.common.model;

public class JS_UserInfo {

    /**
     * userId : 111
     * userIconUrl : http://
     */

    public String userId;
    public String userName;
    public String userIconUrl;
}
