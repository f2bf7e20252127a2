/*
 * Drives a SleepTimer's countdown. Each tick shows the remaining time in the activity's text view,
 * broadcasts it as TIMER_COUNTDOWN, then subtracts 500 ms. On finish it resets the timer's flags,
 * pauses playback and restores the start layout when no time remains, and broadcasts
 * TIMER_FINISHED.
 */
package app.sleeptimer;

import android.content.Intent;
import android.os.CountDownTimer;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.player.control.PlaybackFacade;
import live.coconut.sleeptimer.ui.SleepTimerActivity;

public class SleepCountdown extends CountDownTimer {
    public final SleepTimer sleepTimer;

    public SleepCountdown(SleepTimer sleepTimer, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.sleepTimer = sleepTimer;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        SleepTimer.TimerListener listener = sleepTimer.listener;

        if (listener != null) {
            // The listener must be a SleepTimerActivity.ViewRefs or the cast throws; each view is
            // checked for null before use.
            SleepTimerActivity.ViewRefs refs = (SleepTimerActivity.ViewRefs) listener;
            if (refs.textRef.get() != null) {
                // Shows the value before this tick's decrement: 60000 displays as 00:01:00, then
                // becomes 59500.
                refs.textRef.get().setText(getFormattedTime(sleepTimer.remainingMillis));
            }
        }

        Intent intent = new Intent("TIMER_COUNTDOWN");
        intent.putExtra("time", sleepTimer.remainingMillis);
        LocalBroadcastManager.getInstance(sleepTimer.context).sendBroadcast(intent);
        sleepTimer.running = true;
        // A fixed 500 is subtracted whatever countDownInterval was, so remainingMillis tracks real
        // time only with a 500 ms interval.
        sleepTimer.remainingMillis -= 500;
    }

    @Override
    public void onFinish() {
        // finished is true only when SleepTimer.stop() triggered this call; then the leftover time
        // is kept instead of zeroed.
        if (!sleepTimer.finished) {
            sleepTimer.remainingMillis = 0;
        }

        sleepTimer.finished = false;
        sleepTimer.running = false;
        SleepTimer.TimerListener listener = sleepTimer.listener;

        if (listener != null) {
            long remaining = sleepTimer.remainingMillis;
            SleepTimerActivity.ViewRefs refs = (SleepTimerActivity.ViewRefs) listener;

            if (remaining == 0) {
                // Pausing sits inside the listener check, so a natural finish with no listener
                // attached does not pause playback.
                PlaybackFacade.Holder.INSTANCE.pause();
                if (refs.buttonRef.get() != null) {
                    refs.buttonRef.get().setText("Start");
                }

                if (refs.layoutRef.get() != null) {
                    refs.layoutRef.get().setVisibility(View.VISIBLE);
                }

                if (refs.textRef.get() != null) {
                    refs.textRef.get().setVisibility(View.GONE);
                }
            }
        }

        Intent intent = new Intent("TIMER_FINISHED");
        // Carries 0 after a natural finish, or the leftover time after stop().
        intent.putExtra("time", sleepTimer.remainingMillis);
        LocalBroadcastManager.getInstance(sleepTimer.context).sendBroadcast(intent);
    }

    // Formats milliseconds as HH:MM:SS; negative values show as all zeros.
    private static String getFormattedTime(long millis) {
        if (millis < 0L) {
            return "00:00:00";
        }
        // Example: 3725000 ms gives 3725 s, 1 hour, 125 s left, 2 minutes and 5 seconds, so
        // "01:02:05".
        long totalSeconds = millis / 1000L;
        long hours = totalSeconds / 3600L;
        long rest = totalSeconds % 3600L;
        long minutes = rest / 60L;
        long seconds = rest % 60L;
        return hours > 0L ? String.format("%02d:%02d:%02d", hours, minutes, seconds)
                : String.format("00:%02d:%02d", minutes, seconds);
    }
}
