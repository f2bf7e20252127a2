package ads

import android.content.Context
import android.os.Bundle
import android.os.RemoteException
import android.util.Log
import app.billing.purchase.SystemBridge
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerClientImpl
import com.android.installreferrer.api.InstallReferrerStateListener
import org.json.JSONObject
import java.net.URLDecoder

object ReferrerReader {
    lateinit var mReferrerClient: InstallReferrerClient

    /** Creates the referrer client for this app. */
    fun init(context: Context) {
        mReferrerClient = InstallReferrerClientImpl(context)
    }

    /** Connects the client to the referrer service; the listener hears when it is set up. */
    fun setupConnect(context: Context, listener: InstallReferrerStateListener) {
        mReferrerClient.startConnection(listener)
    }

    fun readInstallReferrer(referrerReader: ReferrerReader, context: Context) {
        // mReferrerClient must be assigned, and be an InstallReferrerClientImpl, before the first call,
        // or this line throws.
        val client = mReferrerClient as InstallReferrerClientImpl
        if (!client.isReady()) {
            throw IllegalStateException("Service not connected. Please start a connection before using the service.")
        }

        // Ask the connected referrer service for this package's install details
        val request = Bundle()
        request.putString("package_name", client.mApplicationContext.packageName)
        val referrerDetails = try {
            client.service.getInstallReferrer(request)
        } catch (e: RemoteException) {
            Log.w("InstallReferrerClient", "RemoteException getting install referrer information")
            client.clientState = 0
            throw e
        }

        // A missing referrer string ends the call with nothing stored.
        val referrerUrl = referrerDetails.getString("install_referrer") ?: return
        val referrerClickTime = referrerDetails.getLong("referrer_click_timestamp_seconds")
        val appInstallTime = referrerDetails.getLong("install_begin_timestamp_seconds")
        val instantExperience = referrerDetails.getBoolean("google_play_instant")

        // For example, "src=a%20b&med=c" gives two pairs, src to "a b" and med to "c", each
        // URL-decoded as UTF-8.
        val referrers = referrerUrl.split("&".toRegex()).dropLastWhile { it.isEmpty() }
                .toTypedArray()
        val rf = JSONObject()

        referrers.forEach {
            // A part with no "=" or an empty value is kept with the value "", and an empty part
            // is skipped. In "a=b=c" only "b" is kept.
            val keyValue = it.split("=".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

            if (keyValue.isNotEmpty())
                rf.put(URLDecoder.decode(keyValue[0], "UTF-8"), URLDecoder.decode(keyValue.getOrElse(1) { "" }, "UTF-8"))
        }

        // Preferences are written only when at least one pair was parsed. Both timestamps stay in
        // seconds.
        if (rf.length() != 0) {
            SystemBridge.configPreferences.edit().apply {
                val jRf = JSONObject()
                jRf.put("cTime", referrerClickTime)
                jRf.put("iTime", appInstallTime)
                jRf.put("iel", instantExperience)
                jRf.put("rf", rf)
                putString("DSP_NDDTD", jRf.toString())
                apply()
            }
        }
    }
}
