/*
 * A click opens the overlay-permission settings screen for this app's own package through
 * startActivityForResult, so the activity hears back when the user returns.
 */
package app.player.listeners;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;

import live.coconut.player.playerview.MusicPlayerViewActivity;

// Opens the settings screen where the draw over permission can be granted.

public final class OverlayPermissionClickListener implements View.OnClickListener {
    public final MusicPlayerViewActivity activity;

    public OverlayPermissionClickListener(MusicPlayerViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // The settings action exists only from API 23 (M), so on older releases the click does
        // nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The activity's onActivityResult receives 1001 as the request code.
            activity.startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.getPackageName())), 1001);
        }
    }
}
