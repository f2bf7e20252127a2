/*
 * Drives a Tangram screen: it sends screen requests to a data source and turns the returned JSON
 * into cards and virtual-view templates on the engine. loadScreen gets a DemoRequest carrying the
 * bridge modules from getOrCreateDataSource and executes it with the screen id; renderData,
 * removeCardsFrom and insertCards take the resulting JSON. registerTemplates runs before any card
 * is parsed so the engine knows the templates the cards use, and it records the screenObject map
 * that loadScreenIfPresent reads. release clears the references, after which the card methods
 * return early.
 */
package app.tangram.loader;

import android.content.Context;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.android.vlayout.Range;
import com.tmall.wireless.tangram.TangramBuilder;
import com.tmall.wireless.tangram.TangramEngine;
import com.tmall.wireless.tangram.dataparser.concrete.Card;
import com.tmall.wireless.tangram.support.async.CardLoadSupport;
import com.tmall.wireless.tangram.util.Predicate;
import com.tmall.wireless.vaf.framework.VafContext;

import app.api.DemoRequest;
import app.api.PlayerRequest;
import app.billing.purchase.DownloadBridge;
import app.billing.purchase.DropboxModule;
import app.billing.purchase.InterAdModule;
import app.billing.purchase.JsBridge;
import app.billing.purchase.LocalModule;

import tangram.views.EditTextComponent;
import tangram.views.NativeAdComponent;
import tangram.views.NativeTypeComponent;

import java.util.HashMap;
import java.util.List;

import live.coconut.Application;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.liquidplayer.javascript.JSValue;

public class ScreenCardLoader
{
	public PlayerRequest pendingListener;
	public JSONObject screenObject;
	public long instanceId = 0;
	public JSValue jsContext;

	public DemoRequest screenDataSource;
	public @Nullable AppCompatActivity activity;
	public Context context;
	public TangramBuilder.InnerBuilder builder;
	public TangramEngine engine;
	public static long instanceCounter;

	/**
	 * Read during construction, so Application.instance and its handlerThread must already exist;
	 * getOrCreateDataSource compares against this value.
	 */
	public int handlerThreadHash = Application.instance.handlerThread.hashCode();

	public ScreenCardLoader(@NonNull AppCompatActivity activity, TangramBuilder.InnerBuilder builder, TangramEngine engine) 
	{
		this.activity = activity;
		this.context = activity.getApplicationContext();
		this.builder = builder;
		this.engine = engine;
		// The counter is static and shared by all loaders, so the first loader gets id 1, the next
		// 2, and so on.
		instanceId = ++instanceCounter;

		registerViewBuilders();
	}

	public ScreenCardLoader(@NonNull Context context, TangramBuilder.InnerBuilder builder, TangramEngine engine) 
	{
		// This constructor keeps no activity, builder or engine, so registerViewBuilders does
		// nothing and registerTemplates only records screenObject.
		this.context = context.getApplicationContext();
		this.builder = null;
		this.engine = null;
		instanceId = ++instanceCounter;

		registerViewBuilders();
	}

	// Recreates the data source and its modules when the application's handler thread has changed
	public DemoRequest getOrCreateDataSource() 
	{
		int newHandlerThreadHash =Application.instance.handlerThread.hashCode();
		// Also rebuilds when no data source exists yet, as on first use or after release; the
		// stored hash is refreshed so the next call reuses this one.
		if (screenDataSource == null || newHandlerThreadHash != handlerThreadHash) 
	    {
			handlerThreadHash = Application.instance.handlerThread.hashCode();
			screenDataSource = new DemoRequest();
			screenDataSource.registerModule(new JsBridge( screenDataSource, this));
			// The modules after JsBridge receive the new data source's JavaScript context, so they
			// can only be built after that DemoRequest exists.
			screenDataSource.registerModule(new LocalModule(screenDataSource.jsEngine.context, this));
			screenDataSource.registerModule(new DropboxModule(screenDataSource.jsEngine.context, this));
			screenDataSource.registerModule(new InterAdModule(screenDataSource.jsEngine.context, this));
			screenDataSource.registerModule(new DownloadBridge(screenDataSource.jsEngine.context, this));
	    }
	    return screenDataSource;
	}



	public void loadScreenIfPresent(String screenId) 
	{
		 // screenObject maps keys to screen ids; an unknown key or a missing screenObject loads
		 // nothing.
		 if (screenObject != null && screenObject.has(screenId)) 
		 {
			 loadScreen(screenObject.optString(screenId));
		 }
	 }

	 public void loadScreen(String screenId) 
	 {
	 	// Going through getOrCreateDataSource picks up a handler thread change before every
	 	// request.
	 	screenDataSource = getOrCreateDataSource();
	 	HashMap<String, Object> params = new HashMap<>();
	 	params.put("screenId", screenId);
	    screenDataSource.execute(params, null);
	 }

	/**
	 * Shows a fetched screen from card index on (0 replaces the whole screen). Without an engine
	 * only its screenObject is kept.
	 */
	public void renderData(int index, JSONObject json) throws JSONException
	{
		if (engine == null)
		{
			registerTemplates(json);
			return;
		}
		removeCardsFrom(index, json);
	}

	/**
	 * After RELOAD_FROM's answer is shown: runs the action that answer's screenObject keeps under the
	 * request code, if any.
	 */
	public void deliverResult(int requestCode, JSONObject json)
	{
		JSONObject actions = json == null ? null : json.optJSONObject("screenObject");
		// The request code is looked up as a string key, so code 7 reads the "7" entry.
		String key = String.valueOf(requestCode);
		if (actions != null && actions.has(key))
		{
			loadScreen(actions.optString(key));
		}
	}


	public void removeCardsFrom(int index, JSONObject cards) throws JSONException 
	{
		if (cards == null) 
		{
			return;
	    }

		if (engine == null) 
		{
			return;
		}

	    registerTemplates(cards);

		// getJSONArray throws JSONException when "data" is absent, and that propagates to the
		// caller.
		JSONArray dataArr = cards.getJSONArray("data");
		List<Card> loadedCards = engine.parseData(dataArr);

		List<Card> cardsFinal = engine.getGroupBasicAdapter().getGroups();

		int initialCardsNum = cardsFinal.size();

		// New cards are first appended after all existing ones; each append resets the adapter
		// data and announces the item range of that card.
		for(int i = 0; i < loadedCards.size(); i++)
		{
			cardsFinal.add(loadedCards.get(i));

			engine.getGroupBasicAdapter().setData(cardsFinal,true);
			Range<Integer> range = engine.getGroupBasicAdapter().getCardRange(loadedCards.get(i));
			engine.getGroupBasicAdapter().notifyItemRangeInserted(range.getLower(), range.getUpper() - range.getLower());
		}

		// Old cards from index to the original end are then removed from the top down, so lower
		// positions stay valid. Example: 5 cards, index 2 and 3 loaded gives 8, then positions 4,
		// 3 and 2 go, leaving old cards 0 and 1 followed by the 3 new ones.
		for(int i = initialCardsNum - 1; i >= index; i--)
		{
			Card cardRemoved = cardsFinal.get(i);
			cardsFinal.remove(i);
			// The range is read before setData, while the adapter still holds the removed card, so
			// the removal is reported at its old position.
			Range<Integer> range = engine.getGroupBasicAdapter().getCardRange(cardRemoved);
			engine.getGroupBasicAdapter().setData(cardsFinal,true);
			engine.getGroupBasicAdapter().notifyItemRangeRemoved(range.getLower(), range.getUpper() - range.getLower());
		}

		CardLoadSupport cardLoadSupport = engine.getService(CardLoadSupport.class);
		if (cardLoadSupport == null) 
		{
			return;
		}

		List<Card> cachedCards = engine.findGroups(new Predicate<Card>() 
		{
			@Override
			public boolean isMatch(Card card) 
			{
				return !TextUtils.isEmpty(card.load) && !card.loading;
			}
		});

		for (Card card : cachedCards) 
		{
			if (card.loadMore) 
			{
			}
		}

	}

	public void insertCards(int index, JSONObject cards) throws JSONException 
	{
			if (cards == null) 
			{
				return;
		    }

			if (engine == null) 
			{
				return;
			}

		    registerTemplates(cards);

			JSONArray dataArr = cards.getJSONArray("data");
			List<Card> loadedCards = engine.parseData(dataArr);

			List<Card> cardsFinal = engine.getGroupBasicAdapter().getGroups();
			int initialCardsNum = cardsFinal.size();

			// Keep the scroll position while the cards are replaced
			Parcelable state = engine.getContentView().getLayoutManager().onSaveInstanceState();

			for(int i = 0; i < loadedCards.size(); i++)
			{
				// Loaded cards go in starting at index, pushing the card that was at index to
				// index plus the loaded count.
				cardsFinal.add(index + i, loadedCards.get(i));

				engine.getGroupBasicAdapter().setData(cardsFinal,true);
				Range<Integer> range = engine.getGroupBasicAdapter().getCardRange(loadedCards.get(i));
				engine.getGroupBasicAdapter().notifyItemRangeInserted(range.getLower(), range.getUpper() - range.getLower());
			}

			// Only when a card existed at index is that one shifted card removed, so the call
			// replaces a single card. Example: A B C with index 1 and X Y loaded becomes A X Y B
			// C, then B at 3 is removed, leaving A X Y C.
			if(initialCardsNum > index)
			{
				Card cardRemoved = cardsFinal.get(index + loadedCards.size());
				cardsFinal.remove(index + loadedCards.size());
				Range<Integer> range = engine.getGroupBasicAdapter().getCardRange(cardRemoved);
				engine.getGroupBasicAdapter().setData(cardsFinal,true);
				engine.getGroupBasicAdapter().notifyItemRangeRemoved(range.getLower(), range.getUpper() - range.getLower());
			}

			engine.getContentView().getLayoutManager().onRestoreInstanceState(state);

			CardLoadSupport cardLoadSupport = engine.getService(CardLoadSupport.class);
			if (cardLoadSupport == null) 
			{
				return;
			}

			List<Card> cachedCards = engine.findGroups(new Predicate<Card>() 
			{
				@Override
				public boolean isMatch(Card card) 
				{
					return !TextUtils.isEmpty(card.load) && !card.loading;
				}
			});

			for (Card card : cachedCards) 
			{
				if (card.loadMore) 
				{
				}
			}



	}

	public void registerTemplates(JSONObject cards)
	{
		if (cards == null)
		{
			return;
		}

		// screenObject is stored before the builder and engine checks, so it is kept even when no
		// engine exists.
		if (cards.has("screenObject")) 
		{
			screenObject = cards.optJSONObject("screenObject");
		}

		if (builder == null){
            return;
        }

        if (engine == null) {
            return;
        }

        try 
        {
           
            builder.registerVirtualView("MEditView");
            builder.registerVirtualView("30");
            if (!cards.has("templates"))
            {
				return;
			}

            JSONObject templates = cards.getJSONObject("templates");
            java.util.Iterator<String> it = templates.keys();
            // Every template key is registered as a virtual view name first; only then are the
            // decoded template bytes handed to the engine in a second pass.
            while(it.hasNext())
            {
                String key = it.next();
                builder.registerVirtualView(key);
            }

            it = templates.keys();
            while(it.hasNext())
            {
                String key = it.next();
                String template64 = templates.getString(key);
                engine.setVirtualViewTemplate(Base64.decode(template64,Base64.DEFAULT));
            }
        }
        catch (Exception e) 
        {
            // A missing key or invalid Base64 ends up here; names and templates registered before
            // the failure stay registered.
            e.printStackTrace();
        }    
	}

	public void release()
	{
		// After this, registerTemplates only records screenObject and the card methods return at
		// their engine check, while loadScreen would build a new data source.
		activity = null;
		context = null;
		builder = null;
		engine = null;
		pendingListener = null;
		screenDataSource = null;
	}

	public final void registerViewBuilders() 
	{
		// Only the activity constructor sets engine before calling this, so only it registers the
		// three custom component builders with the Virtual View factory.
		if (engine != null) 
		{
			//Register view builder here
			engine.getService(VafContext.class).getViewManager().getViewFactory().registerBuilder(1014, new EditTextComponent.EditTextComponentBuilder());
			engine.getService(VafContext.class).getViewManager().getViewFactory().registerBuilder(1016, new NativeTypeComponent.NativeTypeComponentBuilder());
			engine.getService(VafContext.class).getViewManager().getViewFactory().registerBuilder(1017, new NativeAdComponent.NativeAdComponentBuilder());
	    }
	}
}
