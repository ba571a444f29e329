package com.dallezo.photoatlas.models;

import java.io.Serializable;

/**
 * Serializable marker description holding a position, radius, bearing, title, caption and image
 * URL.
 */
public class PhotoMarker implements Serializable {
    private double latitude;
    private double longitude;
    private double bearing;
    private double radius;
    private String title;
    private String caption;
    private String url;

    public PhotoMarker() {
    }

    /**
     * Parameter order differs from field order: radius comes before bearing, and url before
     * caption. Callers passing values by position must follow this signature.
     */
    public PhotoMarker(double latitude, double longitude, double radius, double bearing, String title, String url, String caption) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.bearing = bearing;
        this.title = title;
        this.url = url;
        this.caption = caption;
    }

    public String getUrl() {
        return url;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public double getLatitude() {
        return this.latitude;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }

    public void setBearing(double bearing) {
        this.bearing = bearing;
    }

    public String getTitle() {
        return title;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public double getRadius() {
        return radius;
    }

    public double getBearing() {
        return bearing;
    }

    public String getCaption() {
        return caption;
    }
}
