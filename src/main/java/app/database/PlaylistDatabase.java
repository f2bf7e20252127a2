/*
 * Opens the local Couchbase Lite store named "MZDatabase" and reads playlist and track documents
 * from it, each kind marked by its TYPE property. Every read runs a query that selects only
 * document ids, then loads each document by id and wraps a mutable copy in a model object. Tracks
 * are tied to a playlist by matching their PLAYLISTID to the playlist's "DOC_ID" value, and the
 * single favorite playlist is created the first time it is asked for.
 */
package app.database;

import android.content.Context;

import com.couchbase.lite.CouchbaseLite;
import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.DataSource;
import com.couchbase.lite.Database;
import com.couchbase.lite.DatabaseConfiguration;
import com.couchbase.lite.Expression;
import com.couchbase.lite.Meta;
import com.couchbase.lite.MutableDocument;
import com.couchbase.lite.Query;
import com.couchbase.lite.QueryBuilder;
import com.couchbase.lite.Result;
import com.couchbase.lite.SelectResult;

import app.database.model.PlaylistTrack;

import java.util.ArrayList;
import java.util.List;

import live.extra.model.MZDBPlaylist;

public class PlaylistDatabase 
{
	public Database database;  
    
	 //constructor
	 public PlaylistDatabase(final Context context) throws CouchbaseLiteException
	 {
		super();
		// CouchbaseLite.init has to run before any Database is constructed, so it comes first.
		CouchbaseLite.init(context);
		DatabaseConfiguration config = new DatabaseConfiguration();
		try {
			this.database =new Database("MZDatabase", config);
			// Attached once at open, the logger sees every later save, including the favorite
			// document created by getFavoritePlaylist.
			this.database.addChangeListener(new DatabaseChangeLogger(this));
		} 
		catch (Exception exp) 
		{
			throw exp;
		}
	 }

	 public ArrayList<MZDBPlaylist> getPlaylists()
	 {
	 	Query select = QueryBuilder.select(SelectResult.expression(Meta.id))
				                   .from(DataSource.database(database))
				                   .where(Expression.property("TYPE").equalTo(Expression.string("LOCAL_PLAYLIST")));
	 	try
	 	{
	 		ArrayList<MZDBPlaylist> newList = new ArrayList<>();
			for (Result docId : select.execute().allResults()) 
			{
				MutableDocument playDoc = database.getDocument(docId.getString(0)).toMutable();
				newList.add(new MZDBPlaylist(playDoc));
			}
			return newList;
	 	}
	 	catch (CouchbaseLiteException cblexp)
	 	{
	 		cblexp.printStackTrace();
	 		// A query failure yields null rather than an empty list, so callers have to handle
	 		// both.
	 		return null;
	 	}
	 }

	 public ArrayList<PlaylistTrack> getTracks(MZDBPlaylist playlist)
	 {
	 	Query query = QueryBuilder.select(SelectResult.expression(Meta.id))
	                   .from(DataSource.database(database))
	                   .where(Expression.property("TYPE").equalTo(Expression.string("TRACK"))
	                   .and(Expression.property("PLAYLISTID").equalTo(Expression.string(playlist.values.get("DOC_ID")))));

	 	try
	 	{
	 		ArrayList<PlaylistTrack> tracks = new ArrayList<PlaylistTrack>();
			for (Result docId : query.execute().allResults()) 
			{
				MutableDocument trackDoc = database.getDocument(docId.getString(0)).toMutable();
				tracks.add(new PlaylistTrack(trackDoc));
			}
			return tracks;
	 	}
	 	catch (CouchbaseLiteException cblexp)
	 	{
	 		cblexp.printStackTrace();
	 		return null;
	 	}
	 }

	


	public MZDBPlaylist getFavoritePlaylist() 
	{
		try
		{
	 		List<Result> resultList = new ArrayList<Result>();
	 		// Loops until the query finds a favorite: an empty result saves a new "Favorite"
	 		// document and the query runs again, so the second pass normally returns it.
	 		do
	 		{
			    resultList = QueryBuilder.select(SelectResult.expression(Meta.id))
					                                .from(DataSource.database(database))
					                                .where(Expression.property("TYPE").equalTo(Expression.string("FAVORITED_PLAYLIST"))).execute().allResults();
			   
				if(resultList.isEmpty())
			   {
			    	//Create a Favorite Playlist
			        MutableDocument doc = new MutableDocument();
			        doc.setString("TITLE", "Favorite");
			        doc.setString("TYPE", "FAVORITED_PLAYLIST");
			        database.save(doc);
			   }
			}
			while(resultList.isEmpty());
			
			// When several favorite documents exist, the first row the query returns is used.
			String docID = resultList.get(0).getString(0);
			return new MZDBPlaylist(database.getDocument(docID).toMutable());
	 	}
	 	catch (Exception exp)
	 	{
	 		// Any failure, including a failed save of the new favorite, ends in null.
	 		exp.printStackTrace();
	 		return null;
	 	}
  	}

  	@Override
  	public void finalize() throws Throwable 
  	{
  		// Closes the database when the garbage collector finalizes this object.
  		database.close();
  		super.finalize();
  	}
}
