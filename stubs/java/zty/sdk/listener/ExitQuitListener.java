/* Stand-in for the channel login/billing SDK's listener for leaving the exit dialog (the SDK is not rebuilt here). */
package zty.sdk.listener;

public interface ExitQuitListener {
    void onExitQuit(Object arg);
}
