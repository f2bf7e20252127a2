package ads

import android.content.Context
import b.c.b.a.c

class ReferrerStateListener(val context: Context) : c {
    override fun a(responseCode: Int) {
        // Read the referrer only once setup reports response code 0

        try {
            if (responseCode == 0) {
                ReferrerReader.readInstallReferrer(ReferrerReader, context)
            }
        } catch (e: Exception) {
            // Any failure while reading the referrer is printed and dropped, so this callback
            // never throws.
            e.printStackTrace()
        }
    }

    override fun b() {
    }
}
