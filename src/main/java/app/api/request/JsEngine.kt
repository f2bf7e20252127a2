/*
 * Holds one JavaScript context, exposes the bridge and database modules in it as globals named by
 * each module's name, and ignores exceptions raised by scripts.
 */
package app.api.request

import app.billing.purchase.BaseModule
import app.billing.purchase.Database2Module
import app.billing.purchase.DatabaseModule
import app.billing.purchase.FirebaseModule
import app.billing.purchase.PlayerBridge
import app.billing.purchase.PlaylistDataBridge
import app.billing.purchase.SystemBridge
import org.liquidplayer.javascript.JSContext
import org.liquidplayer.javascript.JSException

class JsEngine : JSContext.IJSExceptionHandler {

    /**
     * Holds the length of the last script evaluated in this context; BaseRequest compares against
     * it and skips re-evaluating a prelude of the same length.
     */
    var scriptLength = 0

    @JvmField
    val context = JSContext()

    val systemBridge = SystemBridge(context)
    val databaseModule = DatabaseModule(context)
    val database2Module = Database2Module(context)
    val playerBridge = PlayerBridge(context)
    val firebaseModule = FirebaseModule(context)
    val playlistDataBridge = PlaylistDataBridge(context)

    init {
        exposeModule(systemBridge)
        exposeModule(databaseModule)
        exposeModule(database2Module)
        exposeModule(playerBridge)
        exposeModule(firebaseModule)
        exposeModule(playlistDataBridge)
    }

    /**
     * Exposing a module under a name already in use replaces the earlier global.
     */
    fun exposeModule(mod: BaseModule) {
        context.property(mod.name, mod)
    }

    override fun handle(exception: JSException?) {
        // script exceptions are ignored
    }
}
