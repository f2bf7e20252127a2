/*
 * Image loader that the Virtual View framework calls to fill image views and to fetch bitmaps,
 * using Picasso for remote and content URLs and decoding anything else as inline Base64 data.
 * bindImage writes straight into the view's native ImageView, while getBitmap hands its result to
 * the framework's listener through ImageLoadTarget. The requested width and height are not used by
 * either method.
 */
package app.tangram.loader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.Base64;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

import com.tmall.wireless.vaf.virtualview.Helper.ImageLoader;
import com.tmall.wireless.vaf.virtualview.view.image.ImageBase;

public class ImageLoaderAdapter implements ImageLoader.IImageLoaderAdapter{

    @Override
    public void bindImage(final String url, final ImageBase view, int width, int height) {
        // A null or empty URL leaves the view unchanged.
        if (url != null && !url.isEmpty())
        {
            // Anything that is not a http or content url is an inline base64 image
            if (!(url.contains("http") || url.contains("content:")))
            {
                // Base64.decode throws IllegalArgumentException on malformed input;
                // decodeByteArray returns null when the bytes are not an image, and that null is
                // passed to setBitmap.
                byte[] imageBytes = Base64.decode(url, Base64.DEFAULT);
                view.setBitmap(BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length));
            }
            else 
            {
                RequestCreator creator = Picasso.get().load(url);
                // The disk cache is tried first (OFFLINE); an image not cached yet is then fetched.
                creator.networkPolicy(NetworkPolicy.OFFLINE);
                // The native view is cast to ImageView, so this branch needs the image element to
                // be backed by one.
                creator.into((ImageView)view.getNativeView(), new Callback()     
                {
                    @Override
                    public void onSuccess()
                    {
                            
                    }

                    @Override
                    public void onError(Exception e0)
                    {
                        // After an offline miss, the same URL is loaded again with the default
                        // network policy and no callback.
                        Picasso.get().load(url).into((ImageView)view.getNativeView());
                    }    
                });
            }   
        }
        
    }

    @Override
    public void getBitmap(String url, int width, int height, final ImageLoader.Listener listener) {

        // Each call creates a new target, which passes either the bitmap or the failure to the
        // listener.
        Picasso.get().load(url).into(new ImageLoadTarget(listener));
    }

   /**
    * Forwards the loaded bitmap, or the failure, to the Virtual View listener.
    */
   public static class ImageLoadTarget implements Target {

        public ImageLoader.Listener listener;

        public ImageLoadTarget(ImageLoader.Listener listener) {
            this.listener = listener;
        }

        @Override
        public void onPrepareLoad(Drawable drawable) {
        }

        @Override
        public void onBitmapFailed(Exception e, Drawable drawable) {
            if (null != listener) {
                listener.onImageLoadFailed();
            }
        }

        @Override
        public void onBitmapLoaded(Bitmap bmp, Picasso.LoadedFrom loadedFrom) {
            if (null != listener) {
                listener.onImageLoadSuccess(bmp);
            }
        }
    }
}
