/*
 * Holds the state, message, errorCode and usable fields of an API reply. Success is decided by
 * state alone, so the other fields never change isSuccess.
 */
package net.fenrezo.android.core.http;

/**
 * 接口返回结果：state 为 "1" 表示成功
 */
public class RE_Result implements ApiResult {

    private String state;
    private String message;
    private String errorCode;
    private String usable;

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * The literal is compared first, so a reply without a state gives false instead of throwing.
     */
    public boolean isSuccess() {
        return "1".equals(state);
    }

    public String getUsable() {
        return usable;
    }

    public void setUsable(String usable) {
        this.usable = usable;
    }
}
