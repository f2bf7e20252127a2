/*
 * Describes one selectable track, found by its renderer, group and track position in a
 * MappedTrackInfo, with a display label: video tracks are labelled by height and audio tracks by
 * the TrackNameProvider's name.
 */
package app.download;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.player.Named;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.ui.TrackNameProvider;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;

public class TrackOption implements Named {
    @Nullable
    public String label;

    public int rendererIndex;
    public int groupIndex;
    public int trackIndex;
    @NonNull
    public MappingTrackSelector.MappedTrackInfo mappedInfo;
    @Nullable
    public Format format;

    public TrackOption(@NonNull MappingTrackSelector.MappedTrackInfo mappedInfo, int rendererIndex, int groupIndex, int trackIndex, int type, @NonNull TrackNameProvider labelMaker) {

        try {
            this.rendererIndex = rendererIndex;
            this.groupIndex = groupIndex;
            this.trackIndex = trackIndex;
            this.mappedInfo = mappedInfo;
            // Resolves the Format through renderer, then group, then track index; a bad index
            // throws into the catch below.
            format = mappedInfo.getTrackGroups(rendererIndex).get(groupIndex).getFormat(trackIndex);

            if (type == C.TRACK_TYPE_VIDEO) {
                // labelled by height, e.g. "720p"
                label = format.height + "p";
            } else if (type == C.TRACK_TYPE_AUDIO) {
                // Audio labels come from the provider's name for this format.
                label = labelMaker.getTrackName(format);
            } else {
                // For other types, label stays null and no format is kept.
                format = null;
            }
        } catch (Exception e) {
            // On any failure the option keeps no format, and label stays null unless it had
            // already been set.
            format = null;
            e.printStackTrace();
        }
    }

    @Override
    public String getTitle() {
        // May be null for tracks that are neither video nor audio, or whose lookup failed.
        return label;
    }
}
