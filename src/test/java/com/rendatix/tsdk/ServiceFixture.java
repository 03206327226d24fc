/*
 * Sets up the shared fixture for SDK tests under Robolectric. One HTTP service per test class runs
 * on port 8888, started before the first test and stopped after the last, and before each test the
 * Platform object, the recorded Unity messages and the GameSDK statics are reset. Tests call
 * setup() or their own init, then await() polls the main looper until an answer from the SDK's
 * background work has arrived. Results turns every callback into one text line so a test can
 * compare the whole sequence. Recorder is a channel component that signs in through the service
 * and logs each hook the SDK calls on it.
 */
package com.rendatix.tsdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.ServiceStandIn;
import zty.sdk.game.GameSDK;

/** Starts the service stand-in where UnityAndroid looks for it and gives each test a reset SDK. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServiceFixture {
    /**
     * The id and key must equal those passed to ServiceStandIn in startService, because the
     * service refuses, with "bad signature", any request whose appId differs or whose signature
     * was built with another key.
     */
    public static final int APP_ID = 7;
    public static final String APP_KEY = "key-7";
    /**
     * The port here has to match the 8888 the service binds in startService.
     */
    public static final String HOST = "http://game-server.example:8888";
    /**
     * Static so all tests of one class share one server; creating a second server on the same port
     * while this one runs would fail to bind.
     */
    protected static ServiceStandIn service;
    /**
     * Every test drives and queries this object, so resetState clears it before each one.
     */
    protected final Platform platform = Platform.getInstance();

    @BeforeClass
    public static void startService() throws Exception {
        service = new ServiceStandIn(8888, APP_ID, APP_KEY);
    }

    @AfterClass
    public static void stopService() {
        // Stops whatever instance the field holds at that moment, which may be one a test started
        // after stopping the first.
        service.stop();
    }

    @Before
    public void resetState() {
        // JUnit runs this before a subclass's own @Before methods, so the platform is reset before
        // an activity created there registers its listeners.
        platform.reset();
        platform.setOnSetupListener(null);
        // The Unity messages, the GameSDK fields and the login property are static, so without
        // clearing them one test's messages, payments or exit listener would show up in the next
        // test.
        UnityPlayer.messages.clear();
        GameSDK.lastPay = null;
        GameSDK.lastRole = null;
        GameSDK.exitQuitListener = null;
        // GameSDK.Login reads this property and signs in channel user 501; with no property set it
        // reports a cancelled login instead.
        System.setProperty("zty.sdk.user", "501");
    }

    /** Runs the main looper until the condition holds: the SDK's tasks answer from real threads. */
    public static void await(BooleanSupplier condition) {
        // The condition is checked before each round, so the method returns at once when it
        // already holds; otherwise it runs at most 500 rounds of 20 ms, about 10 seconds plus
        // idling time.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            // Idling runs whatever the SDK's threads have posted to the main looper; a callback
            // posted there would never run without it.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of being swallowed.
                throw new AssertionError(e);
            }
        }
        // Fails with a plain assertion error when the time runs out.
        assertTrue(condition.getAsBoolean());
    }

    /** Sets the SDK up against the stand-in and waits for the answer. */
    protected void setup(Activity activity, String appKey, Component... components) {
        // The key comes from the caller so a test can pass a wrong one and see setup refused.
        Platform.SetupParams params = new Platform.SetupParams(APP_ID, appKey, 660);
        params.setServiceHost(HOST);
        platform.setup(activity, params, Arrays.asList(components), results.setupCallback());
        // The wait ends as soon as the init state leaves 0, whether setup succeeded or failed, so
        // the test must then check results to learn which.
        await(() -> platform.getInitState() != 0);
    }

    /**
     * JUnit makes a new instance for each test, so each test starts with an empty list.
     */
    protected final Results results = new Results();

    /** Every answer a callback gets, as text. */
    public static class Results extends ArrayList<String> {
        public Platform.SetupCallback setupCallback() {
            return new Platform.SetupCallback() {
                // A failure is recorded as "setup", the code and the message; a success is
                // recorded as "setup 0".
                public void onError(int rc, String message) { add("setup " + rc + " " + message); }
                public void onSuccess(AppInfo result) { add("setup 0"); }
            };
        }

        public ILogin.Callback login() {
            return new ILogin.Callback() {
                // Records the open id and how many bind accounts the user has, so a successful
                // bind shows as that count growing by one.
                public void onSuccess(UserInfo userInfo) { add("login " + userInfo.openId + " " + userInfo.bindAccounts.size()); }
                public void onError(int rc, String message) { add("login " + rc + " " + message); }
            };
        }

        public ILogout.Callback logout() {
            return new ILogout.Callback() {
                public void onSuccess() { add("logout"); }
                public void onError(int rc, String message) { add("logout " + rc + " " + message); }
            };
        }

        public Platform.ExitCallback exit() {
            return new Platform.ExitCallback() {
                public void onSuccess() { add("exit"); }
                public void onCancel() { add("exit cancelled"); }
                public void onPopGameExit() { add("exit popped"); }
            };
        }

        public IPayment.Callback payment() {
            return new IPayment.Callback() {
                public void onSuccess() { add("paid"); }
                public void onCancel() { add("cancelled"); }
                public void onError(int rc, String message) { add("payment " + rc + " " + message); }
            };
        }

        public Callback result() {
            // Code and message are joined by one space: code 1 with "permission denied" gives "1
            // permission denied", and code 0 with an empty message gives "0 " with a trailing
            // space.
            return (rc, message) -> add(rc + " " + message);
        }

        public IExtendFunction.Callback extend() {
            return new IExtendFunction.Callback() {
                public void onSuccess(String result) { add("extend " + result); }
                public void onError(int rc, String message) { add("extend " + rc + " " + message); }
            };
        }
    }

    /** A channel component that signs in through the service and records what the SDK tells it. */
    public static class Recorder extends Component implements ILogin, IBind, IPayment, ITrack {
        /**
         * Hook names in the order the SDK called them, with the argument where one is kept.
         */
        public final List<String> calls = new ArrayList<>();
        /**
         * The callback is kept rather than answered, so a test can later complete, cancel or fail
         * the payment by calling it.
         */
        public IPayment.Callback payment;

        public Recorder(String name, String... options) {
            super(name, options);
        }

        /**
         * Reports setup success at once, so setup never waits on this component.
         */
        @Override public void onTSDKSetup(AppInfo info, SetupCallback cb) { calls.add("setup"); cb.onSuccess(); }
        @Override public void onTSDKUserLoggedIn(UserInfo user) { calls.add("loggedIn"); }
        @Override public void onTSDKUserLoggedOut() { calls.add("loggedOut"); }
        @Override public void onTSDKCharacterLoggedIn(CharacterInfo character) { calls.add("character " + character.gameUid); }
        @Override public void onTSDKExit() { calls.add("exit"); }
        /**
         * Each recharge hook logs its params as JSON text, so a test can check both the step and
         * the values.
         */
        @Override protected void onPostRechargeRequest(HashMap<String, Object> params) { calls.add("order " + new JSONObject(params)); }
        @Override protected void onRechargeSuccess(HashMap<String, Object> params) { calls.add("paid " + new JSONObject(params)); }
        @Override protected void onCancelRecharge(HashMap<String, Object> params) { calls.add("cancelled " + new JSONObject(params)); }
        @Override protected void onRechargeFailed(HashMap<String, Object> params) { calls.add("failed " + new JSONObject(params)); }
        @Override public void openUserCenter() { calls.add("userCenter"); }

        @Override
        public void login(ILogin.Callback callback, boolean exchange) {
            // Ignores the exchange flag and always exchanges channel account "501" with the
            // service, the same user that resetState names.
            exchangeSession(callback, account("501"));
        }

        @Override
        public void bind(ILogin.Callback callback) {
            // Sends channel account "bound-77" with the extra true flag; when the request names a
            // known openId, the service adds the account to that user's bindAccounts instead of
            // creating a new user.
            exchangeSession(callback, account("bound-77"), true);
        }

        private static JSONObject account(String userId) {
            try {
                // org.json's put declares a checked JSONException, which is turned into a test
                // failure here.
                return new JSONObject().put("userId", userId);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }

        /**
         * Returns the price unchanged after recording it.
         */
        @Override public int openPayment(int price, String productName) { calls.add("openPayment " + price); return price; }

        @Override
        public void recharge(long orderId, int price, int coins, String serverId, String gameId, String ext, IPayment.Callback callback) {
            payment = callback;
        }

        @Override
        public void buyProduct(long orderId, String productId, String serverId, String gameId, String ext, int coins, IPayment.Callback callback) {
            payment = callback;
        }

        @Override
        public void reportGameData(String reportType, String serverId, String serverName, String gameId, String gameName, int level, long createTime, long upgradeTime) {
            // Only the game id is kept, e.g. "report 10311".
            calls.add("report " + gameId);
        }

        @Override
        public void trackEvent(String eventName, Map params) {
            // The params appear through the Map's own toString.
            calls.add("track " + eventName + " " + params);
        }
    }
}
