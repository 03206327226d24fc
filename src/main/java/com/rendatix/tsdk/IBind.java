package com.rendatix.tsdk;

public interface IBind {
    /**
     * 执行绑定账户操作
     * @param callback 操作的回调，onSuccess会返回UserInfo信息，后续可以获取到第三方信息
     */
    void bind(ILogin.Callback callback);
}
