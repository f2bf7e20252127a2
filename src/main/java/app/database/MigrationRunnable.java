package app.database;

import live.coconut.react567.SFlashActivity;

/**
 * Posted to the main thread once the script has answered the DATABASE_MIGRATION screen (the script
 * moves the stored data through the DATABASE modules while it answers): the splash then goes on to
 * the main screen.
 */
public class MigrationRunnable implements Runnable {
    public final SFlashActivity activity;

    public MigrationRunnable(SFlashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.openMainScreen();
    }
}
