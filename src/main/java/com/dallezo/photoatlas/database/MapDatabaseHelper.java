/*
 * Defines the SQLite schema for maps, their saved photos and a separate marker set, and opens it
 * through one shared helper. The column-name constants are public, so queries such as those in
 * PhotoMapStore build their SQL from the same names the tables are created with. getInstance
 * creates the helper once. Android then calls onCreate on the first open of a new database, and
 * onUpgrade when DATABASE_VERSION is higher than the stored version; onUpgrade drops and rebuilds
 * all three tables.
 */
package com.dallezo.photoatlas.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class MapDatabaseHelper extends SQLiteOpenHelper {
	
	// Constants
	// -------------------------------------------------------------------------------------------------------------------------------------------------------
	/**
	 * Table names and columns
	 */
	public static final String TABLE_MAPS = "maps";
	/**
	 * Each saved photo row belongs to one row of maps through its map_id column.
	 */
	public static final String TABLE_PHOTOS = "photos";
    /**
     * Holds one flat set of markers with no link to a map; replaceMarkerSet empties and refills it
     * inside one transaction.
     */
    public static final String TABLE_MARKERSET = "markerset";

	/**
	 * All three tables name their key _id, the column name Android cursor adapters expect.
	 */
	public static final String M_COLUMN_ID = "_id";
	public static final String M_COLUMN_NAME = "name";

	public static final String P_COLUMN_ID = "_id";
	public static final String P_COLUMN_MAP_ID = "map_id";
	public static final String P_COLUMN_FLICKR_ID = "flickr_id";
	public static final String P_COLUMN_TITLE = "title";
    public static final String P_COLUMN_OWNERID = "ownerid";
    public static final String P_COLUMN_USERNAME = "username";
	public static final String P_COLUMN_URL = "url";
	/**
	 * Coordinates are stored scaled by one million and divided by 1000000 when read, so a stored
	 * 52370216 comes back as 52.370216 degrees.
	 */
	public static final String P_COLUMN_LATITUDE = "lat";
	public static final String P_COLUMN_LONGITUDE = "lng";
	public static final String P_COLUMN_DESCRIPTION = "description";
	public static final String P_COLUMN_DATETAKEN = "dateTaken";
    public static final String P_COLUMN_DATEPOSTED = "datePosted";
	public static final String P_COLUMN_LOCATION = "location";
	/**
	 * insertPhoto and setFavorite write 1 or 0 here, and readPhotoDetail treats only 1 as
	 * selected.
	 */
	public static final String P_COLUMN_ISFAVORITE = "isFavorite";

    public static final String MS_COLUMN_ID = "_id";
    public static final String MS_COLUMN_FLICKR_ID = "flickr_photo_id";
    public static final String MS_COLUMN_OWNERID = "ownerid";
    public static final String MS_COLUMN_USERNAME = "username";
    public static final String MS_COLUMN_TITLE = "title";
    public static final String MS_COLUMN_URL = "url";
    /**
     * Uses the same scaling by one million as the photo coordinates; readMarkerPhoto divides by
     * 1000000 when reading.
     */
    public static final String MS_COLUMN_LATITUDE = "latitude";
    public static final String MS_COLUMN_LONGITUDE = "longitude";
	
	/**
	 * Database Name and version
	 */
	private static final String DATABASE_NAME = "MapData";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on an existing database, and
	 * onUpgrade erases all saved data.
	 */
	private static final int DATABASE_VERSION = 1;

	// Fields
	// -------------------------------------------------------------------------------------------------------------------------------------------------------
	private static MapDatabaseHelper instance;
	
	// Constructor
	// -------------------------------------------------------------------------------------------------------------------------------------------------------
	public static MapDatabaseHelper getInstance(Context context) {
		// The helper is built on the first call and reused after that; the application context
		// keeps it from holding on to the caller's Activity.
		if (instance == null) {
			instance = new MapDatabaseHelper(context.getApplicationContext());
		}
		return instance;
	}
	
	private MapDatabaseHelper(Context context) {
	    super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	// Methods
	// -------------------------------------------------------------------------------------------------------------------------------------------------------
	@Override
	public void onCreate(SQLiteDatabase database) {
		// The photos table is created before maps; SQLite lets a foreign key name a table that
		// does not exist yet, so this order works.
		database.execSQL("create table " + TABLE_PHOTOS + " (" +
                P_COLUMN_ID + " integer primary key autoincrement, " +
                P_COLUMN_MAP_ID + " integer not null, " +
                P_COLUMN_FLICKR_ID + " text not null, " +
                P_COLUMN_TITLE + " text null, " +
                P_COLUMN_OWNERID + " text null, " +
                P_COLUMN_USERNAME + " text null, " +
                P_COLUMN_LATITUDE + " integer null, " +
                P_COLUMN_LONGITUDE + " integer null, " +
                P_COLUMN_URL + " text null, " +
                P_COLUMN_DESCRIPTION + " text null, " +
                P_COLUMN_DATETAKEN + " text null, " +
                P_COLUMN_DATEPOSTED + " text null, " +
                P_COLUMN_LOCATION + " text null, " +
                P_COLUMN_ISFAVORITE + " integer null, " +
				//isFavorite == 1 --> addded to favorites
				// FOREIGN KEY (map_id) REFERENCES maps (_id)": every value of a series of column(s) of a table has to match a value of a column in another table
                // in this case => map id
                " FOREIGN KEY (" + P_COLUMN_MAP_ID + ") REFERENCES " + TABLE_MAPS + " (" + M_COLUMN_ID + ")" + ");");
		database.execSQL("create table " + TABLE_MAPS + " (" +
                M_COLUMN_ID + " integer primary key autoincrement, " +
                M_COLUMN_NAME + " text not null " + 
				")");
        // The markerset table has no map_id and no foreign key, so its rows stand apart from every
        // map.
        database.execSQL("create table " + TABLE_MARKERSET + " (" +
                MS_COLUMN_ID + " integer primary key autoincrement, " +
                MS_COLUMN_FLICKR_ID + " text not null, " +
                MS_COLUMN_LATITUDE + " integer null, " +
                MS_COLUMN_LONGITUDE + " integer null, " +
                MS_COLUMN_URL + " text null, " +
                MS_COLUMN_USERNAME + " text null, " +
                MS_COLUMN_TITLE + " text null, " +
                MS_COLUMN_OWNERID + " text null "+
                ");");
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(MapDatabaseHelper.class.getName(), "Upgrading database from version " + 
				oldVersion + " to " + newVersion + ", which will destroy preexisting data.");
		// All three tables are dropped whatever the old and new versions are, then onCreate
		// rebuilds them empty at the current schema.
		db.execSQL("drop table if exists " + TABLE_PHOTOS);
		db.execSQL("drop table if exists " + TABLE_MAPS);
		db.execSQL("drop table if exists " + TABLE_MARKERSET);
		onCreate(db);
	}

}
