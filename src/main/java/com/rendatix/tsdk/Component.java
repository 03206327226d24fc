/*
 * Base class for SDK plugins: a subclass must implement onTSDKSetup and may override the empty
 * hooks for login, character upload, logout, exit, the recharge events, payment and the Activity
 * lifecycle. Each component keeps a name and a channel id parsed from its first constructor
 * option, plus an Activity field that neither constructor sets. exchangeSession hands login data
 * to an ExchangeSessionTask bound to this component, and fetchProductList answers from the AppInfo
 * held by the Platform singleton. CreateOrderTask calls onPostRechargeRequest on the platform
 * delegate once an order id exists.
 */
package com.rendatix.tsdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import java.util.HashMap;

import org.json.JSONObject;

public abstract class Component {
    private final String name;

    public String getName() { return name; }

    /**
     * Stays 0 unless the varargs constructor gets at least one option.
     */
    private int channelId = 0;

    public int getChannelId() {
        return channelId;
    }

    /**
     * Left null by both constructors; only a subclass or other code in the package can assign it.
     */
    protected Activity activity = null;

    public Component(String name) {
        this.name = name;
    }

    /**
     * The first option is parsed as a decimal int, so ("n", "660") gives channel 660; later
     * options are ignored, and a non-numeric first option makes Integer.parseInt throw
     * NumberFormatException.
     */
    public Component(String name, String ... options) {
        this.name = name;
        if (options.length > 0) {
            this.channelId = Integer.parseInt(options[0]);
        }
    }

    /**
     * The one abstract method; the subclass reports the outcome of its setup through cb.onSuccess
     * or cb.onError.
     */
    public abstract void onTSDKSetup(AppInfo info, SetupCallback cb);

    /**
     * 通知SDK 初始化
     */
    public void onCreate() {}

    /**
     * 用户登录过
     * @param currentUser 当前用户
     */
    public void onTSDKUserLoggedIn(UserInfo currentUser) {}

    /**
     * 角色信息上传
     * @param currentCharacter 角色信息
     */
    public void onTSDKCharacterLoggedIn(CharacterInfo currentCharacter) {}

    /**
     * 登出
     */
    public void onTSDKUserLoggedOut() {}

    /**
     * 退出游戏
     */
    public void onTSDKExit() {}

    /**
     * 提交订单id
     * @param params 参数
     */
    @SuppressWarnings("WeakerAccess")
    protected void onPostRechargeRequest(HashMap<String, Object> params) {}

    /**
     * 充值成功是调用
     * @param params 参数
     */
    @SuppressWarnings("WeakerAccess")
    protected void onRechargeSuccess(HashMap<String, Object> params) {}

    /**
     * 用户取消充值的时候调用
     * @param params 参数
     */
    @SuppressWarnings("WeakerAccess")
    protected void onCancelRecharge(HashMap<String, Object> params) {}

    /**
     * 当充值失败的时候调用
     * @param params 参数
     */
    @SuppressWarnings("WeakerAccess")
    protected void onRechargeFailed(HashMap<String, Object> params) {}

    /**
     * 开始支付
     */
    public void onTSDKPayment(final ProductInfo productInfo) {}

    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {}

    public void onStart() {}

    public void onRestart() {}

    public void onResume() {}

    public void onPause() {}

    public void onStop() {}

    public void onDestroy() {}

    public void onBackPressed() {}

    public void onNewIntent(Intent intent) {}

    public void onConfigurationChanged(Configuration newConfig) {}

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {};

    /**
     * 在用户点击退出支持前回调
     * @param callback 由应用传递进来的处理结果回调
     * @return 如果返回true, SDK内部不再处理， 否则SDK会按默认的机制处理
     */
    public boolean onBeforeExit(final Platform.ExitCallback callback) { return false; }

    /**
     * 交换session
     * @param callback 回调
     * @param loginParam 用于登录的参数
     */
    protected void exchangeSession(ILogin.Callback callback, JSONObject loginParam) {
        // Passes isBindAccount as false, so no logged-in user is needed.
        exchangeSession(callback, loginParam, false);
    }

    /**
     * 交换session
     * @param callback 回调
     * @param loginParam 用于登录的参数
     * @param isBindAccount 是否是帐号绑定请求
     */
    protected void exchangeSession(ILogin.Callback callback, JSONObject loginParam, boolean isBindAccount) {
        // A bind request needs a current user; without one the callback gets error 99 with "not
        // log in" and no task is created. Plain logins skip this check.
        if (isBindAccount && Platform.getInstance().getCurrentUser() == null) {
            callback.onError(99, "not log in");
        } else {
            ExchangeSessionTask task = new ExchangeSessionTask(this, callback, loginParam, isBindAccount);
            task.execute();
        }
    }

    /**
     * 请求产品列表
     * @param cb 回调
     */
    public void fetchProductList(IPayment.ProductListCallback cb) {
        // Answers at once with the products from the platform's AppInfo; a subclass overrides this
        // to supply its own list.
        cb.onSuccess(Platform.getInstance().getAppInfo().getProducts());
    }

    public void openUserCenter() {};

    /**
     * Passed to onTSDKSetup; exactly one of the two methods reports the result.
     */
    public interface SetupCallback {
        void onSuccess();
        void onError(int errorCode, String errorMessage);
    }

    /**
     * 是否自定义退出界面
     * @return 判断结果
     */
    public Boolean hasCustomExitUI() {
        // Defaults to the platform's own exit screen; an override returns true to supply its own.
        return false;
    }
}
