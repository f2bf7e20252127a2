package app.player.listeners

import lib.dialog.BottomDialog

/**
 * Adapts a bottom-dialog item click to a callback that only takes the position.
 */
class ItemSelectFunction(
    private val items: List<String>,
    private val onSelectBlock: (Int) -> Unit
) : (BottomDialog, Int, CharSequence) -> Unit {

    /**
     * Only the clicked index is passed on.
     */
    override fun invoke(dialog: BottomDialog, index: Int, text: CharSequence) {
        onSelectBlock(index)
    }
}
