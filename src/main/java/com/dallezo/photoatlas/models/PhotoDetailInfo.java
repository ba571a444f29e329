/*
 * A Parcelable record of a photo's details: id, name, description, place name, country, a
 * formatted address and a selected flag. formatAddress builds the address from optional place
 * parts. The Parcel constructor reads the fields in the order writeToParcel writes them, with
 * selected stored as one byte.
 */
package com.dallezo.photoatlas.models;

import android.os.Parcel;
import android.os.Parcelable;

public class PhotoDetailInfo implements Parcelable {
    private String id;
    private String name;
    private String address;
    private String description;
    private String country;
    private String placeName;
    private boolean selected;

    public PhotoDetailInfo() { }

    public PhotoDetailInfo(Parcel input) {
        id = input.readString();
        name = input.readString();
        description = input.readString();
        placeName = input.readString();
        country = input.readString();
        address = input.readString();
        // Any non-zero byte reads as true; writeToParcel writes only 1 or 0.
        selected = input.readByte() != 0; }

    public String getPlaceName() {
        return placeName; }

    public void setPlaceName(String placeName) {
        this.placeName = placeName; }

    /**
     * Joins the non-empty parts with commas, then drops the last two characters. Name Pier, an
     * empty locality, city Lisbon, a null region and country Portugal give Pier, Lisbon, Portugal.
     */
    public void formatAddress(String photoName, String locality, String city, String region, String country) {
        StringBuilder sb = new StringBuilder("");
        if (photoName != null && ! photoName.isEmpty()) sb.append(photoName + ", ");
        if (locality != null && ! locality.isEmpty()) sb.append(locality + ", ");
        // City is skipped whenever a locality was added, so the address never holds both.
        if (city != null  && ! city.isEmpty() && (locality == null || locality.isEmpty())) sb.append(city + ", ");
        if (region != null && ! region.isEmpty()) sb.append(region + ", ");
        if (country != null && ! country.isEmpty()) sb.append(country + ", ");
        String addr = sb.toString();
        // With no part set the builder is empty and address becomes empty; otherwise the trailing
        // comma and space are cut off.
        if (addr == null || addr.isEmpty() || addr.length() < 2) this.address = "";
        else this.address = addr.substring(0, addr.length() - 2); }

    public void setSelected(boolean selected) {
        this.selected = selected; }

    public String getDescription() {
        return description; }

    public void setDescription(String description) {
        this.description = description; }

    public String getName() {
        return name; }

    public void setName(String name) {
        this.name = name; }

    public String getAddress() {
        return address; }

    public void setId(String id) {
        this.id = id; }

    public boolean isSelected() {
        return selected; }

    public void setAddress(String address) {
        this.address = address; }

    public void setCountry(String country) {
        this.country = country; }

    @Override
    public int describeContents() {
        return 0; }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // id is written as is, so a null id comes back null while the other strings come back
        // empty.
        out.writeString(id);
        out.writeString(name == null ? "" : name);
        out.writeString(description == null ? "" : description);
        out.writeString(placeName == null ? "" : placeName);
        out.writeString(country == null ? "" : country);
        out.writeString(address == null ? "" : address);
        out.writeByte((byte) (selected ? 1 : 0)); }

    public static final Creator<PhotoDetailInfo> CREATOR = new PhotoDetailInfoCreator(); }
