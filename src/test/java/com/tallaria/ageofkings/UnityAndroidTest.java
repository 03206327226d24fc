/*
 * Tests the game activity UnityAndroid the way Unity calls it. Each test builds and resumes a
 * fresh activity, calls its Unity-facing methods such as InitSdk, Login, OpenLoading, Recharge and
 * Exit, and then checks the messages sent back through UnityPlayer, the toasts and dialogs shown,
 * and what reached the GameSDK statics. Where an answer comes from the service, the test waits
 * with await() on a message count or a static field, while idle() only runs work already queued on
 * the main looper. Tests that change the shared service settings or stop the server restore them
 * in a finally block, because the server is static and outlives each test.
 */
package com.tallaria.ageofkings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.Process;
import android.util.Log;

import com.rendatix.tsdk.Platform;
import com.rendatix.tsdk.ServiceFixture;
import com.rendatix.tsdk.UserInfo;
import com.unity3d.player.UnityPlayer;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.ServiceStandIn;
import zty.sdk.game.GameSDK;

public class UnityAndroidTest extends ServiceFixture {
    private ActivityController<UnityAndroid> controller;
    private UnityAndroid game;

    @Before
    public void startGame() {
        // setup() takes the activity through create, start and resume, so lifecycle listeners are
        // registered before the test body runs; ServiceFixture's reset has already run by then.
        controller = Robolectric.buildActivity(UnityAndroid.class).setup();
        game = controller.get();
    }

    private void initSdk(String appKey) {
        game.InitSdk(APP_ID, appKey, false, "");
        // InitSdk sends Unity one message whether setup succeeds or fails, so waiting for the
        // first message covers both outcomes.
        await(() -> !UnityPlayer.messages.isEmpty());
    }

    private String lastMessage() {
        // Throws if no message was sent, so call it only after a wait that guarantees one.
        return UnityPlayer.messages.get(UnityPlayer.messages.size() - 1);
    }

    private static void idle() {
        // Unlike await, this does not wait for background threads; it only runs tasks already
        // posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startHidesNavigationAndForwardsLifecycleToTheChannel() {
        assertNotNull(platform.getOnRestartListener());
        // The bit value 2 is View.SYSTEM_UI_FLAG_HIDE_NAVIGATION, which must be set on the decor
        // view once the activity has started.
        assertEquals(2, game.getWindow().getDecorView().getSystemUiVisibility() & 2);
        initSdk(APP_KEY);
        assertEquals("Main.SDKMessage: InitSdk_success!(+*+)Success", lastMessage());
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("tsdk"))
            assertNotEquals("a release InitSdk logs no requests", Log.DEBUG, item.type);
        // With the default settings no upgrade dialog appears, unlike in the next test.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // Pausing and resuming the activity reach GameSDK.onPause and onResume, which flip
        // GameSDK.resumed.
        controller.pause();
        assertFalse(GameSDK.resumed);
        controller.resume();
        assertTrue(GameSDK.resumed);
    }

    @Test
    public void aNewerVersionOnTheServiceOffersTheStoreLink() throws Exception {
        // The service copies settings into each /app/setup answer, so raising the latest version
        // before InitSdk makes the SDK see a newer build.
        service.settings.put("latestVersion", "14").put("latestVersionName", "1.4.0");
        try {
            initSdk(APP_KEY);
        } finally {
            // Restores the defaults because the service and its settings are shared by every test
            // in the class.
            service.settings.put("latestVersion", "13").put("latestVersionName", "1.3.1");
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("New version", shadowOf(dialog).getTitle());
        assertEquals("Version 1.4.0 is out. Upgrade now?", shadowOf(dialog).getMessage());
        // The positive button opens the store page for a result, using the upgrade request code.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ShadowActivity.IntentForResult store = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(Platform.REQUEST_CODE_UPGRADE, store.requestCode);
        assertEquals("market://details?id=com.wzzc.usfun", store.intent.getDataString());
    }

    @Test
    public void refusedSetupTellsUnityAndToasts() {
        initSdk("wrong-key");
        assertEquals("Main.SDKMessage: InitSdk_Error!(+*+)bad signature", lastMessage());
        assertEquals("InitSdk_Error_bad signature", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loginSendsTheServiceSessionToUnity() {
        // Called before InitSdk, Login must send nothing; idle() flushes anything it might have
        // queued.
        game.Login(AgentUtil.SDK_TYPE);
        idle();
        assertTrue("no login before InitSdk", UnityPlayer.messages.isEmpty());
        initSdk(APP_KEY);
        game.OpenLoading();
        // Two messages are expected: the InitSdk result, then the login result that OpenLoading
        // starts.
        await(() -> UnityPlayer.messages.size() == 2);
        UserInfo user = platform.getCurrentUser();
        // The service numbers new users as 10000 plus the count of known accounts plus one, so the
        // first user is 10001 and every open id is above 10000.
        assertTrue(user.openId > 10000);
        for (String field : Arrays.asList("openIdk(!#!)" + user.openId, "sessionk(!#!)" + user.session,
                "ratek(!#!)10v", "signk(!#!)" + user.sign, "loginTypek(!#!)usfun_androidv")) {
            assertTrue(field, lastMessage().startsWith("Main.SDKMessage: login_success!(+*+)") && lastMessage().contains(field));
        }
    }

    @Test
    public void refusedExchangeTellsUnity() throws Exception {
        initSdk(APP_KEY);
        // With the server stopped, the session exchange cannot reach the service, so login must
        // fail.
        service.stop();
        try {
            game.OpenLoading();
            await(() -> UnityPlayer.messages.size() == 2);
        } finally {
            // Starts a new server on the same port, app id and key so that later tests and
            // stopService have one to use.
            service = new ServiceStandIn(8888, APP_ID, APP_KEY);
        }
        assertTrue(lastMessage().startsWith("Main.SDKMessage: login_Error!(+*+)"));
        assertNull(platform.getCurrentUser());
    }

    @Test
    public void rechargeAndBuyProductPayTheServiceOrders() {
        initSdk(APP_KEY);
        game.OpenLoading();
        await(() -> UnityPlayer.messages.size() == 2);
        game.Recharge(60, "1", "10311", "gems");
        await(() -> GameSDK.lastPay != null);
        // The order id is read from the payment because it depends on how many orders the service
        // has already created.
        long order = Long.parseLong((String) GameSDK.lastPay[4]);
        // The elements follow startPay's argument order: serverId, serverNo, serverName, roleName,
        // orderId, price, productId, rate, currency.
        assertEquals(Arrays.asList("1", 0, "servername", "roleName", "" + order, 0.99, "war.150g", 10, "coin"), Arrays.asList(GameSDK.lastPay));
        // Cleared so the next await waits for the second payment, not this one.
        GameSDK.lastPay = null;
        game.buyProduct("2", "1", "10311", "pack", 499);
        await(() -> GameSDK.lastPay != null);
        // The service increments its order counter for each order, so the second payment carries
        // the first id plus one.
        assertEquals(Arrays.asList("1", 0, "servername", "roleName", "" + (order + 1), 4.99, "2", 10, "coin"), Arrays.asList(GameSDK.lastPay));
    }

    @Test
    public void reportGameDataReachesTheChannel() {
        initSdk(APP_KEY);
        game.ReportGameData("levelUp", "1", "Tallaria", "10311", "Arthur", 21, 0, 0);
        // lastRole holds the report's serverId, serverName, roleName and level; no await is used,
        // so the report must complete within the call.
        assertEquals(Arrays.asList("1", "Tallaria", "Arthur", 21), Arrays.asList(GameSDK.lastRole));
        assertEquals("10311", platform.getCurrentCharacter().gameUid);
    }

    @Test
    public void exitHandsOverToTheChannelDialog() {
        initSdk(APP_KEY);
        game.Exit();
        // Acts as the player leaving the channel's exit dialog; the game must stay open.
        GameSDK.exitQuitListener.onExitQuit(null);
        assertFalse(game.isFinishing());
    }

    @Test
    public void buoyButtonReachesTheChannelComponent() {
        game.BuoyButton(true);
        // Before InitSdk the call fails with code 1002 and is logged under this tag.
        assertEquals("1002_component not found", ShadowLog.getLogsForTag("BuoyButton::onError").get(0).msg);
        initSdk(APP_KEY);
        game.BuoyButton(true);
        // After InitSdk the count stays at one, so the second call logged no error.
        assertEquals(1, ShadowLog.getLogsForTag("BuoyButton::onError").size());
    }

    @Test
    public void permissionResultsReachTheRequestCallback() {
        initSdk(APP_KEY);
        // Code 7 goes to the system, and the denial below is answered as "1 permission denied".
        platform.requestPermission(Manifest.permission.READ_PHONE_STATE, 7, results.result());
        assertEquals(7, shadowOf(game).getLastRequestedPermission().requestCode);
        game.onRequestPermissionsResult(7, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_DENIED});
        // The system's answer clears the pending request; calling the activity directly does not.
        ReflectionHelpers.setField(game, "mHasCurrentPermissionsRequest", false);
        platform.requestPermission(Manifest.permission.READ_PHONE_STATE, 8, results.result());
        // The grant is answered with code 0 and an empty message, giving "0 ".
        game.onRequestPermissionsResult(8, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The permission is now granted to the app, so request 9 answers "0 " at once without
        // asking the system, and the last system request stays at 8.
        platform.requestPermission(Manifest.permission.READ_PHONE_STATE, 9, results.result());
        assertEquals(8, shadowOf(game).getLastRequestedPermission().requestCode);
        assertEquals(Arrays.asList("1 permission denied", "0 ", "0 "), results);
    }

    @Test
    public void resetStartsTheLaunchActivityAndEndsTheProcess() {
        // The kill is recorded by ShadowProcess instead of ending the test JVM.
        game.ResetGameNow();
        Intent next = shadowOf(game).getNextStartedActivity();
        assertEquals(UnityAndroid.class.getName(), next.getComponent().getClassName());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
