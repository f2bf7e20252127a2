package live.coconut;

/**
 * Listener for the playback position, kept in Application.onDurationProgressListeners; it takes the
 * values a DurationChangedEvent carries.
 */
public interface OnDurationProgressListener {
    void onDurationProgress(long position, long duration);
}
