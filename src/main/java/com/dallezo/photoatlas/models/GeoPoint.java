package com.dallezo.photoatlas.models;

import java.io.Serializable;

/**
 * Serializable location snapshot holding coordinates, an accuracy and a zoom value.
 */
public class GeoPoint implements Serializable {
    private double latitude;
    private double longitude;
    private float accuracy;
    private int zoom;

    public GeoPoint() { }

    /**
     * The empty constructor leaves every field at 0 until the setters run.
     */
    public GeoPoint(double latitude, double longitude, float accuracy, int zoom) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.accuracy = accuracy;
        this.zoom = zoom; }

    public double getLatitude() {
        return this.latitude; }

    public void setLatitude(double latitude) {
        this.latitude = latitude; }

    public void setAccuracy(float accuracy) {
        this.accuracy = accuracy; }

    public void setZoom(int zoom) {
        this.zoom = zoom; }

    public double getLongitude() {
        return longitude; }

    public void setLongitude(double longitude) {
        this.longitude = longitude; }

    public int getZoom() { return zoom; }

    public float getAccuracy() {
        return accuracy; } }
