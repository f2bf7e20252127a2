package app.billing;

import app.api.DemoResponse;
import app.tangram.loader.ScreenCardLoader;

import live.coconut.Application;

/**
 * Runs on the main thread, posted by MainThreadListener.
 */
public class PurchaseResultTask implements Runnable {
    public final Application application;
    public final ScreenCardLoader bridge;
    public final DemoResponse purchase;

    public PurchaseResultTask(Application application, ScreenCardLoader screenCardLoader, DemoResponse demoResponse) {
        this.application = application;
        this.bridge = screenCardLoader;
        this.purchase = demoResponse;
    }

    @Override
    public void run() {
        try {
            // Keep the loader on the application, then hand it the response JSON
            this.application.bridge = this.bridge;
            this.bridge.renderData(0, this.purchase.json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
