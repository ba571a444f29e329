/*
 * Factory behind Map.CREATOR; newArray returns an array of nulls of the given size.
 */
package com.dallezo.photoatlas.models;

import android.os.Parcel;
import android.os.Parcelable;

final class MapCreator implements Parcelable.Creator<Map> {
    @Override
    public Map createFromParcel(Parcel in) {
        return new Map(in); }

    @Override
    public Map[] newArray(int size) {
        return new Map[size]; } }
