/*
 * Platform is the single process-wide entry point that keeps SDK state and routes game calls to
 * named components held by a Delegate. Setup runs in two stages: prepare stores the activity,
 * debug flag and service host, registers components and builds a placeholder AppInfo; then a
 * SetupTask reports to SetupCallbackProxy, which sets initState, replaces appInfo, notifies the
 * delegate and checks for upgrades. Login, bind, logout, recharge, buyProduct, fetchProductList
 * and openPayment need initState 1, look the component up by name and check the capability
 * interface, reporting NOT_INIT, NOT_FOUND or NOT_SUPPORT otherwise. Proxy callbacks update shared
 * state and notify the delegate before the caller's callback runs.
 */
package com.rendatix.tsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.rendatix.tsdk.ticket.TicketSystem;
import com.rendatix.tsdk.track.event.Event;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public final class Platform {
    public static final String LOG_TAG = "TSDK_PLATFORM";
    /**
     * Name of the private SharedPreferences file returned by getAppConfig.
     */
    public static final String APP_CONFIG_NAME = "com.rendatix.platform.config";
    public static final String APP_CONFIG_OPENID = "com.rendatix.platform.openId";
    public static final String DEVICE_TYPE = "android";
    /**
     * Passed to startActivityForResult when the upgrade dialog opens the store link, so the host
     * activity can recognise that result.
     */
    public static final int REQUEST_CODE_UPGRADE = 52244;
    /**
     * Static, so getServicePath can build URLs without an instance. It is written by prepare and
     * delaySetup and stays empty before either runs.
     */
    private static String PLATFORM_SERVICE_HOST = "";
    private Activity activity;
    private boolean isDebugMode = false;
    private AppInfo appInfo;
    private OnRestartListener onRestartListener = null;
    private OnSetupListener onSetupListener = null;
    private UserInfo currentUser = null;
    TicketSystem ticketSystem = new TicketSystem();
    private CharacterInfo currentCharacter = null;
    private boolean isStoreProductReady = false;
    /**
     * 0 means not set up yet or reset, 1 means setup succeeded, -1 means setup failed. Only 1
     * counts as initialised.
     */
    private int initState = 0;

    public boolean isDebugMode() {
        return isDebugMode;
    }

    public Activity getActivity() {
        return activity;
    }

    public AppInfo getAppInfo() {
        return appInfo;
    }

    public UserInfo getCurrentUser() {
        return currentUser;
    }

    public OnRestartListener getOnRestartListener() {
        return onRestartListener;
    }

    public void setOnSetupListener(OnSetupListener onSetupListener) {
        this.onSetupListener = onSetupListener;
    }

    public void clearCurrentUser() {
        this.currentUser = null;
    }

    public TicketSystem getTicketSystem() {
        return ticketSystem;
    }

    public CharacterInfo getCurrentCharacter() {
        return currentCharacter;
    }

    public void clearCurrentCharacter() {
        this.currentCharacter = null;
    }

    /**
     * Both 0 and -1 return false, so a failed setup blocks the gated calls just like no setup at
     * all.
     */
    public boolean isInit() {
        return initState == 1;
    }

    public boolean isStoreProductReady() {
        return isStoreProductReady;
    }

    public int getInitState() {
        return initState;
    }

    /**
     * Depends only on currentUser, which LoginProxy sets on success and LogoutProxy, reset and
     * clearCurrentUser clear.
     */
    public boolean isLogged() {
        return currentUser != null;
    }

    public static String getServicePath(String namespace) {
        return getServicePath(namespace, null);
    }

    /**
     * Each non-empty part is appended after a slash. With host "H", namespace "user" and action
     * "login" the result is "H/user/login". With ("user", "") it is "H/user", and with both parts
     * null it is just "H".
     */
    public static String getServicePath(String namespace, String action) {
        StringBuilder sb = new StringBuilder();
        sb.append(PLATFORM_SERVICE_HOST);
        if (namespace != null && !namespace.isEmpty()) {
            sb.append("/");
            sb.append(namespace);
        }
        if (action != null && !action.isEmpty()) {
            sb.append("/");
            sb.append(action);
        }
        return sb.toString();
    }

    /**
     * Static, but it reads the flag that prepare copied from SetupParams into the singleton.
     * Messages are dropped unless debug mode is on.
     */
    public static void debug(String msg) {
        if (getInstance().isDebugMode)
            Log.d("tsdk", msg);
    }

    /**
     * Shows the dialog whenever the latest version string differs from the local build string, not
     * only when it is older. Needs appInfo and activity to be set, and SetupCallbackProxy calls it
     * after a successful setup. The dialog is built on the UI thread through runOnUiThread.
     */
    public void checkUpgrade() {
        final String build = Utils.getVersionBuild();
        if (!appInfo.getLatestVersion().equals(build)) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle(activity.getString(R.string.tsdk_upgrade_title));
                    String msg;
                    // A forced upgrade uses a different message and below gets no cancel button,
                    // so the only way out is the store link.
                    if (appInfo.getForceUpgrade()) {
                        msg = activity.getString(R.string.tsdk_upgrade_message_force, appInfo.getLatestVersionName());
                    } else {
                        msg = activity.getString(R.string.tsdk_upgrade_message, appInfo.getLatestVersionName());
                    }
                    builder.setMessage(msg);
                    builder.setPositiveButton(activity.getString(R.string.tsdk_upgrade_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Uri uri = Uri.parse(appInfo.getStoreLink());
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            // Opens the store link with ACTION_VIEW and tags the request with
                            // REQUEST_CODE_UPGRADE so the activity result can be matched.
                            activity.startActivityForResult(intent, REQUEST_CODE_UPGRADE);
                            dialog.dismiss();
                        }
                    });
                    if (!appInfo.getForceUpgrade()) {
                        builder.setNegativeButton(activity.getString(R.string.tsdk_upgrade_cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                    }
                    // Not cancelable, so the back key cannot dismiss the dialog. A non-forced
                    // upgrade can only be dismissed through its cancel button.
                    builder.setCancelable(false);
                    Dialog noticeDialog = builder.create();
                    noticeDialog.show();
                }
            });
        }
    }

    /**
     * Non-static inner class, so it can write Platform's currentUser. It wraps the caller's login
     * callback.
     */
    class LoginProxy implements ILogin.Callback {
        ILogin.Callback originalCallback;

        public LoginProxy(ILogin.Callback originalCallback) {
            this.originalCallback = originalCallback;
        }

        @Override
        public void onError(int rc, String message) {
            originalCallback.onError(rc, message);
        }

        @Override
        public void onSuccess(UserInfo userInfo) {
            // The user is stored and the delegate notified before the caller hears of success, so
            // isLogged() is already true inside the caller's onSuccess.
            currentUser = userInfo;
            delegate.onTSDKUserLoggedIn(currentUser);
            originalCallback.onSuccess(userInfo);
        }
    }

    /**
     * Wraps the caller's logout callback. An error is passed on unchanged and leaves the user and
     * character in place.
     */
    class LogoutProxy implements ILogout.Callback {
        ILogout.Callback originalCallback;

        public LogoutProxy(ILogout.Callback originalCallback) {
            this.originalCallback = originalCallback;
        }

        @Override
        public void onError(int rc, String message) {
            originalCallback.onError(rc, message);
        }

        @Override
        public void onSuccess() {
            // The delegate is told first, while getCurrentUser still returns the old user. The
            // user and character are cleared before the caller's onSuccess runs.
            delegate.onTSDKUserLoggedOut();
            clearCurrentUser();
            clearCurrentCharacter();
            originalCallback.onSuccess();
        }
    }

    /**
     * Captures the order details at creation so that success, cancel and error each report the
     * same map to the delegate before reaching the caller's IPayment callback.
     */
    class RechargeProxy implements IPayment.Callback {
        private long orderId;
        private int coins;
        private int chargeRate;
        private String productId;
        private String serverId;
        private String gameUid;
        private String userdata;

        private IPayment.Callback callback;

        public RechargeProxy(long orderId,
                             int coins,
                             int chargeRate,
                             String productId,
                             String serverId,
                             String gameUid,
                             String userdata,
                             IPayment.Callback callback) {
            this.orderId = orderId;
            this.coins = coins;
            this.chargeRate = chargeRate;
            this.productId = productId;
            this.serverId = serverId;
            this.gameUid = gameUid;
            this.userdata = userdata;
            this.callback = callback;
        }

        @Override
        public void onSuccess() {
            HashMap<String, Object> params = new HashMap<>();
            params.put("orderId", orderId);
            params.put("coins", coins);
            params.put("chargeRate", chargeRate);
            params.put("productId", productId);
            params.put("serverId", serverId);
            params.put("gameUid", gameUid);
            params.put("userdata", userdata);
            // The delegate is read through the singleton when the payment finishes, so after a
            // reset the new Delegate receives the event.
            Platform.getInstance().getDelegate().onRechargeSuccess(params);
            callback.onSuccess();
        }

        @Override
        public void onCancel() {
            HashMap<String, Object> params = new HashMap<>();
            params.put("orderId", orderId);
            params.put("coins", coins);
            params.put("chargeRate", chargeRate);
            params.put("productId", productId);
            params.put("serverId", serverId);
            params.put("gameUid", gameUid);
            params.put("userdata", userdata);
            Platform.getInstance().getDelegate().onCancelRecharge(params);
            callback.onCancel();
        }

        @Override
        public void onError(int rc, String message) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("orderId", orderId);
            params.put("coins", coins);
            params.put("chargeRate", chargeRate);
            params.put("productId", productId);
            params.put("serverId", serverId);
            params.put("gameUid", gameUid);
            params.put("userdata", userdata);
            // Only the error map carries rc and message on top of the order fields.
            params.put("rc", rc);
            params.put("message", message);
            Platform.getInstance().getDelegate().onRechargeFailed(params);
            callback.onError(rc, message);
        }
    }

    /**
     * Holds the registered components and forwards lifecycle and SDK events to them. reset
     * replaces it, which drops every registered component.
     */
    private Delegate delegate = new Delegate();

    public Delegate getDelegate() {
        return delegate;
    }

    /**
     * Sets initState back to 0, so every gated call reports NOT_INIT until setup runs again.
     * appInfo, the debug flag, the service host, onSetupListener and ticketSystem keep their
     * values.
     */
    public void reset() {
        activity = null;
        delegate = new Delegate();
        initState = 0;
        onRestartListener = null;
        clearCurrentUser();
        clearCurrentCharacter();
    }

    /**
     * Runs prepare synchronously, then a SetupTask using the ids from params. Completion reaches
     * the caller through SetupCallbackProxy.
     */
    public void setup(Activity _activity,
                      final SetupParams params,
                      Collection<Component> components,
                      final SetupCallback callback) {
        prepare(_activity, params, components);

        SetupTask task = new SetupTask(params.appId, params.channelId, params.appKey, new SetupCallbackProxy(callback));
        task.execute();
    }

    public void prepare(Activity activity,
                        final SetupParams params,
                        Collection<Component> components) {
        this.activity = activity;
        // The debug flag and service host are copied before any task runs, because debug() and
        // getServicePath read them.
        isDebugMode = params.isDebugMode();
        PLATFORM_SERVICE_HOST = params.getServiceHost();

        // Components are added to the current delegate, and the delegate's onCreate receives the
        // activity.
        delegate.addComponents(components);
        delegate.onCreate(activity);

        // Placeholder AppInfo holding only the ids and key, so delaySetup and login can read them
        // before the server's AppInfo replaces it on setup success.
        appInfo = new AppInfo(params.appId, params.appKey, params.channelId, 0, null, "", "", false, "", "", null, null);
    }

    /**
     * Second half of a split setup: prepare must have run first, because the ids and key are read
     * from the placeholder appInfo. It lets the host supply the service host later.
     */
    public void delaySetup(String serviceHost,
                           final SetupCallback callback) {
        PLATFORM_SERVICE_HOST = serviceHost;
        SetupTask task = new SetupTask(appInfo.getAppId(), appInfo.getChannelId(), appInfo.getAppKey(), new SetupCallbackProxy(callback));
        task.execute();
    }

    public void setOnRestartListener(OnRestartListener onRestartListener) {
        this.onRestartListener = onRestartListener;
    }

    /**
     * Called by the game whenever it reports character data. The current character is always
     * replaced, so nickname and level stay up to date.
     */
    public void reportGameData(String rpType,
                               String serverId,
                               String serverName,
                               String gameUid,
                               String gameNickname,
                               int gameLevel,
                               long ctTime,
                               long upTime) {
        boolean triggerCharacterLoggedIn = true;
        // Character login fires only when gameUid or serverId differs from the stored character.
        // Reporting ("s1", "u9") twice fires it once, and switching to ("s2", "u9") fires it
        // again.
        if (null != currentCharacter && currentCharacter.gameUid.equals(gameUid) && currentCharacter.serverId.equals(serverId))
            triggerCharacterLoggedIn = false;

        currentCharacter = new CharacterInfo(serverId, serverName, gameUid, gameNickname, gameLevel);

        // Every component can receive the character-login event. Only ITrack components also get
        // the raw report.
        for (Component component : delegate.getComponents()) {
            if (triggerCharacterLoggedIn)
                component.onTSDKCharacterLoggedIn(currentCharacter);

            if (ITrack.class.isInstance(component)) {
                ITrack track = (ITrack) component;
                track.reportGameData(rpType, serverId, serverName, gameUid, gameNickname, gameLevel, ctTime, upTime);
            }
        }
    }

    /**
     * Same behaviour as trackGlobalEvent: one TSDK tracking task plus every ITrack component.
     */
    @Deprecated
    public void trackEvent(String eventName, Map params) {
        // A null map becomes an empty one, so the task and components never receive null params.
        if (params == null) {
            params = new HashMap();
        }

        trackWithTSDK(eventName, params);
        for (Component component : delegate.getComponents()) {
            if (ITrack.class.isInstance(component)) {
                ITrack track = (ITrack) component;
                track.trackEvent(eventName, params);
            }
        }
    }

    /**
     * Wraps the event in a TrackEventTask and runs it. This is the SDK's own tracking path,
     * separate from the components.
     */
    private void trackWithTSDK(String eventName, Map params) {
        TrackEventTask task = new TrackEventTask(eventName, params);
        task.execute();
    }

    public void trackEvent(String componentName, String eventName, Map params) {
        if (params == null) {
            params = new HashMap();
        }

        // "tsdk" is a reserved name that routes to the SDK's own tracking. Any other name goes to
        // that component alone, and an unknown name or a component without ITrack does nothing,
        // since isInstance(null) is false.
        if (componentName.equals("tsdk")) {
            trackWithTSDK(eventName, params);
        } else {
            Component component = delegate.getComponentByName(componentName);
            if (ITrack.class.isInstance(component)) {
                ITrack track = (ITrack) component;
                track.trackEvent(eventName, params);
            }
        }
    }

    public void trackGlobalEvent(String eventName, Map params) {
        if (params == null) {
            params = new HashMap();
        }
        trackWithTSDK(eventName, params);
        for (Component component : delegate.getComponents()) {
            if (ITrack.class.isInstance(component)) {
                ITrack track = (ITrack) component;
                track.trackEvent(eventName, params);
            }
        }
    }

    /**
     * Goes through the deprecated two-argument overload, so the event is broadcast to the SDK and
     * to every ITrack component.
     */
    public void trackEvent(Event event) {
        trackEvent(event.getName(), event.getParams());
    }

    /**
     * Gated like the other component calls: not initialised, then unknown name, then missing
     * ILogin, each reported through callback.onError with no exception thrown.
     */
    public void login(String componentName, final ILogin.Callback callback, boolean exchange) {
        if (!isInit()) {
            callback.onError(TSDKError.NOT_INIT.getCode(), TSDKError.NOT_INIT.getMessage());
        } else {
            Component component = delegate.getComponentByName(componentName);
            if (component == null) {
                callback.onError(TSDKError.NOT_FOUND.getCode(), TSDKError.NOT_FOUND.getMessage());
            } else if (!ILogin.class.isInstance(component)) {
                callback.onError(TSDKError.NOT_SUPPORT.getCode(), TSDKError.NOT_SUPPORT.getMessage());
            } else {
                // A component with a non-zero channel id overrides the app's channel id before
                // login. A component reporting 0 leaves the id unchanged.
                if (component.getChannelId() != 0 && appInfo != null) {
                    appInfo.setChannelId(component.getChannelId());
                }
                LoginProxy proxy = new LoginProxy(callback);
                ILogin login = (ILogin) component;
                // The exchange flag is passed to the component untouched. Success comes back
                // through LoginProxy.
                login.login(proxy, exchange);
            }
        }
    }

    /**
     * The caller's callback goes to the component directly rather than through LoginProxy, so a
     * successful bind does not change currentUser or notify the delegate.
     */
    public void bind(String componentName, final ILogin.Callback callback) {
        if (!isInit()) {
            callback.onError(TSDKError.NOT_INIT.getCode(), TSDKError.NOT_INIT.getMessage());
        } else {
            Component component = delegate.getComponentByName(componentName);
            if (component == null) {
                callback.onError(TSDKError.NOT_FOUND.getCode(), TSDKError.NOT_FOUND.getMessage());
            } else if (!IBind.class.isInstance(component)) {
                callback.onError(TSDKError.NOT_SUPPORT.getCode(), TSDKError.NOT_SUPPORT.getMessage());
            } else {
                IBind bind = (IBind) component;
                bind.bind(callback);
            }
        }
    }

    public void logout(String componentName, final ILogout.Callback callback) {
        if (!isInit()) {
            callback.onError(TSDKError.NOT_INIT.getCode(), TSDKError.NOT_INIT.getMessage());
        } else {
            Component component = delegate.getComponentByName(componentName);
            if (component == null) {
                callback.onError(TSDKError.NOT_FOUND.getCode(), TSDKError.NOT_FOUND.getMessage());
            } else if (!ILogout.class.isInstance(component)) {
                callback.onError(TSDKError.NOT_SUPPORT.getCode(), TSDKError.NOT_SUPPORT.getMessage());
            } else {
                // LogoutProxy clears the user and character only when the component reports
                // success.
                LogoutProxy proxy = new LogoutProxy(callback);
                ILogout logout = (ILogout) component;
                logout.logout(proxy);
            }
        }
    }

    public boolean hasCustomExitUI() {
        return delegate.hasCustomExitUI();
    }

    /**
     * If the delegate's onBeforeExit returns false, the exit completes at once through the proxy.
     * If it returns true, Platform does nothing more, and completion depends on the code that
     * received the proxy.
     */
    public void exit(final ExitCallback callback) {
        ExitProxy exitProxy = new ExitProxy(callback);
        if (!delegate.onBeforeExit(exitProxy)) {
            exitProxy.onSuccess();
        }
    }

    /**
     * Creates an order first with an empty productId. Only after CreateOrderTask returns an order
     * id does the payment component's recharge run, with the recharge rate read from appInfo at
     * that moment.
     */
    public void recharge(String componentName, final int coins, final String serverId, final String gameUid, final String userdata, final IPayment.Callback callback) {
        if (!isInit()) {
            callback.onError(TSDKError.NOT_INIT.getCode(), TSDKError.NOT_INIT.getMessage());
        } else {
            Component component = delegate.getComponentByName(componentName);
            if (component == null) {
                callback.onError(TSDKError.NOT_FOUND.getCode(), TSDKError.NOT_FOUND.getMessage());
            } else if (!IPayment.class.isInstance(component)) {
                callback.onError(TSDKError.NOT_SUPPORT.getCode(), TSDKError.NOT_SUPPORT.getMessage());
            } else {
                final IPayment payment = (IPayment) component;
                final String productId = "";
                CreateOrderTask task = new CreateOrderTask(coins,
                        productId,
                        serverId,
                        gameUid,
                        userdata,
                        componentName,
                        new CreateOrderTask.CreateOrderIdCallback() {
                            @Override
                            public void onSuccess(long orderId) {
                                payment.recharge(orderId, coins, appInfo.getRechargeRate(), serverId, gameUid, userdata, new RechargeProxy(orderId, coins, appInfo.getRechargeRate(), productId, serverId, gameUid, userdata, callback));
                            }

                            @Override
                            public void onError(String reason) {
                                // A failed order is reported as FAIL_CREATE_ORDER with the task's
                                // reason string, and the payment component is never called.
                                callback.onError(TSDKError.FAIL_CREATE_ORDER.getCode(), reason);
                            }
                        });
                task.execute();
            }
        }
    }

    /**
     * No IPayment check here: fetchProductList is called on any Component found under the name.
     */
    public void fetchProductList(String componentName, final IPayment.ProductListCallback callback) {
        if (!isInit()) {
            callback.onError(TSDKError.NOT_INIT.getCode(), TSDKError.NOT_INIT.getMessage());
        } else {
            Component component = delegate.getComponentByName(componentName);
            if (component == null) {
                callback.onError(TSDKError.NOT_FOUND.getCode(), TSDKError.NOT_FOUND.getMessage());
            } else {
                component.fetchProductList(callback);
            }
        }
    }

    public void buyProduct(String componentName, final String productId, final String serverId, final String gameUid, final String userdata, final int price, final IPayment.Callback callback) {
        if (!isInit()) {
            callback.onError(TSDKError.NOT_INIT.getCode(), TSDKError.NOT_INIT.getMessage());
        } else {
            Component component = delegate.getComponentByName(componentName);
            if (component == null) {
                callback.onError(TSDKError.NOT_FOUND.getCode(), TSDKError.NOT_FOUND.getMessage());
            } else if (!IPayment.class.isInstance(component)) {
                callback.onError(TSDKError.NOT_SUPPORT.getCode(), TSDKError.NOT_SUPPORT.getMessage());
            } else {
                final IPayment payment = (IPayment) component;
                int coins = 0;
                // Coins come from the product list in appInfo. An unknown productId still creates
                // the order, but with 0 coins, and that 0 also goes into the RechargeProxy map.
                ProductInfo product = appInfo.findProduct(productId);
                if (product != null) {
                    coins = product.getCoins();
                }
                final int _coins = coins;
                CreateOrderTask task = new CreateOrderTask(coins,
                        productId,
                        serverId,
                        gameUid,
                        userdata,
                        componentName,
                        new CreateOrderTask.CreateOrderIdCallback() {
                            @Override
                            public void onSuccess(long orderId) {
                                // The component receives the caller's price, while the delegate's
                                // map receives the looked-up coins and the current recharge rate.
                                payment.buyProduct(orderId, productId, serverId, gameUid, userdata, price, new RechargeProxy(orderId, _coins, appInfo.getRechargeRate(), productId, serverId, gameUid, userdata, callback));
                            }

                            @Override
                            public void onError(String reason) {
                                callback.onError(TSDKError.FAIL_CREATE_ORDER.getCode(), reason);
                            }
                        });
                task.execute();
            }
        }
    }

    /**
     * Synchronous: the error code, or the component's own return value, is returned rather than
     * delivered through a callback.
     */
    public int openPayment(String componentName, int coins, String productId) {
        int code;
        if (!isInit()) {
            code = TSDKError.NOT_INIT.getCode();
        } else {
            Component component = delegate.getComponentByName(componentName);
            if (component == null) {
                code = TSDKError.NOT_FOUND.getCode();
            } else if (!IPayment.class.isInstance(component)) {
                code = TSDKError.NOT_SUPPORT.getCode();
            } else {
                IPayment payment = (IPayment) component;
                code = payment.openPayment(coins, productId);
            }
        }

        return code;
    }

    public void openHelp(Platform.LangType lang) {
        openHelp(lang, 0, 0);
    }

    public void openHelpCategory(Platform.LangType lang, int categoryId) {
        openHelp(lang, categoryId, 0);
    }

    public void openHelpPage(Platform.LangType lang, int pageId) {
        openHelp(lang, 0, pageId);
    }

    /**
     * A categoryId or pageId of 0 means none is chosen. Nothing happens before initialisation.
     * Otherwise the help screen is started with an implicit intent carrying the language code and
     * both ids.
     */
    private void openHelp(Platform.LangType lang, int categoryId, int pageId) {
        if (isInit()) {
            Intent intent = new Intent("com.rendatix.tsdk.help.HelpActivity");
            intent.putExtra("lang", lang.getValue());
            intent.putExtra("categoryId", categoryId);
            intent.putExtra("pageId", pageId);
            activity.startActivity(intent);
        }
    }

    /**
     * Unlike login or recharge, there is no initialisation check. Lookup and capability errors
     * still go to the callback.
     */
    public void doExtendAction(String componentName, final IExtendFunction.Callback callback, String action, String... params) {
        Component component = delegate.getComponentByName(componentName);
        if (component == null) {
            callback.onError(TSDKError.NOT_FOUND.getCode(), TSDKError.NOT_FOUND.getMessage());
        } else if (!IExtendFunction.class.isInstance(component)) {
            callback.onError(TSDKError.NOT_SUPPORT.getCode(), TSDKError.NOT_SUPPORT.getMessage());
        } else {
            IExtendFunction iExtendFunction = (IExtendFunction) component;
            iExtendFunction.doAction(callback, action, params);
        }
    }

    /**
     * No initialisation check and no error report: an unknown name is silently ignored.
     */
    public void openUserCenter(String componentName) {
        Component component = delegate.getComponentByName(componentName);
        if (component != null) {
            component.openUserCenter();
        }
    }

    /**
     * Wraps the caller's setup callback, so that initState and appInfo are updated and
     * onSetupListener is notified whatever the outcome.
     */
    class SetupCallbackProxy implements SetupCallback {
        private SetupCallback innerCallback;

        public SetupCallbackProxy(SetupCallback innerCallback) {
            this.innerCallback = innerCallback;
        }

        @Override
        public void onError(int rc, String message) {
            // The state becomes -1 before the caller is told, so isInit() is already false inside
            // the caller's onError. The listener then receives the same rc and message.
            initState = -1;
            innerCallback.onError(rc, message);

            if (onSetupListener != null)
                onSetupListener.OnSetup(rc, message);
        }

        @Override
        public void onSuccess(AppInfo result) {
            // The state becomes 1 before the delegate is notified, so components reacting to setup
            // already see isInit() true. The server's AppInfo replaces the placeholder built by
            // prepare.
            initState = 1;
            appInfo = result;
            // The caller's callback is handed to the delegate instead of being called here, so the
            // caller's onSuccess depends on the delegate.
            delegate.onTSDKSetup(appInfo, innerCallback);

            checkUpgrade();
            // The listener receives code 0 and an empty message on success.
            if (onSetupListener != null)
                onSetupListener.OnSetup(0, "");
        }
    }

    public interface SetupCallback {
        public void onError(int rc, String message); //错误

        public void onSuccess(AppInfo result);       //成功
    }

    /**
     * Only onSuccess notifies the delegate, through onTSDKExit. Cancel and onPopGameExit go
     * straight to the caller.
     */
    public class ExitProxy implements ExitCallback {
        private ExitCallback exitCallback;

        public ExitProxy(ExitCallback exitCallback) {
            this.exitCallback = exitCallback;
        }

        @Override
        public void onSuccess() {
            delegate.onTSDKExit();
            exitCallback.onSuccess();
        }

        @Override
        public void onCancel() {
            exitCallback.onCancel();
        }

        @Override
        public void onPopGameExit() {
            exitCallback.onPopGameExit();
        }
    }

    public interface ExitCallback {
        void onSuccess();

        void onCancel();

        void onPopGameExit();
    }

    /**
     * Each value's string is sent as the "lang" extra to the help screen.
     */
    public enum LangType {
        zh_CN("zh_CN"),
        zh_TW("zh_TW"),
        en("en"),
        kr("kr"),
        de("de"),
        jp("jp"),
        vn("vn"),
        th("th"),
        ru("ru");

        String value;

        LangType(String _value){
            value = _value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * serviceHost is null and debugMode is false until their setters are called. prepare copies
     * whatever is set at that moment.
     */
    public static class SetupParams {
        private int appId;
        private String appKey;
        private int channelId;
        private String serviceHost;
        private boolean debugMode = false;

        public SetupParams(int sdkAppId,
                           String sdkAppKey,
                           int sdkChannelId) {
            appId = sdkAppId;
            appKey = sdkAppKey;
            channelId = sdkChannelId;
        }

        public int getAppId() {
            return appId;
        }

        public String getAppKey() {
            return appKey;
        }

        public int getChannelId() {
            return channelId;
        }

        public String getServiceHost() {
            return serviceHost;
        }

        public void setServiceHost(String serviceHost) {
            this.serviceHost = serviceHost;
        }

        public boolean isDebugMode() {
            return debugMode;
        }

        public void setDebugMode(boolean debugMode) {
            this.debugMode = debugMode;
        }
    }

    /**
     * Returns null before prepare and after reset, because no activity is held then.
     */
    public SharedPreferences getAppConfig() {
        return activity == null ? null : activity.getSharedPreferences(APP_CONFIG_NAME, Context.MODE_PRIVATE);
    }

    /**
     * If the permission is already granted, the callback gets 0 and "" at once. Otherwise the
     * callback is registered with the delegate under requestCode before the system request is
     * made, so the result can later be routed back to it. The request goes out whether or not a
     * rationale would be shown. Needs a non-null activity.
     */
    public void requestPermission(final String permission, final int requestCode, final Callback callback) {
        int permissionCheck = ContextCompat.checkSelfPermission(activity, permission);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            delegate.addPermissionRequestCallback(requestCode, callback);
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
            } else {
                ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
            }
        } else {
            callback.onResult(0, "");
        }
    }

    /**
     * The JVM creates the instance once, when SingletonHolder is first initialised on the first
     * call, so every caller shares the same Platform.
     */
    public static Platform getInstance() {
        return SingletonHolder.instance;
    }

    private static class SingletonHolder {
        public static final Platform instance = new Platform();
    }
}
