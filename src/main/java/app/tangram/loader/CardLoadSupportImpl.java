/*
 * Installs two loaders in the card loading support: one fetches a whole card's cells, and one
 * fetches a paged card part by part. Each sends card.load as the screenId argument through the
 * request from the shared ScreenCardLoader. Each hands the reply to a callback class that posts
 * its work to mainHandler. Whichever loader runs first creates the handler on the main looper, and
 * both loaders then share it through the outer instance.
 */
package app.tangram.loader;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;

import app.api.DemoRequest;
import app.api.request.BaseRequest;

import com.tmall.wireless.tangram.dataparser.concrete.Card;
import com.tmall.wireless.tangram.structure.BaseCell;
import com.tmall.wireless.tangram.support.async.AsyncLoader;
import com.tmall.wireless.tangram.support.async.AsyncPageLoader;
import com.tmall.wireless.tangram.support.async.CardLoadSupport;

import java.util.HashMap;
import java.util.Map;

public class CardLoadSupportImpl extends CardLoadSupport {
    /**
     * Null until the first loadData call. Both loaders set it before they execute a request, so
     * the callbacks always find it set.
     */
    public Handler mainHandler;

    public CardLoadSupportImpl(ScreenCardLoader dataHolder) {
        AsyncLoader loader = new CardLoader(dataHolder);

        // Both loaders get the same ScreenCardLoader, so their requests come from one source.
        AsyncPageLoader pageLoader = new PageCardLoader(dataHolder);
        replaceLoader(loader);
        replaceLoader(pageLoader);

    }

    // Requests a card's cells by its screen id
    public class CardLoader implements AsyncLoader {
        /**
         * Exposes the enclosing instance so the callbacks can reach mainHandler.
         */
        public final CardLoadSupportImpl outer = CardLoadSupportImpl.this;

        private final ScreenCardLoader dataHolder;

        private Map<String, BaseCell> mShowedItem = new HashMap<>();

        CardLoader(ScreenCardLoader dataHolder) {
            this.dataHolder = dataHolder;
        }

        @Override
        public void loadData(final Card card, @NonNull AsyncLoader.LoadedCallback loadedCallback) {
            // Any exception while getting or sending the request is caught and dropped, and
            // loadedCallback is then never called.
            try {
                Log.w("Load Card", card.load);
                if (mainHandler == null) {
                    mainHandler = new Handler(Looper.getMainLooper());
                }
                final BaseRequest request = dataHolder.getOrCreateDataSource();
                // The arguments map carries only the screen id.
                HashMap<String, Object> args = new HashMap<>();
                args.put("screenId", card.load);
                request.execute(args, new AsyncLoadCallback(this, dataHolder, loadedCallback));
            } catch (Exception e) {

            }
        }

    }

    // Requests the next part of a paged card by its screen id
    public class PageCardLoader implements AsyncPageLoader {
        public final CardLoadSupportImpl outer = CardLoadSupportImpl.this;

        private final ScreenCardLoader screenLoader;

        /**
         * Holds the request from the most recent loadData; each call replaces it.
         */
        public DemoRequest request;

        PageCardLoader(ScreenCardLoader screenLoader) {
            this.screenLoader = screenLoader;
        }

        @Override
        public void loadData(final int page, @NonNull final Card card, @NonNull LoadedCallback loadedCallback) {
            if (mainHandler == null) {
                mainHandler = new Handler(Looper.getMainLooper());
            }
            this.request = screenLoader.getOrCreateDataSource();
            HashMap<String, Object> args = new HashMap<>();
            args.put("screenId", card.load);
            this.request.execute(args, new AsyncPageLoadCallback(this, screenLoader, card, loadedCallback));
        }
    }
}
