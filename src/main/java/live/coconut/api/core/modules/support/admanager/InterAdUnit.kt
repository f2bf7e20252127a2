/*
 * Runs one interstitial placement as an ordered waterfall of ad networks taken from the unit
 * config. Loading starts at the first network and moves to the next index on a failure or a
 * timeout until the list runs out. A load is refused while any network is loading or holds an ad,
 * and while the showing distance since the last opened ad has not passed. Showing uses the first
 * ready network and arms a five-second timer, which is disarmed when the network reports that the
 * ad opened.
 */
package live.coconut.api.core.modules.support.admanager

import android.content.Context
import android.os.Handler
import android.util.Log
import live.coconut.api.core.modules.support.admanager.implement.AdNetworkInterface
import live.coconut.api.core.modules.support.admanager.implement.AdmobInterface
import live.coconut.api.core.modules.support.admanager.implement.FanInterface
import live.coconut.api.core.modules.support.admanager.implement.MoPubInterface

class InterAdUnit(context: Context, unitConfig: Config.OriginConfig.Unit) : AdNetworkInterface.Listener {

    private var mUnitConfig: Config.OriginConfig.Unit
    /**
     * Only config entries whose type maps to a known class are created here, in config order, so
     * an index into this list can differ from the same entry's index in the config.
     */
    private val mAdNets: ArrayList<AdNetworkInterface>
    // The config of each created network, at the same index as in mAdNets.
    private val mAdNetConfigs = ArrayList<Config.OriginConfig.Unit.Network>()
    /**
     * Holds the pending load timer, or null when none is armed; timer callbacks compare themselves
     * to this field, so a replaced timer does nothing.
     */
    internal var mLoadingTimeOutHandler: Handler?
    internal var mShowingTimeOutHandler: Handler?

    private var mRecentShowingTime: Long

    init {
        mUnitConfig = unitConfig
        mAdNets = ArrayList()
        mLoadingTimeOutHandler = null
        mShowingTimeOutHandler = null

        mRecentShowingTime = 0

        // The MoPub entry is keyed by its network code rather than its name.
        val adNetwork = hashMapOf<String, Class<*>?>()
        adNetwork[AdmobInterface.getNetworkName()] = AdmobInterface::class.java
        adNetwork[FanInterface.getNetworkName()] = FanInterface::class.java
        adNetwork[MoPubInterface.getNetworkCode()] = MoPubInterface::class.java
        for (networkConfig in mUnitConfig.networks) {
            val adNetworkClass = adNetwork[networkConfig.type]
            if (adNetworkClass != null
                && AdNetworkInterface::class.java.isAssignableFrom(adNetworkClass)
            ) {

                // Each class needs a public no-argument constructor; every instance is set up with
                // its network config and reports to this unit.
                val constructor = adNetworkClass.getConstructor()
                val adNetwork = constructor.newInstance() as AdNetworkInterface
                adNetwork.setup(context, networkConfig)
                adNetwork.setListener(this)
                mAdNets.add(adNetwork)
                mAdNetConfigs.add(networkConfig)
            }
        }
    }

    private fun cancelLoadingTimeOutHandle() {
        mLoadingTimeOutHandler?.let {
            it.removeCallbacksAndMessages(null)
            mLoadingTimeOutHandler = null
        }
    }

    private fun cancelShowingTimeOutHandle() {
        mShowingTimeOutHandler?.let {
            it.removeCallbacksAndMessages(null)
            mShowingTimeOutHandler = null
        }
    }

    /**
     * After this the unit has no networks, so load and show both return false.
     */
    fun destroy() {
        cancelLoadingTimeOutHandle()
        cancelShowingTimeOutHandle()

        for (adNet in mAdNets) {
            adNet.cancel()
        }

        mAdNets.clear()
        mAdNetConfigs.clear()
    }

    fun load(context: Context): Boolean {
        val now = System.currentTimeMillis() / 1000
        // Times are in seconds. With a distance of 60 and the last ad opened at 1000, a call at
        // 1030 returns false and a call at 1060 starts at index 0.
        return if (now - mRecentShowingTime < mUnitConfig.showing_condition.distance) {
            return false
        } else load(context, 0)
    }

    internal fun load(context: Context, index: Int): Boolean {

        if (index < 0
            || mAdNets.size <= index
            || mUnitConfig.networks.size <= index
        ) {

            return false
        }

        // At most one network loads at a time, and nothing loads while an ad is waiting to be
        // shown.
        for (adNet in mAdNets) {
            if (adNet.isLoading() || adNet.readyToUse()) {
                return false
            }
        }

        val adNet = mAdNets[index]
        adNet.load(context, mAdNetConfigs[index].ad_unit_id)

        // The earlier timer is cleared only after the new load has started, and a fresh one is
        // armed for time_out seconds.
        cancelLoadingTimeOutHandle()

        val handler = Handler()

        // On timeout, give up on this network and try the next one
        handler.postDelayed({
            if (handler == mLoadingTimeOutHandler) {
                Log.d("ADMGR", "Loading Timeout $adNet")
                adNet.cancel()
                // With three networks, a timeout at index 2 calls this with index 3, which returns
                // false and ends the waterfall.
                load(context, index + 1)
            }
        }, (mUnitConfig.time_out * 1000).toLong())

        mLoadingTimeOutHandler = handler
        return true
    }

    override fun adNetworkFailedToLoad(sender: AdNetworkInterface, errorCode: Int, context: Context) {
        Log.d("ADMGR", "adNetworkFailedToLoad $sender")
        cancelLoadingTimeOutHandle()
        // An unknown sender gives an indexOf of -1 and a nextIndex of 0, which the check rejects;
        // a failure at the last network also stops here.
        val nextIndex = mAdNets.indexOf(sender) + 1
        if (nextIndex > 0 && nextIndex < mAdNets.size) {
            load(context, nextIndex)
        }
    }

    override fun adNetworkLoaded(sender: AdNetworkInterface, context: Context) {
        Log.d("ADMGR", "adNetworkLoaded $sender")
        cancelLoadingTimeOutHandle()
    }

    override fun adNetworkOpened(sender: AdNetworkInterface, context: Context) {
        cancelShowingTimeOutHandle()
        // Starts the interval that load compares with showing_condition.distance.
        mRecentShowingTime = System.currentTimeMillis() / 1000
    }

    fun show(context: Context): Boolean {
        for (adNet in mAdNets) {
            if (adNet.readyToUse()) {
                adNet.show(context)

                cancelShowingTimeOutHandle()
                val handler = Handler()

                handler.postDelayed({
                    if (handler == mShowingTimeOutHandler) {
                        Log.d("ADMGR", "Showing Timeout $adNet")
                        // If the network has not reported the ad opening within five seconds, the
                        // ad is cancelled.
                        adNet.cancel()
                    }
                }, (5 * 1000).toLong())

                mShowingTimeOutHandler = handler
                return true
            }
        }

        // No network has a ready ad.
        return false
    }

}
