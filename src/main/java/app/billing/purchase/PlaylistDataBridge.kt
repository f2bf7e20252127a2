/*
 * Exports the stored playlists from PlaylistDatabase as a JSON structure under the key "old". Each
 * playlist carries its title, small and large image URIs and a track list, and the favorites
 * playlist is added last. All three methods walk the database the same way but build the values
 * differently. DATA puts each track into a JSONArray of JSONObjects. DATA2 and DATA2STRING use
 * plain maps and lists and turn most track fields into strings. DATA and DATA2 return a re-parsed
 * JSONObject, while DATA2STRING returns the serialized text.
 */
package app.billing.purchase

import app.database.PlaylistDatabase
import live.coconut.Application
import org.json.JSONArray
import org.json.JSONObject
import org.liquidplayer.javascript.JSContext

class PlaylistDataBridge(context : JSContext) : BaseModule(context, PlaylistDataBridge::class.java, "OLDDATA") {
    /**
     * One database helper per bridge, made from the application instance and used by every export.
     */
    val mDB = PlaylistDatabase(Application.instance)
    fun DATA(): JSONObject {
        val data = hashMapOf<String, Any>()
        // The favorites playlist is added after the others, so it always comes last in "old".
        val playlists = mDB.playlists.apply {
            add(mDB.favoritePlaylist)
        }
        val oldArray = mutableListOf<Any>()
        playlists.forEach {
            val oldPlaylist = hashMapOf<String, Any>()
            oldPlaylist.put("title", it.title)
            oldPlaylist.put("smallImage", it.smallImageUri.toString())
            oldPlaylist.put("largeImage", it.largeImageUri.toString())
            val tracks = JSONArray()
            // Each track is stored as a JSONObject inside a JSONArray, and the field values are
            // kept with their own types.
            mDB.getTracks(it).forEach {
                val track = hashMapOf<String, Any>()
                track.put("title", it.title)
                track.put("subtitle", it.getSubTitle())
                track.put("artist", it.getArtist())
                track.put("smallImage", it.smallImageUri.toString())
                track.put("largeImage", it.largeImageUri.toString())
                track.put("duration", it.duration)
                track.put("trackId", it.trackID)
                tracks.put(JSONObject(track as Map<*, *>))
            }
            oldPlaylist.put("tracks", tracks)
            oldArray.add(oldPlaylist)
        }
        data.put("old", oldArray)
        // Serializing and parsing again returns a fresh JSONObject whose nested values come from
        // the JSON text.
        return JSONObject(JSONObject(data).toString())
    }


    fun DATA2(): JSONObject {
        val data = hashMapOf<String, Any>()
        val playlists = mDB.playlists.apply {
            add(mDB.favoritePlaylist)
        }
        val oldArray = mutableListOf<Any>()
        playlists.forEach {
            val oldPlaylist = hashMapOf<String, Any>()
            oldPlaylist.put("title", it.title)
            oldPlaylist.put("smallImage", it.smallImageUri.toString())
            oldPlaylist.put("largeImage", it.largeImageUri.toString())
            val tracks = mutableListOf<Any>()
            mDB.getTracks(it).forEach {
                val track = hashMapOf<String, Any>()
                // Appending "" turns each value into a String; a null would become the text
                // "null". Duration is the only track field left unconverted.
                track.put("title", it.title + "")
                track.put("subtitle", it.getSubTitle() + "")
                track.put("artist", it.getArtist() + "")
                track.put("smallImage", it.smallImageUri.toString())
                track.put("largeImage", it.largeImageUri.toString())
                track.put("duration", it.duration)
                track.put("trackId", it.trackID+"")
                tracks.add(track)
            }
            oldPlaylist.put("tracks", tracks)
            oldArray.add(oldPlaylist)
        }
        data.put("old", oldArray)

        return JSONObject(JSONObject(data).toString())
    }

    fun DATA2STRING(): String {
        val data = hashMapOf<String, Any>()
        val playlists = mDB.playlists.apply {
            add(mDB.favoritePlaylist)
        }
        val oldArray = mutableListOf<Any>()
        playlists.forEach {
            val oldPlaylist = hashMapOf<String, Any>()
            oldPlaylist.put("title", it.title)
            oldPlaylist.put("smallImage", it.smallImageUri.toString())
            oldPlaylist.put("largeImage", it.largeImageUri.toString())
            val tracks = mutableListOf<Map<String, Any>>()
            mDB.getTracks(it).forEach {
                val track = hashMapOf<String, Any>()
                track.put("title", it.title + "")
                track.put("subtitle", it.getSubTitle() + "")
                track.put("artist", it.getArtist() + "")
                track.put("smallImage", it.smallImageUri.toString())
                track.put("largeImage", it.largeImageUri.toString())
                track.put("duration", it.duration)
                track.put("trackId", it.trackID+"")
                tracks.add(track)
            }
            oldPlaylist.put("tracks", tracks)
            oldArray.add(oldPlaylist)
        }
        data.put("old", oldArray)

        // Unlike DATA2, the text is returned without being parsed again.
        return JSONObject(data).toString()
    }
}
