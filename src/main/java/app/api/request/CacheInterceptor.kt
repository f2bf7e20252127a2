package app.api.request

import okhttp3.CacheControl
import okhttp3.Interceptor
import okhttp3.Response
import java.util.concurrent.TimeUnit

class CacheInterceptor(val owner: HttpRequest) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {

        val realChain = chain
        val request = realChain.request().newBuilder().cacheControl(CacheControl.FORCE_NETWORK).build()

        val response = realChain.proceed(request)
        // read cache time from table
        val path = realChain.request().url.encodedPath
        var maxAge = this.owner.cacheTimeTable[path] ?: 0

        // add cache header to response
        if (maxAge != 0 && response.isSuccessful) {

            // negative cache times are treated as 0
            if (maxAge < 0) {
                maxAge = 0
            }
            val unit = TimeUnit.SECONDS
            require(maxAge >= 0) { "maxAge < 0: $maxAge" }
            val seconds = unit.toSeconds(maxAge.toLong())
            val maxAgeSeconds = if (seconds > Int.MAX_VALUE) Int.MAX_VALUE else seconds.toInt()

            //重写Response的cacheControl属性，值为：max-age=缓存时间
            val cacheControl = CacheControl.Builder()
                .maxAge(maxAgeSeconds, TimeUnit.SECONDS)
                .build()

            val builder = response.newBuilder()
            builder.header("Cache-Control", cacheControl.toString())
            return builder.build()
        }
        return response
    }
}
