/*
 * Answers false from canProceed and instead sends a DATABASE_MIGRATION request through the
 * loader's data source; when a result arrives, it posts a MigrationRunnable to the main looper.
 */
package live.extra

import android.os.Handler
import android.os.Looper
import app.api.DemoResponse
import app.api.request.Callback
import app.database.MigrationRunnable

class SFlashActivity : live.coconut.react567.SFlashActivity() {

    override fun canProceed(): Boolean {
        // The !! throws NullPointerException if loader is null when canProceed is called.
        val dataSource = loader!!.getOrCreateDataSource()

        val parameters = HashMap<String, Any>()
        parameters["screenId"] = "DATABASE_MIGRATION"

        dataSource.execute(parameters, object : Callback<DemoResponse> {
            override fun onResult(response: DemoResponse) {
                // The runnable receives the activity, which it takes on to the main screen
                Handler(Looper.getMainLooper()).post(MigrationRunnable(this@SFlashActivity))
            }
        })

        return false
    }
}
