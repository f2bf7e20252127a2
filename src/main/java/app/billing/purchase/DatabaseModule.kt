/*
 * Gives a JavaScript context the same document operations as the dbId-based module, but against
 * the single database held by the CouchbaseStore instance. Adds wrap each parsed JSON object with
 * docId and type and go through saveDocuments. Deletes, type queries and updates run as store
 * tasks inside the store database's inBatch, while lookups by id call queryByDocId directly.
 * Replies are posted through app().handler after the store work returns, and rejected input
 * answers the callback at once with null.
 */
package app.billing.purchase

import app.api.request.app
import app.api.request.appContext
import app.api.request.parseJsonObject
import ads.CouchbaseStore
import ads.StoreDeleteTask
import ads.StoreQueryByTypeTask
import ads.StoreUpdateTask
import org.json.JSONArray
import org.json.JSONObject
import org.liquidplayer.javascript.JSArray
import org.liquidplayer.javascript.JSContext
import org.liquidplayer.javascript.JSFunction
import org.liquidplayer.javascript.JSObject
import org.liquidplayer.javascript.JSValue

class DatabaseModule(context: JSContext) : BaseModule(context, DatabaseModule::class.java, "DATABASE") {

    @Suppress("FunctionName")
    fun ADD_DOC(docId: String?, type: String?, data: Any?, function: JSFunction?) {
        // Unlike the dbId variant, docId is checked here as well, and any missing argument answers
        // with a null receiver and a null value.
        if (docId == null || type == null || data == null) {
            function?.call(null, null)
            return
        }
        // JSObject values serialize through toJSON, and other values rely on toString producing
        // JSON object text that parseJsonObject accepts.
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
        if (dataJSONObject == null) {
            function?.call(this, null)
            return
        }
        val data = HashMap<String, Any>()
        data["docId"] = docId
        data["type"] = type
        data["data"] = dataJSONObject
        val dataArray = ArrayList<HashMap<String, Any>>()
        dataArray.add(data)
        // Saves a one-element batch in the same docId/type/data layout that ADD_DOCS uses, and the
        // empty-string reply is posted only after saveDocuments returns.
        CouchbaseStore.getInstance(appContext()).saveDocuments(dataArray)
        app().handler.post {
            function?.call(this, "")
        }
    }

    /** @noinspection unused*/
    @Suppress("FunctionName")
    fun ADD_DOCS(docs: Any, function: JSFunction?) {
        val dataJSONObjectArray = ArrayList<JSONObject>()
        // A docs value that is not a JSArray yields no documents, yet saveDocuments is still
        // called with the empty list and success is reported.
        if (docs is JSArray<*>) {
            for (item in docs) {
                if (item is JSValue) {
                    dataJSONObjectArray.add(JSONObject(item.toJSON()))
                }
            }
        }
        val dataArray = ArrayList<HashMap<String, Any>>()
        for (doc: JSONObject in dataJSONObjectArray) {
            // A missing docId or type becomes an empty string through optString instead of
            // excluding the document.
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
        CouchbaseStore.getInstance(app()).saveDocuments(dataArray)
        app().handler.post {
            function?.call(this, "")
        }
    }

    @Suppress("FunctionName")
    fun DELETE_DOC(id: String?, function: JSFunction?) {
        if (id == null) {
            function?.call(this, null)
            return
        }
        val couchbaseStore = CouchbaseStore.getInstance(app())
        // The delete task is given the store itself rather than its database, and the reply is the
        // constant 0 once inBatch returns.
        couchbaseStore.database // Atomic
            .inBatch(StoreDeleteTask(couchbaseStore, id))
        app().handler.post {
            function?.call(this, 0)
        }
    }

    @Suppress("FunctionName")
    fun DOCS_BY_ID(docId: String?, function: JSFunction?) {
        if (docId == null) {
            function?.call(this, null)
            return
        }
        val couchbaseStore = CouchbaseStore.getInstance(app())
        // Unlike the type query, the id lookup is a direct store call outside inBatch, and its
        // result is passed to the callback unchanged.
        val docs = couchbaseStore.queryByDocId(docId)
        app().handler.post {
            function?.call(this, docs)
        }
    }

    @Suppress("FunctionName")
    fun DOCS_BY_TYPE(type: String?, function: JSFunction?) {
        if (type == null) {
            function?.call(this, null)
            return
        }
        val couchbaseStore = CouchbaseStore.getInstance(app())
        // StoreQueryByTypeTask fills this array during inBatch, and the callback reads it only
        // after the batch has returned.
        val docs = JSONArray()
        couchbaseStore.database // Atomic
            .inBatch(StoreQueryByTypeTask(couchbaseStore, type, docs))
        app().handler.post {
            function?.call(this, docs)
        }
    }

    /** @noinspection unchecked*/
    @Suppress("FunctionName")
    fun UPDATE_DOC(docId: String?, data: Any?, function: JSFunction?) {
        // Missing arguments answer with a null receiver, while conversion failures below answer
        // with this module as receiver.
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
        val couchbaseStore = CouchbaseStore.getInstance(appContext())
        // StoreUpdateTask receives the store and the parsed object and runs inside inBatch, and
        // Unit is the reply value afterwards.
        couchbaseStore.database
            .inBatch(StoreUpdateTask(couchbaseStore, id, dataJSONObject))
        app().handler.post {
            function?.call(this, Unit)
        }
    }

}
