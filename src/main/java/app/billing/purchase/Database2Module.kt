/*
 * Exposes document operations to a JavaScript context, and each one takes a database id and a
 * JavaScript callback as its last argument. Incoming data becomes JSON text, is parsed to a
 * JSONObject, and is wrapped as a map with docId, type and data keys before being handed to the
 * DatabaseManager for the given dbId. Deletes, updates and queries run as tasks inside that
 * database's inBatch, and query tasks fill a JSONArray that is passed to the callback after the
 * batch returns. Replies go out through app().handler, while rejected input answers the callback
 * at once on the calling thread.
 */
package app.billing.purchase

import app.api.request.app
import app.api.request.appContext
import app.api.request.parseJsonObject
import ads.DatabaseManager
import ads.DbDeleteTask
import ads.DbQueryByDocIdTask
import ads.DbQueryByTypeTask
import ads.DbUpdateTask
import com.couchbase.lite.DatabaseConfiguration
import org.json.JSONArray
import org.json.JSONObject
import org.liquidplayer.javascript.JSArray
import org.liquidplayer.javascript.JSContext
import org.liquidplayer.javascript.JSFunction
import org.liquidplayer.javascript.JSObject
import org.liquidplayer.javascript.JSValue
import java.io.File

class Database2Module(context: JSContext) : BaseModule(context, Database2Module::class.java, "DATABASE2") {

    @Suppress("FunctionName")
    fun ADD_DOC(dbId: String, docId: String, type: String?, data: Any?, function: JSFunction?) {
        // A missing type or data answers with a null receiver and a null value. Later conversion
        // failures answer with this module as receiver, so the caller sees a null result either
        // way.
        if (type == null || data == null) {
            function?.call(null, null)
            return
        }
        // JSObject values are serialized with toJSON. Any other value, such as a JS string holding
        // JSON text, goes through toString and must then parse as an object.
        val dataJSONString = when (data) {
            is JSObject -> {
                data.toJSON()
            }
            else -> {
                data.toString()
            }
        }
        if (dataJSONString == null) {
            function?.call(this, null)
            return
        }
        val dataJSONObject = parseJsonObject(dataJSONString)
        // A null from parseJsonObject ends the call with a null result, and nothing reaches
        // saveBatch.
        if (dataJSONObject == null) {
            function?.call(this, null)
            return
        }
        // The single document uses the same docId/type/data map layout that ADD_DOCS builds, so
        // both methods feed saveBatch the same shape.
        val data = HashMap<String, Any>()
        data["docId"] = docId
        data["type"] = type
        data["data"] = dataJSONObject
        val dataArray = ArrayList<HashMap<String, Any>>()
        dataArray.add(data)
        // saveBatch runs before the reply is posted, so the empty-string success value is queued
        // only after the save call has returned.
        DatabaseManager.getInstance(appContext()).saveBatch(dbId, dataArray)
        app().handler.post {
            function?.call(this, "")
        }
    }

    /** @noinspection unused*/
    @Suppress("FunctionName")
    fun ADD_DOCS(dbId: String, docs: Any, function: JSFunction?) {
        val dataJSONObjectArray = ArrayList<JSONObject>()
        // Only a JSArray is read. Any other docs value leaves the list empty, yet saveBatch is
        // still called with an empty batch and success is reported.
        if (docs is JSArray<*>) {
            for (item in docs) {
                if (item is JSValue) {
                    // Each JSValue element is turned into JSON text and parsed into a JSONObject;
                    // elements of other kinds are skipped.
                    dataJSONObjectArray.add(JSONObject(item.toJSON()))
                }
            }
        }
        val dataArray = ArrayList<HashMap<String, Any>>()
        for (doc: JSONObject in dataJSONObjectArray) {
            // optString yields an empty string when docId or type is absent, so such documents
            // still enter the batch with empty keys rather than being dropped.
            val docId = doc.optString("docId")
            val type = doc.optString("type")
            // A missing data field, or one that is not an object, gives null and drops the doc.
            val docData: Any? = doc.optJSONObject("data")
            val dataJSONString = when (docData) {
                is JSObject -> {
                    docData.toJSON() as String?
                }
                else -> {
                    docData?.toString()
                }
            }
            if (dataJSONString != null) {
                val dataJSONObject = parseJsonObject(dataJSONString)
                if (dataJSONObject != null) {
                    val data = HashMap<String, Any>()
                    data["docId"] = docId
                    data["type"] = type
                    data["data"] = dataJSONObject
                    dataArray.add(data)
                }
            }
        }
        DatabaseManager.getInstance(app()).saveBatch(dbId, dataArray)
        app().handler.post {
            function?.call(this, "")
        }
    }

    @Suppress("FunctionName")
    fun DELETE_DOC(dbId: String, id: String?, function: JSFunction?) {
        if (id == null) {
            function?.call(this, null)
            return
        }
        val databaseManager = DatabaseManager.getInstance(app())
        val database = databaseManager.getDatabase(dbId)
        // DbDeleteTask runs inside inBatch, and the reply is the constant 0 rather than anything
        // reported by the task.
        database.inBatch(DbDeleteTask(database, id))
        app().handler.post {
            function?.call(this, 0)
        }
    }

    @Suppress("FunctionName")
    fun DOCS_BY_ID(dbId: String, docId: String?, function: JSFunction?) {
        if (docId == null) {
            function?.call(this, null)
            return
        }
        val databaseManager = DatabaseManager.getInstance(app())
        val database = databaseManager.getDatabase(dbId)
        val docs = JSONArray()
        // The task appends matching documents to this array during the batch, and the array is
        // handed to the callback only after inBatch returns.
        database.inBatch(DbQueryByDocIdTask(database,docId,docs))
        app().handler.post {
            function?.call(this, docs)
        }
    }

    @Suppress("FunctionName")
    fun DOCS_BY_TYPE(dbId: String, type: String?, function: JSFunction?) {
        if (type == null) {
            function?.call(this, null)
            return
        }
        val databaseManager = DatabaseManager.getInstance(app())
        val database = databaseManager.getDatabase(dbId)
        val docs = JSONArray()
        // Same pattern as the id lookup: the task fills docs inside the batch, and the callback
        // reads it afterwards.
        database.inBatch(DbQueryByTypeTask(database, type, docs))

        app().handler.post {
            function?.call(this, docs)
        }
    }

    /** @noinspection unused*/
    @Suppress("FunctionName")
    fun GET_ALL_DB_NAMES(function: JSFunction?) {
        // Uses the fixed extension cblite2, so only entries whose text after the first dot is
        // exactly cblite2 are listed.
        GET_ALL_DB_NAMES_WITH("cblite2", function)
    }

    /** @noinspection SameParameterValue, unused */
    @Suppress("FunctionName")
    fun GET_ALL_DB_NAMES_WITH(extension: String?, function: JSFunction?) {
        // The directory scan is posted to the main looper, and its result is then posted a second
        // time through app().handler.
        android.os.Handler(android.os.Looper.getMainLooper()).post {
            val databaseConfiguration = DatabaseConfiguration()
            // A fresh default DatabaseConfiguration supplies the folder, so the scan covers the
            // default database directory and is not tied to any dbId.
            val file = File(databaseConfiguration.directory)
            val list = JSONArray()
            if (file.exists() && file.isDirectory) {
                // With no extension given, every entry is accepted
                file.list { _, name: String ->
                    val i = name.indexOf('.')
                    // The extension is everything after the first dot. For "orders.cblite2" it is
                    // "cblite2", but for "a.b.cblite2" it is "b.cblite2", which does not match
                    // cblite2.
                    val e = if (i == -1) "" else name.substring(i + 1)
                    if (!extension.isNullOrEmpty())
                        return@list extension == e
                    return@list true;
                }?.forEach {
                    val i = it.indexOf('.')
                    // Names are cut at the first dot, so "orders.cblite2" is reported as "orders";
                    // an entry with no dot is kept whole.
                    val n = if (i == -1) it else it.substring(0, i)
                    list.put(n)
                }
            }
            app().handler.post {
                function?.call(this, list)
            }
        }
    }

    /** @noinspection unchecked*/
    @Suppress("FunctionName")
    fun UPDATE_DOC(dbId: String, docId: String?, data: Any?, function: JSFunction?) {
        // Follows the same reply rules as ADD_DOC: a null receiver for missing arguments, and this
        // module as receiver for conversion failures below.
        if (docId == null || data == null) {
            function?.call(null, null)
            return
        }
        val dataJSONString: String? = when (data) {
            is JSObject -> {
                data.toJSON() as String?
            }

            else -> {
                data.toString()
            }
        }
        if (dataJSONString == null) {
            function?.call(this, null)
            return
        }
        val dataJSONObject = parseJsonObject(dataJSONString)
        if (dataJSONObject == null) {
            function?.call(this, null)
            return
        }

        val id = docId + ""
        val databaseManager = DatabaseManager.getInstance(appContext())
        val database = databaseManager.getDatabase(dbId)
        // DbUpdateTask gets the parsed object and runs inside inBatch, and the callback receives
        // Unit as its value once the batch has returned.
        database.inBatch(DbUpdateTask(database, id, dataJSONObject))
        app().handler.post {
            function?.call(this, Unit)
        }
    }

}
