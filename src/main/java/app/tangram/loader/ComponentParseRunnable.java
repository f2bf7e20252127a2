/*
 * Turns a successful card response into cells on the main looper. Templates from the JSON are
 * registered first. The data array is then parsed by the engine, and the cell list is passed to
 * the loaded callback.
 */
package app.tangram.loader;

import app.tangram.loader.CardLoadSupportImpl.CardLoader;

import com.tmall.wireless.tangram.structure.BaseCell;
import com.tmall.wireless.tangram.support.async.AsyncLoader;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ComponentParseRunnable implements Runnable {
    public final ScreenCardLoader dataHolder;
    public final JSONObject json;
    public final AsyncLoader.LoadedCallback callback;

    public ComponentParseRunnable(CardLoader loader, ScreenCardLoader dataHolder, JSONObject json, AsyncLoader.LoadedCallback callback) {
        this.dataHolder = dataHolder;
        this.json = json;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            this.dataHolder.registerTemplates(json);
            final JSONArray jsonArray = json.getJSONArray("data");
            List<BaseCell> list = this.dataHolder.engine.parseComponent(jsonArray);
            this.callback.finish(list);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
