package app.billing.purchase;

import app.api.DemoResponse;
import app.api.request.Callback;
import app.api.request.FetchResult;

/**
 * Posts error-free responses to jsBridge.mainHandler with the original requestCode; a response
 * with an error is dropped, and nothing is delivered for that code.
 */
public final class ReloadResultListener implements Callback {
    public final JsBridge owner;
    public final int requestCode;

    @Override
    public final void onResult(FetchResult fetchResult) {
        DemoResponse response = (DemoResponse) fetchResult;
        if (response.error == null) {
            owner.mainHandler.post(new DispatchResultTask(owner, response, requestCode));
        }
    }

    public ReloadResultListener(JsBridge jsBridge, int requestCode) {
        this.owner = jsBridge;
        this.requestCode = requestCode;
    }
}
