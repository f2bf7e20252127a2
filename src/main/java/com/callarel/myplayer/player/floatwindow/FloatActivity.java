/*
 * Asks the user for overlay permission by opening the system settings screen on API 23 and up,
 * then reports the outcome to the static callback and finishes. checkPermission reads the state
 * through PermissionHelper below API 23, through Settings.canDrawOverlays on other levels, and on
 * API 26 by adding and removing a view. callback must be set before the settings result arrives.
 */
package com.callarel.myplayer.player.floatwindow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import app.permission.Listener;
import app.permission.PermissionHelper;

import java.util.List;

public class FloatActivity extends Activity {
    public static List<Listener> floatItems;
    public static Listener callback;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the settings request reports to callback: granted calls onStop and denied calls
        // onStart. Any result still finishes the activity.
        if (requestCode == 756232212) {
            boolean hasPermission = checkPermission();
            if (hasPermission) {
                callback.onStop();
            } else {
                callback.onStart();
            }
        }
        this.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Below API 23 no screen is started, so no result reaches onActivityResult from here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + this.getPackageName()));
            this.startActivityForResult(intent, 756232212);
        }
    }

    private boolean checkPermission() {
        boolean hasPermission;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            hasPermission = PermissionHelper.checkOverlayOp(this);
        } else if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            hasPermission = Settings.canDrawOverlays(this);
        } else {
            // On API 26, probe the permission by adding and removing an overlay view
            hasPermission = false;
            try {
                WindowManager windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
                if (windowManager != null) {
                    View mView = new View(this);
                    // The view is zero-sized and takes no focus or touches, so the probe shows
                    // nothing.
                    WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(0, 0, Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, PixelFormat.TRANSPARENT);
                    mView.setLayoutParams(layoutParams);
                    windowManager.addView(mView, layoutParams);
                    windowManager.removeView(mView);
                    // Reaching this line means addView did not throw, which shows the overlay is
                    // allowed.
                    hasPermission = true;
                }
            } catch (Exception e) {
                Log.e("FloatWindow", "hasPermissionForO" + " e:" + e.toString());
            }
        }
        return hasPermission;
    }
}
