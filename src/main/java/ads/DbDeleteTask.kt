/*
 * Deletes the document with this id, and does nothing when none exists.
 */
package ads

import com.couchbase.lite.Database

class DbDeleteTask(val database: Database, val docId: String) : Runnable {
    override fun run() {
        database.getDocument(docId)?.let { doc ->
            database.delete(doc)
        }
    }
}
