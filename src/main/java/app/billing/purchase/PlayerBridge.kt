/*
 * Lets code working with a JavaScript engine context drive the music player. Track arrays from the
 * engine are turned into MediaModel lists through JsonTrackParser. Most other commands post a
 * Runnable to a Handler on the application main looper; that Runnable calls
 * PlaybackFacade.Holder.INSTANCE or starts an activity. ADD_UPNEXT, ADD_LATER, SET_REPEAT,
 * SET_SHUFFLE and MEDIA_UPNEXT act on the calling thread instead. MEDIA_INFO reads player state on
 * the main looper, then makes a second post to Application.instance.handler to hand the JSON
 * snapshot to a JavaScript callback.
 */
package app.billing.purchase

import android.content.Intent
import android.os.Handler
import app.player.control.PlaybackFacade
import app.webview.JsonTrackParser
import com.callarel.myplayer.player.model.MediaModel
import live.coconut.Application
import live.coconut.player.playerview.MusicPlayerViewActivity
import live.coconut.sleeptimer.ui.SleepTimerActivity
import org.json.JSONArray
import org.json.JSONObject
import org.liquidplayer.javascript.JSArray
import org.liquidplayer.javascript.JSContext
import org.liquidplayer.javascript.JSFunction
import org.liquidplayer.javascript.JSValue

/**
 * Passes the context, its own class and the name "PLAYER" to BaseModule.
 */
class PlayerBridge(context : JSContext) : BaseModule(context, PlayerBridge::class.java, "PLAYER") {
    /**
     * Only posts OpenPlayerTask, so the activity start runs on the main thread and no player state
     * is touched.
     */
    fun OPEN_PLAYER() {
        Handler(Application.instance.mainLooper).post(PlayerBridge.OpenPlayerTask)
    }
    fun SHOW_SLEEPTIMER() {
        Handler(Application.instance.mainLooper).post(ShowSleepTimerTask)
    }
    /**
     * Anything other than a JSArray, and any item that is not a JSValue, is skipped, so a wrong
     * argument changes nothing. Each item is serialized with toJSON and parsed again as a
     * JSONObject; an item that is not a JSON object makes that constructor throw.
     */
    fun ADD_UPNEXT(tracks : Any) {
        val list = mutableListOf<JSONObject>()
        if (tracks is JSArray<*>) {
            for (item in tracks) {
                if(item is JSValue) {
                    val o = item.toJSON()
                    val json = JSONObject(o)
                    list.add(json)
                }
            }
        }
        val mediaList = list.map {
            JsonTrackParser.parseTrack(it,"source.")
        }
        val player = PlaybackFacade.Holder.INSTANCE.musicPlayer
        // Does nothing when no player exists or no track was parsed.
        if(player !=null && mediaList.size != 0) {
            val manager = player.controller.playlistManager
            val playList = manager.playlist
            val queue = manager.queue
            if(playList != null && queue != null) {
                // The new tracks go to the end of the playlist but straight after the current
                // entry in the queue. For example, with currentIndex 2 and a queue of 5, they take
                // positions 3 onward, and the old entries 3 and 4 move behind them.
                playList.addAll(mediaList)
                queue.addAll(manager.currentIndex +1,mediaList)
                if(mediaList.size > 0) {
                    // Sent only after both lists have changed, so listeners see the playlist and
                    // the queue in step.
                    manager.notifyQueueChanged()
                }
            }
        }
    }
    /**
     * Same parsing as ADD_UPNEXT, but the tracks are appended to the end of the queue instead of
     * after the current entry.
     */
    fun ADD_LATER(tracks : Any) {
        val list = mutableListOf<JSONObject>()
        if (tracks is JSArray<*>) {
            for (item in tracks) {
                if(item is JSValue) {
                    val o = item.toJSON()
                    val json = JSONObject(o)
                    list.add(json)
                }
            }
        }
        val mediaList = list.map {
            JsonTrackParser.parseTrack(it,"source.")
        }
        val player = PlaybackFacade.Holder.INSTANCE.musicPlayer
        if(player !=null && mediaList.size != 0) {
            val manager = player.controller.playlistManager
            val playList = manager.playlist
            val queue = manager.queue
            if(playList != null && queue != null) {
                playList.addAll(mediaList)
                queue.addAll(mediaList)
                if(mediaList.size > 0) {
                    manager.notifyQueueChanged()
                }
            }
        }

    }
    /**
     * Starts the playlist and then opens the player screen. FLAG_ACTIVITY_NEW_TASK is needed
     * because the activity is started from the Application context, not from an Activity.
     */
    class PlayTracksTask(val list:ArrayList<MediaModel>, val index: Int, val seek:Boolean) : Runnable {
        override fun run() {
            PlaybackFacade.Holder.INSTANCE.startPlaylist(list, index,seek)
            val app = Application.instance
            val intent = Intent(app, MusicPlayerViewActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            app.startActivity(intent)
        }
    }
    /**
     * Starts the playlist as PlayTracksTask does, but opens no screen.
     */
    class PlayTracksWithoutPlayerTask(val list:ArrayList<MediaModel>, val index: Int,val seek:Boolean) : Runnable {
        override fun run() {
            PlaybackFacade.Holder.INSTANCE.startPlaylist(list, index, seek)
        }
    }
    object ShowSleepTimerTask : Runnable {
        override fun run() {
            val app = Application.instance
            val intent = Intent(app, SleepTimerActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            app.startActivity(intent)
        }
    }
    /**
     * Hands the queue index to moveInQueue unchecked.
     */
    class PlayNextTask(val index:Int) : Runnable {
        override fun run() {
            PlaybackFacade.Holder.INSTANCE.moveInQueue(index)
        }
    }
    object OpenPlayerTask : Runnable {
        override fun run() {
            val app = Application.instance
            val intent = Intent(app, MusicPlayerViewActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            app.startActivity(intent)
        }
    }
     fun PLAY_NEXT(index:Int) {
         Handler(Application.instance.mainLooper).post(PlayNextTask(index))
    }
    class SeekTask(val position: Long) : Runnable {
        override fun run() {
            PlaybackFacade.Holder.INSTANCE.seekTo(position)
        }
    }
    fun SEEK_TO(position : Long) {
        Handler(Application.instance.mainLooper).post(SeekTask(position))
    }
    /**
     * Parsing runs on the calling thread; only the playback start is posted. It passes a different
     * prefix to parseTrack than the ADD_ methods do. mapTo(ArrayList()) gives the ArrayList type
     * that the task constructor requires.
     */
    fun PLAY_TRACKS(tracks : Any, index:Int,seek :Boolean) {
        val list = mutableListOf<JSONObject>()
        if (tracks is JSArray<*>) {
            for (item in tracks) {
                if(item is JSValue) {
                    val o = item.toJSON()
                    val json = JSONObject(o)
                    list.add(json)
                }
            }
        }
        val mediaList = list.mapTo(ArrayList()) {
            JsonTrackParser.parseTrack(it,"")
        }
        Handler(Application.instance.mainLooper).post(PlayTracksTask(mediaList,index,seek))
    }
    /**
     * Same as PLAY_TRACKS, but posts PlayTracksWithoutPlayerTask, so playback starts without the
     * player screen.
     */
    fun PLAY_TRACKS_WITHOUT_PLAYER(tracks : Any,index:Int,seek :Boolean) {
        val list = mutableListOf<JSONObject>()
        if (tracks is JSArray<*>) {
            for (item in tracks) {
                if(item is JSValue) {
                    val o = item.toJSON()
                    val json = JSONObject(o)
                    list.add(json)
                }
            }
        }
        val mediaList = list.mapTo(ArrayList()) {
            JsonTrackParser.parseTrack(it,"")
        }
        Handler(Application.instance.mainLooper).post(PlayTracksWithoutPlayerTask(mediaList,index,seek))
    }
    /**
     * Launches the same activity with the same flag as OPEN_PLAYER.
     */
    fun SHOW_PLAYER() {
        Handler(Application.instance.mainLooper).post(ShowPlayerTask)
    }
    object ShowPlayerTask : Runnable {
        override fun run() {
            val app = Application.instance
            val intent = Intent(app, MusicPlayerViewActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            app.startActivity(intent)
        }
    }
    /**
     * The singleton tasks hold no state, so the same object can be posted again and again.
     */
    object StopTask : Runnable {
        override fun run() {
            PlaybackFacade.Holder.INSTANCE.stopPlayback()
        }
    }
    object PlayTask : Runnable {
        override fun run() {
            PlaybackFacade.Holder.INSTANCE.play()
        }
    }
    object PauseTask : Runnable {
        override fun run() {
            PlaybackFacade.Holder.INSTANCE.pause()
        }
    }
    fun PLAY() {
        Handler(Application.instance.mainLooper).post(PlayTask)
    }
    fun PAUSE() {
        Handler(Application.instance.mainLooper).post(PauseTask)
    }
    fun STOP() {
        Handler(Application.instance.mainLooper).post(StopTask)
    }
    /**
     * Writes into the player's store on the calling thread. The value is not checked, and the call
     * does nothing while no player exists.
     */
    fun SET_REPEAT(repeatMode:Int) {
         PlaybackFacade.Holder.INSTANCE.musicPlayer?.let { it.store.repeatMode = repeatMode }
    }
    /**
     * Maps true to 1 and false to 0; MediaInfoTask reads the mode back as shuffleMode == 1.
     */
    fun SET_SHUFFLE(shuffle:Boolean) {
        if(shuffle) {
            PlaybackFacade.Holder.INSTANCE.setShuffleMode(1)
        } else {
            PlaybackFacade.Holder.INSTANCE.setShuffleMode(0)
        }
    }
    /**
     * If anything throws while the values are gathered, the outer catch swallows it and the
     * callback is never called. That includes a media tag that is not a JSONObject, which fails
     * the cast.
     */
    class MediaInfoTask(val owner : PlayerBridge, val callback: JSFunction?): Runnable {
        override fun run() {
            try {
                val media = PlaybackFacade.Holder.INSTANCE.currentMedia
                val tag = media.tag as JSONObject
                val currentDuration = PlaybackFacade.Holder.INSTANCE.position
                val duration = PlaybackFacade.Holder.INSTANCE.duration
                val state = PlaybackFacade.Holder.INSTANCE.playbackState
                val shuffle = PlaybackFacade.Holder.INSTANCE.shuffleMode == 1
                val repeat = PlaybackFacade.Holder.INSTANCE.repeatMode
                val data = JSONObject().apply {
                    put("currentMedia", tag)
                    put("currentDuration", currentDuration)
                    put("duration", duration)
                    put("state", state)
                    put("shuffle", shuffle)
                    put("repeat", repeat)
                    put("isPlaying", PlaybackFacade.Holder.INSTANCE.isPlaying)
                }
                // The callback runs in a second post, with the owning bridge as its this value;
                // errors it raises are only printed.
                Application.instance.handler.post {
                    try {
                            callback?.call(owner, data)

                    } catch (ex: java.lang.Exception) {
                        ex.printStackTrace()
                    }
                }
            } catch (ex: java.lang.Exception) {

            }
        }
    }
    /**
     * Returns at once; the result arrives later through the callback. With a null callback the
     * state is still read, but nothing receives it.
     */
    fun MEDIA_INFO(callback: JSFunction?) {
        Handler(Application.instance.mainLooper).post(MediaInfoTask(this,callback))
    }
    /**
     * Reads the playlist on the calling thread and returns every entry's tag, not just the entries
     * after the current one; an empty playlist gives an empty array.
     */
    fun MEDIA_UPNEXT() : JSONArray {
        val nowPlaying = PlaybackFacade.Holder.INSTANCE.playlist
        val response: JSONArray = JSONArray()
        (0 until nowPlaying.size step 1).forEach { i ->
            response.put(nowPlaying[i].tag)
        }
        return response
    }



}
