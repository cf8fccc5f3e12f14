/*
 * Opens a screen by its class and reads the app's version name from the package manager.
 */
package app.bbq.core.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * App-wide helpers: open a screen, read the app's version.
 */
public class AppInfo {

    /**
     * Adds no new-task flag, so the context is expected to be an Activity.
     */
    public static void openActivity(Context context, Class<?> activityClass) {
        context.startActivity(new Intent(context, activityClass));
    }

    /**
     * The versionName of the manifest, "" when the package can't be read.
     */
    public static String getVersionName(Context context) {
        try {
            // Flags 0 asks for no extra package data; only versionName is read.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
