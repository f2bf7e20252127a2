/*
 * Acts as a watchdog that replaces the application's worker HandlerThread and handler, at most
 * once per 4000 ms counted from app.startTime, so later tasks go to a fresh looper.
 */
package app.api.request

import android.os.Handler
import android.os.HandlerThread
import java.util.Date
import live.coconut.Application

object HandlerRestarter : Runnable {

    override fun run() {

        val app = Application.instance

        val time = Date().time
        if (time - app.startTime >= 4000) {

            app.startTime = time

            app.handlerThread.quit()
            app.handlerThread = HandlerThread("MyHandlerThread").apply {
                this.start()
                app.handler = Handler(this.looper)
            }
        }
    }
}
