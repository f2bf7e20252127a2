/*
 * Starts or stops the sleep timer when its button is clicked. If the timer is running, a click
 * stops it and shows the pickers again. Otherwise the click reads hours and minutes from the
 * activity's pickers and stores the total as both the initial and the remaining milliseconds. It
 * then switches the views through the view refs, sends TIMER_STARTED with the time as a local
 * broadcast, and starts a new countdown that ticks every 500 ms.
 */
package app.sleeptimer.listener;

import android.content.Intent;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.sleeptimer.SleepCountdown;
import app.sleeptimer.SleepTimer;
import live.coconut.sleeptimer.ui.SleepTimerActivity;

public final class StartStopClickListener implements View.OnClickListener {
    public final SleepTimerActivity activity;

    public final SleepTimerActivity.ViewRefs viewRefs;

    public StartStopClickListener(SleepTimerActivity activity, SleepTimerActivity.ViewRefs viewRefs) {
        this.activity = activity;
        this.viewRefs = viewRefs;
    }

    @Override
    public final void onClick(View view) {
        SleepTimerActivity sleepTimerActivity = this.activity;
        SleepTimer sleepTimer = sleepTimerActivity.timerManager;
        // Stopping shows the pickers and hides the countdown.
        if (sleepTimer.running) {
            sleepTimer.stop();
            sleepTimerActivity.actionButton.setText("Start");
            sleepTimerActivity.timerLayout.setVisibility(View.VISIBLE);
            sleepTimerActivity.countdownText.setVisibility(View.GONE);
            return;
        }
        // Example: 1 on the hour picker and 30 on the minute picker give 3,600,000 + 1,800,000 =
        // 5,400,000 ms.
        long millis = sleepTimerActivity.hourPicker.getValue();
        millis = 3600L * millis;
        millis *= 1000L;
        sleepTimer.remainingMillis = sleepTimer.initialMillis = millis + sleepTimerActivity.minutePicker.getValue() * 60L * 1000L;
        sleepTimer.listener = viewRefs;
        sleepTimer.running = true;
        // Each get() result is checked for null before use, so any view that is missing is skipped
        // and the others still update.
        if (viewRefs != null) {
            if (viewRefs.buttonRef.get() != null)
                viewRefs.buttonRef.get().setText("Stop");
            if (viewRefs.layoutRef.get() != null)
                viewRefs.layoutRef.get().setVisibility(View.GONE);
            if (viewRefs.textRef.get() != null)
                viewRefs.textRef.get().setVisibility(View.VISIBLE);
        }
        Intent intent = new Intent("TIMER_STARTED");
        intent.putExtra("time", sleepTimer.remainingMillis);
        LocalBroadcastManager.getInstance(sleepTimer.context).sendBroadcast(intent);
        // Any countdown from an earlier start is cancelled and dropped before the new one is made,
        // so only the new object stays in timer.
        if (sleepTimer.timer != null) {
            sleepTimer.timer.cancel();
            sleepTimer.timer = null;
        }
        // The countdown starts from initialMillis, which equals remainingMillis at this point, and
        // steps every 500 ms; start() returns the object kept in timer.
        sleepTimer.timer = (new SleepCountdown(sleepTimer, sleepTimer.initialMillis, 500L)).start();
    }
}
