/*
 * Handles install referrer setup: on an OK result it reads and stores the referrer through
 * ReferrerReader, and prints any exception so none escapes the callback. Disconnection is ignored.
 */
package ads

import android.content.Context
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener

class ReferrerStateListener(val context: Context) : InstallReferrerStateListener {
    override fun onInstallReferrerSetupFinished(responseCode: Int) {
        // Read the referrer only once setup reports response code 0

        try {
            if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
                ReferrerReader.readInstallReferrer(ReferrerReader, context)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onInstallReferrerServiceDisconnected() {
    }
}
