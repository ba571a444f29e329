package com.dallezo.photoatlas.models;

import java.io.Serializable;

/**
 * Serializable search filter holding the bounds of the searched area, the sort order, the keyword
 * and the user id.
 */
public class PhotoMarker implements Serializable {
    private double south;
    private double west;
    private double east;
    private double north;
    private String sortOrder;
    private String userId;
    private String keyword;

    public PhotoMarker() {
    }

    /**
     * Parameter order differs from field order: north comes before east, and keyword before
     * userId. Callers passing values by position must follow this signature.
     */
    public PhotoMarker(double south, double west, double north, double east, String sortOrder, String keyword, String userId) {
        this.south = south;
        this.west = west;
        this.north = north;
        this.east = east;
        this.sortOrder = sortOrder;
        this.keyword = keyword;
        this.userId = userId;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setSouth(double south) {
        this.south = south;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public double getSouth() {
        return this.south;
    }

    public void setSortOrder(String sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setWest(double west) {
        this.west = west;
    }

    public double getWest() {
        return west;
    }

    public void setNorth(double north) {
        this.north = north;
    }

    public void setEast(double east) {
        this.east = east;
    }

    public String getSortOrder() {
        return sortOrder;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public double getNorth() {
        return north;
    }

    public double getEast() {
        return east;
    }

    public String getUserId() {
        return userId;
    }
}
