package app.billing;

import android.os.Handler;

import app.api.DemoResponse;
import app.api.request.Callback;
import app.api.request.FetchResult;
import app.tangram.loader.ScreenCardLoader;

import live.coconut.Application;

/**
 * Forwards a DemoResponse to ApplicationScreenTask on the main looper; a response carrying an error
 * gets no further callback of any kind.
 */
public final class MainThreadListener implements Callback {
    public final Application application;
    public final ScreenCardLoader bridge;

    @Override
    public final void onResult(FetchResult fetchResult) {
        // The cast assumes every FetchResult delivered here is a DemoResponse; any other type
        // throws ClassCastException.
        DemoResponse response = (DemoResponse) fetchResult;
        // Only responses without an error are passed on, on the main thread
        if (response.error == null) {
            new Handler(application.getMainLooper()).post(new ApplicationScreenTask(application, bridge, response));
        }
    }

    public MainThreadListener(Application application, ScreenCardLoader screenCardLoader) {
        this.application = application;
        this.bridge = screenCardLoader;
    }
}
