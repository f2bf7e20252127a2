/*
 * Deletes the store's document with this docId; a missing document is ignored.
 */
package ads

class StoreDeleteTask(val store: CouchbaseStore, val docId: String) : Runnable {
    override fun run() {
        store.database.getDocument(docId)?.let { doc ->
            store.database.delete(doc)
        }
    }
}
