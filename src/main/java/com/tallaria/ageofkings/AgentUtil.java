/*
 * Fixed server, channel and product settings read by UnityAndroid, plus the component list, filled
 * once at class load, that InitSdk passes to Platform setup.
 */
package com.tallaria.ageofkings;

import com.rendatix.tsdk.Component;
import com.rendatix.tsdk.baoruite.UsfunComponent;

import java.util.ArrayList;

public class AgentUtil {

    public static final String SERVER = "game-server.example";
    public static final String SDK_TYPE = "usfun_android";
    public static final int CHANNEL_ID = 660;
    public static final String BUY_PRODUCT_ID = "2";
    public static ArrayList<Component> components = new ArrayList<>();

    static {
        Component usfun = new UsfunComponent(SDK_TYPE);
        components.add(usfun);
    }
}
