/*
 * Shuts down the PlaybackMonitor's executor, if one is set, and clears the field.
 */
package app.playback.monitor;

import java.util.concurrent.ScheduledExecutorService;

public class ExecutorStopTask implements Runnable {
    public final PlaybackMonitor monitor;

    public ExecutorStopTask(PlaybackMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public void run() {
        ScheduledExecutorService executor = this.monitor.executor;
        if (executor != null) {
            try {
                executor.shutdown();
                // Cleared only after shutdown returns; if shutdown throws, the exception is
                // swallowed and the old executor stays.
                this.monitor.executor = null;
            } catch (Exception ignored) {
            }
        }
    }
}
