package app.notification;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.core.app.NotificationCompat;

import b.n.a.d0;
import b.n.a.u;

/**
 * Receives artwork results. Only c does anything; the error and placeholder callbacks leave the
 * default icon in place.
 */
public class NotificationTarget implements d0 {

    public final MediaNotification owner;

    public NotificationTarget(MediaNotification notification) {
        owner = notification;
    }

    @Override
    public void a(Exception e, Drawable errorDrawable) {

    }

    @Override
    public void b(Drawable placeHolderDrawable) {

    }

    @Override
    public void c(Bitmap resource, u.d from) {
        // Uses the owner's current builder, which may be newer than the request, and reposts under
        // the same id.
        NotificationCompat.Builder builder = owner.builder;
        if(builder != null) {
            builder.setLargeIcon(resource);
            owner.notificationManager.notify(MediaNotification.NOTIFICATION_ID, owner.builder.build());
        }
    }
}
