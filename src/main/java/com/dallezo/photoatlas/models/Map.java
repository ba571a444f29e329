/*
 * A Parcelable holding a map's id, title, image URL and list of FlickrPhoto items, so a whole map
 * and its photos travel in one Parcel. The Parcel constructor reads id, title, url and then the
 * photos, in the order writeToParcel writes them.
 */
package com.dallezo.photoatlas.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Map implements Parcelable {
    private long mapId;
    private String title;
    private String url;
    private ArrayList<FlickrPhoto> photos;

    public Map() { }

    public Map(Parcel input) {
        mapId = input.readLong();
        title = input.readString();
        url = input.readString();
        photos = new ArrayList<>();
        // Photos are read with FlickrPhoto.CREATOR, so each one round-trips through FlickrPhoto's
        // own Parcel code.
        input.readTypedList(photos, FlickrPhoto.CREATOR); }

    public long getMapId() {
        return mapId; }

    public String getSizedUrl(String size) {
        // This is the same size edit as FlickrPhoto: with size q, a name ending in _.jpg becomes
        // _q.jpg, and an empty size removes the underscore.
        if (size == null || size.isEmpty()) return url.replace("_.jpg", ".jpg");
        return url.replace(".jpg", size + ".jpg"); }

    public void setMapId(long mapId) {
        this.mapId = mapId; }

    public void setPhotos(ArrayList<FlickrPhoto> photos) {
        this.photos = photos; }

    public String getTitle() {
        return title; }

    public void setUrl(String url) {
        this.url = url; }

    public String getUrl() {
        return url; }

    public ArrayList<FlickrPhoto> getPhotos() {
        return photos; }

    public void setTitle(String title) {
        this.title = title; }

    @Override
    public int describeContents() {
        return 0; }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(mapId);
        out.writeString(title == null ? "" : title);
        out.writeString(url == null ? "" : url);
        out.writeTypedList(photos); }

    public static final Parcelable.Creator<Map> CREATOR = new MapCreator(); }
