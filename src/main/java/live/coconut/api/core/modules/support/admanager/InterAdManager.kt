/*
 * Keeps one interstitial ad unit per config key and passes load and show calls by key to that
 * unit, ignoring unknown keys. Construction reads the locally stored config and builds the units
 * from it. preload fetches config from a URL, rebuilds every unit when the fetch succeeds, and
 * retries every two seconds when it fails.
 */
package live.coconut.api.core.modules.support.admanager

import android.app.Activity
import android.content.Context
import android.os.Handler

class InterAdManager(context: Context) {

    companion object {

        @Volatile
        private var instance: InterAdManager? = null

        /**
         * Creates the shared instance under a lock on the companion when none is stored yet.
         */
        fun getInstance(context: Context): InterAdManager {
            return instance ?: synchronized(this) {
                InterAdManager(context).also { instance = it }
            }
        }

    }

    private val mConfig: Config
    private val mAllUnits: HashMap<String, InterAdUnit>

    init {
        mConfig = Config(context).loadFromLocal()
        mAllUnits = hashMapOf()

        loadAllUnits(context)
    }

    /**
     * New units are built first, and the old ones are destroyed and replaced only if at least one
     * new unit exists, so an empty config keeps the current units.
     */
    internal fun loadAllUnits(context: Context) {
        val units = hashMapOf<String, InterAdUnit>()
        for ((k, v) in mConfig.allUnits) {
            units[k] = InterAdUnit(context, v)
        }

        if (units.isNotEmpty()) {
            for ((k, v) in mAllUnits) {
                v.destroy()
            }
            mAllUnits.clear()
            mAllUnits.putAll(units)
        }
    }

    fun load(activity: Activity, key: String) {
        mAllUnits[key]?.load(activity)
    }

    fun preload(context: Context, url: String, callback: Callback?) {
        mConfig.preload(context, url, object : Config.Callback {

            override fun onFailure(sender: Config, e: Exception) {
                // Retry after a short delay
                Handler().postDelayed({
                    preload(context, url, callback)
                }, (2 * 1000).toLong())
            }

            // An unsuccessful response leaves the units as they are, but the caller is still
            // notified.
            override fun onResponse(sender: Config, success: Boolean) {
                if (success) {
                    loadAllUnits(context)
                }

                callback?.onResponse(this@InterAdManager)
            }

        })
    }

    fun show(activity: Activity, key: String) {
        mAllUnits[key]?.show(activity)
    }

    interface Callback {

        fun onFailure(manager: InterAdManager, exception: Exception)
        fun onResponse(manager: InterAdManager)

    }

}
