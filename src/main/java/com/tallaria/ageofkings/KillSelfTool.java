/*
 * Restarts the app by starting its launch activity in a new, cleared task, and then ends the
 * current process.
 */
package com.tallaria.ageofkings;

import android.content.Context;
import android.content.Intent;

public class KillSelfTool {
    /**
     * 重新启动应用的启动 Activity，并结束当前进程
     */
    public static void restartAPP(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
        // The process is ended only after startActivity has been called, so the relaunch request
        // has already been sent.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
