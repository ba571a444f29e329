/*
 * Holds one Flickr photo's id, title, owner, coordinates, image URL and optional thumbnail, built
 * from a JSON search result or from a Parcel. writeToParcel and the Parcel constructor must keep
 * the same field order. Nulls are written as empty strings or zero, so a round trip returns those
 * values. The bitmap is never written, so it is null after unparceling.
 */
package com.dallezo.photoatlas.models;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONObject;

public class FlickrPhoto implements Parcelable {
    protected int index;
    protected String photoId;
    protected Bitmap bitmap;
    protected String title;
    protected String url;
    protected Double latitude;
    protected Double longitude;
    /**
     * Only the Parcel constructor sets this; setThumbnail leaves it unchanged.
     */
    protected int thumbnailLength;
    protected byte[] thumbnail;
    protected String owner;
    protected String ownerName;

    public FlickrPhoto() { }

    public FlickrPhoto(Parcel input) {
        index = input.readInt();
        photoId = input.readString();
        title = input.readString();
        url = input.readString();
        latitude = input.readDouble();
        longitude = input.readDouble();
        owner = input.readString();
        ownerName = input.readString();
        thumbnailLength = input.readInt();
        // The array is sized from the written length so that readByteArray, which checks its own
        // length prefix, fills it exactly; a zero length gives an empty array.
        byte[] bytes = new byte[thumbnailLength];
        input.readByteArray(bytes);
        thumbnail = bytes; }

    /**
     * Fields are filled in key order. The first missing or mistyped key stops parsing and is only
     * logged, so that field and all later ones stay null, including url, which is built last.
     */
    public FlickrPhoto(JSONObject obj) {
        try {
            this.photoId = obj.getString("id");
            this.title = obj.getString("title");
            this.latitude = obj.getDouble("latitude");
            this.longitude = obj.getDouble("longitude");
            String server = obj.getString("server");
            String secret = obj.getString("secret");
            this.ownerName = obj.getString("ownername");
            this.owner = obj.getString("owner");
            // The file name ends in an underscore before the extension, the form getSizedUrl
            // edits.
            this.url = String.format("https://live.staticflickr.com/%s/%s_%s_.jpg", server, photoId, secret); } catch (Exception e) {
            Log.v("log", e.getLocalizedMessage()); } }

    public Bitmap getBitmap() { return bitmap; }

    /**
     * With size q, a file name 123_abc_.jpg becomes 123_abc_q.jpg; a null or empty size gives
     * 123_abc.jpg.
     */
    public String getSizedUrl(String size) {
        if (size == null || size.isEmpty()) return this.url.replace("_.jpg", ".jpg");
        return this.url.replace(".jpg", size + ".jpg"); }

    public void setIndex(int index) {
        this.index = index; }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap; }

    public void setLatitude(Double latitude) {
        this.latitude = latitude; }

    public void setThumbnail(byte[] thumbnail) {
        this.thumbnail = thumbnail; }

    public void setLongitude(Double longitude) {
        this.longitude = longitude; }

    public void setPhotoId(String photoId) {
        this.photoId = photoId; }

    public byte[] getThumbnail() {
        return this.thumbnail; }

    public String getPhotoId() {
        return this.photoId; }

    public void setOwner(String owner) {
        this.owner = owner; }

    public String getPageUrl() {
        return "http://www.flickr.com/photos/" + owner + "/" + photoId; }

    public void setTitle(String title) {
        this.title = title; }

    @Override
    public int describeContents() {
        return 0; }

    public int getIndex() {
        return this.index; }

    public void setUrl(String url) {
        this.url = url; }

    /**
     * Scales degrees to millionths and truncates toward zero: 45.1234567 gives 45123456 and -0.5
     * gives -500000.
     */
    public int getLatitudeE6() {
        return (int) (this.latitude * 1e6); }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName; }

    public LatLng getLatLng() {
        return new LatLng(this.getLatitude(), this.getLongitude()); }

    public Double getLatitude() {
        return this.latitude; }

    public int getLongitudeE6() {
        return (int) (this.longitude * 1e6); }

    public Double getLongitude() {
        return this.longitude; }

    public String getOwner() {
        return owner; }

    public String getTitle() {
        return title; }

    public String getUrl() {
        return url; }

    public String getOwnerName() {
        return ownerName; }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(index);
        out.writeString(photoId == null ? "" : photoId);
        out.writeString(title == null ? "" : title);
        out.writeString(url == null ? "" : url);
        out.writeDouble(latitude == null ? 0 : latitude);
        out.writeDouble(longitude == null ? 0: longitude);
        out.writeString(owner == null ? "" : owner);
        out.writeString(ownerName == null ? "" : ownerName);
        // The length is written ahead of writeByteArray's own prefix because the Parcel
        // constructor reads it to size its array.
        out.writeInt(thumbnail == null ? 0 : thumbnail.length);
        out.writeByteArray(thumbnail == null ? new byte[0] : thumbnail); }

    /**
     * Parcel requires a public static field with exactly this name to rebuild the class.
     */
    public static final Parcelable.Creator<FlickrPhoto> CREATOR = new FlickrPhotoCreator(); }
