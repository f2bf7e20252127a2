/*
 * Dependency factory that builds a new AdPipeline on every get call from four wrapped providers:
 * task runner, background executor, ad settings and loader factory.
 */
package app.ads.render;

public final class AdFactoryProvider<AdT> implements DependencyFactory {
    public final DependencyProvider<AdLoaderFactory<AdT>> builderProvider;
    public final DependencyProvider<AdSettings> adProvider;
    public final DependencyProvider<BackgroundExecutor> loaderProvider;
    public final DependencyProvider<TaskRunner> requestProvider;

    public AdFactoryProvider(DependencyProvider<TaskRunner> requestProvider, DependencyProvider<BackgroundExecutor> loaderProvider, DependencyProvider<AdSettings> adProvider, DependencyProvider<AdLoaderFactory<AdT>> builderProvider) {
        this.requestProvider = requestProvider;
        this.loaderProvider = loaderProvider;
        this.adProvider = adProvider;
        this.builderProvider = builderProvider;
    }

    @Override
    public final Object get() {
        // Every call resolves each provider again and no AdPipeline is cached here, so pipeline
        // parts are shared only as far as those providers share them.
        return new AdPipeline<>(this.requestProvider.get(), this.loaderProvider.get(), this.adProvider.get(), this.builderProvider.get());
    }
}
