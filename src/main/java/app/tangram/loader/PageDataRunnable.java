/*
 * Applies a paged card response on the main looper. After it registers the templates, it reads the
 * data array. A response flagged mainLayout is appended to the engine as new data, and the card's
 * paging ends. Any other response adds the parsed cells to the card, reports whether more parts
 * follow, and moves card.load to the next screen id.
 */
package app.tangram.loader;

import app.tangram.loader.CardLoadSupportImpl.PageCardLoader;

import com.tmall.wireless.tangram.dataparser.concrete.Card;
import com.tmall.wireless.tangram.support.async.AsyncPageLoader;

import org.json.JSONArray;
import org.json.JSONObject;

public class PageDataRunnable implements Runnable {
    public final ScreenCardLoader dataHolder;
    public final JSONObject json;
    public final Card card;
    public final AsyncPageLoader.LoadedCallback callback;

    public PageDataRunnable(PageCardLoader loader, ScreenCardLoader dataHolder, JSONObject json, Card card, AsyncPageLoader.LoadedCallback callback) {
        this.dataHolder = dataHolder;
        this.json = json;
        this.card = card;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            this.dataHolder.registerTemplates(this.json);
            final JSONArray jsonArray = this.json.getJSONArray("data");
            // Each flag counts only when its key is present and true; a missing key means false.
            final boolean mainLayout = json.has("mainLayout") && this.json.optBoolean("mainLayout");
            if (!mainLayout) {
                this.card.addCells(this.dataHolder.engine.parseComponent(jsonArray));
                boolean hasNextPart = this.json.has("hasNextPart") && this.json.optBoolean("hasNextPart");
                // finish is called before card.load changes. If next is missing, getString throws
                // after finish, so load stays the same and notifyDataChange is not called.
                this.callback.finish(hasNextPart);
                if (hasNextPart) {
                    // The next screen id replaces card.load, and PageCardLoader sends it as
                    // screenId on the following request.
                    this.card.load = this.json.getString("next");
                }
                this.card.notifyDataChange();
            } else {
                this.callback.finish(false);
                this.dataHolder.engine.appendData(jsonArray);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

}
