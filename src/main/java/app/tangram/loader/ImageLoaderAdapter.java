package app.tangram.loader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.Base64;
import android.widget.ImageView;

import b.n.a.d0;
import b.n.a.r;
import b.n.a.u;
import b.n.a.y;

import com.tmall.wireless.vaf.virtualview.Helper.ImageLoader;
import com.tmall.wireless.vaf.virtualview.view.image.ImageBase;

/**
 * Binds Virtual View images either from inline base64 data or from a URL.
 */
public class ImageLoaderAdapter implements ImageLoader.IImageLoaderAdapter{

    @Override
    public void bindImage(String url, ImageBase view, int width, int height) {
        // A null or empty url leaves the view untouched.
        if (url != null && !url.isEmpty())
        {
            // Anything that is not a http or content url is an inline base64 image
            if (!(url.contains("http") || url.contains("content:")))
            {
                // The check above matches "http" anywhere in the string. decodeByteArray returns
                // null for bytes it cannot decode, and that null is passed to setBitmap.
                byte[] imageBytes = Base64.decode(url, Base64.DEFAULT);
                view.setBitmap(BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length));
            }
            else 
            {
                y creator = u.d().e(url);
                // ORs r.OFFLINE.index into creator.e, keeping the bits already set.
                creator.e = r.OFFLINE.index | creator.e;
                creator.c((ImageView)view.getNativeView(), new b.n.a.e_2()     
                {
                    @Override
                    public void a()
                    {
                            
                    }

                    @Override
                    public void b(Exception e0)
                    {
                    }    
                });
            }   
        }
        
    }

    @Override
    public void getBitmap(String url, int width, int height, final ImageLoader.Listener listener) {

        u.d().e(url).d(new ImageLoadTarget(listener));
    }

   /**
    * Forwards load failures to the Virtual View listener.
    */
   public static class ImageLoadTarget implements d0 {

        public ImageLoader.Listener listener;

        public ImageLoadTarget(ImageLoader.Listener listener) {
            this.listener = listener;
        }

        @Override
        public void b(Drawable drawable) {
            throw null; 
        }

        @Override
        public void a(Exception e, Drawable drawable) {
            u.d().e(null).d(this);
            // The listener may be null, so it is only called when present.
            if (null != listener) {
                listener.onImageLoadFailed();
            }
        }

        @Override
        public void c(Bitmap bmp, u.d loadedFrom) {
            throw null;
        }
    }
}
