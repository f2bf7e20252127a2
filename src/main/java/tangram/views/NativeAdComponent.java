/*
 * Tangram virtual-view element that shows a native ad from the com.facebook.ads library inside a
 * NativeAdLayout. Its only attribute, unitKey, is collected during parsing. onParseValueFinished
 * then asks NativeAdLoader to render the ad for that key into the layout. Measure and layout calls
 * are passed straight to the wrapped view.
 */
package tangram.views;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.facebook.ads.NativeAdLayout;
import com.tmall.wireless.vaf.framework.VafContext;
import com.tmall.wireless.vaf.virtualview.core.IView;
import com.tmall.wireless.vaf.virtualview.core.ViewBase;
import com.tmall.wireless.vaf.virtualview.core.ViewCache;
import com.tmall.wireless.vaf.virtualview.loader.StringLoader;
import com.libra.Utils;

import app.ads.NativeAdLoader;

public class NativeAdComponent extends ViewBase {
    /**
     * Created once per component and reused on every bind; renderNativeAd fills it.
     */
    public NativeAdLayoutView adView;
    /**
     * Interned id of the "unitKey" attribute name, resolved in the constructor.
     */
    public int unitKeyId;
    public String unitKey;

    public NativeAdComponent(VafContext context, ViewCache cache) {
        super(context, cache);
        adView = new NativeAdLayoutView(context.forViewConstruction());
        StringLoader stringLoader = context.getStringLoader();
        unitKeyId = stringLoader.getStringId("unitKey", false);
    }

    public static class NativeAdComponentBuilder implements ViewBase.IBuilder {
        @Override
        public ViewBase build(VafContext context, ViewCache cache) {
            return new NativeAdComponent(context, cache);
        }
    }

    @Override
    public void reset() {
        super.reset();
        // unitKey is not cleared here. It keeps its old value until the next parse replaces it.
        this.mData = null;
    }

    @Override
    public boolean setAttribute(int key, float value) {
        // A numeric unitKey is accepted and ignored, so it neither reaches ViewBase nor changes
        // unitKey.
        if (key == unitKeyId) {
            return true;
        }
        return super.setAttribute(key, value);
    }

    @Override
    public boolean setAttribute(int key, String value) {
        if (key == unitKeyId) {
            // Expression values (Utils.isEL true, such as ${x}) go into mViewCache under this key.
            // Other values set unitKey directly.
            if (Utils.isEL(value)) {
                mViewCache.put(this, unitKeyId, value, ViewCache.Item.TYPE_STRING);
            } else {
                unitKey = value;
            }
            return true;
        }
        return super.setAttribute(key, value);
    }

    public void onParseValueFinished() {
        super.onParseValueFinished();
        // Runs on every parse, so each rebind requests rendering again. unitKey is passed as it
        // is, including null when no literal value was given.
        NativeAdLoader.renderNativeAd(mContext.forViewConstruction(), unitKey, adView);
    }

    @Override
    public void comLayout(int l, int t, int r, int b) {
        super.comLayout(l, t, r, b);
        adView.layout(l, t, r, b);
    }

    @Override
    public int getComMeasuredWidth() {
        // Both sizes come from the last adView.measure call made in onComMeasure.
        return adView.getMeasuredWidth();
    }

    @Override
    public int getComMeasuredHeight() {
        return adView.getMeasuredHeight();
    }

    @Override
    public View getNativeView() {
        return adView;
    }

    @Override
    public void onComMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        adView.measure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onComLayout(boolean changed, int l, int t, int r, int b) {
        adView.layout(l, t, r, b);
    }


    /**
     * Adapts NativeAdLayout to IView by routing each IView call to the standard View measure and
     * layout methods. It is an inner class, so each instance belongs to a component.
     */
    public class NativeAdLayoutView extends NativeAdLayout implements IView {
        public NativeAdLayoutView(Context context) {
            super(context);
            // A transparent background means the layout itself draws nothing behind the ad.
            this.setBackgroundColor(Color.TRANSPARENT);
        }

        @Override
        public void comLayout(int l, int t, int r, int b) {
            this.layout(l, t, r, b);
        }

        @Override
        public int getComMeasuredWidth() {
            return this.getMeasuredWidth();
        }

        @Override
        public int getComMeasuredHeight() {
            return this.getMeasuredHeight();
        }

        @Override
        public void measureComponent(int widthMeasureSpec, int heightMeasureSpec) {
            this.measure(widthMeasureSpec, heightMeasureSpec);
        }

        @Override
        public void onComLayout(boolean changed, int l, int t, int r, int b) {
            this.layout(l, t, r, b);
        }

        @Override
        public void onComMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            this.measure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
