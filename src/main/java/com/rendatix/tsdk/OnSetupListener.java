package com.rendatix.tsdk;

public interface OnSetupListener {
    /**
     * 初始化结束时回调
     * @param rc 0 表示成功
     * @param message 错误消息
     */
    void OnSetup(int rc, String message);
}
