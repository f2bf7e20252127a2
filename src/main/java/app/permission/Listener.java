package app.permission;

/**
 * Start and stop hooks; PermissionHelper keeps instances in static fields.
 */
public interface Listener {
    void onStart();
    void onStop();
}
