// Stand-in for a Google Mobile Ads internal that only the unused copies in
// src/main/java/app/ads/render use: a plain declaration, no library logic.
package app.ads.render;

public class AdPipeline<AdT> {
    public final TaskRunner taskRunner;
    public final BackgroundExecutor executor;
    public final AdSettings settings;
    public final AdLoaderFactory<AdT> loaderFactory;

    public AdPipeline(TaskRunner taskRunner, BackgroundExecutor executor, AdSettings settings, AdLoaderFactory<AdT> loaderFactory) {
        this.taskRunner = taskRunner;
        this.executor = executor;
        this.settings = settings;
        this.loaderFactory = loaderFactory;
    }
}
