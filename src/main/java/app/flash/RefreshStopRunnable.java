/*
 * Clears the activity's refresh indicator by calling setRefreshing(false). TangramResultCallback
 * posts it to the main looper when a fetch returns an error.
 */
package app.flash;

import live.coconut.react567.TangramActivity;

public class RefreshStopRunnable implements Runnable {

    public final TangramActivity activity;

    public RefreshStopRunnable(TangramActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.refreshLayout.setRefreshing(false);
    }
}
