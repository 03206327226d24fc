/* Stand-in for the channel login/billing SDK's login listener (the SDK is not rebuilt here). */
package zty.sdk.listener;

public interface GameSDKLoginListener {
    void onLoginCancelled();

    void onLoginSucess(int userId, String sign);
}
