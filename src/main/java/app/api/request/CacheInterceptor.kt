/*
 * Forces every request to the network and, for paths listed in the owner's cacheTimeTable,
 * rewrites successful responses with a Cache-Control max-age taken from the table.
 */
package app.api.request

import okhttp3.CacheControl
import okhttp3.Interceptor
import okhttp3.Response
import java.util.concurrent.TimeUnit

class CacheInterceptor(val owner: HttpRequest) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {

        val request = chain.request().newBuilder().cacheControl(CacheControl.FORCE_NETWORK).build()

        val response = chain.proceed(request)
        // read cache time from table
        val path = chain.request().url.encodedPath
        // Example: an entry of 300 for "/list" gives "max-age=300" and -5 gives "max-age=0"; a
        // path with no entry, or with 0, leaves the response unchanged.
        var maxAge = this.owner.cacheTimeTable[path] ?: 0

        // add cache header to response
        if (maxAge != 0 && response.isSuccessful) {

            // negative cache times are treated as 0
            if (maxAge < 0) {
                maxAge = 0
            }

            //重写Response的cacheControl属性，值为：max-age=缓存时间
            val cacheControl = CacheControl.Builder()
                .maxAge(maxAge, TimeUnit.SECONDS)
                .build()

            val builder = response.newBuilder()
            builder.header("Cache-Control", cacheControl.toString())
            return builder.build()
        }
        return response
    }
}
