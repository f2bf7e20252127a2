package app.core.screen;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import live.coconut.react567.TangramActivity;

/**
 * Pull-to-refresh of a TangramActivity: reloads its screen; the reply's callback stops the spinner.
 */
public class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    public final TangramActivity activity;

    public RefreshListener(TangramActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh() {
        activity.loadScreen();
    }
}
