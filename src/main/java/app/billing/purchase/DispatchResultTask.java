package app.billing.purchase;

import app.api.DemoResponse;

public class DispatchResultTask implements Runnable {
    public final JsBridge owner;
    public final DemoResponse result;
    public final int requestCode;

    public DispatchResultTask(JsBridge jsBridge, DemoResponse demoResponse, int requestCode) {
        this.owner = jsBridge;
        this.result = demoResponse;
        this.requestCode = requestCode;
    }

    @Override
    public void run() {
        try {
            // renderData runs first; if it throws, deliverResult is skipped for this requestCode and
            // the exception is only printed.
            this.owner.host.renderData(0, this.result.json);
            this.owner.host.deliverResult(this.requestCode, this.result.json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
