/*
 * Stand-in for the channel login/billing SDK (sign-in and billing are not rebuilt here), with only
 * the members the channel component calls. Login() signs in the channel user that the run names
 * in the system property "zty.sdk.user", or is cancelled when none is named. The exit dialog,
 * role reports and payments are kept so a run can see them and answer as the player would.
 * Billing answers unpaid: startPay keeps the order and nothing calls back.
 */
package zty.sdk.game;

import android.app.Activity;

import zty.sdk.listener.ExitListener;
import zty.sdk.listener.ExitQuitListener;
import zty.sdk.listener.GameSDKLoginListener;

public class GameSDK {
    private static final GameSDK instance = new GameSDK();

    public static GameSDKLoginListener loginListener;
    public static ExitListener exitListener;
    public static ExitQuitListener exitQuitListener;
    /** serverId, serverName, roleName, level of the last role report. */
    public static Object[] lastRole;
    /** Every argument of the last startPay but the activity. */
    public static Object[] lastPay;
    public static boolean resumed;

    public static void initSDK(Activity activity, GameSDKLoginListener listener, boolean landscape) {
        loginListener = listener;
    }

    public static void Login() {
        String user = System.getProperty("zty.sdk.user");
        if (user == null) {
            loginListener.onLoginCancelled();
        } else {
            loginListener.onLoginSucess(Integer.parseInt(user), "channel-sign-" + user);
        }
    }

    public static void afdfOut(Activity activity, ExitListener exit, ExitQuitListener quit, Object extra) {
        exitListener = exit;
        exitQuitListener = quit;
    }

    public static GameSDK getInstance(Activity activity) {
        return instance;
    }

    public static void onResume() {
        resumed = true;
    }

    public static void onPause() {
        resumed = false;
    }

    public static void afdf2Self(String serverId, String serverName, String roleName, int level) {
        lastRole = new Object[]{serverId, serverName, roleName, level};
    }

    public static void startPay(Activity activity, String serverId, int serverNo, String serverName, String roleName,
                                String orderId, double price, String productId, int rate, String currency) {
        lastPay = new Object[]{serverId, serverNo, serverName, roleName, orderId, price, productId, rate, currency};
    }
}
