/*
 * Replaces the data dictionary of an existing document and stamps update with the current time,
 * keeping type, docId and create; an unknown docId does nothing.
 */
package ads

import com.couchbase.lite.Database
import com.couchbase.lite.MutableDictionary
import java.util.Date

class DbUpdateTask(
    val database: Database, val docId: String,
    val data: Map<String, Any>
) : Runnable {
    override fun run() {
        database.getDocument(docId)?.let { doc ->
            val dict = MutableDictionary(data)
            val modifyDoc = doc.toMutable()
            modifyDoc.setDictionary("data", dict)
            modifyDoc.setLong("update", Date().time)
            database.save(modifyDoc)
        }
    }
}
