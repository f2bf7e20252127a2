package app.notification;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.core.app.NotificationCompat;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

/**
 * Receives artwork results. Only onBitmapLoaded does anything; the error and placeholder callbacks leave the
 * default icon in place.
 */
public class NotificationTarget implements Target {

    public final MediaNotification owner;

    public NotificationTarget(MediaNotification notification) {
        owner = notification;
    }

    @Override
    public void onBitmapFailed(Exception e, Drawable errorDrawable) {

    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {

    }

    @Override
    public void onBitmapLoaded(Bitmap resource, Picasso.LoadedFrom from) {
        // Uses the owner's current builder, which may be newer than the request, and reposts under
        // the same id.
        NotificationCompat.Builder builder = owner.builder;
        if(builder != null) {
            builder.setLargeIcon(resource);
            owner.notificationManager.notify(MediaNotification.NOTIFICATION_ID, owner.builder.build());
        }
    }
}
