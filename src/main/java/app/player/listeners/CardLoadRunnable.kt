/*
 * Runs after a screen's data arrives. It registers the response's templates with the controller's
 * loader, parses the response's data array into cards and feeds them to the engine's adapter one
 * at a time. It then raises the dialog's peek height. Nothing happens if the response has no JSON
 * or the controller has no loader.
 */
package app.player.listeners

import app.api.DemoResponse
import com.tmall.wireless.tangram.dataparser.concrete.Card
import com.afollestad.materialdialogs.bottomsheets.setPeekHeight
import org.json.JSONException

class CardLoadRunnable(
    private val controllerHolder: TangramController.ControllerHolder,
    private val response: DemoResponse
) : Runnable {

    override fun run() {
        val controller = controllerHolder.controller
        controller.apply {
            val json = response.json
            if (json != null) {
                val helper = dataHelper
                if (helper != null) {
                    helper.registerTemplates(json)
                    try {
                        // If the data array is missing, JSONException is thrown and caught below,
                        // so no cards are added, but the peek height is still set.
                        val cardCells = engine!!.parseData(json.getJSONArray("data"))
                        val cards = ArrayList<Card>()
                        // Cards are handed to the adapter one at a time, each insertion notified on its own
                        for (i in 0 until cardCells.size) {
                            cards.add(cardCells[i])
                            // setData receives the whole growing list on each pass. The newest
                            // card's range then gives the insert start and count: lower 3 and
                            // upper 5 notify two items inserted at position 3.
                            engine!!.groupBasicAdapter.setData(cards, true)
                            val range = engine!!.groupBasicAdapter.getCardRange(cardCells[i])
                            engine!!.groupBasicAdapter.notifyItemRangeInserted(
                                range.lower.toInt(),
                                range.upper.toInt() - range.lower.toInt()
                            )
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                    weakDialog.get()?.let { it.setPeekHeight(literal = 5000) }
                }
            }
        }
    }

}
