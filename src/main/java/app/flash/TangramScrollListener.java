/*
 * Forwards every RecyclerView scroll callback to the activity's engine through onScrolled. The dx
 * and dy offsets are not passed on.
 */
package app.flash;

import androidx.recyclerview.widget.RecyclerView;

import live.coconut.react567.TangramActivity;

public class TangramScrollListener extends RecyclerView.OnScrollListener {

    public final TangramActivity activity;

    public TangramScrollListener(TangramActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        activity.engine.onScrolled();
    }
}
