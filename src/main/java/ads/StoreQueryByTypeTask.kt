/*
 * Fills the given JSONArray with every document in the store whose type matches, newest create
 * first, so the caller reads the array once run() returns.
 */
package ads

import com.couchbase.lite.DataSource
import com.couchbase.lite.Expression
import com.couchbase.lite.Ordering
import com.couchbase.lite.QueryBuilder
import com.couchbase.lite.SelectResult
import org.json.JSONArray
import org.json.JSONObject

class StoreQueryByTypeTask(
    val store: CouchbaseStore,
    val type: String,
    val results: JSONArray
) : Runnable {
    override fun run() {
        val query = QueryBuilder.select(SelectResult.all())
            .from(DataSource.database(store.database))
            .where(
                Expression.property("type")
                    .equalTo(Expression.string(type))
            )
            .orderBy(Ordering.property("create").descending())
        val queryResult = query.execute()
        for (result in queryResult.allResults()) {
            val map = result.toMap()
            // Each row is a one-key map; its value is the document's property map, which is copied
            // into a JSONObject.
            val key = map.keys.elementAt(0)
            val value = map[key] as Map<String, Any>
            results.put(JSONObject(value))
        }
    }
}
