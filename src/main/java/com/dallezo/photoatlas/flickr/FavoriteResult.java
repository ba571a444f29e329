/*
 * Immutable value built once with all three fields and only read through its getters afterwards.
 * Nothing here ties message to failure, so callers use isSuccess to choose which field to read.
 */
package com.dallezo.photoatlas.flickr;

/**
 * Outcome of a favorite request: whether Flickr accepted it, the photo's favorite state after it,
 * and Flickr's message when it failed.
 */
public class FavoriteResult {
    private String message;
    private boolean success;
    private boolean favorited;

    public FavoriteResult(String message, boolean success, boolean favorited) {
        this.message = message;
        this.success = success;
        this.favorited = favorited;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return success;
    }

    public boolean isFavorited() {
        return favorited;
    }
}
