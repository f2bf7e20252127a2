/*
 * Opens Couchbase Lite databases by name on demand and keeps them in a map for reuse, behind one
 * shared manager. saveBatch runs BatchSaveTask inside the database's batch, writing each map as a
 * document with type, data, docId, and create and update times.
 */
package ads

import android.content.Context
import com.couchbase.lite.CouchbaseLite
import com.couchbase.lite.Database
import com.couchbase.lite.DatabaseConfiguration
import com.couchbase.lite.MutableDictionary
import com.couchbase.lite.MutableDocument
import java.util.Date

class DatabaseManager(context: Context) {
    private val databases: HashMap<String, Database> = HashMap()

    init {
        CouchbaseLite.init(context)
    }

    /**
     * Opens or reuses the database named dbId; the return value is always empty.
     */
    fun saveBatch(dbId: String, list: List<Map<String, Any?>>): String {
        val database = getDatabase(dbId)
        database.inBatch(BatchSaveTask(list, database))

        return ""
    }

    class BatchSaveTask(
        val data: List<Map<String, Any?>>,
        val database: Database
    ) : Runnable {
        override fun run() {
            data.forEach { json ->
                val doc = MutableDocument(json["docId"] as String)
                val dict = MutableDictionary(json["data"] as Map<String, Any>)
                doc.setString("type", json["type"] as String)
                doc.setDictionary("data", dict)
                doc.setString("docId", json["docId"] as String)
                doc.setLong("create", Date().time)
                doc.setLong("update", Date().time)
                database.save(doc)
            }
        }
    }

    /**
     * The first call for a name opens it with default settings and caches it; later calls return
     * that same instance.
     */
    fun getDatabase(dbId: String): Database {
        var db = databases[dbId]
        if (db == null) {
            db = Database(dbId, DatabaseConfiguration())
            databases[dbId] = db
        }

        return db
    }

    companion object {
        @Volatile
        private var instance: DatabaseManager? = null

        fun getInstance(context: Context): DatabaseManager {
            return instance ?: synchronized(this) {
                instance ?: DatabaseManager(context).also { instance = it }
            }
        }
    }
}
