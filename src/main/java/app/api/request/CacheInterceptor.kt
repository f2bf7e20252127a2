package app.api.request

import j.c0
import j.g0
import j.j0
import java.util.concurrent.TimeUnit

class CacheInterceptor(val owner: HttpRequest) : c0 {

    override fun a(chain: c0.a): j0 {

        val realChain = chain as j.q0.h.g_2
        val request = realChain.f

        g0.a(request).b(j.e_2.a)

        val response = realChain.b(realChain.f)
        // read cache time from table
        val path = realChain.f.b_4.l
        var maxAge = this.owner.cacheTimeTable[path] ?: 0

        // add cache header to response
        if (maxAge != 0 && response.m()) {

            // negative cache times are treated as 0
            if (maxAge < 0) {
                maxAge = 0
            }
            val unit = TimeUnit.SECONDS
            require(maxAge >= 0) { "maxAge < 0: $maxAge" }
            val seconds = unit.toSeconds(maxAge.toLong())
            val maxAgeSeconds = if (seconds > Int.MAX_VALUE) Int.MAX_VALUE else seconds.toInt()

            //重写Response的cacheControl属性，值为：max-age=缓存时间
            val cacheControl = j.e_2(
                false,
                false,
                maxAgeSeconds,
                -1,
                false,
                false,
                false,
                -1,
                -1,
                false,
                false,
                false,
                null,
                null)

            val builder = j0.a(response)
            builder.d("Cache-Control", cacheControl.toString())
            return builder.a()
        }
        return response
    }
}
