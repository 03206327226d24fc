/*
 * Drives the game's Android activity as Unity's C# would, calling its SDK entry points one after
 * another and waiting on a visible effect before each next step. Setup and loading are each
 * confirmed by one more message reaching UnityPlayer. Role reports, payments and the exit dialog
 * are read from static fields on GameSDK and printed.
 */
package com.tallaria.ageofkings;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.rendatix.tsdk.ServiceFixture;
import com.unity3d.player.UnityPlayer;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;

import zty.sdk.game.GameSDK;

/**
 * Plays Unity's part: launches the game's activity against the service stand-in on
 * 127.0.0.1:8888 and calls what the game's C# calls. The stand-in prints each message Unity gets.
 */
public class UnityHostExample extends ServiceFixture {
    @Test
    public void playTheGame() {
        UnityAndroid game = Robolectric.buildActivity(UnityAndroid.class).setup().get();
        game.InitSdk(APP_ID, APP_KEY, true, "");
        // Each await checks that exactly one more message has reached Unity, so OpenLoading runs
        // only after the init answer arrived.
        await(() -> UnityPlayer.messages.size() == 1);
        game.OpenLoading();
        await(() -> UnityPlayer.messages.size() == 2);

        game.ReportGameData("enterServer", "1", "Tallaria", "10311", "Arthur", 21, 0, 0);
        System.out.println("channel role report: " + Arrays.toString(GameSDK.lastRole));
        game.Recharge(60, "1", "10311", "gems");
        await(() -> GameSDK.lastPay != null);
        System.out.println("channel payment for the recharge: " + Arrays.toString(GameSDK.lastPay));
        // Cleared so the next await waits for the product purchase and does not see the recharge's
        // payment.
        GameSDK.lastPay = null;
        game.buyProduct(AgentUtil.BUY_PRODUCT_ID, "1", "10311", "pack", 499);
        await(() -> GameSDK.lastPay != null);
        System.out.println("channel payment for product " + AgentUtil.BUY_PRODUCT_ID + ": " + Arrays.toString(GameSDK.lastPay));

        game.BuoyButton(true);
        game.Exit();
        // Runs the main looper's queued work, so anything Exit posted has run before
        // exitQuitListener is checked.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("channel exit dialog shown: " + (GameSDK.exitQuitListener != null) + "; the player stays in the game");
        // Invokes the listener the exit dialog left behind, passing null.
        GameSDK.exitQuitListener.onExitQuit(null);
    }
}
