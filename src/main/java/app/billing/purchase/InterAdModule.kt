/*
 * Lets script code preload, load and show interstitial ads through InterAdManager, using the
 * loader's current activity. DO_INIT runs on the calling thread and is skipped without an
 * activity. LOAD and SHOW capture the activity at call time and post tasks to the main thread, and
 * those tasks do nothing if it was null. A null ad id reaches the manager as "0".
 */
package app.billing.purchase

import android.os.Handler
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import app.tangram.loader.ScreenCardLoader
import live.coconut.api.core.modules.support.admanager.InterAdManager
import org.liquidplayer.javascript.JSContext

open class InterAdModule(context: JSContext, val helper: ScreenCardLoader) : BaseModule(context, InterAdModule::class.java, "INTERAD")
{
    fun DO_INIT(url: String)
    {
        val activity = helper.activity
        if (activity != null)
        {
            InterAdManager.getInstance(activity).preload(activity, url, null)
        }
    }

    fun SHOW(admob: String?)
    {
        val activity = helper.activity
        // A new main-looper Handler per call puts the ad work on the UI thread, whichever thread
        // the script calls from.
        val handler = Handler(Looper.getMainLooper())
        handler.post(ShowInterAdTask(activity, admob))
    }

    fun LOAD(admob: String?)
    {
        val activity = helper.activity
        val handler = Handler(Looper.getMainLooper())
        handler.post(LoadInterAdTask(activity, admob))
    }

    class ShowInterAdTask(private val activity: AppCompatActivity?, private val adId: String?) : Runnable
    {
        override fun run()
        {
            if (activity == null)
            {
                return
            }
            val adObject = InterAdManager.getInstance(activity)
            adObject.show(activity, adId ?: "0")
        }
    }

    class LoadInterAdTask(private val activity: AppCompatActivity?, private val adId: String?) : Runnable
    {
        override fun run()
        {
            if (activity == null)
            {
                return
            }
            val adObject = InterAdManager.getInstance(activity)
            adObject.load(activity, adId ?: "0")
        }
    }
}
