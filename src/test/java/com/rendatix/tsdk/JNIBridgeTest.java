/*
 * Checks that each JNIBridge entry point answers the game's native side with the right sequence
 * number, result code and message. NativeSide replaces the native notify methods through a
 * Robolectric shadow and adds each answer as one space-joined line to the static told list, which
 * is cleared before every test. Tests wait for that list to reach a size, because many answers
 * arrive asynchronously from the service run by ServiceFixture, and then compare its entries in
 * order. A Recorder component named rec shows which SDK calls reached components.
 */
package com.rendatix.tsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.app.Activity;

import com.rendatix.tsdk.baoruite.UsfunComponent;
import com.rendatix.tsdk.ticket.Ticket;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Registers NativeSide, so the native notify calls JNIBridge makes are recorded in told.
 */
@Config(shadows = JNIBridgeTest.NativeSide.class)
public class JNIBridgeTest extends ServiceFixture {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final Recorder recorder = new Recorder("rec");
    /**
     * Static because the shadow's static methods write to it; clearTold empties it before each
     * test.
     */
    private static final List<String> told = new ArrayList<>();

    /** Plays the game's native side, which gets each answer. */
    @Implements(JNIBridge.class)
    public static class NativeSide {
        private static void tell(Object... parts) {
            StringBuilder sb = new StringBuilder();
            for (Object part : parts) {
                // Parts are joined by single spaces, so an empty message leaves a trailing space:
                // seq 1, rc 0 and message "" give "init 1 0 ".
                sb.append(sb.length() == 0 ? "" : " ").append(part);
            }
            told.add(sb.toString());
        }

        @Implementation protected static void nativeNotifyDelaySetupCallback(int seq, int rc, String message) { tell("delaySetup", seq, rc, message); }
        @Implementation protected static void nativeNotifyBuyProductCallback(int seq, boolean cancelled, int rc, String message) { tell("buyProduct", seq, cancelled, rc, message); }
        @Implementation protected static void nativeNotifyBindCallback(int seq, int rc, String message) { tell("bind", seq, rc, message); }
        /**
         * Only the array length is recorded, so "products 1 0  2" means an empty message and two
         * products.
         */
        @Implementation protected static void nativeNotifyFetchProductListCallback(int seq, int rc, String message, ProductInfo[] products) { tell("products", seq, rc, message, products.length); }
        @Implementation protected static void nativeNotifyInitCallback(int seq, int rc, String message) { tell("init", seq, rc, message); }
        @Implementation protected static void nativeNotifyLoginCallback(int seq, int rc, String message) { tell("login", seq, rc, message); }
        @Implementation protected static void nativeNotifyLogoutCallback(int seq, int rc, String message) { tell("logout", seq, rc, message); }
        @Implementation protected static void nativeNotifyRechargeCallback(int seq, boolean cancelled, int rc, String message) { tell("recharge", seq, cancelled, rc, message); }
        @Implementation protected static void nativeNotifyOnRestartCallback(int seq) { tell("restart", seq); }
        @Implementation protected static void nativeNotifyDoExtendActionCallback(int seq, int rc, String message) { tell("extend", seq, rc, message); }
        @Implementation protected static void nativeNotifyCreateTicketCallback(int seq, int rc, String message) { tell("createTicket", seq, rc, message); }
        @Implementation protected static void nativeNotifyFetchTicketsCallback(int seq, int rc, String message, Ticket[] tickets) { tell("tickets", seq, rc, message, tickets.length); }
        @Implementation protected static void nativeNotifyAppraiseTicketCallback(int seq, int rc, String message) { tell("appraiseTicket", seq, rc, message); }
        @Implementation protected static void nativeNotifyExitCallback(int seq, int rc, String message) { tell("exit", seq, rc, message); }
    }

    @Before
    public void clearTold() {
        told.clear();
    }

    @Test
    public void initAnswersByTheSetupState() {
        platform.prepare(activity, new Platform.SetupParams(APP_ID, APP_KEY, 660), Collections.<Component>singletonList(recorder));
        // Asked before setup, init 1 is held and answered only when delaySetup finishes, which is
        // why it comes after "delaySetup 2 0 ".
        JNIBridge.init(1);
        JNIBridge.delaySetup(2, HOST);
        await(() -> told.size() == 2);
        // Once setup has succeeded, init answers at once.
        JNIBridge.init(3);
        // Preparing again with a wrong key makes the next delaySetup fail; the expected list shows
        // seq 1 answered a second time with that failure, so told grows to 5.
        platform.prepare(activity, new Platform.SetupParams(APP_ID, "wrong-key", 660), Collections.<Component>emptyList());
        JNIBridge.delaySetup(4, HOST);
        await(() -> told.size() == 5);
        // After a failed setup, init answers at once with 100 and a fixed message.
        JNIBridge.init(5);
        assertEquals(Arrays.asList("delaySetup 2 0 ", "init 1 0 ", "init 3 0 ", "delaySetup 4 -1 bad signature", "init 1 -1 bad signature",
                "init 5 100 tsdk init fail"), told);
    }

    @Test
    public void accountCallsAnswerTheNativeSide() {
        setup(activity, APP_KEY, recorder, new UsfunComponent("usfun"));
        JNIBridge.login(1, "rec");
        await(() -> told.size() == 1);
        // getUserInfo returns the very object that Platform keeps as its current user.
        assertSame(platform.getCurrentUser(), JNIBridge.getUserInfo());
        JNIBridge.bind(2, "rec");
        await(() -> told.size() == 2);
        // rec has no logout, so it gets 1003 at once with no await; usfun supports logout and
        // answers 0.
        JNIBridge.logout(3, "rec");
        JNIBridge.logout(4, "usfun");
        assertEquals(Arrays.asList("login 1 0 ", "bind 2 0 ", "logout 3 1003 component does not support this function", "logout 4 0 "), told);
    }

    @Test
    public void paymentCallsAnswerTheNativeSide() {
        setup(activity, APP_KEY, recorder);
        JNIBridge.fetchProductList(1, "rec");
        // This recharge runs before any login, so it answers 1004 "user is not logged".
        JNIBridge.recharge(2, "rec", 60, "1", "10311", "ud");
        await(() -> told.size() == 2);
        platform.login("rec", results.login(), false);
        await(platform::isLogged);
        // Recorder keeps the payment callback so the test picks the outcome; cancelling gives
        // cancelled true with rc 0.
        JNIBridge.buyProduct(3, "rec", "2", "1", "10311", "ud", 499);
        await(() -> recorder.payment != null);
        recorder.payment.onCancel();
        // Cleared so the next await waits for the new recharge's payment and not the earlier one.
        recorder.payment = null;
        JNIBridge.recharge(4, "rec", 60, "1", "10311", "ud");
        await(() -> recorder.payment != null);
        recorder.payment.onSuccess();
        assertEquals(Arrays.asList("products 1 0  2", "recharge 2 false 1004 user is not logged", "buyProduct 3 true 0 ", "recharge 4 false 0 "), told);
    }

    @Test
    public void ticketCallsAnswerTheNativeSide() {
        setup(activity, APP_KEY);
        JNIBridge.createTicket(1, "the game stops", "me@example.org");
        await(() -> told.size() == 1);
        JNIBridge.fetchTickets(2);
        await(() -> told.size() == 2);
        // No ticket has id 999, so the appraisal answers 1 "ticket not found"; the fetch before it
        // found one ticket, the one just created.
        JNIBridge.appraiseTicket(3, 999, false, 1);
        await(() -> told.size() == 3);
        assertEquals(Arrays.asList("createTicket 1 0 ", "tickets 2 0  1", "appraiseTicket 3 1 ticket not found"), told);
    }

    @Test
    public void extendTrackAndExitCallsReachTheSdk() {
        setup(activity, APP_KEY, recorder);
        // rec supports no extend action, so this answers 1003 at once.
        JNIBridge.doExtendAction(1, "rec", "show_flow", new String[]{"true"});
        // The listener is registered under seq 2, and firing Platform's stored listener gives
        // "restart 2".
        JNIBridge.setOnRestartListener(2);
        platform.getOnRestartListener().onRestart();
        // Calls without a seq send nothing to the native side; they show only in recorder.calls,
        // where null params appear as {}.
        JNIBridge.trackEvent("rec", "a", null);
        JNIBridge.trackEvent("b", null);
        JNIBridge.trackGlobalEvent("c", null);
        JNIBridge.openUserCenter("rec");
        JNIBridge.openPayment("rec", 60, "1");
        // The first report of a character gives both "character u1" and "report u1".
        JNIBridge.reportGameData("", "1", "S", "u1", "A", 1, 0, 0);
        assertFalse(JNIBridge.hasCustomExitUI());
        // No component takes exit over, so exit answers 0 at once and components receive exit.
        JNIBridge.exit(3);
        assertEquals(Arrays.asList("extend 1 1003 component does not support this function", "restart 2", "exit 3 0 "), told);
        assertEquals(Arrays.asList("setup", "track a {}", "track b {}", "track c {}", "userCenter", "openPayment 60", "character u1", "report u1", "exit"), recorder.calls);
    }
}
