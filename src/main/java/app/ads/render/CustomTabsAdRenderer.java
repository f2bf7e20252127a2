/*
 * Renders a click-through ad by opening its URL in a Custom Tab: it builds a CustomTabsIntent for
 * the URI, creates an overlay component for the request and response, and returns that component's
 * ad as an already completed future. The overlay info reaches the component through a future that
 * is filled only after the component exists, because the overlay parcel itself needs the
 * component's overlay listener.
 */
package app.ads.render;

import android.net.Uri;

import androidx.browser.customtabs.CustomTabsIntent;

import app.client.log.AdLog;

import com.google.android.gms.ads.internal.overlay.AdOverlayInfoParcel;
import com.google.android.gms.ads.internal.overlay.zzb;
import com.google.android.gms.internal.ads.zzazh;

import java.util.Objects;

public final class CustomTabsAdRenderer implements AsyncStep {
    public final AdRequestInfo adConfig;
    public final CustomTabsRendererContext renderFactory;
    public final AdResponseInfo signalConfig;
    public final Uri url;

    public CustomTabsAdRenderer(CustomTabsRendererContext renderFactory, Uri url, AdRequestInfo adConfig, AdResponseInfo signalConfig) {
        this.renderFactory = renderFactory;
        this.url = url;
        this.adConfig = adConfig;
        this.signalConfig = signalConfig;
    }

    @Override
    public final AdFuture render(Object obj) {
        CustomTabsRendererContext rendererContext = this.renderFactory;
        Uri uri = this.url;
        AdRequestInfo requestInfo = this.adConfig;
        AdResponseInfo responseInfo = this.signalConfig;
        Objects.requireNonNull(rendererContext);
        try {
            CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
            customTabsIntent.intent.setData(uri);
            zzb launcherInfo = new zzb(customTabsIntent.intent);
            ResultFuture overlayFuture = new ResultFuture<>();
            OverlayAdComponent component = rendererContext.overlayComponentFactory.create(new AdDescriptor(requestInfo, responseInfo, null), new OverlayModule(new OverlayInfoSupplier(overlayFuture)));
            // Completing the future here is what resolves the supplier handed to OverlayModule
            // just above.
            overlayFuture.set(new AdOverlayInfoParcel(launcherInfo, null, component.getOverlayListener(), null, new zzazh(0, 0, false)));
            rendererContext.tracker.record(2, 3);
            return AdHelpers.immediateFuture(component.getAd());
        } catch (Throwable error) {
            AdLog.logError("Error in CustomTabsAdRenderer", error);
            // The error is logged and then rethrown, so callers still see the failure.
            throw error;
        }
    }
}
