/*
 * Tells the fragment's engine about every scroll of the recycler view after the base class has
 * handled it. The dx and dy offsets are not passed on.
 */
package app.tangram.fragment;

import androidx.recyclerview.widget.RecyclerView;

import live.coconut.react567.main.TangramFragment;

public class ScrollListener extends RecyclerView.OnScrollListener {
    public final TangramFragment fragment;

    public ScrollListener(TangramFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        this.fragment.engine.onScrolled();
    }
}
