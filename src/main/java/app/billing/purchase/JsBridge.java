/*
 * Exposes native operations to scripts running in a JavaScript engine: billing queries and
 * purchases, dialogs, progress HUDs, toasts, sharing, URL and screen navigation, and reloads of
 * the card list owned by the host ScreenCardLoader. Methods that touch views or activities post a
 * Runnable to mainHandler, so they return at once and do their work later on the main thread.
 * READ_DATA_BY_ID, DATA, the two detail queries, SHOW_HUD and RELOAD_FROM instead run on the
 * calling thread. Billing state is shared through static BillingHandler fields. Scripts mostly
 * learn an action's outcome through screen commands passed to host.loadScreen.
 */
package app.billing.purchase;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.LayoutMode;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.bottomsheets.BottomSheet;
import com.afollestad.materialdialogs.bottomsheets.BottomSheetsKt;
import com.anjlab.android.iab.v3.SkuDetails;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.tmall.wireless.tangram.dataparser.concrete.Card;
import com.tmall.wireless.tangram.structure.BaseCell;

import app.core.callback.MessageCallback;
import app.api.request.BaseRequest;
import ads.BillingHandler;
import app.tangram.loader.ScreenCardLoader;
import app.player.listeners.TangramController;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import live.coconut.Application;
import live.coconut.react567.TangramActivity;

import musiccloud.hdd.com.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.liquidplayer.javascript.JSValue;

public class JsBridge extends BaseModule {

    public Handler mainHandler;
    public ScreenCardLoader host;
    public KProgressHUD progressHud;
    public BaseRequest engine;

    public JsBridge(BaseRequest engine, ScreenCardLoader host) {
        // The engine's JS context goes to BaseModule together with this class and the name
        // "NATIVE", so engine.jsEngine must already exist when the bridge is built.
        super(engine.jsEngine.context, JsBridge.class, "NATIVE");
        this.host = host;
        this.engine = engine;
        // Bound to the main looper so posted runnables can safely touch views and activities
        // whatever thread the script calls from.
        mainHandler = new Handler(Looper.getMainLooper());

        // Create the shared billing processor only once
        BillingHandler companion = BillingHandler.INSTANCE;
        Context context = Application.instance.getApplicationContext();
        if (BillingHandler.billingProcessor == null) {
            // The processor lives in a static field and outlives this bridge, which is why it gets
            // the application context rather than host.activity; e() runs on it before it is
            // published.
            b.d.a.a.a.c processor = new b.d.a.a.a.c(context, "can lay tu play store roi day vo day", null, companion, false);
            processor.e();
            BillingHandler.billingProcessor = processor;
        }
    }

    /**
     * On garbage collection the bridge drops its host reference and dismisses any HUD still
     * showing.
     */
    @Override
    public void finalize() throws Throwable {
        host = null;
        if(progressHud != null) {
            progressHud.dismiss();
        }

        super.finalize();
    }

    public void HIDE_KEYBOARD() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                AppCompatActivity activity = host.activity;
                if (activity == null) return;

                hideKeyboard(activity);
            }
        });
    }

    public void ALERT(final JSONObject params) {
        // The dialog is built later on the main thread; button clicks load the screen named by the
        // params' matching action key.
        mainHandler.post(new AlertRunnable(this, params));
    }

    /**
     * Synchronous query for a subscription product that returns a JSON result wrapped for the
     * script: the product's details, or an object whose "code" is -2 for a null id or -1 for any
     * other failure.
     */
    public JSValue GET_SUBSCRIBE_DETAILS(String productId) throws JSONException {
        if (productId == null) {
            JSONObject emptyObject = new JSONObject();
            try {
                emptyObject.put("code", -2);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return new JSValue(engine.jsEngine.context, emptyObject);
        }

        BillingHandler billing = BillingHandler.INSTANCE;
        Context context = host.activity;
        b.d.a.a.a.c processor = BillingHandler.billingProcessor;
        JSONObject json;
        // The checks short-circuit, so j() and the availability check run only when a processor
        // exists; any failing check answers code -1.
        if (processor != null && processor.j() && billing.isBillingAvailable(context.getApplicationContext())) {
            SkuDetails details = processor.h(productId, "subs");
            // No details (unknown product or a failed query) answers like unavailable billing.
            json = details != null ? billing.skuDetailsToJson(details) : new JSONObject().put("code", -1);
        } else {
            json = new JSONObject();
            json.put("code", -1);
        }
        return new JSValue(engine.jsEngine.context, json);
    }

    /**
     * Works like GET_SUBSCRIBE_DETAILS for the "inapp" type, but any failure other than a null id
     * returns a JSValue made from a null JSONObject rather than an object with code -1.
     */
    public JSValue GET_PURCHASE_DETAILS(String productId) throws JSONException {
        if (productId == null) {
            JSONObject emptyObject = new JSONObject();
            try {
                emptyObject.put("code", -2);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return new JSValue(engine.jsEngine.context, emptyObject);
        }

        BillingHandler billing = BillingHandler.INSTANCE;
        Context context = host.activity;
        b.d.a.a.a.c processor = BillingHandler.billingProcessor;
        JSONObject json = null;
        if (processor != null && processor.j() && billing.isBillingAvailable(context.getApplicationContext())) {
            SkuDetails details = processor.h(productId, "inapp");
            json = details != null ? billing.skuDetailsToJson(details) : null;
        }
        return new JSValue(engine.jsEngine.context, json);
    }

    /**
     * Starts a subscription purchase from the main thread; onSuccess and onError are screen
     * commands that PurchaseResultCallback runs with the outcome.
     */
    public void SUBSCRIBE(final String productId, final String onSuccess, final String onError) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Missing arguments abort before any HUD is shown; the error command still runs
                // when one was given.
                if (productId == null || onSuccess == null || onError == null) {
                    if (onError != null) {
                        host.loadScreen(onError);
                    }

                    return;
                }
                // Called directly rather than posted, because this runnable is already on the main
                // thread.
                SHOW_HUD(true);
                BillingHandler billing = BillingHandler.INSTANCE;
                Activity activity = host.activity;
                PurchaseResultCallback callback = new PurchaseResultCallback(JsBridge.this, onSuccess, onError);
                b.d.a.a.a.c processor = BillingHandler.billingProcessor;
                if (processor != null && processor.j() && billing.isBillingAvailable(activity.getApplicationContext())) {
                    // The callback goes into the shared static field before m() starts the flow,
                    // and it replaces any earlier listener.
                    BillingHandler.purchaseListener = callback;
                    processor.m(activity, null, productId, "subs", null);
                    return;
                }
                // The same callback reports the failure with code -1, so the script hears back
                // through onError just as it would for a failed purchase.
                callback.invoke(-1, productId, null);
            }
        });
    }

    public void IS_SUBSCRIBED(String productId, String revoke, String purchased) {
        // An owned subscription runs the "purchased" command, a missing one "revoke".
        mainHandler.post(new OwnedProductCheck(this, productId, purchased, revoke));
    }

    /**
     * Posted variant of SHOW_HUD with a caption chosen by the caller; show false only dismisses.
     */
    public void SHOW_PROGESS_HUD(final boolean show, final String caption) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Any existing HUD is dismissed first, so at most one is on screen and repeated
                // calls do not stack.
                if (progressHud != null) {
                    progressHud.dismiss();
                    progressHud = null;
                }
                if (show) {
                    AppCompatActivity activity = host.activity;
                    progressHud = new KProgressHUD(activity);
                    progressHud.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
                    progressHud.setLabel(caption);
                    progressHud.setCancellable(false);
                    progressHud.setAnimationSpeed(2);
                    progressHud.setDimAmount(0.5f);
                    progressHud.show();
                }
            }
        });
    }

    /**
     * Runs on the calling thread, so callers must already be on the main thread; the label is
     * always "Please wait".
     */
    public void SHOW_HUD(final boolean show) {
        if (progressHud != null) {
            progressHud.dismiss();
            progressHud = null;
        }
        if (show) {
            AppCompatActivity activity = host.activity;
            progressHud = new KProgressHUD(activity);
            progressHud.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
            progressHud.setLabel("Please wait");
            progressHud.setCancellable(false);
            progressHud.setAnimationSpeed(2);
            progressHud.setDimAmount(0.5f);
            progressHud.show();
        }
    }

    public void PURCHASE(String productId, String onSuccess, String onError) {
        // The task gets this bridge and both screen commands; its outcome handling lies in
        // LaunchPurchaseTask.
        mainHandler.post(new LaunchPurchaseTask(this, productId, onSuccess, onError));
    }

    public void CONSUMEPURCHASE(String productId, String onSuccess, String onError) {
        mainHandler.post(new ConsumePurchaseTask(this, productId, onSuccess, onError));
    }

    /**
     * Opens a wrap-content bottom sheet whose recycler view shows the screen screenId; the boolean
     * argument is not read here.
     */
    public void OPEN_BOTTOM_SHEET(final String screenId, final boolean value) {
        Runnable run = new Runnable() {
            @Override
            public void run() {
                AppCompatActivity activity = host.activity;
                if (activity == null) return;

                BottomSheet dialogBehavior = new BottomSheet(LayoutMode.WRAP_CONTENT);
                MaterialDialog dialog = new MaterialDialog(activity, dialogBehavior);
                Integer customView = R.layout.layout_app_bottom_sheet;

                boolean noVerticalPadding = true;
                if (customView == null) {
                        throw new IllegalArgumentException("customView" + ": You must specify a resource ID or literal value");
                }
                // This config entry removes the content layout's vertical padding around the
                // custom view added next.
                dialog.getConfig().put("md.custom_view_no_vertical_padding", noVerticalPadding);

                dialog.getView().getContentLayout().addCustomView(customView, null, true, true, false);

                // Sets a peek height of 1, passed as a literal value rather than a resource.
                BottomSheetsKt.setPeekHeight(dialog, 1, null);
                dialog.show();
                {
                    // The custom view is read back only after show(), and the recycler inside it
                    // is then handed to TangramController.
                    View wrappedByBottomSheet = dialog.getView().getContentLayout().getCustomView();
                    if (wrappedByBottomSheet == null) {
                        throw new IllegalStateException("You have not setup this dialog as a customView dialog.");
                    }

                    RecyclerView recyclerView = wrappedByBottomSheet.findViewById(R.id.recycleView);

                    // The activity must implement MessageCallback, or this cast throws
                    // ClassCastException.
                    new TangramController(screenId, activity, recyclerView, dialog, (MessageCallback) activity);

                }

            }
        };

        mainHandler.post(run);
    }

    public void SHOWTOAST(final String text) {
        // The toast itself is built inside ShowToastTask on the main thread.
        mainHandler.post(new ShowToastTask(this, text));
    }

    /**
     * Synchronous read of a card's extras or one cell's extras. A negative orderID selects the
     * card, and 0 up to cells.size() minus 1 selects a cell. For example, with two cells, orderID
     * -1 gives the card's extras, 1 gives the second cell's, and 2 gives null.
     */
    public JSValue READ_DATA_BY_ID(final String cardId, final int orderID) {
       Card selectedCard = host.engine.findCardById(cardId);

       if(selectedCard != null) {
           if(orderID < 0) {
               return new JSValue(this.engine.jsEngine.context, selectedCard.extras);
           } else {

               List<BaseCell> cells = selectedCard.getCells();
               if(orderID < cells.size()) {
                   BaseCell selectedCell = cells.get(orderID);

                   return new JSValue(this.engine.jsEngine.context, selectedCell.extras);
               }
           }
       }

       // An unknown card id or an index past the last cell returns null to the script.
       return null;
    }

    public void BACK() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                AppCompatActivity activity = host.activity;
                if (activity == null) return;

                // Goes through onBackPressed, so the activity's own back handling applies,
                // including finishing it.
                activity.onBackPressed();
            }
        });
    }

    /**
     * Finishes the current screen with result code 2 and a MESSAGE extra, plus the host's
     * instanceId as HELPER. A screen opened by OPEN_SCREEN_FOR_RESULT receives these.
     */
    public void BACK_RESULT(final String message, final Boolean animated) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (host.activity == null) return;

                Intent result = new Intent();
                result.putExtra("MESSAGE", message);
                result.putExtra("HELPER", host.instanceId);
                host.activity.setResult(2, result);
                host.activity.finish();
                // Only an explicit false turns off the closing animation; null or true keeps the
                // default transition.
                if(animated != null && !animated) {
                    host.activity.overridePendingTransition(0, 0);
                }
            }
        });

    }

    /**
     * Builds an intent from params: action, type, typed extras and a chooser title. It falls back
     * to the "noappfound" command when no app can handle it.
     */
    public void SHARE(final JSONObject params) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The defaults are ACTION_SEND and "text/plain" when the params leave out "action"
                // or "type".
                String action = Intent.ACTION_SEND;
                if (params.has("action")) action = params.optString("action");
                Intent shareIntent = new Intent(action);
                if (params.has("type"))
                    shareIntent.setType(params.optString("type"));
                else
                    shareIntent.setType("text/plain");

                JSONObject extras = params.optJSONObject("extras");
                // Each extra is copied by its runtime type; values of any other type, such as Long
                // or a nested JSONObject, are skipped.
                Iterator<String> keys = extras.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    Object value = extras.opt(key);
                    if (value instanceof String) {
                        shareIntent.putExtra(key, (String) value);
                    } else if (value instanceof Uri) {
                        shareIntent.putExtra(key, (Uri) value);
                    } else if (value instanceof Integer) {
                        shareIntent.putExtra(key, (Integer) value);
                    } else if (value instanceof Float) {
                        shareIntent.putExtra(key, (Float) value);
                    } else if (value instanceof Boolean) {
                        shareIntent.putExtra(key, (Boolean) value);
                    } else if (value instanceof Double) {
                        shareIntent.putExtra(key, (Double) value);
                    } else if (value instanceof JSONArray) {
                        // A JSON array becomes a String array of the same length; an element that
                        // getString cannot read stays null.
                        JSONArray array = (JSONArray) value;
                        String[] strings = new String[array.length()];
                        for (int ind = 0, length = array.length(); ind < length; ++ind) {
                            try {
                                strings[ind] = array.getString(ind);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        shareIntent.putExtra(key, strings);
                    }
                }

                // resolveActivity checks for a handler before starting, so a missing app shows the
                // toast instead of throwing.
                if (shareIntent.resolveActivity(host.context.getPackageManager()) != null) {
                    Intent chooser = Intent.createChooser(shareIntent, params.optString("title"));
                    // NEW_TASK lets the chooser start from host.context even when that context is
                    // not an activity.
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    host.context.startActivity(chooser);
                } else {
                    Toast.makeText(host.context.getApplicationContext(), "No app found on your phone which can perform this action. Please contact support team", Toast.LENGTH_SHORT).show();
                    // Here the fallback command comes from the params, whereas OPEN_URL loads the
                    // literal "noappfound".
                    host.loadScreen(params.optString("noappfound"));
                }
            }
        });
    }

    public void OPEN_URL(final String url) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {

                // Uri.parse does not check the string, so a bad URL surfaces only as a failed
                // start below.
                Intent openIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                // Any exception from startActivity, such as no app for the URL's scheme, is caught
                // and turned into the toast and the "noappfound" screen.
                try {
                    host.context.startActivity(openIntent);
                } catch (Exception e) {
                    Toast.makeText(host.context.getApplicationContext(), "No app found on your phone which can perform this action. Please contact support team", Toast.LENGTH_SHORT).show();
                    host.loadScreen("noappfound");
                }
            }
        });

    }

    /**
     * Inserts the cards described by data at atIndex in the host's list, on the main thread.
     */
    public void RELOAD_DATA_REPLACE(final JSONObject data, final int atIndex) {
        Log.w("JSTangram", "abc");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Templates in data are registered before its cards are inserted, the same
                    // order the other two reload methods keep.
                    host.registerTemplates(data);
                    host.insertCards(atIndex, data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Like RELOAD_DATA_REPLACE, but the insert position is taken from a card id instead of an
     * index.
     */
    public void RELOAD_DATA_REPLACE_ID(final JSONObject data, final String cardId) {
        Log.w("JSTangram", "abc");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    host.registerTemplates(data);
                    ScreenCardLoader loader = host;
                    List<Card> groups = loader.engine.getGroupBasicAdapter().getGroups();
                    // position of the last card whose id matches
                    int position = -1;
                    // The loop does not break on a match, so a later card with the same id wins.
                    // For example, ids a, b, a with cardId "a" give position 2.
                    for (int index = 0; index < groups.size(); index++) {
                        Card card = groups.get(index);
                        // A null cardId never matches, so it leads to no insertion.
                        if (cardId != null) {
                            String id = card.id;
                            if (id != null && cardId.equals(id)) {
                                position = index;
                            }
                        }
                    }
                    // No match inserts nothing.
                    if (position >= 0) {
                        loader.insertCards(position, data);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Passes fromIndex and data to host.removeCardsFrom after their templates are registered.
     */
    public void RELOAD_DATA_FROM(final JSONObject data, final int fromIndex) {
        Log.w("JSTangram", "abc");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    host.registerTemplates(data);
                    host.removeCardsFrom(fromIndex, data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Returns the script-visible data object held by the host, creating it as an empty object on
     * first use.
     */
    public JSValue DATA() {
        try {
            if (host.jsContext == null) {
                try {
                    host.jsContext = new JSValue(this.engine.jsEngine.context, new JSONObject("{}"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // A value created in another JS context is rebuilt in this engine's context by a round
            // trip through JSON, so only JSON-serialisable content survives.
            if (host.jsContext.getContext() != this.engine.jsEngine.context) {
                host.jsContext = new JSValue(this.engine.jsEngine.context, new JSONObject(host.jsContext.toJSON()));
            }
        } catch (Exception e) {

        }
        return host.jsContext;
    }

    /**
     * Starts a new TangramActivity for screenId, using a scene transition when an activity is
     * available; the animated flag is not read here.
     */
    public void OPEN_NEW_SCREEN(final String screenId, final Boolean animated) {
        Log.w("JSTangram", "abc");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Intent i = new Intent(host.context, TangramActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.putExtra("id", screenId);
                Activity activity = host.activity;
                if (activity != null) {
                    activity.startActivity(i, ActivityOptions.makeSceneTransitionAnimation(activity).toBundle());
                } else {
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    host.context.startActivity(i);
                }
            }
        });
    }

    /**
     * Opens screenId with request code 2723; the opened screen can answer with BACK_RESULT.
     */
    public void OPEN_SCREEN_FOR_RESULT(final String screenId, final Boolean animated) {
        Log.w("JSTangram", "abc");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (host.activity == null) return;

                Intent i = new Intent(host.context, TangramActivity.class);
                i.putExtra("id", screenId);
                // An explicit false turns off the opening animation twice over: once through the
                // intent flag and once through overridePendingTransition after the start.
                if(animated != null && !animated) {
                    i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                }

                host.activity.startActivityForResult(i, 2723);

                if(animated != null && !animated) {
                    host.activity.overridePendingTransition(0, 0);
                }
            }
        });
    }

    /**
     * Not posted: the load starts on the calling thread, and ReloadResultListener gets requestCode.
     */
    public void RELOAD_FROM(final String screenId,final int requestCode) {
        Log.w("JSTangram", "abc");

        // The data source receives a mutable map holding only "screenId"; ReloadResultListener
        // handles the result together with requestCode.
        host.getOrCreateDataSource().execute(new HashMap<String, Object>(Collections.singletonMap("screenId", screenId)), new ReloadResultListener(this, requestCode));
    }

    /**
     * Hides the soft keyboard and keeps it hidden for this activity's window.
     */
    public static void hideKeyboard(Activity context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = context.getCurrentFocus();
        // With nothing focused, a fresh View gives a token to pass, so the call does not hit a
        // null view.
        if (view == null) {
            view = new View(context);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        // The window's soft input mode is set to always hidden, so the keyboard stays down when
        // focus returns later.
        context.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }
}
