/*
 * Puts a new data dictionary on the store's existing document and stamps update with the current
 * time; other fields stay, and an unknown docId does nothing.
 */
package ads

import com.couchbase.lite.MutableDictionary
import java.util.Date

class StoreUpdateTask(
    val store: CouchbaseStore, val docId: String,
    val data: Map<String, Any>
) : Runnable {
    override fun run() {
        store.database.getDocument(docId)?.let { doc ->
            val dict = MutableDictionary(data)
            val modifyDoc = doc.toMutable()
            modifyDoc.setDictionary("data", dict)
            modifyDoc.setLong("update", Date().time)
            store.database.save(modifyDoc)
        }
    }
}
