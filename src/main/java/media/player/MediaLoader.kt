/*
 * Resolves a media id to a playable URL through a ScreenCardLoader, built on first use, and the
 * PlayerRequest cached on it, then hands the result to the main thread. The PlayerRequest and its
 * five modules are rebuilt when none is cached or when the hash of Application's handlerThread
 * differs from the one recorded with it. Each load creates a new LoaderCallback stamped with the
 * id and sets currentId, so PrepareMediaTask can drop results from earlier loads.
 */
package media.player

import android.os.Handler
import app.api.PlayerRequest
import app.api.request.Callback
import app.billing.purchase.DownloadBridge
import app.billing.purchase.DropboxModule
import app.billing.purchase.InterAdModule
import app.billing.purchase.JsBridge
import app.billing.purchase.LocalModule
import app.player.Loader
import app.tangram.loader.ScreenCardLoader
import live.coconut.Application
import java.lang.ref.WeakReference

/**
 * Each load gets its own LoaderCallback carrying that load's id; only the result of the latest
 * id applies.
 */
class MediaLoader: Loader() {

    /**
     * Created on the first load and reused for every later one.
     */
    var service: ScreenCardLoader? = null
    var listenerHash = 0
    var currentId = ""
    var callback: LoaderCallback = LoaderCallback(this)

    override fun load(id: String, listener: Loader.LoadCallback) {
        service ?: run {
            Application.instance.let { app ->
                ScreenCardLoader(app.applicationContext, null, null).let { loader ->
                    service = loader
                }
            }
        }
        service?.let { loader ->
            if (loader.pendingListener == null || Application.instance.handlerThread.hashCode() != loader.handlerThreadHash) {
                loader.handlerThreadHash = Application.instance.handlerThread.hashCode()
                PlayerRequest().apply {
                    loader.pendingListener = this
                    this@apply.registerModule(LocalModule(this@apply.jsEngine.context, loader))
                    this@apply.registerModule(DropboxModule(this@apply.jsEngine.context, loader))
                    this@apply.registerModule(JsBridge(this@apply, loader))
                    this@apply.registerModule(InterAdModule(this@apply.jsEngine.context, loader))
                    this@apply.registerModule(DownloadBridge(this@apply.jsEngine.context, loader))
                }
            }
            loader.pendingListener?.let { player ->
                player.execute(hashMapOf<String, Any>("id" to id), LoaderCallback(this@MediaLoader).also { callback = it }.apply {
                    currentId = id
                    listenerHash = listener.hashCode()
                    loaderId = currentId
                    this.listener = listener
                })
            }
        }
    }

    class LoaderCallback(loader: MediaLoader): Callback<PlayerRequest.UrlResponse> {
        /**
         * Held weakly so that a pending request does not keep the MediaLoader alive; if it has
         * been collected, the result is dropped.
         */
        var loaderRef: WeakReference<MediaLoader> = WeakReference(loader)
        var loaderId: String = ""
        var listener: Loader.LoadCallback? = null

        override fun onResult(result: PlayerRequest.UrlResponse) {
            // Moves the result to the main thread, where PrepareMediaTask works with the player
            // view.
            Handler(Application.instance.mainLooper).post(PrepareMediaTask(this, result))
        }
    }

}
