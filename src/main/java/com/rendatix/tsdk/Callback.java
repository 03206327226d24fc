package com.rendatix.tsdk;

public interface Callback {
    /**
     * 结果回调
     * @param errorCode 错误码
     * @param errorMessage 错误消息
     */
    void onResult(int errorCode, String errorMessage);
}
