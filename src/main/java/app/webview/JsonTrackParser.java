package app.webview;

import com.callarel.myplayer.player.model.MediaModel;

import org.json.JSONObject;

/**
 * Turns a track JSON from a script (PLAYER.PLAY_TRACKS, ADD_UPNEXT, ADD_LATER) into a MediaModel.
 * The fields are read at prefix + name, where a dotted prefix such as "source." walks into nested
 * objects: "id" (the id PLAYER_API resolves to a stream URL; kept as path), "title", "artist",
 * "artwork" (album art URL, kept as album), "duration" and "url" (kept as uri). The whole track JSON
 * becomes the tag, which the screens read for youtubeLink, sourceType, isAudio and
 * playerMoreQuery.
 */
public class JsonTrackParser {

    public static MediaModel parseTrack(JSONObject track, String prefix) {
        MediaModel media = new MediaModel();
        media.path = read(track, prefix + "id", "");
        media.title = read(track, prefix + "title", "");
        media.artist = read(track, prefix + "artist", "");
        media.album = read(track, prefix + "artwork", null);
        media.duration = read(track, prefix + "duration", null);
        media.uri = read(track, prefix + "url", null);
        media.tag = track;
        return media;
    }

    /**
     * The value at a dotted path as text, or fallback when a step or the value is missing.
     */
    static String read(JSONObject json, String path, String fallback) {
        String[] steps = path.split("\\.");
        JSONObject node = json;
        for (int i = 0; i < steps.length - 1; i++) {
            node = node.optJSONObject(steps[i]);
            if (node == null) return fallback;
        }
        String key = steps[steps.length - 1];
        if (!node.has(key) || node.isNull(key)) return fallback;
        return node.optString(key);
    }
}
