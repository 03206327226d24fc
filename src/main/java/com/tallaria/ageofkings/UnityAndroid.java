/*
 * Unity activity that bridges calls from the game to the SDK's Platform singleton and sends
 * results back to Unity. Each Activity lifecycle override runs the superclass first, then forwards
 * the same call to the platform delegate. InitSdk must succeed before login: it sets binitSDK, and
 * OpenLoading and Login do nothing while it is false. Results go to Unity's Main object as one
 * string made of a key, a fixed separator and a payload, and login data is a run of key/value
 * pairs joined with fixed markers. Most SDK calls are posted with runOnUiThread, so the SDK runs
 * on the main thread whichever thread calls them.
 */
package com.tallaria.ageofkings;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.rendatix.tsdk.AppInfo;
import com.rendatix.tsdk.IExtendFunction;
import com.rendatix.tsdk.ILogin;
import com.rendatix.tsdk.IPayment;
import com.rendatix.tsdk.OnRestartListener;
import com.rendatix.tsdk.Platform;
import com.rendatix.tsdk.UserInfo;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

public class UnityAndroid extends UnityPlayerActivity {
    /**
     * Sent in the login payload under isTest; nothing in this class changes it.
     */
    public String isTest = "0";
    /**
     * Taken from AppInfo on each login success and sent to Unity; Recharge only logs it.
     */
    public int rate = 0;
    private String sdkType = AgentUtil.SDK_TYPE;
    /**
     * Gate for OpenLoading and Login; true after a setup success, false after a setup error.
     */
    private Boolean binitSDK = false;

    IExtendFunction.Callback shareCallback = new IExtendFunction.Callback() {
        @Override
        public void onSuccess(String resultString) {
            Platform.debug(resultString);
        }

        @Override
        public void onError(int errorCode, String errorMessage) {
            Platform.debug(errorMessage);
        }
    };

    private Boolean bFirstEnterGame = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.e("TAG", "onCreate");
        super.onCreate(savedInstanceState);
        this.getWindow().setBackgroundDrawableResource(android.R.color.background_light);

        // A restart request from the platform ends the whole process.
        Platform.getInstance().setOnRestartListener(new OnRestartListener() {
            @Override
            public void onRestart() {
                System.exit(0);
            }
        });

        // Immersive mode is set up here; focus changes and volume keys reapply it later.
        hideNavigationBar();
    }

    /**
     * Like every lifecycle override below, super runs before the delegate, so the SDK sees the
     * activity already in its new state.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Platform.getInstance().getDelegate().onNewIntent(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Platform.getInstance().getDelegate().onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Platform.getInstance().getDelegate().onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Platform.getInstance().getDelegate().onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Platform.getInstance().getDelegate().onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Platform.getInstance().getDelegate().onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Platform.getInstance().getDelegate().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        Log.e("TAG", "onDestroy");
        super.onDestroy();
        Platform.getInstance().getDelegate().onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Platform.getInstance().getDelegate().onConfigurationChanged(newConfig);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Platform.getInstance().getDelegate().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    // unity send
    public void SentMessageUnity(String mes, String key) {
        // Unity's Main object receives one string in its SDKMessage method: key, then the
        // separator !(+*+), then mes. Key login_Error with mes timeout gives
        // login_Error!(+*+)timeout, which the game side must split on the same separator.
        UnityPlayer.UnitySendMessage("Main", "SDKMessage", key + "!(+*+)" + mes);
    }

    // unity send
    public void SentMessageUnityFacebook(String mes, String key) {
        // Same format, delivered to SDKMessageFaceBook.
        UnityPlayer.UnitySendMessage("Main", "SDKMessageFaceBook", key + "!(+*+)" + mes);
    }

    // unity send
    public void SentMessageQuitUnity(String mes, String key) {
        // Same format, delivered to SDKMessageQuit.
        UnityPlayer.UnitySendMessage("Main", "SDKMessageQuit", key + "!(+*+)" + mes);
    }

    /**
     * Each pair becomes key, k(!#!), value, v(!*!), so pairs can be joined end to end and split
     * back by the two markers; ("rate", "10") gives ratek(!#!)10v(!*!). A null value appears as
     * the text null, as with any Java string concatenation.
     */
    private String addKeyMessage(String key, String value) {
        return key + "k(!#!)" + value + "v(!*!)";
    }

    // 初始化
    public void InitSdk(final int appId, final String appKey, final boolean debugMode, final String url) {
        // Setup is posted to the UI thread; its result arrives later through the callback.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Platform.SetupParams params = new Platform.SetupParams(appId, appKey, AgentUtil.CHANNEL_ID);
                // The service host is AgentUtil.SERVER on port 8888.
                params.setServiceHost("http://" + AgentUtil.SERVER + ":8888");
                params.setDebugMode(debugMode);
                Platform.getInstance().setup(UnityAndroid.this, params, AgentUtil.components, new Platform.SetupCallback() {
                    @Override
                    public void onSuccess(AppInfo info) {
                        SentMessageUnity("Success", "InitSdk_success");
                        // This flag unlocks OpenLoading and Login.
                        binitSDK = true;
                        Log.w("tsdk", "InitSdkSuccess");
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Toast.makeText(UnityAndroid.this, "InitSdk_Error_" + message, Toast.LENGTH_LONG).show();
                        Log.w("tsdk", errorCode + "InitSdkError_" + message);
                        SentMessageUnity(message, "InitSdk_Error");
                        // A failed setup locks login again, even after an earlier success.
                        binitSDK = false;
                    }
                });
            }
        });
    }

    // 加载
    public void OpenLoading() {
        // Before a successful InitSdk the call is dropped and Unity gets no message.
        if (binitSDK) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Login receives the sdkType field, which is AgentUtil.SDK_TYPE.
                    Login(sdkType);
                }
            });
        }
    }

    // reset game
    public void ResetGameNow() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                KillSelfTool.restartAPP(UnityAndroid.this);
            }
        });
    }

    // 结束游戏
    public void Quit() {
        // Ends the process at once, without the platform exit flow that Exit goes through.
        System.exit(0);
    }

    public void CustomEvent(String eventName, String values) {
    }

    // 登录
    public void Login(final String sdkType) {
        if (binitSDK) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Platform.getInstance().login(sdkType, new ILogin.Callback() {
                        @Override
                        public void onSuccess(UserInfo userInfo) {
                            // Cached so that Recharge can log it and the payload below can carry
                            // it.
                            rate = Platform.getInstance().getAppInfo().getRechargeRate();

                            // The payload is a run of addKeyMessage pairs in fixed order; an open
                            // id of 42 makes it start with openIdk(!#!)42v(!*!).
                            String data = "";
                            data += addKeyMessage("openId", Integer.toString(userInfo.openId));
                            data += addKeyMessage("isTest", isTest);
                            data += addKeyMessage("session", userInfo.session);
                            data += addKeyMessage("chennel", AgentUtil.SDK_TYPE);
                            data += addKeyMessage("rate", String.valueOf(rate));
                            data += addKeyMessage("timestamp", Long.toString(userInfo.timestamp));
                            data += addKeyMessage("ip", AgentUtil.SERVER);
                            data += addKeyMessage("sign", userInfo.sign);

                            if (AgentUtil.BUY_PRODUCT_ID != null) {
                                data += addKeyMessage("buyProductid", AgentUtil.BUY_PRODUCT_ID);
                            }

                            // sdkLoginType and loginType both carry the same thirdProfile
                            // loginType entry.
                            data += addKeyMessage("sdkLoginType", userInfo.thirdProfile.get("loginType"));

                            data += addKeyMessage("loginType", userInfo.thirdProfile.get("loginType"));

                            SentMessageUnity(data, "login_success");
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            Log.w("test", message);
                            SentMessageUnity(message, "login_Error");
                        }
                    }, false);
                }
            });
        }
    }

    public void Recharge(final int price, final String serverId, final String uid, final String userData) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Log.e("TAG", "C# rate --> " + rate);
                Log.e("TAG", "C# price --> " + price);
                // The sdkType field names the payment channel, and price is passed through
                // unchanged.
                Platform.getInstance().recharge(sdkType, price, serverId, uid, userData, new IPayment.Callback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                    }
                });
            }
        });
    }

    /**
     * 购买商品
     */
    public void buyProduct(String productId, String serverId, String uid, String userData, int price) {
        // Unlike Recharge, this call is not posted to the UI thread and names the channel directly
        // through AgentUtil.SDK_TYPE.
        Platform.getInstance().buyProduct(AgentUtil.SDK_TYPE, productId, serverId, uid, userData, price, new IPayment.Callback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(int errorCode, String message) {
            }
        });
    }

    /**
     * Forwards all eight values to the platform on the UI thread; the five-argument overload below
     * does not call the platform.
     */
    public void ReportGameData(final String rpType, final String serId, final String serName, final String roleId, final String userName, final int roleLevel, final long ctTime, final long upTime) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Platform.getInstance().reportGameData(rpType, serId, serName, roleId, userName, roleLevel, ctTime, upTime);
            }
        });
    }

    public void ReportGameData(String serId, String serName, String roleId, String userName, int roleLevel) {
        Log.e("TAG", "ReportGameData");
    }

    // 退出游戏
    public void Exit() {
        Log.e("TAG", "Exit be call");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // On success the process exits; onPopGameExit asks Unity to show its own exit
                // window by sending BShowExitWindow; cancel leaves the game running.
                Platform.getInstance().exit(new Platform.ExitCallback() {
                    @Override
                    public void onSuccess() {
                        System.exit(0);
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onPopGameExit() {
                        Log.e("TAG", "onPopGameExit be call");
                        SentMessageUnity("BShowExitWindow", "BShowExitWindow");
                    }
                });
            }
        });
    }

    // 悬浮按钮显示与隐藏
    public void BuoyButton(final boolean show) {
        Log.w("BuoyButton", "_" + show);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Requests the component's show_flow extended action, passing the flag as the text
                // "true" or "false".
                Platform.getInstance().doExtendAction(sdkType, new IExtendFunction.Callback() {
                    @Override
                    public void onSuccess(String resultString) {
                        Log.w("BuoyButton::onSuccess", "_" + resultString);
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        Log.w("BuoyButton::onError", errorCode + "_" + errorMessage);
                    }
                }, "show_flow", show ? "true" : "false");
            }
        });
    }

    /**
     * Android 全面屏隐藏手机虚拟按键
     */
    public void hideNavigationBar() {
        // Hides the navigation and status bars and lays content out behind them, so the game fills
        // the screen.
        int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
        // From KitKat on, sticky immersive mode hides bars again after the user swipes them in;
        // older versions fall back to the dimmed low-profile flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        } else {
            uiOptions |= View.SYSTEM_UI_FLAG_LOW_PROFILE;
        }
        getWindow().getDecorView().setSystemUiVisibility(uiOptions);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Reapplied on regaining focus, since dialogs and other windows can bring the bars back.
        if (hasFocus) {
            hideNavigationBar();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        super.onKeyUp(keyCode, event);
        // Volume keys can bring the system bars back, so they are hidden again; returning false
        // leaves the event unconsumed whatever super returned.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            hideNavigationBar();
        }
        return false;
    }
}
