/*
 * Passes a finished fetch for one card back to the card loading library. A response with no error
 * and a non-null body is posted as a ComponentParseRunnable, which parses the cells. Otherwise the
 * loaded callback's fail is posted.
 */
package app.tangram.loader;

import app.api.DemoResponse;
import app.api.request.Callback;
import app.api.request.FetchResult;
import app.tangram.loader.CardLoadSupportImpl.CardLoader;

import com.tmall.wireless.tangram.support.async.AsyncLoader;

import org.json.JSONObject;

public final class AsyncLoadCallback implements Callback {
    public final CardLoader loader;
    public final ScreenCardLoader dataHolder;
    public final AsyncLoader.LoadedCallback callback;

    public AsyncLoadCallback(CardLoader loader, ScreenCardLoader dataHolder, AsyncLoader.LoadedCallback callback) {
        this.loader = loader;
        this.dataHolder = dataHolder;
        this.callback = callback;
    }

    @Override
    public final void onResult(FetchResult result) {
        DemoResponse demoResponse = (DemoResponse) result;
        final JSONObject json = demoResponse.json;
        // On error or a null body the loaded callback hears of the failure, and the card, not
        // loaded, can load again.
        if (demoResponse.error == null && json != null) {
            // Both branches post to loader.outer.mainHandler. The loader creates that handler
            // before it sends the request, so the library callback always runs on the main looper.
            loader.outer.mainHandler.post(new ComponentParseRunnable(loader, dataHolder, json, callback));
        } else {
            loader.outer.mainHandler.post(() -> callback.fail(false));
        }

    }
}
