/*
 * Binds the command "REQUEST_DEMO_API" to a response that copies the fetch result and, when data
 * is present, also parses it into a JSONObject.
 */
package app.api

import app.api.request.BaseRequest
import app.api.request.FetchResult
import org.json.JSONObject

open class DemoRequest : BaseRequest<DemoResponse>("REQUEST_DEMO_API") {

    override fun createResponse(response: FetchResult) = DemoResponse(response)
}

class DemoResponse(response: FetchResult) : FetchResult(response.code, response.error, response.data, response.message) {

    @JvmField
    val json = if (response.data == null) null else JSONObject(response.data)

}
