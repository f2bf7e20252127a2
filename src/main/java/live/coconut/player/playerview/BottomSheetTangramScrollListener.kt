/*
 * Forwards every RecyclerView scroll event to the engine held by the given TangramController;
 * while that engine is null, the events are dropped.
 */
package live.coconut.player.playerview

import androidx.recyclerview.widget.RecyclerView
import app.player.listeners.TangramController

class BottomSheetTangramScrollListener(private val engineHolder: TangramController) :
    RecyclerView.OnScrollListener() {
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        engineHolder.engine?.onScrolled()
    }
}
