/*
 * Wraps the string from the injected provider in a new NamedValue each time get is called.
 */
package app.ads.render;

public final class NameProvider implements DependencyFactory {
    public final DependencyProvider<String> nameProvider;

    public NameProvider(DependencyProvider<String> nameProvider) {
        this.nameProvider = nameProvider;
    }

    @Override
    public final Object get() {
        String name = this.nameProvider.get();
        return new NamedValue(name);
    }
}
