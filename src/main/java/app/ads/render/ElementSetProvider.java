/*
 * Provides a one-element set pairing the supplied AdEventListener with AdExecutors.defaultExecutor
 * in a ListenerBinding.
 */
package app.ads.render;

import java.util.Collections;
import java.util.Objects;
import java.util.Set;

public final class ElementSetProvider implements DependencyFactory {
    public final DependencyProvider<AdEventListener> setProvider;

    public ElementSetProvider(EventModule module, DependencyProvider<AdEventListener> setProvider) {
        this.setProvider = setProvider;
    }

    @Override
    public final Object get() {
        AdEventListener listener = this.setProvider.get();
        // Collections.singleton gives an immutable set, so adding to it later throws
        // UnsupportedOperationException.
        Set singleton = Collections.singleton(new ListenerBinding<>(listener, AdExecutors.defaultExecutor));
        Objects.requireNonNull(singleton, "Cannot return null from a non-@Nullable @Provides method");
        return singleton;
    }
}
