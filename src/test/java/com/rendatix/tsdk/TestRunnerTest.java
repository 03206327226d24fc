/*
 * Drives TestRunner's button screen against the service. The runner is set up with the usfun
 * component for both login and payment, and the tests check its toasts, that the first button
 * signs in and selects character 10311, and that the second button starts a GameSDK payment.
 */
package com.rendatix.tsdk;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.LinearLayout;

import com.rendatix.tsdk.baoruite.UsfunComponent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import zty.sdk.game.GameSDK;

public class TestRunnerTest extends ServiceFixture {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private TestRunner run(String appKey) {
        TestRunner runner = new TestRunner(activity);
        runner.setAppInfo(APP_ID, appKey, 660);
        runner.setServiceUrl(false, HOST);
        runner.setLoginCompName("usfun");
        runner.setPaymentCompName("usfun");
        runner.addComponent(new UsfunComponent("usfun"));
        runner.run();
        await(() -> platform.getInitState() != 0);
        return runner;
    }

    @Test
    public void loginAndRechargeButtonsDriveTheSdk() {
        LinearLayout layout = run(APP_KEY).getLayout();
        assertEquals("TSDK init success", ShadowToast.getTextOfLatestToast());
        // Index 0 is the login button and index 1 the recharge button, as the clicks below use
        // them.
        assertEquals(2, layout.getChildCount());
        layout.getChildAt(0).performClick();
        await(() -> platform.getCurrentCharacter() != null);
        assertEquals("#login success", ShadowToast.getTextOfLatestToast());
        assertEquals("10311", platform.getCurrentCharacter().gameUid);
        layout.getChildAt(1).performClick();
        await(() -> GameSDK.lastPay != null);
        // Element 0 is the serverId argument of startPay.
        assertEquals("1", GameSDK.lastPay[0]);
    }

    @Test
    public void failedSetupToastsTheReason() {
        // A key that differs from APP_KEY makes the service's signature check fail, so setup is
        // refused with "bad signature".
        run("wrong-key");
        assertEquals("TSDK init fail:bad signature", ShadowToast.getTextOfLatestToast());
    }
}
