package app.ads;

import android.os.AsyncTask;
import android.util.Log;

import b.h.b.e.a.c;
import b.h.b.e.a.m;

public class FailedAdListener extends c {
    public FailedAdListener(AsyncTask<?, ?, ?> task) {
    }

    @Override
    public void onAdFailedToLoad(m adError) {
        Log.d("Error", adError.toString());
    }
}
