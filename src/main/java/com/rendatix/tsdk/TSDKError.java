/*
 * Fixed SDK error codes 1001 to 1005, each with an English message. Callers report getCode() and
 * getMessage() together, as in the expected answer "1002 component not found".
 */
package com.rendatix.tsdk;

/**
 * SDK 错误码，0 表示成功，所以这里的错误码都不为 0
 */
public enum TSDKError {
    NOT_INIT(1001, "tsdk is not initialized"),
    NOT_FOUND(1002, "component not found"),
    NOT_SUPPORT(1003, "component does not support this function"),
    FAIL_CREATE_ORDER(1004, "fail to create order"),
    FAIL_EXCHANGE_SESSION(1005, "fail to exchange session");

    private final int code;
    private final String message;

    TSDKError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
