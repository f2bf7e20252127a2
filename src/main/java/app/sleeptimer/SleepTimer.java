/*
 * Shared state for a sleep countdown, read and written by SleepCountdown: the timer, an optional
 * UI listener, a context for broadcasts, and flags.
 */
package app.sleeptimer;

import android.content.Context;
import android.os.CountDownTimer;

public class SleepTimer {
    public CountDownTimer timer;
    public TimerListener listener;
    public Context context;

    public boolean running;
    public long initialMillis = 0L;
    public long remainingMillis = 0L;
    public boolean finished = false;

    public SleepTimer(Context context) {
        this.context = context;
    }

    public void stop() {
        if (this.timer != null) {
            this.running = false;
            this.finished = true;
            // onFinish runs with finished already true, so the remaining time is kept.
            this.timer.onFinish();
            this.timer.cancel();
            this.listener = null;
        }
    }

    public static interface TimerListener {
    }
}
