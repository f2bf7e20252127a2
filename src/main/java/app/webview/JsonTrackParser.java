package app.webview;

import com.callarel.myplayer.player.model.MediaModel;

import org.json.JSONObject;

/**
 * Turns a track JSON from a script (PLAYER.PLAY_TRACKS, ADD_UPNEXT, ADD_LATER) into a MediaModel.
 * A dotted prefix such as "source." leads into nested objects to the track itself, whose fields are
 * read: "id" (the id PLAYER_API resolves to a stream URL; kept as path), "title", "artist",
 * "artwork" (album art URL, kept as album), "duration" and "url" (kept as uri). The track becomes
 * the tag, which the screens read for youtubeLink, sourceType, isAudio and playerMoreQuery.
 */
public class JsonTrackParser {

    public static MediaModel parseTrack(JSONObject json, String prefix) {
        JSONObject track = json;
        for (String step : prefix.split("\\.")) {
            if (!step.isEmpty()) track = track.optJSONObject(step);
            if (track == null) track = new JSONObject();
        }
        MediaModel media = new MediaModel();
        media.path = read(track, "id", "");
        media.title = read(track, "title", "");
        media.artist = read(track, "artist", "");
        media.album = read(track, "artwork", null);
        media.duration = read(track, "duration", null);
        media.uri = read(track, "url", null);
        media.tag = track;
        return media;
    }

    /**
     * The value at key as text, or fallback when it is missing.
     */
    static String read(JSONObject track, String key, String fallback) {
        if (!track.has(key) || track.isNull(key)) return fallback;
        return track.optString(key);
    }
}
