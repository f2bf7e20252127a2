/*
 * Tangram element that loads a native ad into an AdTemplateView whose look is chosen by the
 * nativeType attribute. setAttribute collects unitKey and nativeType. onParseValueFinished applies
 * the type to the view only when it differs from the one last applied, then calls
 * NativeAdLoader.loadNativeAd with the unit key. Measure and layout calls go straight to the
 * wrapped view.
 */
package tangram.views;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.tmall.wireless.vaf.framework.VafContext;
import com.tmall.wireless.vaf.virtualview.core.IView;
import com.tmall.wireless.vaf.virtualview.core.ViewBase;
import com.tmall.wireless.vaf.virtualview.core.ViewCache;
import com.tmall.wireless.vaf.virtualview.loader.StringLoader;
import com.libra.Utils;

import app.ads.AdTemplateView;
import app.ads.NativeAdLoader;

public class NativeTypeComponent extends ViewBase {
    public NativeTypeView nativeAdView;
    public int unitKeyId;
    public int nativeTypeId;
    public String unitKey;
    public String nativeType;
    /**
     * The type last passed to setNativeType. It is kept across binds so the view is reconfigured
     * only when the type changes.
     */
    public String currentNativeType;

    public NativeTypeComponent(VafContext context, ViewCache cache) {
        super(context, cache);
        StringLoader stringLoader = context.getStringLoader();
        // Built before any attribute is parsed, so nativeType is still null here. The real type is
        // applied later in onParseValueFinished.
        nativeAdView = new NativeTypeView(mContext.forViewConstruction(), nativeType);
        unitKeyId = stringLoader.getStringId("unitKey", false);
        nativeTypeId = stringLoader.getStringId("nativeType", false);
    }

    public static class NativeTypeComponentBuilder implements ViewBase.IBuilder {
        @Override
        public ViewBase build(VafContext context, ViewCache cache) {
            return new NativeTypeComponent(context, cache);
        }
    }

    @Override
    public void reset() {
        super.reset();
        this.mData = null;
    }

    @Override
    public boolean setAttribute(int key, float value) {
        // Numeric unitKey values are swallowed. A numeric nativeType is not matched and falls
        // through to ViewBase.
        if (key == unitKeyId) {
            return true;
        }
        return super.setAttribute(key, value);
    }

    @Override
    public boolean setAttribute(int key, String value) {
        if (key == unitKeyId) {
            // Expression values (Utils.isEL true, such as ${x}) are put in mViewCache. Other values
            // are stored in the field.
            if (Utils.isEL(value)) {
                mViewCache.put(this, unitKeyId, value, ViewCache.Item.TYPE_STRING);
            } else {
                unitKey = value;
            }
            return true;
        }
        if (key == nativeTypeId) {
            if (Utils.isEL(value)) {
                mViewCache.put(this, nativeTypeId, value, ViewCache.Item.TYPE_STRING);
            } else {
                nativeType = value;
            }
            return true;
        }
        return super.setAttribute(key, value);
    }

    public void onParseValueFinished() {
        super.onParseValueFinished();
        // For example, a first bind with "small" applies it, a rebind with "small" skips
        // setNativeType, and a switch to "large" applies it again. Once a type has been applied,
        // nativeType is dereferenced here, so it must be non-null from then on.
        if (currentNativeType == null || !nativeType.equals(currentNativeType)) {
            currentNativeType = nativeType;
            nativeAdView.setNativeType(currentNativeType);
        }
        // The ad is loaded on every parse, even when the type is unchanged.
        NativeAdLoader.loadNativeAd(mContext.forViewConstruction(), unitKey, nativeAdView);
    }

    @Override
    public void comLayout(int l, int t, int r, int b) {
        super.comLayout(l, t, r, b);
        nativeAdView.layout(l, t, r, b);
    }

    @Override
    public int getComMeasuredWidth() {
        return nativeAdView.getMeasuredWidth();
    }

    @Override
    public int getComMeasuredHeight() {
        return nativeAdView.getMeasuredHeight();
    }

    @Override
    public View getNativeView() {
        return nativeAdView;
    }

    @Override
    public void onComMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        nativeAdView.measure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onComLayout(boolean changed, int l, int t, int r, int b) {
        nativeAdView.layout(l, t, r, b);
    }


    /**
     * Adapts AdTemplateView to IView by routing each IView call to the standard measure and layout
     * methods. The look is set afterwards through setNativeType.
     */
    public class NativeTypeView extends AdTemplateView implements IView {
        public NativeTypeView(Context context, String nativeAdType) {
            super(context);
            setBackgroundColor(Color.TRANSPARENT);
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
