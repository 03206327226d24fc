/*
 * Fans SDK and Activity lifecycle events out to a list of components, in the order they were
 * added. Most methods loop and forward. Setup merges the components' asynchronous answers into one
 * callback. Exit asks components in turn until one takes it over. Permission results go to every
 * component and are then resolved against a callback registered under their request code. onCreate
 * is where this class gives each component its activity.
 */
package com.rendatix.tsdk;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

/**
 * 把 SDK 和 Activity 的事件分发给所有组件
 */
public class Delegate {
    /**
     * Insertion order is the order in which every event reaches components; duplicates are judged
     * by Component equality through contains().
     */
    private final List<Component> components = new ArrayList<>();
    /**
     * Pending permission callbacks keyed by request code; registering the same code twice keeps
     * only the later callback.
     */
    private final HashMap<Integer, Callback> permissionRequestCallbacks = new HashMap<>();

    public void addComponents(Collection<Component> components) {
        for (Component component : components) {
            // A repeated setup hands in the same components again; each is kept once.
            if (!this.components.contains(component)) {
                this.components.add(component);
            }
        }
    }

    /**
     * Returns the field itself, so changes a caller makes to this list change who receives events.
     */
    public List<Component> getComponents() {
        return components;
    }

    /**
     * Linear search that returns the first component with that name, or null when none matches.
     */
    public Component getComponentByName(String name) {
        for (Component component : components) {
            if (component.getName().equals(name)) {
                return component;
            }
        }
        return null;
    }

    /**
     * The activity is set before each component's onCreate, so onCreate can already use it.
     */
    public void onCreate(Activity activity) {
        for (Component component : components) {
            component.activity = activity;
            component.onCreate();
        }
    }

    /**
     * The callback gets onSuccess once every component has set up, or onError on the first
     * failure. With no component it succeeds at once.
     */
    public void onTSDKSetup(final AppInfo appInfo, final Platform.SetupCallback callback) {
        // Single-element arrays let the anonymous callbacks change the counters; with three
        // components, pending goes 3, 2, 1, 0 and onSuccess fires on the third success.
        final int[] pending = {components.size()};
        final boolean[] failed = {false};
        if (pending[0] == 0) {
            callback.onSuccess(appInfo);
        }
        for (Component component : components) {
            component.onTSDKSetup(appInfo, new Component.SetupCallback() {
                @Override
                public void onSuccess() {
                    // A failing component never decrements pending, so success can't follow an
                    // error; with two components where one fails, pending goes 2 to 1 and stays
                    // there.
                    if (--pending[0] == 0) {
                        callback.onSuccess(appInfo);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    // Latches on the first error, so later failures from other components are
                    // dropped.
                    if (!failed[0]) {
                        failed[0] = true;
                        callback.onError(errorCode, errorMessage);
                    }
                }
            });
        }
    }

    public void onTSDKUserLoggedIn(UserInfo currentUser) {
        for (Component component : components) {
            component.onTSDKUserLoggedIn(currentUser);
        }
    }

    public void onTSDKUserLoggedOut() {
        for (Component component : components) {
            component.onTSDKUserLoggedOut();
        }
    }

    public void onTSDKExit() {
        for (Component component : components) {
            component.onTSDKExit();
        }
    }

    /**
     * @return true when a component took the exit over
     */
    public boolean onBeforeExit(Platform.ExitCallback callback) {
        // Stops at the first component that returns true; components after it are not asked.
        for (Component component : components) {
            if (component.onBeforeExit(callback)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True as soon as any component reports its own exit UI.
     */
    public boolean hasCustomExitUI() {
        for (Component component : components) {
            if (component.hasCustomExitUI()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The same params map is handed to each component in turn, so an edit by one component is seen
     * by those after it.
     */
    public void onPostRechargeRequest(HashMap<String, Object> params) {
        for (Component component : components) {
            component.onPostRechargeRequest(params);
        }
    }

    public void onRechargeSuccess(HashMap<String, Object> params) {
        for (Component component : components) {
            component.onRechargeSuccess(params);
        }
    }

    public void onCancelRecharge(HashMap<String, Object> params) {
        for (Component component : components) {
            component.onCancelRecharge(params);
        }
    }

    public void onRechargeFailed(HashMap<String, Object> params) {
        for (Component component : components) {
            component.onRechargeFailed(params);
        }
    }

    public void onNewIntent(Intent intent) {
        for (Component component : components) {
            component.onNewIntent(intent);
        }
    }

    public void onStart() {
        for (Component component : components) {
            component.onStart();
        }
    }

    public void onRestart() {
        for (Component component : components) {
            component.onRestart();
        }
    }

    public void onResume() {
        for (Component component : components) {
            component.onResume();
        }
    }

    public void onPause() {
        for (Component component : components) {
            component.onPause();
        }
    }

    public void onStop() {
        for (Component component : components) {
            component.onStop();
        }
    }

    public void onDestroy() {
        for (Component component : components) {
            component.onDestroy();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (Component component : components) {
            component.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        for (Component component : components) {
            component.onConfigurationChanged(newConfig);
        }
    }

    public void addPermissionRequestCallback(int requestCode, Callback callback) {
        permissionRequestCallbacks.put(requestCode, callback);
    }

    /**
     * The callback of the request code is answered once: 0 when every permission was granted,
     * else 1 and a message.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Components see every permission result, including results for codes that have no
        // registered callback.
        for (Component component : components) {
            component.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        // Removing the callback instead of reading it means a second result for the same code
        // finds nothing and returns.
        Callback callback = permissionRequestCallbacks.remove(requestCode);
        if (callback == null) {
            return;
        }
        // An empty result means the request was interrupted, so nothing was granted.
        boolean granted = grantResults.length > 0;
        // Example: results [GRANTED, DENIED] give true, then true and false, so the answer is 1
        // with "permission denied".
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            callback.onResult(0, "");
        } else {
            callback.onResult(1, "permission denied");
        }
    }
}
