/*
 * Shows a splash screen that preloads an interstitial ad and then fetches a DemoRequest through
 * the shared ScriptFetcher before opening TabbarActivity. loadSplashWithRetry drives the flow: a
 * null response shows a toast and retries one second later with the next attempt number. After two
 * failed attempts, a dialog lets the user start again from attempt zero. canProceed and
 * openMainScreen are open, so a subclass can block or replace the step taken on success.
 */
package live.coconut.react567

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.telephony.TelephonyManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.afollestad.materialdialogs.MaterialDialog
import java.util.Calendar
import live.coconut.Application
import app.api.DemoRequest
import app.api.request.BaseRequest
import app.api.request.ScriptFetcher
import live.coconut.api.core.modules.support.admanager.InterAdManager
import app.tangram.loader.ScreenCardLoader
import live.coconut.react567.main.TabbarActivity
import musiccloud.hdd.com.R

open class SFlashActivity : AppCompatActivity() {
    lateinit var loader: ScreenCardLoader


    /**
     * Appends the app id, version, SIM country and time-zone id to a fixed base address; for
     * example, country "us" and zone "Europe/Berlin" end the query with "&s=us&tz=Europe/Berlin".
     */
    private fun getUrl(): String {
        val url = String(
            byteArrayOf(
                104, 116, 116, 112, 115, 58, 47, 47, 97, 112, 105, 52, 100, 97, 100, 111, 46, 99, 111, 99, 111,
                110, 117, 116, 46, 108, 105, 118, 101, 47, 115, 112, 111, 110, 115, 111, 114, 47, 115, 116, 97, 114,
                116, 46, 112, 104, 112, 63
            ),
            Charsets.UTF_8
        )

        val tManager = getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        var countryCode = tManager.simCountryIso

        // A null ISO is replaced so that the query never contains the text "null".
        if (countryCode == null) countryCode = ""

        val calendar = Calendar.getInstance()
        val tz = calendar.timeZone
        val timeZone = tz.id

        return "${url}appid=musiccloud.hdd.com&version=4&s=$countryCode&tz=$timeZone"
    }
    private fun preloadAdMob() {

        InterAdManager.getInstance(this).preload(this,getUrl(),null)


    }
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_sflash_activity)
        // The loader is assigned before any other step, so a subclass that reads it before calling
        // super.onCreate would throw.
        loader = ScreenCardLoader(this, null, null)
        preloadAdMob()

        loadSplashWithRetry(INITIAL_ATTEMPT)
    }

    fun loadSplashWithRetry(attemptCount: Int) {
        // A delayed retry or a dialog click that arrives after the activity has begun finishing
        // does nothing.
        if (isFinishing) return

        // Attempts 0 and 1 fetch; the first failure schedules attempt 1, and the second failure
        // schedules attempt 2, which shows the dialog instead.
        if (attemptCount < 2) {
            ScriptFetcher.getSharedInstance().fetch(
                DemoRequest(),
                false,
                object: (BaseRequest<*>, String?) -> Unit {
                    override fun invoke(p1: BaseRequest<*>, response: String?) {
                        if (response != null) {
                            // When canProceed returns false, the flow stops here with no retry and
                            // no navigation.
                            if (!canProceed()) return

                            openMainScreen()
                        } else {
                            val context = this@SFlashActivity
                            Toast.makeText(context, "There's something wrong with your internet connection. Trying again...", Toast.LENGTH_LONG).show()
                            // Retry with the next attempt
                            Handler(Looper.getMainLooper()).postDelayed({ loadSplashWithRetry(attemptCount + 1) }, 1000)
                        }
                    }
                }
            )

            // Same request again with the flag set; its result is ignored
            ScriptFetcher.getSharedInstance().fetch(DemoRequest(), true, NoOpCallback)


        } else {
            val dialog = MaterialDialog(this)
            dialog.title(text = "Error")
            dialog.message(text = "There's something wrong with your internet connection\nPlease try again!")
            dialog.positiveButton(text = "Try again", click = object: (MaterialDialog) -> Unit{
                override fun invoke(p1: MaterialDialog) {
                    // Restarting at attempt 0 gives the user two more tries before the dialog
                    // appears again.
                    loadSplashWithRetry(INITIAL_ATTEMPT)
                }
            })
            dialog.show()
        }
    }

    open fun canProceed(): Boolean {
        return true
    }

    open fun openMainScreen() {

        // The bridge's return value is discarded.
        Application.instance.getBridge()

        val intent = Intent(this, TabbarActivity::class.java)
        if(getIntent() != null)
        {
            // The action extra is forwarded as-is and may be null.
            intent.putExtra("action", getIntent().getStringExtra("action"))
        }

        startActivity(intent)
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        // Finishing removes the splash from the back stack, so pressing back in TabbarActivity
        // does not return here.
        finish()
    }

    object NoOpCallback : (BaseRequest<*>, String?) -> Unit {
        override fun invoke(p1: BaseRequest<*>, p2: String?) { }
    }

    companion object {
        const val INITIAL_ATTEMPT = 0
    }
}
