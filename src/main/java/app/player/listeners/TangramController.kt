/*
 * Builds a Tangram engine bound to a recycler view shown inside a dialog, then requests the
 * screen's card data. The constructor wires in the loader, image loader, click and card-load
 * supports, a scroll listener and an action-event processor. It then runs a request keyed by
 * screenId. The result is posted to the main looper, where CardLoadRunnable fills the adapter. The
 * activity, view, listener and dialog are held only through weak references, so collaborators read
 * them with get() and skip work once they are cleared.
 */
package app.player.listeners

import android.app.Activity
import android.os.Handler
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import app.api.DemoResponse
import app.api.request.Callback
import app.core.callback.MessageCallback
import app.tangram.loader.CardBase
import app.tangram.loader.CardLoadSupportImpl
import app.tangram.loader.CardPlaceholder
import app.tangram.loader.DataHolder
import app.tangram.loader.ImageLoaderAdapter
import app.tangram.loader.ScreenCardLoader
import app.tangram.loader.ToastClickSupport
import com.tmall.wireless.tangram.TangramBuilder
import com.tmall.wireless.tangram.TangramEngine
import com.tmall.wireless.vaf.framework.VafContext
import java.lang.ref.WeakReference
import java.util.HashMap
import com.afollestad.materialdialogs.MaterialDialog
import base.util.StringUtils
import live.coconut.player.playerview.BottomSheetTangramScrollListener

class TangramController(screenID: String, activity: Activity, recyclerView: RecyclerView, dialog: MaterialDialog, listener: MessageCallback) {

    val screenId: String

    lateinit var weakActivity: WeakReference<Activity>

    lateinit var weakRecyclerView: WeakReference<RecyclerView>

    lateinit var weakListener: WeakReference<MessageCallback>

    lateinit var weakDialog: WeakReference<MaterialDialog>

    var innerBuilder: TangramBuilder.InnerBuilder? = null

    var engine: TangramEngine? = null

    var dataHelper: ScreenCardLoader? = null

    init {
        this.screenId = screenID
        this.weakActivity = WeakReference(activity)
        this.weakRecyclerView = WeakReference(recyclerView)
        this.weakListener = WeakReference(listener)
        this.weakDialog = WeakReference(dialog)
        // The activity must still be alive here, because the builder and loader take it directly
        // and the loader needs it to be an AppCompatActivity.
        innerBuilder = TangramBuilder.newInnerBuilder(weakActivity.get()!!)
        engine = innerBuilder!!.build()
        dataHelper = ScreenCardLoader(
            weakActivity.get()!! as AppCompatActivity,
            innerBuilder,
            engine
        )
        // Templates are registered with null before any response exists; CardLoadRunnable
        // registers them again from the response JSON.
        dataHelper?.registerTemplates(null)
        StringUtils.designWidth = 720
        engine!!.getService(VafContext::class.java).setImageLoaderAdapter(ImageLoaderAdapter())
        engine!!.getService(VafContext::class.java).registerService(DataHolder::class.java, DataHolder(dataHelper))
        engine?.addSimpleClickSupport(ToastClickSupport())
        engine?.addCardLoadSupport(CardLoadSupportImpl(dataHelper))
        engine?.enableAutoLoadMore(true)
        engine?.register(CardBase::class.java, CardPlaceholder())

        engine?.bindView(weakRecyclerView.get()!!)
        weakRecyclerView.get()?.addOnScrollListener(BottomSheetTangramScrollListener(this))
        engine?.layoutManager!!.setFixOffset(0, 0, 0, 0)
        // Events of type 0 go to ActionEventProcessor, which dismisses the dialog and passes the
        // action to the listener.
        engine!!.getService(VafContext::class.java).eventManager.register(0, ActionEventProcessor(this))

        val request = dataHelper!!.getOrCreateDataSource()
        val map = HashMap<String, Any>()
        map["screenId"] = screenID
        request.execute(map, object : Callback<DemoResponse> {
            override fun onResult(result: DemoResponse) {
                // Posting to the main looper keeps adapter updates on the UI thread, whichever
                // thread delivers the result.
                Handler(Looper.getMainLooper()).post(CardLoadRunnable(ControllerHolder(this@TangramController), result))
            }
        })
    }

    /**
     * Wraps the controller so CardLoadRunnable can reach its engine, loader and dialog.
     */
    class ControllerHolder constructor(controller: TangramController) {
        val controller = controller
    }
}
