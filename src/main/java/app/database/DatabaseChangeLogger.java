/*
 * Change listener that writes each Couchbase Lite database change to the Android info log under
 * the "MZDatabase" tag, holding a reference to the PlaylistDatabase that created it.
 */
package app.database;

import android.util.Log;

import com.couchbase.lite.DatabaseChange;
import com.couchbase.lite.DatabaseChangeListener;

public class DatabaseChangeLogger implements DatabaseChangeListener {

	public final PlaylistDatabase database;
	public DatabaseChangeLogger(PlaylistDatabase playlistDatabase) {
		super();
		this.database = playlistDatabase;
	}

	@Override
	public void changed(DatabaseChange change) {
		Log.i("MZDatabase", "databaseHasChanged = " + change);
	}
}
