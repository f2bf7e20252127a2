/*
 * Adapts a list-dialog selection callback to a block that receives only the chosen index. The
 * dialog, the text and items are not used.
 */
package app.player.listeners

import com.afollestad.materialdialogs.MaterialDialog

class ItemSelectFunction(
    private val items: List<String>,
    private val onSelectBlock: (Int) -> Unit
) : (MaterialDialog, Int, CharSequence) -> Unit {

    override fun invoke(dialog: MaterialDialog, index: Int, text: CharSequence) {
        onSelectBlock(index)
    }
}
