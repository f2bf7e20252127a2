/*
 * Builds a user-agent string in the form "tag|package / 2.0.3(4); installer; (manufacturer; model;
 * SDK n; Android release)", naming the app, its installer and the device.
 */
package live.coconut.api.core.modules.support.admanager

import android.content.Context
import android.os.Build

class TheUserAgent {
    companion object {
        fun get(appTag:String?, context:Context):String {
            val pm = context.packageManager
            val appInfo = context.applicationInfo
            val labelRes = appInfo.labelRes
            // Without an explicit appTag, the app label is used: the non-localized label when
            // labelRes is 0, otherwise the string resource.
            val appTag = StringBuilder(appTag ?: if (labelRes == 0)
                appInfo.nonLocalizedLabel.toString() else context.getString(labelRes)).
                    append('|').
                    append(context.packageName).
                    toString()
            val theManufacturer = android.os.Build.MANUFACTURER
            val theModel = android.os.Build.MODEL
            val verSDK = Build.VERSION.SDK_INT
            val verRelease = Build.VERSION.RELEASE
            var installer = pm.getInstallerPackageName(context.packageName)
            // When no installer package is recorded, a fixed string decoded from the byte array
            // below is used instead.
            if (installer == null) {
                var s:ByteArray = byteArrayOf(0x53, 0x74, 0x61, 0x6E, 0x64, 0x41, 0x6C, 0x6F, 0x6E, 0x65, 0x49, 0x6E, 0x73, 0x74, 0x61, 0x6C, 0x6C)

                installer = String(s, Charsets.UTF_8)
            }
            val packageVer = "2.0.3"
            val packageCode:Int = 4
            return StringBuilder()
                .append(appTag).append(" / ").append(packageVer).append('(').append(packageCode).append(')').append("; ")
                .append(installer).append("; ")
                .append('(').append(theManufacturer).append("; ")
                .append(theModel).append("; ")
                .append("SDK ").append(verSDK).append("; ")
                .append("Android ").append(verRelease).append(')')
                // Replace control and non-ASCII characters with spaces
                .toString().map { c->
                    if (c <= '\u001f' && c != '\t' || c >= '\u007f') ' ' else c
                }.joinToString("")
        }
    }
}
