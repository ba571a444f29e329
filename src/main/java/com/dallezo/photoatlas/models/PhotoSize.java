/*
 * getSize reduces a size to its longer side, so a 160×240 portrait and a 240×160 landscape both
 * rank as 240. getLabel returns the source string unchanged.
 */
package com.dallezo.photoatlas.models;

/**
 * One size that Flickr offers for a photo. ZoomLevelTable orders the sizes by their larger side
 * and hands back the source URL of the one that fits the screen.
 */
public class PhotoSize {
    private int width;
    private int height;
    private String source;

    public PhotoSize(int width, int height, String source) {
        this.width = width;
        this.height = height;
        this.source = source; }

    public int getSize() {
        return Math.max(width, height); }

    public String getLabel() {
        return source; } }
