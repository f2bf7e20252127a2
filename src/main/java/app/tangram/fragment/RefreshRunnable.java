/*
 * Stops the fragment's refresh indicator. FragmentResultListener posts it when a fetch returns an
 * error.
 */
package app.tangram.fragment;

import live.coconut.react567.main.TangramFragment;

public class RefreshRunnable implements Runnable {
    public final TangramFragment fragment;

    public RefreshRunnable(TangramFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        this.fragment.refreshLayout.setRefreshing(false);
    }
}
