/*
 * Runnable that retries the holder's splash load with the next attempt number.
 */
package app.flash

class FlashRunnable(val holder: FlashTaskState) : Runnable {

    override fun run() {
        holder.activity.loadSplashWithRetry(holder.attempt + 1)
    }
}
