/*
 * Response model whose wrapper carries three agreement texts as plain strings.
 */
package net.fenrezo.xbzc.user.model;

import net.fenrezo.android.core.http.RE_Result;

public class RE_UserProtocol extends RE_Result {
    public UserProtocolWrapper wrapper;

    public static class UserProtocolWrapper {
        public String privacyProtocol; //隐私协议
        public String serviceProtocol; //用户注册协议
        public String vipProtocol;//智能学习服务费用协议
    }
}
