/*
 * A plain bean that stores values exactly as given, with no range checks; the no-argument
 * constructor leaves all four at zero. Because it is Serializable, these four fields are its whole
 * saved form. zoom is a float and mapType an int, both taken as is from the caller.
 */
package com.dallezo.photoatlas.models;

import java.io.Serializable;

/**
 * Serializable location snapshot holding the map centre, its camera zoom and the map type.
 */
public class GeoPoint implements Serializable {
    private double latitude;
    private double longitude;
    private float zoom;
    private int mapType;

    public GeoPoint() { }

    public GeoPoint(double latitude, double longitude, float zoom, int mapType) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.zoom = zoom;
        this.mapType = mapType; }

    public double getLatitude() {
        return this.latitude; }

    public void setLatitude(double latitude) {
        this.latitude = latitude; }

    public void setZoom(float zoom) {
        this.zoom = zoom; }

    public void setMapType(int mapType) {
        this.mapType = mapType; }

    public double getLongitude() {
        return longitude; }

    public void setLongitude(double longitude) {
        this.longitude = longitude; }

    public int getMapType() { return mapType; }

    public float getZoom() {
        return zoom; } }
