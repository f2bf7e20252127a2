/*
 * Gives a JavaScript context two calls for offline HLS downloads through ExoPlayer. GET_IT_NOW
 * posts a PrepareTask to the main looper, which prepares a DownloadHelper for the URL and then
 * either queues the helper's own request or asks the user to pick one audio or video track and
 * queues only that track. GET_THEM_ALL reads the download manager's map, filling it from the state
 * store when empty, and hands a JSON snapshot to a JS callback. Both paths force-unwrap the
 * loader's activity, so it must be set when they run.
 */
package app.billing.purchase

import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Log
import app.download.DownloadManagerProvider
import app.tangram.loader.ScreenCardLoader
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.callbacks.onDismiss
import com.afollestad.materialdialogs.list.listItemsSingleChoice
import com.callarel.myplayer.player.playback.exoplayer.download.R567DownloadService
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.offline.DownloadHelper
import com.google.android.exoplayer2.offline.DownloadRequest
import com.google.android.exoplayer2.offline.DownloadService
import com.google.android.exoplayer2.offline.StreamKey
import com.google.android.exoplayer2.ui.DefaultTrackNameProvider
import com.google.android.exoplayer2.util.MimeTypes
import java.io.IOException
import org.json.JSONArray
import org.json.JSONObject
import org.liquidplayer.javascript.JSContext
import org.liquidplayer.javascript.JSFunction

/**
 * Hands BaseModule the JS context, this class and the name "GIN"; the loader is stored in mHelper
 * by init.
 */
class DownloadBridge(context: JSContext, helper: ScreenCardLoader) :
    BaseModule(context, DownloadBridge::class.java, "GIN") {
    /**
     * Every activity lookup goes through this field, and callers force-unwrap both it and its
     * activity, so a null throws.
     */
    private var mHelper: ScreenCardLoader? = null
    /**
     * Holds the helper from the most recent PrepareTask and is replaced on each call.
     */
    private var downloadHelper: DownloadHelper? = null

    fun GET_IT_NOW(assetId: String?, url: String?, name: String?, coverUrl: String?, coverScale: String?) {
        // With a null url or assetId nothing happens; otherwise the preparation and any dialog run
        // on the main thread.
        if (url != null && assetId != null) {
            val downloadMain = Handler(Looper.getMainLooper())
            downloadMain.post(PrepareTask(this, url, assetId))
        }
    }

    fun GET_THEM_ALL(success: JSFunction?) {
        // A Handler built with no arguments uses the calling thread's looper, so the work runs
        // later on that thread.
        Handler().post {
            val exoDownloadManager = DownloadManagerProvider.getExoDownload(mHelper!!.activity!!)
            // Fill the download cache from the download index on first use
            if (exoDownloadManager.downloads.isEmpty()) {
                // An IOException from the store is logged, and the listing goes on with whatever
                // entries were loaded before it.
                try {
                    exoDownloadManager.stateStore.getDownloads().use { cursor ->
                        while (cursor.moveToNext()) {
                            val download = cursor.download
                            // Entries are keyed by request id, so a repeated id overwrites the
                            // earlier one.
                            exoDownloadManager.downloads[download.request.id] = download
                        }
                    }
                } catch (e: IOException) {
                    Log.w(DownloadManagerProvider::class.java.toString(), "Failed to query downloads", e)
                }
            }
            // Iterating a HashMap copy means items come out in hash order, not in the order they
            // were added.
            val downloads = HashMap(DownloadManagerProvider.getExoDownload(mHelper!!.activity!!).downloads)
            val array = JSONArray()
            for (download in downloads.entries) {
                val item = JSONObject()
                item.put("id", download.value.request.id)
                item.put("state", download.value.state)
                // ExoPlayer reports C.LENGTH_UNSET here while the total size is unknown.
                item.put("contentLength", download.value.contentLength)
                item.put("rqType", download.value.request.mimeType)
                item.put("originUrl", download.value.request.uri.toString())
                array.put(item)
            }
            // The callback gets {"items": [...]}; a null callback leaves the collected list
            // unused.
            if (success != null) {
                success.call(this@DownloadBridge, JSONObject().put("items", array))
            }
        }
    }

    init {
        this.mHelper = helper
    }

    class PrepareTask(private val owner: DownloadBridge, private val url: String, private val contentId: String) :
        Runnable {
        override fun run() {

            val activity = owner.mHelper!!.activity!!
            val context = activity.applicationContext
            val uri = Uri.parse(url)
            if (uri != null) {
                // The data source factory comes from DownloadManagerProvider, and the default
                // renderers are used to map tracks to renderer types.
                val downloadHelper = DownloadHelper.forHls(
                    context!!,
                    uri,
                    DownloadManagerProvider.getInstance(owner.mHelper!!.activity!!).createDataSourceFactory(),
                    DefaultRenderersFactory(context)
                )
                // Preparation is asynchronous, and each callback branch releases the helper
                // itself.
                downloadHelper.prepare(object : DownloadHelper.Callback {
                    override fun onPrepared(helper: DownloadHelper) {
                        // Only period 0 is inspected.
                        var mappedTrackInfo = helper.getMappedTrackInfo(0)
                        // Only renderers of audio or video type with at least one track group count
                        var hasMediaTracks = false
                        for (i in 0 until mappedTrackInfo.rendererCount) {
                            if (mappedTrackInfo.getTrackGroups(i).length != 0 &&
                                (mappedTrackInfo.getRendererType(i) == C.TRACK_TYPE_AUDIO || mappedTrackInfo.getRendererType(i) == C.TRACK_TYPE_VIDEO)
                            ) {
                                hasMediaTracks = true
                                break
                            }
                        }
                        if (!hasMediaTracks) {
                            // The request is built under contentId with no custom data and sent
                            // without a foreground flag.
                            val downloadRequest = helper.getDownloadRequest(contentId, null)
                            DownloadService.sendAddDownload(context, R567DownloadService::class.java, downloadRequest, false)
                            helper.release()
                        } else {
                            val resources = context.resources
                            val trackNameProvider = DefaultTrackNameProvider(resources)
                            val labels = ArrayList<String>()
                            val trackKeys = ArrayList<StreamKey>()
                            // Labels and keys are filled in step, so dialog index n maps to
                            // trackKeys[n]. Example: renderer 0 with one group of three handled
                            // tracks and renderer 1 with one group of two gives five labels and
                            // keys (0,0,0) through (1,0,1).
                            for (i in 0 until mappedTrackInfo.rendererCount) {
                                if (mappedTrackInfo.getTrackGroups(i).length != 0 &&
                                    (mappedTrackInfo.getRendererType(i) == C.TRACK_TYPE_AUDIO || mappedTrackInfo.getRendererType(i) == C.TRACK_TYPE_VIDEO)
                                ) {
                                    val trackGroups = mappedTrackInfo.getTrackGroups(i)
                                    for (groupIndex in 0 until trackGroups.length) {
                                        val trackGroup = trackGroups[groupIndex]
                                        // Tracks not reported as FORMAT_HANDLED are skipped; if
                                        // every track is skipped, the dialog has no items.
                                        for (trackIndex in 0 until trackGroup.length) if (mappedTrackInfo.getTrackSupport(i, groupIndex, trackIndex) == C.FORMAT_HANDLED) {
                                            labels.add(trackNameProvider.getTrackName(trackGroup.getFormat(trackIndex)))
                                            trackKeys.add(StreamKey(i, groupIndex, trackIndex))
                                        }
                                    }
                                }
                            }
                            val activity = owner.mHelper!!.activity!!
                            val dialog = MaterialDialog(activity)
                            dialog.title(text = "Choose the quality:")
                            val callback: (MaterialDialog, Int, CharSequence) -> Unit = { _, index, _ ->
                                val downloadRequest = DownloadRequest.Builder(contentId, uri).setMimeType(MimeTypes.APPLICATION_M3U8).setStreamKeys(listOf(trackKeys[index])).build()
                                DownloadService.sendAddDownload(context, R567DownloadService::class.java, downloadRequest, false)
                            }
                            // The first item starts selected, and the callback receives the chosen
                            // index.
                            dialog.listItemsSingleChoice(items = labels, initialSelection = 0, selection = callback)
                            dialog.onDismiss(NoOpDismissCallback)
                            dialog.show()
                            // Releasing here is possible because the selection callback needs only
                            // contentId, uri and trackKeys, not the helper.
                            helper.release()
                        }
                    }

                    override fun onPrepareError(helper: DownloadHelper, e: IOException) {
                        // On failure nothing is queued and no result reaches JS or the user.
                        helper.release()
                    }
                })
                // This is set as soon as preparation starts, before either callback has run.
                owner.downloadHelper = downloadHelper
            }
        }
    }

    companion object
}
