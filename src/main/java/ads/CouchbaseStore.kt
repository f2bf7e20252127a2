/*
 * Keeps one Couchbase Lite database per process behind getInstance, with batch saving and docId
 * lookups. Each saved document holds its type, a data dictionary, its docId, and create and update
 * times in milliseconds. The Store tasks in this package work on the same database through the
 * public database field.
 */
package ads

import android.content.Context
import com.couchbase.lite.CouchbaseLite
import com.couchbase.lite.DataSource
import com.couchbase.lite.Database
import com.couchbase.lite.DatabaseConfiguration
import com.couchbase.lite.Expression
import com.couchbase.lite.MutableDictionary
import com.couchbase.lite.MutableDocument
import com.couchbase.lite.Ordering
import com.couchbase.lite.QueryBuilder
import com.couchbase.lite.SelectResult
import org.json.JSONArray
import org.json.JSONObject
import java.util.Date

class CouchbaseStore(context: Context) {
    val database: Database

    init {
        CouchbaseLite.init(context)
        val config = DatabaseConfiguration()
        database = Database("class k.a.d.c.k.p.a", config)
    }

    /**
     * Each map needs a String docId and type and a map under data, or the casts throw. create and
     * update both get the current time on every save, and the return value is always empty.
     */
    fun saveDocuments(list: List<Map<String, Any?>>): String {
        database.inBatch {
            list.forEach { json ->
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

        return ""
    }

    /**
     * Matches come newest first by create. Each result row is a one-key map whose value holds the
     * document's properties, and that value becomes one JSON object.
     */
    fun queryByDocId(docId: String): JSONArray {
        val ret = JSONArray()
        database.inBatch {
            val query = QueryBuilder.select(SelectResult.all())
                .from(DataSource.database(database))
                .where(Expression.property("docId").equalTo(Expression.string(docId)))
                .orderBy(Ordering.property("create").descending())
            val results = query.execute()
            for (result in results.allResults()) {
                val map = result.toMap()
                val key = map.keys.elementAt(0)
                val value = map[key] as Map<String, Any>
                ret.put(JSONObject(value))
            }
        }
        return ret
    }

    companion object {
        @Volatile
        private var instance: CouchbaseStore? = null

        /**
         * The volatile read skips the lock once the store is set, and the second check inside
         * synchronized keeps two threads from building two stores.
         */
        fun getInstance(context: Context): CouchbaseStore {
            return instance ?: synchronized(this) {
                instance ?: CouchbaseStore(context).also { instance = it }
            }
        }
    }
}
