/*
 * Receives a fetch result as a DemoResponse and posts follow-up work to the fragment's main
 * looper. On error it posts RefreshRunnable, which only stops the refresh indicator. Otherwise it
 * posts DataReadyRunnable, which also renders the data.
 */
package app.tangram.fragment;

import android.os.Handler;

import app.api.DemoResponse;
import app.api.request.Callback;
import app.api.request.FetchResult;

import live.coconut.react567.main.TangramFragment;

public final class FragmentResultListener implements Callback {
    public final TangramFragment fragment;

    public FragmentResultListener(TangramFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onResult(FetchResult result) {
        // Any result that is not a DemoResponse throws ClassCastException here.
        DemoResponse demoResponse = (DemoResponse) result;
        if (demoResponse.error != null) {
            new Handler(fragment.getContext().getMainLooper()).post(new RefreshRunnable(fragment));
            return;
        }
        new Handler(fragment.getContext().getMainLooper()).post(new DataReadyRunnable(fragment, demoResponse));
    }
}
