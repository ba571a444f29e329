/*
 * Factory behind PhotoDetailInfo.CREATOR: it rebuilds an instance with the Parcel constructor, and
 * newArray gives an array of nulls.
 */
package com.dallezo.photoatlas.models;

import android.os.Parcel;
import android.os.Parcelable;

final class PhotoDetailInfoCreator implements Parcelable.Creator<PhotoDetailInfo> {
    @Override
    public PhotoDetailInfo createFromParcel(Parcel in) {
        return new PhotoDetailInfo(in); }

    @Override
    public PhotoDetailInfo[] newArray(int size) {
        return new PhotoDetailInfo[size]; } }
