package com.dallezo.photoatlas.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.dallezo.photoatlas.models.FlickrPhoto;
import com.dallezo.photoatlas.models.Map;
import com.dallezo.photoatlas.models.PhotoDetailInfo;

import java.util.ArrayList;

/**
 * Data access for maps, their saved photos and the single marker set. Call open() before any other
 * method, since database stays null until then.
 */
public class PhotoMapStore {

    // Field
    // ----------------------------------------------------------------------------------------------------------------------------------------------------
    // Database fields
    private SQLiteDatabase database;
    /**
     * The helper is a process-wide singleton, so every store shares one underlying database.
     */
    private MapDatabaseHelper helper;

    // Constructor
    // ----------------------------------------------------------------------------------------------------------------------------------------------------
    // Constructor
    public PhotoMapStore(Context context) {
        // Init
        helper = MapDatabaseHelper.getInstance(context);
    }

    // Other Methods
    // ----------------------------------------------------------------------------------------------------------------------------------------------------
    /**
     * Bind photo to MarkerSet.
     * @param p Photo to insert
     * @param stmt SQLiteStatement to bind photo to.
     * @return The row ID of the newly inserted row, or -1 if an error occurred
     */
    private long bindPhoto(FlickrPhoto p, SQLiteStatement stmt) {
        // The statement is reused for every photo in replaceMarkerSet, so old bindings are cleared
        // before each row.
        stmt.clearBindings();
        // Indices 1 to 7 follow the column list in markerInsertStatement. Android's bindString
        // throws IllegalArgumentException on a null value.
        stmt.bindString(1, p.getPhotoId()); // photo ID
        stmt.bindString(2, p.getUrl()); // photo url
        // The E6 value is stored as is and divided by 1,000,000 when read back in readMarkerPhoto.
        stmt.bindDouble(3, p.getLatitudeE6()); // photo latitude
        stmt.bindDouble(4, p.getLongitudeE6()); // photo longitude
        stmt.bindString(5, p.getOwnerName()); // photo user name
        stmt.bindString(6, p.getTitle()); // photo title
        stmt.bindString(7, p.getOwner()); // photo owner
        return stmt.executeInsert();
    }

    /**
     * Read a map info from Cursor.
     * @param cursor SQLCursor from which is fetched results
     * @return Map
     */
    private Map readMap(Cursor cursor) {
        Map map = new Map();
        // Index 0 is _id and 1 is name, following the column order of the maps table in onCreate.
        map.setMapId(cursor.getInt(0));
        map.setTitle(cursor.getString(1));
        return map;
    }

    /**
     * Read photoId and its position info from Cursor.
     * @param cursor SQLCursor from which is fetched results
     * @return FlickrPhoto
     */
    private FlickrPhoto readPhoto(Cursor cursor) {
        FlickrPhoto photo = new FlickrPhoto();
        long mapId = cursor.getLong(1);

        // Positional indices follow the photos column order in onCreate: 0 _id, 1 map_id, 2
        // flickr_id, 3 title, 4 ownerid, 5 username, 6 lat, 7 lng, 8 url. Reordering that schema
        // breaks this reader.
        photo.setIndex(cursor.getInt(0));
        photo.setPhotoId(cursor.getString(2));
        photo.setTitle(cursor.getString(3));
        photo.setOwner(cursor.getString(4));
        photo.setOwnerName(cursor.getString(5));
        // Stored E6 values are scaled back, e.g. 48858000 becomes 48.858.
        photo.setLatitude(cursor.getDouble(6) / 1000000);
        photo.setLongitude(cursor.getDouble(7) / 1000000);
        photo.setUrl(cursor.getString(8));

        return photo;
    }
    /**
     * Read photoDetail info from Cursor.
     * @param cursor SQLCursor from which is fetched results
     * @return PhotoDetailInfo
     */
    private PhotoDetailInfo readPhotoDetail(Cursor cursor) {
        PhotoDetailInfo photoDetail = new PhotoDetailInfo();

        // Indices 9 to 12 are the columns insertPhoto binds name, description, place name and
        // address into, in that order, so both methods must change together.
        photoDetail.setName(cursor.getString(9));
        photoDetail.setDescription(cursor.getString(10));
        photoDetail.setPlaceName(cursor.getString(11));
        photoDetail.setAddress(cursor.getString(12));

        // Only a stored 1 counts as selected; 0 or null give false.
        photoDetail.setSelected(cursor.getLong(13) == 1);
        return photoDetail;
    }

    /**
     * Read MarkerPhoto info from Cursor.
     * @param cursor SQLCursor from which is fetched results
     * @return FlickrPhoto
     */
    private FlickrPhoto readMarkerPhoto(Cursor cursor) {
        FlickrPhoto photo = new FlickrPhoto();

        // Columns are looked up by name here, so this reader does not depend on the markerset
        // column order.
        photo.setPhotoId(cursor.getString(cursor.getColumnIndex(MapDatabaseHelper.MS_COLUMN_FLICKR_ID)));
        photo.setLatitude(cursor.getDouble(cursor.getColumnIndex(MapDatabaseHelper.MS_COLUMN_LATITUDE)) / 1000000);
        photo.setLongitude(cursor.getDouble(cursor.getColumnIndex(MapDatabaseHelper.MS_COLUMN_LONGITUDE)) / 1000000);
        photo.setUrl(cursor.getString(cursor.getColumnIndex(MapDatabaseHelper.MS_COLUMN_URL)));
        photo.setOwnerName(cursor.getString(cursor.getColumnIndex(MapDatabaseHelper.MS_COLUMN_USERNAME)));
        photo.setTitle(cursor.getString(cursor.getColumnIndex(MapDatabaseHelper.MS_COLUMN_TITLE)));
        photo.setOwner(cursor.getString(cursor.getColumnIndex(MapDatabaseHelper.MS_COLUMN_OWNERID)));

        return photo;
    }

    /**
     * Clear existing MarkerSet.
     */
    private void clearMarkerSet() {
        // A null where clause deletes every row.
        database.delete(MapDatabaseHelper.TABLE_MARKERSET, null, null);
    }

    /**
     * Compile the statement that inserts one photo into the MarkerSet.
     */
    private SQLiteStatement markerInsertStatement() {
        // Placeholder order must match the bind indices in bindPhoto.
        return database.compileStatement(
                "INSERT INTO " + MapDatabaseHelper.TABLE_MARKERSET + "(" +
                        MapDatabaseHelper.MS_COLUMN_FLICKR_ID
                        + ", " + MapDatabaseHelper.MS_COLUMN_URL
                        + ", " + MapDatabaseHelper.MS_COLUMN_LATITUDE
                        + ", " + MapDatabaseHelper.MS_COLUMN_LONGITUDE
                        + ", " + MapDatabaseHelper.MS_COLUMN_USERNAME
                        + ", " + MapDatabaseHelper.MS_COLUMN_TITLE
                        + ", " + MapDatabaseHelper.MS_COLUMN_OWNERID
                        + ") VALUES(?, ?, ?, ?, ?, ?, ?)");
    }

    /**
     * Insert Photo information to Database.
     * @param photo Photo to insert
     * @param photoDetail Detail info of the photo
     * @param mapId Id of map to insert to
     * @return The row ID of the newly inserted row, or -1 if an error occurred
     */
    public long insertPhoto(FlickrPhoto photo, PhotoDetailInfo photoDetail, long mapId) {
        // A new statement is compiled on every call.
        SQLiteStatement stmt = database.compileStatement("INSERT INTO " + MapDatabaseHelper.TABLE_PHOTOS + "(" +
                        MapDatabaseHelper.P_COLUMN_MAP_ID
                        + ", " + MapDatabaseHelper.P_COLUMN_FLICKR_ID
                        + ", " + MapDatabaseHelper.P_COLUMN_TITLE
                        + ", " + MapDatabaseHelper.P_COLUMN_URL
                        + ", " + MapDatabaseHelper.P_COLUMN_USERNAME
                        + ", " + MapDatabaseHelper.P_COLUMN_OWNERID
                        + ", " + MapDatabaseHelper.P_COLUMN_LATITUDE
                        + ", " + MapDatabaseHelper.P_COLUMN_LONGITUDE
                        + ", " + MapDatabaseHelper.P_COLUMN_DESCRIPTION
                        + ", " + MapDatabaseHelper.P_COLUMN_DATETAKEN
                        + ", " + MapDatabaseHelper.P_COLUMN_DATEPOSTED
                        + ", " + MapDatabaseHelper.P_COLUMN_LOCATION
                        + ", " + MapDatabaseHelper.P_COLUMN_ISFAVORITE
                        + ") VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");

        stmt.clearBindings();
        // Parameter indices follow the column list above, not the table's own column order.
        stmt.bindLong(1, mapId);
        stmt.bindString(2, photo.getPhotoId());
        stmt.bindString(3, photo.getTitle());
        stmt.bindString(4, photo.getUrl());
        stmt.bindString(5, photo.getOwnerName());
        stmt.bindString(6, photo.getOwner());
        stmt.bindDouble(7, photo.getLatitudeE6()); // photo latitude
        stmt.bindDouble(8, photo.getLongitudeE6()); // photo longitude
        // Details not loaded (offline) are stored as nulls; bindString would throw on them.
        DatabaseUtils.bindObjectToProgram(stmt, 9, photoDetail.getName());
        DatabaseUtils.bindObjectToProgram(stmt, 10, photoDetail.getDescription());
        DatabaseUtils.bindObjectToProgram(stmt, 11, photoDetail.getPlaceName());
        DatabaseUtils.bindObjectToProgram(stmt, 12, photoDetail.getAddress());

        // Stored as 1 or 0; readPhotoDetail treats only 1 as selected.
        stmt.bindLong(13, (photoDetail.isSelected()) ? 1 : 0);
        String str = stmt.toString();
        try {
            return stmt.executeInsert();
        } finally {
            stmt.close();
        }
    }

    /**
     * Insert Map information to Database.
     * @param mapname Name of map to insert
     * @return The row ID of the newly inserted row, or -1 if an error occurred
     */
    public long insertMap(String mapname) {
        ContentValues values = new ContentValues();
        values.put(MapDatabaseHelper.M_COLUMN_NAME, mapname);
        // Returns -1 rather than throwing if the insert fails, for example when mapname is null
        // against the not-null name column.
        return database.insert(MapDatabaseHelper.TABLE_MAPS, null, values);
    }

    /**
     * Close the database.
     */
    public void close() {
        // Closes the shared helper, which closes the database for every store using it.
        helper.close();
    }

    /**
     * Delete a map.
     * @param mapId Id of map to delete
     */
    public void deleteMap(long mapId) {
        // delete images first
        database.delete(MapDatabaseHelper.TABLE_PHOTOS, MapDatabaseHelper.P_COLUMN_MAP_ID + "=?",
                new String[]{Long.toString(mapId)});
        // then map
        database.delete(MapDatabaseHelper.TABLE_MAPS, MapDatabaseHelper.M_COLUMN_ID + "=?",
                new String[]{Long.toString(mapId)});
    }

    /**
     * Delete a photo.
     * @param photoId Id of photo to delete
     */
    public void deletePhoto(long mapId, int photoId) {
        // Matches the photo row's _id only; that id is unique across all maps.
        database.delete(MapDatabaseHelper.TABLE_PHOTOS, MapDatabaseHelper.P_COLUMN_ID + "=?",
                new String[]{Integer.toString(photoId)});
    }

    /**
     * Rename a map.
     * @param mapId Id of map
     * @param name New name
     */
    public void renameMap(long mapId, String name) {
        ContentValues values = new ContentValues();
        values.put(MapDatabaseHelper.M_COLUMN_NAME, name);
        // If mapId matches no row, nothing is updated and no error is raised.
        database.update(MapDatabaseHelper.TABLE_MAPS, values, MapDatabaseHelper.M_COLUMN_ID + "=?",
                new String[]{Long.toString(mapId)});
    }

    /**
     * Set a photo as favorite.
     * @param photoId Id of photo
     * @param isFavorite New favorite state
     */
    public void setFavorite(long photoId, boolean isFavorite) {
        ContentValues values = new ContentValues();
        // Stored as 1 or 0, the same encoding insertPhoto uses.
        values.put(MapDatabaseHelper.P_COLUMN_ISFAVORITE, (isFavorite) ? 1 : 0);
        // photoId here is the row _id, not the Flickr id.
        database.update(MapDatabaseHelper.TABLE_PHOTOS, values, MapDatabaseHelper.P_COLUMN_ID + "=?",
                new String[]{Long.toString(photoId)});
    }

    /**
     * Replaces the whole marker set with arrPhoto; an empty array just leaves the set empty.
     */
    public void replaceMarkerSet(FlickrPhoto[] arrPhoto) {
        SQLiteStatement stmt = markerInsertStatement();
        // One transaction for the clear and all inserts avoids a separate commit per row, and if
        // an insert throws, the old rows come back with the roll back.
        database.beginTransaction();
        try {
            clearMarkerSet();
            for (FlickrPhoto p : arrPhoto) {
                bindPhoto(p, stmt);
            }
            // Without this, endTransaction rolls back every insert.
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            stmt.close();
        }
    }

    /**
     * Check if a photo exists already
     * @param flickrId Flickr id of the photo
     * @param mapid Id of map
     * @return True if found, otherwise False
     */
    public boolean hasPhoto(String flickrId, long mapid) {
        // Scoped to one map; the same Flickr id may exist in other maps.
        Cursor cursor = database.rawQuery("select 1 from " + MapDatabaseHelper.TABLE_PHOTOS + " where " + MapDatabaseHelper.P_COLUMN_FLICKR_ID + "=? and " + MapDatabaseHelper.P_COLUMN_MAP_ID + "=?", new String[] { flickrId, Long.toString(mapid) });
        boolean succes = (cursor.getCount() > 0);
        cursor.close();
        return succes;
    }

    /**
     * Read Map Info with photos.
     * @param mapId Id of map
     * @return Map
     */
    public Map getMap(long mapId) {
        Map map = null;
        Cursor cursor = database.query(MapDatabaseHelper.TABLE_MAPS, null, MapDatabaseHelper.M_COLUMN_ID + "=?",
                new String[] { Long.toString(mapId) }, null, null, null);
        // Returns null when no map has this id; photos are fetched by a second query only when one
        // does.
        if (cursor.moveToFirst()) {
            map = readMap(cursor);
            map.setPhotos(getPhotos(mapId)); // add photos of the map
        }
        cursor.close();
        return map;
    }

    /**
     * Read All Map Info.
     * @return ArrayList of Map
     */
    public ArrayList<Map> getMaps() {
        ArrayList<Map> mapList = new ArrayList<Map>();
        // Sorted by name.
        Cursor cursor = database.query(MapDatabaseHelper.TABLE_MAPS, null, null, null, null,
                null, MapDatabaseHelper.M_COLUMN_NAME);
        // On an empty result isAfterLast is already true, so the loop never runs.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Map map = readMap(cursor);
            mapList.add(map);
            cursor.moveToNext();
        }
        // make sure to close the cursor
        cursor.close();
        return mapList;
    }

    /**
     * Read Photo Detail Info.
     * @param index Index of photo
     * @return PhotoDetailInfo
     */
    public PhotoDetailInfo getPhotoDetail(long index) {
        PhotoDetailInfo photoDetail = new PhotoDetailInfo();

        Cursor cursor = database.query(MapDatabaseHelper.TABLE_PHOTOS, null, MapDatabaseHelper.P_COLUMN_ID + "=?",
                new String[] { Long.toString(index) }, null, null, null);
        // With no matching row an empty PhotoDetailInfo is returned, never null.
        if (cursor.moveToFirst()) {
            photoDetail = readPhotoDetail(cursor);
        }
        cursor.close();
        return photoDetail;
    }

    /**
     * Read All Map Info with thumbnail (first photo url)
     * @return ArrayList of Map
     */
    public ArrayList<Map> getMapsWithThumbnails() {
        ArrayList<Map> mapList = getMaps();
        String thumbUrl = "";
        for (Map map : mapList) {
            // One query per map; maps without photos get a null url.
            thumbUrl = getFirstPhotoUrl(map.getMapId());
            map.setUrl(thumbUrl);
        }
        return mapList;
    }

    /**
     * Read All Marker Set.
     * @return ArrayList of FlickrPhoto
     */
    public ArrayList<FlickrPhoto> getMarkerSet() {
        ArrayList<FlickrPhoto> MarkerSet = new ArrayList<FlickrPhoto>();

        Cursor cursor = database.query(MapDatabaseHelper.TABLE_MARKERSET, null, null, null, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            FlickrPhoto photo = readMarkerPhoto(cursor);
            MarkerSet.add(photo);
            cursor.moveToNext();
        }
        // Make sure to close the cursor
        cursor.close();
        return MarkerSet;
    }

    /**
     * Read All Photo Info.
     * @param mapId Database Id of Map to query.
     * @return ArrayList<Photo>
     */
    public ArrayList<FlickrPhoto> getPhotos(long mapId) {
        Cursor cursor = database.query(MapDatabaseHelper.TABLE_PHOTOS, null, MapDatabaseHelper.P_COLUMN_MAP_ID + "=?",
                new String[]{Long.toString(mapId)}, null, null, null);

        ArrayList<FlickrPhoto> MarkerSet = new ArrayList<FlickrPhoto>();

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            FlickrPhoto photo = readPhoto(cursor);
            MarkerSet.add(photo);
            cursor.moveToNext();
        }
        // make sure to close the cursor
        cursor.close();
        return MarkerSet;
    }

    /**
     * Read the First Photo URl
     * @param mapId Database ID of Map to query.
     * @return Thumbnail Url of the map, or null if it has none
     */
    public String getFirstPhotoUrl(long mapId) {
        String thumbnailUrl = null;
        // There is no ORDER BY, so which photo counts as first is not fixed by the query.
        Cursor cursor = database.rawQuery("select " + MapDatabaseHelper.P_COLUMN_URL + " from "
                    + MapDatabaseHelper.TABLE_PHOTOS
                    + " where " + MapDatabaseHelper.P_COLUMN_MAP_ID
                    + "=?", new String[]{Long.toString(mapId)});
        try {
            // Any exception while reading leaves thumbnailUrl null.
            if (cursor.moveToFirst()) thumbnailUrl = cursor.getString(0);
        } catch(Exception ex) {
            // No data
        }

        cursor.close();
        return thumbnailUrl;
    }

    // Public Methods
    // --------------------------------------------------------------------------------------------------------------------------------------------------------
    /**
     * Open the database reference.
     */
    public void open() throws java.sql.SQLException {
        // Must run before any query or insert.
        database = helper.getWritableDatabase();
    }
}
