package app.permission;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

/**
 * Static helpers for the overlay permission and MIUI detection; listeners and listener are shared
 * static fields.
 */
public class PermissionHelper {

    public static List<Listener> listeners;
    public static Listener listener;

    // Reads the MIUI version name from the system properties, or null if it can't be read.
    public static String readMiuiVersionName() {
        BufferedReader reader = null;
        Process process = null;
        try {
            // Runs getprop as a child process and returns only the first line of its output.
            process = Runtime.getRuntime().exec("getprop ro.miui.ui.version.name");
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()), 1024);
            String versionName = reader.readLine();
            reader.close();
            return versionName;
        } catch (final IOException e) {
            return null;
        } finally {
            if (null != reader) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Ends the child and closes its other streams.
            if (process != null) process.destroy();
        }
    }

    public static boolean canDrawOverlays(Context context) {
        // Settings.canDrawOverlays exists from API 23; older releases fall back to the reflective
        // AppOps check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(context);
        } else {
            return checkOverlayOp(context);
        }
    }

    // Asks AppOpsManager for op 24 (system alert window) through reflection.
    public static boolean checkOverlayOp(Context context) {
        boolean result = false;
        try {
            AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            Integer statusCode = (Integer) AppOpsManager.class.getMethod("checkOp", new Class[]{Integer.TYPE, Integer.TYPE, String.class}).invoke(manager, new Object[]{24, Binder.getCallingUid(), context.getApplicationContext().getPackageName()});
            // 0 is AppOpsManager.MODE_ALLOWED; any other mode, a null result or a reflection
            // failure reports false.
            result = statusCode != null && statusCode.intValue() == AppOpsManager.MODE_ALLOWED;
        } catch (Exception e) {
            // no-op
        }
        return result;
    }

}
