/*
 * Keeps the interstitial ad config in memory and in private shared preferences, and refreshes it
 * over HTTP. A caller usually calls loadFromLocal for the last kept config, then preload for a
 * fresh one. parse is the one gate for both, so only JSON with a units object ever replaces origin
 * or is stored. OkHttp delivers on its own threads, but every result and the swap of origin are
 * posted to the main looper.
 */
package live.coconut.api.core.modules.support.admanager

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.gson.Gson
import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.IOException

/**
 * The interstitial ad config: which units exist and, for each, the networks of its waterfall.
 * It is fetched as JSON from the URL the caller gives and kept in local storage, so the last
 * config fetched is there at the next start.
 *
 * The system property "adconfig.url" sends the request to another address (the local replacement
 * server); the query of the caller's URL is sent along.
 */
class Config(context: Context) {

    /** The config as the server sends it. */
    class OriginConfig(var units: Map<String, Unit>? = null) {

        class Unit(
            var networks: List<Network> = listOf(),
            /** Seconds one network may take to load before the next one is tried. */
            var time_out: Int = 10,
            var showing_condition: ShowingCondition = ShowingCondition()
        ) {

            /** One network of the waterfall: its type ("am", "pb", "mb") and its ad unit id. */
            class Network(var type: String = "", var ad_unit_id: String = "")

            /** Seconds that must pass after an opened ad before the unit loads again. */
            class ShowingCondition(var distance: Int = 0)
        }
    }

    interface Callback {
        fun onFailure(sender: Config, e: Exception)
        fun onResponse(sender: Config, success: Boolean)
    }

    /**
     * The application context is kept so a Config that outlives an Activity does not hold on to
     * it; the fallback covers a context whose applicationContext is null.
     */
    private val appContext: Context = context.applicationContext ?: context
    /**
     * Starts with no units, so allUnits is empty until loadFromLocal or preload finds a config.
     */
    private var origin = OriginConfig()

    val allUnits: Map<String, OriginConfig.Unit>
        get() = origin.units ?: mapOf()

    /** Reads the config kept by the last successful fetch; with none kept the config has no units. */
    fun loadFromLocal(): Config {
        val json = prefs().getString(KEY_CONFIG, null)
        if (json != null) {
            // A kept string that no longer parses leaves the current config unchanged.
            parse(json)?.let { origin = it }
        }
        return this
    }

    /**
     * Fetches the config from url. A failed request (no answer, or an error status) goes to
     * onFailure; an answer goes to onResponse, with success false when it is not a config. Both
     * arrive on the main looper. A config received replaces this one and is kept locally.
     */
    fun preload(context: Context, url: String, callback: Callback) {
        // OkHttp's url() throws IllegalArgumentException for a malformed URL; that failure is
        // posted too, so the callback never runs inside preload itself.
        val request = try {
            Request.Builder().url(requestUrl(url)).build()
        } catch (e: IllegalArgumentException) {
            post { callback.onFailure(this, e) }
            return
        }
        client.newCall(request).enqueue(object : okhttp3.Callback {
            override fun onFailure(call: Call, e: IOException) {
                post { callback.onFailure(this@Config, e) }
            }

            override fun onResponse(call: Call, response: Response) {
                // use closes the response; the body is read only for a successful status, so a 404
                // gives null and goes to onFailure with its code.
                val body = response.use { if (it.isSuccessful) it.body?.string() else null }
                if (body == null) {
                    post { callback.onFailure(this@Config, IOException("Status code ${response.code}")) }
                    return
                }
                val received = parse(body)
                if (received != null) {
                    // Only a body that parsed is stored, written on the network thread before the
                    // main looper takes the config over.
                    prefs().edit().putString(KEY_CONFIG, body).apply()
                }
                post {
                    // origin is swapped on the main looper, the same thread the callback runs on.
                    if (received != null) origin = received
                    callback.onResponse(this@Config, received != null)
                }
            }
        })
    }

    private fun prefs() = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    private fun parse(json: String): OriginConfig? {
        return try {
            // Gson gives null for an empty body, and JSON without units is refused too; malformed
            // JSON throws and is caught, so any answer that is no config becomes null.
            Gson().fromJson(json, OriginConfig::class.java)?.takeIf { it.units != null }
        } catch (e: Exception) {
            null
        }
    }

    private fun requestUrl(url: String): String {
        val override = System.getProperty("adconfig.url")
        if (override.isNullOrEmpty()) return url
        // Example: url "U?a=1&b=2" with override "O" gives "O?a=1&b=2"; with override "O?x=y" it
        // gives "O?x=y&a=1&b=2"; a url without "?" gives the override alone.
        val query = url.substringAfter('?', "")
        if (query.isEmpty()) return override
        return override + (if (override.contains('?')) "&" else "?") + query
    }

    companion object {
        private const val PREFS_NAME = "AdConfig"
        private const val KEY_CONFIG = "CONFIG"
        /**
         * One client for all Config instances, so their requests share its connection pool and
         * threads.
         */
        private val client = OkHttpClient()

        private fun post(r: () -> kotlin.Unit) {
            // A new Handler on the main looper each time; posted blocks run there in order.
            Handler(Looper.getMainLooper()).post(r)
        }
    }
}
