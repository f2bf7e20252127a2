/*
 * Turns a click on its view into a back press on the sleep timer activity it was given when it was
 * built.
 */
package app.sleeptimer.listener;

import android.view.View;

import live.coconut.sleeptimer.ui.SleepTimerActivity;

public final class BackClickListener implements View.OnClickListener {
    public final SleepTimerActivity activity;

    public BackClickListener(SleepTimerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.onBackPressed();
    }
}
