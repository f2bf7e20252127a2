/*
 * Loads an ad by building an AdConfiguration from the request parameters and extras, placing it
 * with the listener set on a fresh request-scoped component builder, and starting that component's
 * loader.
 */
package app.ads.render;

import android.os.Bundle;

import java.util.Objects;

public final class BundleLoader extends AdLoaderBase<LoadedAd> {
    public final AdConfiguration.Builder builderFactory;
    public final AdComponent component;
    public final ListenerSet listenerSet;

    public BundleLoader(AdComponent component, AdConfiguration.Builder configurationBuilder, ListenerSet listenerSet) {
        this.component = component;
        this.builderFactory = configurationBuilder;
        this.listenerSet = listenerSet;
    }

    @Override
    public final AdFuture<LoadedAd> loadAd(AdRequestParams requestParams, Bundle extras) {
        RequestComponentBuilder builder = this.component.newRequestBuilder();
        // The configuration builder is the shared field, not a copy, so each call overwrites the
        // request and extras left by the previous call before building.
        AdConfiguration.Builder configurationBuilder = this.builderFactory;
        configurationBuilder.request = requestParams;
        configurationBuilder.extras = extras;
        AdConfiguration configuration = configurationBuilder.build();
        Objects.requireNonNull(builder);
        builder.configuration = configuration;
        ListenerSet listeners = this.listenerSet;
        Objects.requireNonNull(listeners);
        builder.listeners = listeners;
        // The returned future comes from the loader of the newly built request component; nothing
        // here waits on it.
        return builder.build().getAdLoader().load();
    }
}
