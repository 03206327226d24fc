package com.rendatix.tsdk;

/**
 * 特殊功能组件接口
 */
public interface IExtendFunction {
    // 发起邀请函
    public static final String EX_CMD_INVITE = "EX_CMD_INVITE";
    // 获取第三方好友列表
    public static final String EX_CMD_FRIEND_LIST = "EX_CMD_FRIEND_LIST";
    // 获取第三方商品列表
    public static final String EX_CMD_PRODUCT_LIST = "EX_CMD_PRODUCT_LIST";
    // 内容分享
    public static final String EX_CMD_SHARE = "EX_CMD_SHARE";

    /**
     * 操作的回调
     */
    interface Callback {
        /**
         * 成功回调，具体返回意义由具体特殊功能定义
         * @param result 结果
         */
        void onSuccess(String result);
        /**
         * 失败回调
         * @param rc 错误码
         * @param message 错误信息
         */
        void onError(int rc, String message);
    }

    /**
     * 进行操作
     * @param callback 结果回调
     * @param cmd 操作命令，与具体特殊功能定义相对应的操作命令
     * @param datas 其他数据，如果有多个则安照数组下标0、1、2、……分别指定
     */
    void doAction(Callback callback, String cmd, String... datas);
}
