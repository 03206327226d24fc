package com.rendatix.tsdk;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PlatformTest extends ServiceFixture {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final Recorder recorder = new Recorder("rec");

    @Test
    public void loginBeforeSetupIsRefused() {
        platform.login("rec", results.login(), false);
        assertEquals(Arrays.asList("login 1001 tsdk is not initialized"), results);
    }

    @Test
    public void setupStoresTheServiceAnswer() {
        setup(activity, APP_KEY, recorder);
        assertEquals(1, platform.getInitState());
        assertEquals(Arrays.asList("setup 0"), results);
    }
}
