package app.api.request;

import android.os.Handler;
import android.os.Looper;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import live.coconut.Application;
import okhttp3.Call;
import okhttp3.Request;

/**
 * Gives the script ("prelude") that every request runs: the copy fetched last, or, the first time
 * and whenever {@code reload} is set, the text fetched from the script server. The server's URL is
 * the Java system property {@code script.url}; without it there is no server and the answer is null,
 * as when the server cannot be reached. Answers arrive on the main thread.
 */
public class ScriptFetcher {
    public static ScriptFetcher sharedInstance;

    private HttpRequest http;
    private volatile String script;

    public static synchronized ScriptFetcher getSharedInstance() {
        if (sharedInstance == null) {
            sharedInstance = new ScriptFetcher();
        }
        return sharedInstance;
    }

    /**
     * @param reload fetch from the server even when a copy is kept
     * @param callback gets the request and the script text, or null when it could not be had
     */
    public void fetch(final BaseRequest<?> request, boolean reload,
                      final Function2<? super BaseRequest<?>, ? super String, Unit> callback) {
        String kept = script;
        if (!reload && kept != null) {
            callback.invoke(request, kept);
            return;
        }
        final Handler main = new Handler(Looper.getMainLooper());
        String url = System.getProperty("script.url");
        if (url == null || url.isEmpty()) {
            main.post(() -> callback.invoke(request, null));
            return;
        }
        Request httpRequest;
        try {
            httpRequest = new Request.Builder().url(url).build();
        } catch (IllegalArgumentException e) {
            main.post(() -> callback.invoke(request, null));
            return;
        }
        HttpRequest http;
        synchronized (this) {
            if (this.http == null) {
                this.http = new HttpRequest(Application.instance);
            }
            http = this.http;
        }
        Call call = http.getHttpClient().newCall(httpRequest);
        http.setActiveCall(call);
        call.enqueue(new HttpRequest.HttpCallback(http, (owner, error, body) -> {
            String text = error == null && body != null ? body.toString() : null;
            if (text != null) {
                script = text;
            }
            main.post(() -> callback.invoke(request, text));
            return Unit.INSTANCE;
        }));
    }
}
