/*
 * Exercises Platform's public API against the service run by ServiceFixture: setup and delayed
 * setup, account and payment calls, game-data reports, event tracking, exit, help pages, extend
 * actions, reset, tickets and device info. Answers to asynchronous calls are collected as strings
 * in the fixture's results list and checked in order after await. A Recorder component named rec
 * keeps a calls list showing which SDK events reached it, so each test checks both what the caller
 * was told and what components saw.
 */
package com.rendatix.tsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.webkit.WebView;

import com.rendatix.tsdk.baoruite.UsfunComponent;
import com.rendatix.tsdk.help.HelpActivity;
import com.rendatix.tsdk.ticket.FetchTicketsCallback;
import com.rendatix.tsdk.ticket.Ticket;
import com.rendatix.tsdk.ticket.Type;
import com.rendatix.tsdk.track.event.Event;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class PlatformTest extends ServiceFixture {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final Recorder recorder = new Recorder("rec");

    /**
     * Sets up with the given components, logs in through rec and waits, then clears results so a
     * test sees only its own answers.
     */
    private void loggedIn(Component... components) {
        setup(activity, APP_KEY, components);
        platform.login("rec", results.login(), false);
        await(platform::isLogged);
        results.clear();
    }

    @Test
    public void setupStoresTheServiceAnswerAndTellsEveryone() {
        List<String> told = new ArrayList<>();
        platform.setOnSetupListener((rc, message) -> told.add(rc + " " + message));
        setup(activity, APP_KEY, recorder);
        // 1 marks a successful setup; the refused setup below gives -1.
        assertEquals(1, platform.getInitState());
        // Rate 10 and product 2 with 300 coins come from the service's setup answer.
        assertEquals(10, platform.getAppInfo().getRechargeRate());
        assertEquals(300, platform.getAppInfo().findProduct("2").getCoins());
        assertEquals(Arrays.asList("setup"), recorder.calls);
        assertEquals(Arrays.asList("setup 0"), results);
        assertEquals(Arrays.asList("0 "), told);
    }

    @Test
    public void refusedSetupFailsAndTellsCallerAndListener() {
        List<String> told = new ArrayList<>();
        platform.setOnSetupListener((rc, message) -> told.add(rc + " " + message));
        setup(activity, "wrong-key", recorder);
        assertEquals(-1, platform.getInitState());
        assertEquals(Arrays.asList("setup -1 bad signature"), results);
        assertEquals(Arrays.asList("-1 bad signature"), told);
        // A refused setup never reaches components, so Recorder logs nothing.
        assertTrue(recorder.calls.isEmpty());
    }

    @Test
    public void aComponentFailingSetupFailsTheCallerOnce() {
        Component failing = new Component("failing") {
            @Override
            public void onTSDKSetup(AppInfo info, SetupCallback cb) {
                cb.onError(5, "no channel");
            }
        };
        // failing is passed twice, but addComponents keeps one copy and Delegate lets only the
        // first error through, so exactly one error is reported.
        setup(activity, APP_KEY, failing, recorder, failing);
        assertEquals(Arrays.asList("setup 5 no channel"), results);
    }

    @Test
    public void delaySetupUsesThePreparedIds() {
        platform.prepare(activity, new Platform.SetupParams(APP_ID, APP_KEY, 660), Collections.<Component>singletonList(recorder));
        // delaySetup reuses the app id, key and channel 660 given to prepare; only the host is
        // passed here.
        platform.delaySetup(HOST, results.setupCallback());
        await(platform::isInit);
        assertEquals(Arrays.asList("setup 0"), results);
        assertEquals(660, platform.getAppInfo().getChannelId());
    }

    @Test
    public void accountCallsNeedSetupAKnownComponentAndItsInterface() {
        // Called before setup, login fails with 1001.
        platform.login("rec", results.login(), false);
        setup(activity, APP_KEY, recorder, new UsfunComponent("usfun"));
        platform.login("nope", results.login(), false);
        platform.logout("rec", results.logout());
        // usfun has no bind, giving 1003; rec supports bind, but with no user logged in it answers
        // 99 "not log in".
        platform.bind("usfun", results.login());
        platform.bind("rec", results.login());
        assertEquals(Arrays.asList("login 1001 tsdk is not initialized", "setup 0", "login 1002 component not found",
                "logout 1003 component does not support this function",
                "login 1003 component does not support this function", "login 99 not log in"), results);
    }

    @Test
    public void loginBindAndLogoutKeepTheUser() {
        Recorder channel = new Recorder("rec", "42");
        loggedIn(channel, new UsfunComponent("usfun"));
        // The second Recorder argument appears as channel id 42 after setup.
        assertEquals(42, platform.getAppInfo().getChannelId());
        UserInfo user = platform.getCurrentUser();
        platform.bind("rec", results.login());
        await(() -> !results.isEmpty());
        // Bind on a logged-in user answers with the same openId followed by 1, and the current
        // user object stays the same.
        assertEquals("login " + user.openId + " 1", results.get(0));
        assertEquals(user, platform.getCurrentUser());
        platform.reportGameData("", "1", "S", "u1", "A", 1, 0, 0);
        // Logging out through usfun clears both user and character, and rec still receives
        // loggedOut because every component hears it.
        platform.logout("usfun", results.logout());
        assertNull(platform.getCurrentUser());
        assertNull(platform.getCurrentCharacter());
        assertEquals(Arrays.asList("setup", "loggedIn", "character u1", "report u1", "loggedOut"), channel.calls);
    }

    @Test
    public void paymentCallsNeedSetupAndALoggedInUser() {
        // openPayment returns an int instead of calling back: 1001 before setup, the amount 60 on
        // success, and 1002 for an unknown component.
        assertEquals(1001, platform.openPayment("rec", 60, "1"));
        setup(activity, APP_KEY, recorder, new UsfunComponent("usfun"));
        assertEquals(60, platform.openPayment("rec", 60, "1"));
        assertEquals(1002, platform.openPayment("nope", 60, "1"));
        platform.fetchProductList("usfun", new IPayment.ProductListCallback() {
            public void onSuccess(List<ProductInfo> products) { results.add("products " + products.size()); }
            public void onError(int rc, String message) { results.add("products " + rc); }
        });
        // Without a login, recharge answers 1004 asynchronously, so the test waits for three
        // results.
        platform.recharge("rec", 60, "1", "10311", "ud", results.payment());
        await(() -> results.size() == 3);
        assertEquals(Arrays.asList("setup 0", "products 2", "payment 1004 user is not logged"), results);
    }

    @Test
    public void paymentOutcomesReachComponentsWithTheOrder() {
        loggedIn(recorder);
        // Buys product 2, whose 300 coins appear in the order params that components receive.
        platform.buyProduct("rec", "2", "1", "10311", "ud", 499, results.payment());
        await(() -> recorder.payment != null);
        // One payment callback is driven through all three outcomes; only the failure adds rc and
        // message to the params components get.
        recorder.payment.onSuccess();
        recorder.payment.onCancel();
        recorder.payment.onError(3, "declined");
        assertEquals(Arrays.asList("paid", "cancelled", "payment 3 declined"), results);
        // Skips the setup and loggedIn entries and takes the order and the three outcomes.
        List<String> calls = recorder.calls.subList(2, 6);
        assertTrue(calls.get(0), calls.get(0).startsWith("order ") && calls.get(0).contains("\"coins\":300") && calls.get(0).contains("\"productId\":\"2\""));
        assertTrue(calls.get(1), calls.get(1).startsWith("paid ") && !calls.get(1).contains("\"rc\""));
        assertTrue(calls.get(2), calls.get(2).startsWith("cancelled ") && !calls.get(2).contains("\"rc\""));
        assertTrue(calls.get(3), calls.get(3).startsWith("failed ") && calls.get(3).contains("\"rc\":3") && calls.get(3).contains("\"message\":\"declined\""));
    }

    @Test
    public void reportGameDataTellsComponentsOncePerCharacter() {
        setup(activity, APP_KEY, recorder);
        platform.reportGameData("", "1", "S", "u1", "A", 1, 0, 0);
        // A level change on the same server and user only reports; the server id "2" below counts
        // as a new character, so "character u1" appears again.
        platform.reportGameData("", "1", "S", "u1", "A", 2, 0, 0);
        platform.reportGameData("", "2", "S", "u1", "A", 2, 0, 0);
        assertEquals(Arrays.asList("setup", "character u1", "report u1", "report u1", "character u1", "report u1"), recorder.calls);
        // The current character keeps the latest level, 2.
        assertEquals(2, platform.getCurrentCharacter().gameLevel);
    }

    @Test
    public void trackingGoesToTheServiceOrTheNamedComponentOrBoth() throws Exception {
        setup(activity, APP_KEY, recorder);
        // Starts the count from zero for this test's posts.
        service.events.clear();
        // A named component gets the event alone, the name tsdk sends it only to the service, and
        // global or Event-object tracking reaches both.
        platform.trackEvent("rec", "onlyComponent", null);
        platform.trackEvent("tsdk", "onlyService", Collections.singletonMap("a", 1));
        platform.trackGlobalEvent("global", null);
        platform.trackEvent(new Event("event", null));
        await(() -> service.events.size() == 3);
        assertEquals(Arrays.asList("setup", "track onlyComponent {}", "track global {}", "track event {}"), recorder.calls);
        List<String> posted = new ArrayList<>();
        for (JSONObject event : service.events) {
            posted.add(event.getString("eventName") + " " + event.getJSONObject("params"));
        }
        // Null params are posted as {}.
        assertEquals(Arrays.asList("onlyService {\"a\":1}", "global {}", "event {}"), posted);
    }

    @Test
    public void exitWithoutTakeOverTellsComponentsThenTheCaller() {
        setup(activity, APP_KEY, recorder);
        assertFalse(platform.hasCustomExitUI());
        // With no component taking exit over, exit reaches both the caller and Recorder.
        platform.exit(results.exit());
        assertEquals(Arrays.asList("setup 0", "exit"), results);
        assertEquals(Arrays.asList("setup", "exit"), recorder.calls);
    }

    @Test
    public void helpOpensOnlyAfterSetupAndLoadsItsPage() {
        // Before setup, openHelp starts no activity.
        platform.openHelp(Platform.LangType.en);
        assertNull(shadowOf(activity).getNextStartedActivity());
        setup(activity, APP_KEY);
        platform.openHelpCategory(Platform.LangType.de, 3);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), activity.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, intent).setup().get();
        WebView webView = help.findViewById(R.id.webView);
        // Category 3 in German loads the help page with pageId defaulting to 0.
        assertEquals(HOST + "/help?lang=de&categoryId=3&pageId=0", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void extendActionsRouteToTheNamedComponent() {
        setup(activity, APP_KEY, recorder, new UsfunComponent("usfun"));
        // From usfun, show_flow without an argument answers -1 "wrong param" and an unknown
        // command answers -1 "command ont found"; rec gives 1003 and the unregistered nope gives
        // 1002.
        platform.doExtendAction("usfun", results.extend(), "show_flow");
        platform.doExtendAction("usfun", results.extend(), "bogus", "x");
        platform.doExtendAction("rec", results.extend(), "show_flow", "true");
        platform.doExtendAction("nope", results.extend(), "show_flow", "true");
        // openUserCenter with an unknown name reaches no component; only rec's call shows up as
        // userCenter.
        platform.openUserCenter("nope");
        platform.openUserCenter("rec");
        assertEquals(Arrays.asList("setup 0", "extend -1 wrong param", "extend -1 command ont found",
                "extend 1003 component does not support this function", "extend 1002 component not found"), results);
        assertEquals(Arrays.asList("setup", "userCenter"), recorder.calls);
    }

    @Test
    public void resetDropsTheSessionAndComponents() {
        loggedIn(recorder);
        assertNotNull(platform.getAppConfig());
        // reset drops the config, the init state, the user and the registered components.
        platform.reset();
        assertNull(platform.getAppConfig());
        assertFalse(platform.isInit());
        assertNull(platform.getCurrentUser());
        assertNull(platform.getDelegate().getComponentByName("rec"));
    }

    @Test
    public void ticketsAreCreatedFetchedAndAppraised() {
        loggedIn(recorder);
        // Each ticket call answers through results.result() as "rc message", so a success reads "0
        // ".
        platform.getTicketSystem().createTicket(Type.SUGGESTION, "more maps", "me@example.org", results.result());
        await(() -> results.size() == 1);
        final List<Ticket> fetched = new ArrayList<>();
        platform.getTicketSystem().fetchTickets(new FetchTicketsCallback() {
            public void onSuccess(Collection<Ticket> tickets) { fetched.addAll(tickets); }
            public void onError(int code, String reason) { results.add("fetch " + code + " " + reason); }
        });
        await(() -> !fetched.isEmpty());
        Ticket ticket = fetched.get(0);
        assertEquals(Type.SUGGESTION, ticket.type);
        assertEquals("more maps", ticket.content);
        platform.getTicketSystem().appraiseTicket(ticket.id, true, 5, results.result());
        // An id one past the created ticket is expected to be missing, giving 1 "ticket not
        // found".
        platform.getTicketSystem().appraiseTicket(ticket.id + 1, true, 5, results.result());
        await(() -> results.size() == 3);
        assertEquals(Arrays.asList("0 ", "0 ", "1 ticket not found"), results);
    }

    @Test
    public void deviceInfoDescribesTheDeviceAndKeepsItsAppUuid() throws Exception {
        platform.prepare(activity, new Platform.SetupParams(APP_ID, APP_KEY, 660), Collections.<Component>emptyList());
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        shadowOf(activity.getSystemService(TelephonyManager.class)).setReadPhoneStatePermission(false);
        // The toJson output is parsed back so fields can be checked by name.
        JSONObject device = new JSONObject(DeviceLiteInfo.create().toJson());
        assertEquals("android", device.getString("type"));
        assertEquals(Build.MODEL, device.getString("model"));
        assertEquals(Build.VERSION.SDK_INT, device.getInt("apiLevel"));
        assertEquals("read even though the phone state is refused", "a1b2c3", device.getString("androidId"));
        // Two separate create() calls give the same appUUID, so the id is kept between calls.
        assertEquals(device.getString("appUUID"), new JSONObject(DeviceLiteInfo.create().toJson()).getString("appUUID"));
    }
}
