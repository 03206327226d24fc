/*
 * Reads the running app's package name, version code and version name through the activity held by
 * the Platform singleton, so it depends on Platform having that activity. The version lookups
 * return an empty string when the package manager can't find the package.
 */
package com.rendatix.tsdk;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 读取当前应用的包信息
 */
public class Utils {
    private static PackageInfo getPackageInfo() throws PackageManager.NameNotFoundException {
        return Platform.getInstance().getActivity().getPackageManager().getPackageInfo(getPackageName(), 0);
    }

    public static String getVersionBuild() {
        try {
            return String.valueOf(getPackageInfo().versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getVersionName() {
        try {
            return getPackageInfo().versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getPackageName() {
        return Platform.getInstance().getActivity().getPackageName();
    }
}
