/*
 * Checked exception whose message goes to Exception and is also kept in its own private field.
 */
package com.dallezo.photoatlas.utils;

/**
 * Custom exception for Atlas
 */
public class AtlasException extends Exception {
    private String message;

    public AtlasException(String message) {
        super(message);
        this.message = message;
    }
}
