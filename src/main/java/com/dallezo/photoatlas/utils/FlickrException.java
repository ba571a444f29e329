package com.dallezo.photoatlas.utils;

/**
 * Simple wrapper class for Flickr exceptions
 */
public class FlickrException extends Exception{
    String message;

    /**
     * The message also goes to Exception, so getMessage returns it.
     */
    public FlickrException(String message) {
        super(message);
        this.message = message;
    }

}
