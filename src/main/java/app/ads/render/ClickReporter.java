/*
 * Callback that pings click tracking URLs once a click token lookup finishes: on success the
 * returned string is passed as the token, on failure a fixed failure token is used instead.
 */
package app.ads.render;

import androidx.annotation.Nullable;

import app.client.internal.util.DeviceInfo;

public final class ClickReporter implements ResultCallback {

    public final ClickContext clickContext;

    public ClickReporter(ClickContext clickContext) {
        this.clickContext = clickContext;
    }

    @Override
    public final void onSuccess(@Nullable Object obj) {
        String clickToken = (String) obj;
        // The result must be a String; the last ping argument is 2 when DeviceInfo.isSupported
        // reports true for the context, otherwise 1.
        this.clickContext.pinger.ping(this.clickContext.urlBuilder.buildUrls(this.clickContext.requestInfo, this.clickContext.responseInfo, false, "", clickToken, this.clickContext.responseInfo.trackingUrls), DeviceInfo.isSupported(this.clickContext.context) ? 2 : 1);
    }

    @Override
    public final void onFailure(Throwable error) {
        this.clickContext.pinger.ping(this.clickContext.urlBuilder.buildUrls(this.clickContext.requestInfo, this.clickContext.responseInfo, false, "", "failure_click_attok", this.clickContext.responseInfo.trackingUrls), DeviceInfo.isSupported(this.clickContext.context) ? 2 : 1);
    }
}
