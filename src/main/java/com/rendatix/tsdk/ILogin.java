package com.rendatix.tsdk;

public interface ILogin {
    interface Callback {
        void onSuccess(UserInfo userInfo);
        void onError(int rc, String message);
    }

    /**
     * 登录
     * @param callback 登录结果回调
     * @param exchange 是否交换session
     */
    void login(Callback callback, boolean exchange);
}
