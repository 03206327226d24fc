/*
 * Gives native code static entry points and relays each request to the Platform singleton on its
 * activity's UI thread. Most entry points take a caller-chosen sequenceNo. The matching
 * nativeNotify method receives that same number with the result, so native code can pair answers
 * with requests. Results arrive as an rc and message pair, where rc 0 with "" means success. Calls
 * without a sequenceNo return no result, and getUserInfo and hasCustomExitUI answer directly on
 * the calling thread. Platform must already hold an activity, because runOnUiThread fetches it on
 * every call.
 */
package com.rendatix.tsdk;

import com.rendatix.tsdk.ticket.FetchTicketsCallback;
import com.rendatix.tsdk.ticket.Ticket;
import com.rendatix.tsdk.ticket.Type;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public class JNIBridge {
    /**
     * These are implemented in native code. Each one hands back the caller's sequenceNo together
     * with the outcome.
     */
    private static native void nativeNotifyDelaySetupCallback(int sequenceNo, int rc, String message);
    private static native void nativeNotifyBuyProductCallback(int sequenceNo, boolean cancelled, int rc, String message);
    private static native void nativeNotifyBindCallback(int sequenceNo, int rc, String message);
    private static native void nativeNotifyFetchProductListCallback(int sequenceNo, int rc, String message, ProductInfo[] productInfoList);
    private static native void nativeNotifyInitCallback(int sequenceNo, int rc, String message);
    private static native void nativeNotifyLoginCallback(int sequenceNo, int rc, String message);
    private static native void nativeNotifyLogoutCallback(int sequenceNo, int rc, String message);
    private static native void nativeNotifyRechargeCallback(int sequenceNo, boolean cancelled, int rc, String message);
    private static native void nativeNotifyOnRestartCallback(int sequenceNo);
    private static native void nativeNotifyDoExtendActionCallback(int sequenceNo, int rc, String message);
    private static native void nativeNotifyCreateTicketCallback(int sequenceNo, int rc, String message);
    private static native void nativeNotifyFetchTicketsCallback(int sequenceNo, int rc, String message, Ticket[] tickets);
    private static native void nativeNotifyAppraiseTicketCallback(int sequenceNo, int rc, String message);
    private static native void nativeNotifyExitCallback(int sequenceNo, int rc, String message);

    /**
     * Activity.runOnUiThread runs the action at once when already on the UI thread and queues it
     * otherwise. The entry points can therefore return before the work is done, and results always
     * come back through the native callbacks.
     */
    private static void runOnUiThread(Runnable action) {
        Platform.getInstance().getActivity().runOnUiThread(action);
    }

    /**
     * Runs the deferred setup against serviceHost. Success reports 0 and "", and the AppInfo
     * handed to onSuccess is not passed on to native code.
     */
    public static void delaySetup(final int sequenceNo, final String serviceHost) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Platform.getInstance().delaySetup(serviceHost, new Platform.SetupCallback() {
                    @Override
                    public void onSuccess(AppInfo appInfo) {
                        nativeNotifyDelaySetupCallback(sequenceNo, 0, "");
                    }

                    @Override
                    public void onError(int rc, String message) {
                        nativeNotifyDelaySetupCallback(sequenceNo, rc, message);
                    }
                });
            }
        });
    }

    /**
     * Answers at once when setup has already settled. Otherwise it registers a listener that
     * forwards the later setup result with that result's own rc and message.
     */
    public static void init(final int sequenceNo) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int state = Platform.getInstance().getInitState();
                // 1: setup finished, -1: setup failed, otherwise still in progress
                if (state == 1) {
                    nativeNotifyInitCallback(sequenceNo, 0, "");
                } else if (state == -1) {
                    // A setup that already failed is reported with the fixed code 100, not the
                    // original error.
                    nativeNotifyInitCallback(sequenceNo, 100, "tsdk init fail");
                } else {
                    Platform.getInstance().setOnSetupListener(new OnSetupListener() {
                        @Override
                        public void OnSetup(int rc, String message) {
                            nativeNotifyInitCallback(sequenceNo, rc, message);
                        }
                    });
                }
            }
        });
    }

    /**
     * Logs in through the named component, passing false as Platform.login's last argument. Only
     * rc and message reach native code, and the UserInfo is dropped here.
     */
    public static void login(final int sequenceNo, final String loginComponentName) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Platform.getInstance().login(loginComponentName, new ILogin.Callback() {
                    @Override
                    public void onSuccess(UserInfo userInfo) {
                        nativeNotifyLoginCallback(sequenceNo, 0, "");
                    }

                    @Override
                    public void onError(int rc, String message) {
                        nativeNotifyLoginCallback(sequenceNo, rc, message);
                    }
                }, false);
            }
        });
    }

    /**
     * Runs Platform.bind for the named plugin and forwards only rc and message; the UserInfo from
     * onSuccess is not passed on.
     */
    public static void bind(final int sequenceNo, final String pluginName)
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Platform.getInstance().bind(pluginName,new ILogin.Callback() {
                    @Override
                    public void onSuccess(UserInfo userInfo) {
                        nativeNotifyBindCallback(sequenceNo, 0, "");
                    }

                    @Override
                    public void onError(int rc, String message) {
                        nativeNotifyBindCallback(sequenceNo, rc, message);
                    }
                });
            }
        });
    }

    /**
     * Logs out through the named component, using the same 0-and-"" success shape as login.
     */
    public static void logout(final int sequenceNo, final String loginComponentName) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Platform.getInstance().logout(loginComponentName, new ILogout.Callback() {
                    @Override
                    public void onSuccess() {
                        nativeNotifyLogoutCallback(sequenceNo, 0, "");
                    }

                    @Override
                    public void onError(int rc, String message) {
                        nativeNotifyLogoutCallback(sequenceNo, rc, message);
                    }
                });
            }
        });
    }

    /**
     * Purchase results come in three shapes: success is (false, 0, ""), a user cancel is (true, 0,
     * ""), and an error is (false, rc, message). Native code must check cancelled before treating
     * rc 0 as a completed purchase.
     */
    public static void buyProduct(
            final int sequenceNo,
            final String paymentComponentName,
            final String productId,
            final String serverId,
            final String gameId,
            final String ext,
            final int price) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Platform.getInstance().buyProduct(
                        paymentComponentName,
                        productId,
                        serverId,
                        gameId,
                        ext,
                        price,
                        new IPayment.Callback() {
                            @Override
                            public void onSuccess() {
                                nativeNotifyBuyProductCallback(sequenceNo, false, 0, "");
                            }

                            @Override
                            public void onCancel() {
                                nativeNotifyBuyProductCallback(sequenceNo, true, 0, "");
                            }

                            @Override
                            public void onError(int rc, String message) {
                                nativeNotifyBuyProductCallback(sequenceNo, false, rc, message);
                            }
                        });
            }
        });
    }

    public static void fetchProductList(final int sequenceNo, final String paymentComponentName) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Platform.getInstance().fetchProductList(
                        paymentComponentName,
                        new IPayment.ProductListCallback() {
                            @Override
                            public void onSuccess(List<ProductInfo> productInfoList) {
                                // toArray with a presized array keeps the list's order for the
                                // native side.
                                nativeNotifyFetchProductListCallback(sequenceNo, 0, "", productInfoList.toArray(new ProductInfo[productInfoList.size()]));
                            }
                            @Override
                            public void onError(int rc, String message) {
                                // An error sends an empty array rather than null, so native code
                                // receives an array in both cases.
                                nativeNotifyFetchProductListCallback(sequenceNo, rc, message, new ProductInfo[]{});
                            }
                        }
                );
            }
        });
    }

    /**
     * Uses the same cancelled-flag mapping as buyProduct, passing coins on in place of a price.
     */
    public static void recharge(final int sequenceNo, final String pluginName, final int coins, final String serverId, final String gameId, final String ext) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Platform.getInstance().recharge(pluginName, coins, serverId, gameId, ext, new IPayment.Callback() {
                    @Override
                    public void onSuccess() {
                        nativeNotifyRechargeCallback(sequenceNo, false, 0, "");
                    }

                    @Override
                    public void onCancel() {
                        nativeNotifyRechargeCallback(sequenceNo, true, 0, "");
                    }

                    @Override
                    public void onError(int rc, String message) {
                        nativeNotifyRechargeCallback(sequenceNo, false, rc, message);
                    }
                });
            }
        });
    }


    /**
     * Sends the event without naming a plugin; the overload below routes it to a named plugin.
     */
    @Deprecated
    public static void trackEvent(final String eventName, final Map params) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Platform.getInstance().trackEvent(eventName, params);
            }
        });
    }

    public static void trackEvent(final String pluginName, final String eventName, final Map params) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Platform.getInstance().trackEvent(pluginName, eventName, params);
            }
        });
    }

    /**
     * Fire-and-forget: no sequenceNo is taken, so native code gets no result.
     */
    public static void trackGlobalEvent(final String eventName, final Map params) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Platform.getInstance().trackGlobalEvent(eventName, params);
            }
        });
    }

    /**
     * No sequenceNo and no callback, so native code learns nothing of the payment's outcome
     * through this entry point.
     */
    public static void openPayment(final String paymentComponentName,final int price,final String productName) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Platform.getInstance().openPayment(paymentComponentName,price,productName);
            }
        });
    }

    /**
     * Opens the named component's user center with no result sent back.
     */
    public static void openUserCenter(final String loginName) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Platform.getInstance().openUserCenter(loginName);
            }
        });
    }

    /**
     * Unlike the other entry points, this registers on the calling thread rather than the UI
     * thread. The listener keeps this sequenceNo and reports it on each restart it receives.
     */
    public static void setOnRestartListener(final int sequenceNo) {
        Platform.getInstance().setOnRestartListener(new OnRestartListener() {
            @Override
            public void onRestart() {
                nativeNotifyOnRestartCallback(sequenceNo);
            }
        });
    }

    /**
     * Forwards all game progress fields unchanged on the UI thread, with no reply to native code.
     */
    public static void reportGameData(final String reportType,
                                      final String serverId, final String serverName, final String gameId,
                                      final String gameName, final int level, final long createTime, final long upgradeTime) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Platform.getInstance().reportGameData(
                        reportType,
                        serverId, serverName, gameId, gameName, level, createTime, upgradeTime);
            }
        });
    }

    /**
     * On success the result string travels in the message slot with rc 0, so for this callback the
     * message carries data rather than error text.
     */
    public static void doExtendAction(final int sequenceNo, final String pluginName, final String cmd, final String[] datas) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Platform.getInstance().doExtendAction(pluginName, new IExtendFunction.Callback() {
                    @Override
                    public void onSuccess(String result) {
                        nativeNotifyDoExtendActionCallback(sequenceNo, 0, result);
                    }

                    @Override
                    public void onError(int rc, String message) {
                        nativeNotifyDoExtendActionCallback(sequenceNo, rc, message);
                    }
                }, cmd, datas);
            }
        });
    }

    /**
     * Always files the ticket as Type.BUG. The single onResult callback passes rc and message
     * through unchanged for both success and failure.
     */
    public static void createTicket(final int sequenceNo, final String content, final String contact) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Platform.getInstance().getTicketSystem().createTicket(Type.BUG, content, contact, new Callback() {
                    @Override
                    public void onResult(int rc, String message) {
                        nativeNotifyCreateTicketCallback(sequenceNo, rc, message);
                    }
                });
            }
        });
    }

    public static void fetchTickets(final int sequenceNo) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Platform.getInstance().getTicketSystem().fetchTickets(new FetchTicketsCallback() {
                    @Override
                    public void onSuccess(Collection<Ticket> tickets) {
                        // The ticket collection is copied into an array in its iteration order.
                        nativeNotifyFetchTicketsCallback(sequenceNo, 0, "", tickets.toArray(new Ticket[tickets.size()]));
                    }

                    @Override
                    public void onError(int rc, String message) {
                        // Errors send an empty array, matching fetchProductList, so the native
                        // side receives an array in both cases.
                        nativeNotifyFetchTicketsCallback(sequenceNo, rc, message, new Ticket[]{});
                    }
                });
            }
        });
    }

    /**
     * Forwards the ticket id, solved flag and star rating unchanged; no range check on star is
     * made here.
     */
    public static void appraiseTicket(final int sequenceNo, final int id, final boolean isSolved, final int star) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Platform.getInstance().getTicketSystem().appraiseTicket(id, isSolved, star, new Callback() {
                    @Override
                    public void onResult(int rc, String message) {
                        nativeNotifyAppraiseTicketCallback(sequenceNo, rc, message);
                    }
                });
            }
        });
    }

    /**
     * Runs synchronously on the caller's thread and returns Platform's current user typed as
     * Object for the native side.
     */
    public static Object getUserInfo() {
        return Platform.getInstance().getCurrentUser();
    }

    /**
     * Also answered synchronously on the calling thread, without going through the UI thread.
     */
    public static boolean hasCustomExitUI() {
        return Platform.getInstance().hasCustomExitUI();
    }

    /**
     * Exit results use distinct codes: 0 with "" on success, 1 with "cancel" on onCancel, and 2
     * with "popGameExit" on onPopGameExit.
     */
    public static void exit(final int sequenceNo) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Platform.getInstance().exit(new Platform.ExitCallback() {
                    @Override
                    public void onSuccess() {
                        nativeNotifyExitCallback(sequenceNo, 0, "");
                    }

                    @Override
                    public void onCancel() {
                        nativeNotifyExitCallback(sequenceNo, 1, "cancel");
                    }

                    @Override
                    public void onPopGameExit() {
                        nativeNotifyExitCallback(sequenceNo, 2, "popGameExit");
                    }
                });
            }
        });
    }
}
