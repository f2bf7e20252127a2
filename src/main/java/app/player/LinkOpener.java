package app.player;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

/**
 * Opens a link (such as a track's youtubeLink) in the app that handles it, the way
 * JsBridge.OPEN_URL does; without such an app a short toast says so.
 */
public class LinkOpener {

    public final Activity activity;

    public LinkOpener(Activity activity) {
        this.activity = activity;
    }

    public void open(String url) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity.getApplicationContext(), "No app found on your phone which can perform this action. Please contact support team", Toast.LENGTH_SHORT).show();
        }
    }
}
