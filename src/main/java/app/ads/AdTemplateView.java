package app.ads;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import java.lang.ref.WeakReference;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

import musiccloud.hdd.com.R;

/**
 * Holds a native-ad template (by default the small one, gnt_small_template_view). It shows nothing
 * until an ad is set; the ad set is also kept in cachedNativeAd, so a later load of this view
 * reuses it.
 */
public class AdTemplateView extends FrameLayout {

    public UnifiedNativeAd nativeAd;
    public WeakReference<UnifiedNativeAd> cachedNativeAd;
    public NativeAdStyles styles;
    public int templateLayout;

    public AdTemplateView(Context context) {
        this(context, R.layout.gnt_small_template_view);
    }

    public AdTemplateView(Context context, int templateLayout) {
        super(context);
        setVisibility(GONE);
        setTemplate(templateLayout);
    }

    /**
     * Picks the template by type: layout gnt_&lt;type&gt;_template_view ("small" is
     * gnt_small_template_view); a type without such a layout keeps the current template.
     */
    public void setNativeType(String type) {
        int layout = type == null ? 0
                : getResources().getIdentifier("gnt_" + type + "_template_view", "layout", getContext().getPackageName());
        if (layout != 0 && layout != templateLayout) setTemplate(layout);
    }

    public void setStyles(NativeAdStyles styles) {
        this.styles = styles;
        invalidate();
    }

    /** Shows the template for ad, and keeps ad for reuse. */
    public void setNativeAd(UnifiedNativeAd ad) {
        nativeAd = ad;
        cachedNativeAd = new WeakReference<>(ad);
        setVisibility(ad != null ? VISIBLE : GONE);
    }

    private void setTemplate(int layout) {
        templateLayout = layout;
        removeAllViews();
        LayoutInflater.from(getContext()).inflate(layout, this, true);
    }
}
