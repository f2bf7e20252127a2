/*
 * Dependency factory that hands out the AdComponent from its wrapped provider and refuses a null
 * result; the module argument is not stored.
 */
package app.ads.render;

import java.util.Objects;

public final class AdComponentProvider implements DependencyFactory {

    public AdComponentProvider(AdComponentModule module, DependencyProvider<AdComponent> provider) {
        this.provider = provider;
    }

    public final DependencyProvider<AdComponent> provider;

    @Override
    public final Object get() {
        AdComponent component = this.provider.get();
        // Fails fast with NullPointerException instead of passing null on to dependents.
        Objects.requireNonNull(component, "Cannot return null from a non-@Nullable @Provides method");
        return component;
    }
}
