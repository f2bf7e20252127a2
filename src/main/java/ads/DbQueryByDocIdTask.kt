/*
 * Queries the documents whose docId matches and appends each one to the caller's JSONArray, newest
 * create first.
 */
package ads

import com.couchbase.lite.DataSource
import com.couchbase.lite.Database
import com.couchbase.lite.Expression
import com.couchbase.lite.Ordering
import com.couchbase.lite.QueryBuilder
import com.couchbase.lite.SelectResult
import org.json.JSONArray
import org.json.JSONObject

class DbQueryByDocIdTask(
    val database: Database,
    val docId: String,
    val results: JSONArray
) : Runnable {
    override fun run() {
        val query = QueryBuilder.select(SelectResult.all())
            .from(DataSource.database(database))
            .where(
                Expression.property("docId")
                    .equalTo(Expression.string(docId))
            )
            .orderBy(Ordering.property("create").descending())
        val queryResult = query.execute()
        for (result in queryResult.allResults()) {
            val map = result.toMap()
            // Each row from SelectResult.all() is a one-key map whose only value holds the
            // document's properties; that inner map becomes the JSON object.
            val key = map.keys.elementAt(0)
            val value = map[key] as Map<String, Any>
            results.put(JSONObject(value))
        }
    }
}
