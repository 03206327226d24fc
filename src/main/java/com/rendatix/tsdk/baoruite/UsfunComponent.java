/*
 * Maps the platform's login, logout, payment, tracking, extra-action and exit interfaces onto
 * static GameSDK calls. Login works in two steps: login() stores the callback and calls
 * GameSDK.Login(), and the listener that initSDK registers (run from onTSDKSetup) later passes the
 * result on through that stored callback. Resume, pause and both payment paths call
 * GameSDK.getInstance(activity) before the matching GameSDK call.
 */
package com.rendatix.tsdk.baoruite;

import android.util.Log;

import com.rendatix.tsdk.AppInfo;
import com.rendatix.tsdk.Component;
import com.rendatix.tsdk.IExtendFunction;
import com.rendatix.tsdk.ILogin;
import com.rendatix.tsdk.ILogout;
import com.rendatix.tsdk.IPayment;
import com.rendatix.tsdk.ITrack;
import com.rendatix.tsdk.Platform;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import zty.sdk.game.GameSDK;
import zty.sdk.listener.ExitListener;
import zty.sdk.listener.ExitQuitListener;
import zty.sdk.listener.GameSDKLoginListener;

public class UsfunComponent extends Component implements IPayment, ITrack, IExtendFunction, ILogin, ILogout {

    public UsfunComponent(String name) {
        super(name);
    }

    public void onDestroy() {
        super.onDestroy();
    }

    public void onCreate() {
    }

    public void login(ILogin.Callback callback, boolean exchange) {
        this.loginCallback = callback;
        GameSDK.Login();
    }

    /**
     * Reports success at once, with no GameSDK call.
     */
    public void logout(ILogout.Callback callback) {
        callback.onSuccess();
    }

    public void onBackPressed() {
    }

    /**
     * Hands exit to GameSDK's own exit flow and returns true. Its exit listener ends the process
     * with System.exit(0), its quit listener does nothing, and the platform ExitCallback is not
     * invoked here.
     */
    @Override
    public boolean onBeforeExit(Platform.ExitCallback callback) {
        GameSDK.afdfOut(activity, new ExitListener() {

            @Override
            public void onExit(Object arg0) {
                // 退出
                System.exit(0);
            }
        }, new ExitQuitListener() {

            @Override
            public void onExitQuit(Object arg0) {
            }
        }, null);
        return true;
    }

    /**
     * Set by login() and read by the login-success listener; while it is null, a successful login
     * is only logged.
     */
    private ILogin.Callback loginCallback;

    /**
     * On login success, the numeric userId is wrapped as a JSON object, so 12345 becomes
     * {"userId":12345}, and passed with loginCallback to exchangeSession. A JSONException reports
     * -2. Cancellation does nothing, so the callback gets no result.
     */
    void initSDK() {
        GameSDK.initSDK(activity, new GameSDKLoginListener() {

            @Override
            public void onLoginCancelled() {
            }

            @Override
            public void onLoginSucess(int userId, String sign) {
                Log.d("TAG", "Login Success->" + userId);

                if (loginCallback != null) {
                    JSONObject params = new JSONObject();
                    try {
                        params.put("userId", userId);
                        exchangeSession(loginCallback, params);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        loginCallback.onError(-2, "read json fail.");
                    }
                }
            }
        }, false);
    }

    /**
     * Reports success right after initSDK returns, without waiting for any GameSDK result.
     */
    @Override
    public void onTSDKSetup(AppInfo appInfo, SetupCallback callback) {
        this.initSDK();
        callback.onSuccess();
    }

    @Override
    public void onResume() {
        super.onResume();
        GameSDK.getInstance(activity);
        GameSDK.onResume();
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onPause() {
        super.onPause();
        GameSDK.getInstance(activity);
        GameSDK.onPause();
    }

    /**
     * Known actions only check their argument counts. vk_enterGroup and vk_leaveGroup need exactly
     * one argument; fb_share, fb_invite and show_flow need at least one. A failed check reports -1
     * "wrong param", and an unknown action reports -1. A valid call returns without calling the
     * callback. A null action throws NullPointerException in the switch.
     */
    public void doAction(IExtendFunction.Callback callback, String action, String... args) {
        switch (action) {
            case "vk_share":
                break;

            case "vk_invite":
                break;

            case "vk_enterGroup":
                if (args.length != 1) {
                    callback.onError(-1, "wrong param");
                    break;
                }
                break;

            case "vk_leaveGroup":
                if (args.length != 1) {
                    callback.onError(-1, "wrong param");
                    break;
                }
                break;

            case "fb_share":
                if (args.length == 0) {
                    callback.onError(-1, "wrong param");
                    break;
                }

                // The positions are the url, then an optional message, product name and product
                // description.
                String url = args[0];
                if (args.length > 1) {
                    String message = args[1];
                }
                if (args.length > 2) {
                    String productName = args[2];
                }
                if (args.length > 3) {
                    String productDesc = args[3];
                }
                break;

            case "fb_invite":
                if (args.length == 0) {
                    callback.onError(-1, "wrong param");
                    break;
                }
                
                // The positions are the app link URL, then an optional preview image URL.
                String appLinkUrl = args[0];
                if (args.length > 1) {
                    String previewImageUrl = args[1];
                }
                break;

            case "show_flow":
                if (args.length == 0) {
                    callback.onError(-1, "wrong param");
                    break;
                }
                break;

            default:
                callback.onError(-1, "command ont found");
        }
    }

    // 上报游戏数据
    @Override
    public void reportGameData(String type, String serverId, String serverName, String playerId, String playerName, int level, long createTime, long upgradeTime) {
        // Only serverId, serverName, playerName and level are forwarded; type, playerId and both
        // times are not passed.
        GameSDK.afdf2Self(serverId, serverName, playerName, level);

    }

    @Override
    public void trackEvent(String eventName, Map params) {

    }


    @Override
    public void recharge(final long orderId, final int price, final int rechargeRate,final String serverId,
            final String userId, final String ext, final IPayment.Callback callback) {
        Log.e("TAG","USFUN rate->"+ rechargeRate);
        Log.e("TAG","USFUN price->"+ price);
        GameSDK.getInstance(activity);
        // Only serverId, orderId (sent as a decimal string) and rechargeRate come from the
        // arguments; the amount, product id, server name and role name are literals. price is only
        // logged, and callback is not called here.
        GameSDK.startPay(activity, serverId, 0, "servername", "roleName", "" + orderId, 0.99, "war.150g", rechargeRate, "coin");
    }

    @Override
    public void buyProduct(final long orderId, final String productId, final String serverId,
            final String userId, final String ext, final int price,
            final IPayment.Callback callback) {
        Log.e("TAG", "Buy Product -->" + ext);
        GameSDK.getInstance(activity);
        // price is divided by 100.0, so 199 is sent as 1.99. The rate comes from the platform
        // AppInfo.
        GameSDK.startPay(activity, serverId, 0, "servername", "roleName", "" + orderId, price / 100.0, productId,
        Platform.getInstance().getAppInfo().getRechargeRate(), "coin");
    }

    /**
     * Returns 0 without calling GameSDK.
     */
    @Override
    public int openPayment(int price, String productName) {
        return 0;
    }
}
