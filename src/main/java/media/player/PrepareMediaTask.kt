/*
 * Runs on the main thread for each URL result of a MediaLoader load and either starts playback or
 * asks the view's callback to load an item. It first drops results whose callback id no longer
 * matches the loader's currentId. It then chooses an ExoPlayer media source from the URL's
 * inferred content type and prepares it on the view's player, creating and wiring that player if
 * the view has none. A null URL or a failing prepare calls loadItem instead.
 */
package media.player

import android.net.Uri
import app.api.PlayerRequest
import app.download.DownloadManagerProvider
import app.player.MediaPlayerView
import app.player.PlayerEventListener
import app.player.VideoSizeListener
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.dash.DashMediaSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource
import com.google.android.exoplayer2.util.Util
import live.coconut.Application

class PrepareMediaTask(
    val callbackHolder: MediaLoader.LoaderCallback,
    val result: PlayerRequest.UrlResponse
): Runnable {

    override fun run() {
        val loader = callbackHolder.loaderRef.get()
        // Results of a request that was replaced by a newer one are ignored
        if (loader == null || callbackHolder.loaderId != loader.currentId) return
        val uri = result.url?.let { Uri.parse(it) }
        if (uri != null) {
            val listener = callbackHolder.listener!!
            val dataSourceFactory = DownloadManagerProvider.getInstance(Application.instance).createDataSourceFactory()
            // Inference works from the URI, so a path ending in .mpd maps to DASH and .m3u8 to
            // HLS. Anything it does not recognize is TYPE_OTHER and plays progressively.
            val type = Util.inferContentType(uri, null)
            val mediaSource = when (type) {
                C.TYPE_DASH -> DashMediaSource.Factory(dataSourceFactory).createMediaSource(uri)
                C.TYPE_SS -> SsMediaSource.Factory(dataSourceFactory).createMediaSource(uri)
                C.TYPE_HLS -> HlsMediaSource.Factory(dataSourceFactory).createMediaSource(uri)
                C.TYPE_OTHER -> ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(uri)
                else -> throw IllegalStateException("Unsupported type: $type")
            }
            // The listener has to be a MediaPlayerView.LoaderListener, because any other type
            // makes this cast throw.
            val mpView = (listener as MediaPlayerView.LoaderListener).owner
            // For an inactive view the result is dropped: there is no playback and no loadItem
            // call.
            if (mpView.isActive) {
                // release() drops the player before each new item, so one is built per item.
                // Listeners are added only here, so they are never registered twice.
                if (mpView.player == null) {
                    val exoPlayer = SimpleExoPlayer.Builder(mpView.context)
                        .setTrackSelector(mpView.trackSelector)
                        .build()
                    mpView.player = exoPlayer
                    if (mpView.surfaceTexture != null) mpView.attachSurface()
                    mpView.player?.addListener(PlayerEventListener(mpView))
                    mpView.player?.addVideoListener(VideoSizeListener(mpView))
                }
                try {
                    mpView.player?.playWhenReady = true
                    // The two true flags reset position and state, so the new item starts from its
                    // beginning instead of carrying over from the previous one.
                    mpView.player?.prepare(mediaSource, true, true)
                } catch (e: Exception) {
                    // A prepare that throws is handled the same way as a null URL, by calling
                    // loadItem on the view's callback.
                    mpView.callback?.loadItem()
                }
            }
        } else {
            // MediaLoader.load sets listener before execute, so the !! holds for callbacks created
            // there.
            val listener = callbackHolder.listener!!
            (listener as MediaPlayerView.LoaderListener).owner.callback?.let {
                it.loadItem()
            }
        }
    }

}
