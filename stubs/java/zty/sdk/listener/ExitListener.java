/* Stand-in for the channel login/billing SDK's exit listener (the SDK is not rebuilt here). */
package zty.sdk.listener;

public interface ExitListener {
    void onExit(Object arg);
}
