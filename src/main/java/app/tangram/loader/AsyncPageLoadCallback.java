/*
 * Passes a finished fetch for the next part of a paged card back to the library. With no error and
 * a non-null body, a PageDataRunnable is posted to add the cells and report whether more parts
 * follow. Otherwise fail(true) is posted.
 */
package app.tangram.loader;

import app.api.DemoResponse;
import app.api.request.Callback;
import app.api.request.FetchResult;
import app.tangram.loader.CardLoadSupportImpl.PageCardLoader;

import com.tmall.wireless.tangram.dataparser.concrete.Card;
import com.tmall.wireless.tangram.support.async.AsyncPageLoader;

import org.json.JSONObject;

public final class AsyncPageLoadCallback implements Callback {
    public final PageCardLoader loader;

    public final ScreenCardLoader dataHolder;

    public final Card card;

    public final AsyncPageLoader.LoadedCallback callback;

    public AsyncPageLoadCallback(PageCardLoader loader, ScreenCardLoader dataHolder, Card card, AsyncPageLoader.LoadedCallback callback) {
        this.loader = loader;
        this.dataHolder = dataHolder;
        this.card = card;
        this.callback = callback;
    }

    @Override
    public final void onResult(FetchResult result) {
        DemoResponse demoResponse = (DemoResponse) result;
        JSONObject json = demoResponse.json;
        // On error or a null body the loaded callback hears of the failure, and the card keeps
        // its next part to retry.
        if (demoResponse.error == null && json != null) {
            // postDelayed with a delay of 0 queues the runnable the same way post does.
            loader.outer.mainHandler.postDelayed(new PageDataRunnable(loader, dataHolder, json, card, callback), 0L);
        } else {
            loader.outer.mainHandler.post(() -> callback.fail(true));
        }
    }
}
