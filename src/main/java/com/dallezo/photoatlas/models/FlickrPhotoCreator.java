/*
 * Factory behind FlickrPhoto.CREATOR: createFromParcel delegates to the Parcel constructor, and
 * newArray returns an array of nulls.
 */
package com.dallezo.photoatlas.models;

import android.os.Parcel;
import android.os.Parcelable;

final class FlickrPhotoCreator implements Parcelable.Creator<FlickrPhoto> {
    @Override
    public FlickrPhoto createFromParcel(Parcel in) {
        return new FlickrPhoto(in); }

    @Override
    public FlickrPhoto[] newArray(int size) {
        return new FlickrPhoto[size]; } }
