/*
 * Runs the "PLAYER_API" command and wraps each result in a response that also exposes the data's
 * "url" entry, or null when there is no data.
 */
package app.api

import app.api.request.BaseRequest
import app.api.request.FetchResult

class PlayerRequest : BaseRequest<PlayerRequest.UrlResponse>("PLAYER_API") {

    override fun createResponse(response: FetchResult) = UrlResponse(response)

    inner class UrlResponse(response: FetchResult) : FetchResult(response.code, response.error, response.data, response.message) {

        val url = response.data?.getString("url")
    }
}
