package app.core.screen.fragment;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import live.coconut.react567.main.TangramFragment;

/**
 * Pull-to-refresh of a tab's TangramFragment: reloads its screen; the reply's callback stops the
 * spinner.
 */
public class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    public final TangramFragment fragment;

    public RefreshListener(TangramFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRefresh() {
        fragment.loadScreen();
    }
}
