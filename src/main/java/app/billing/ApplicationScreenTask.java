package app.billing;

import app.api.DemoResponse;
import app.tangram.loader.ScreenCardLoader;

import live.coconut.Application;

/**
 * The APPLICATION screen's answer: runs on the main thread, posted by MainThreadListener.
 */
public class ApplicationScreenTask implements Runnable {
    public final Application application;
    public final ScreenCardLoader bridge;
    public final DemoResponse response;

    public ApplicationScreenTask(Application application, ScreenCardLoader screenCardLoader, DemoResponse demoResponse) {
        this.application = application;
        this.bridge = screenCardLoader;
        this.response = demoResponse;
    }

    @Override
    public void run() {
        try {
            // Keep the loader on the application, then hand it the response JSON
            this.application.bridge = this.bridge;
            this.bridge.renderData(0, this.response.json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
