/*
 * Persists a Flickr access token, its secret and the user id parsed from the raw token response in
 * the "FlickrTokenPrefs" SharedPreferences file. saveToken writes all three keys, loadToken and
 * loadUserId read them back, and clearToken removes them.
 */
package com.dallezo.photoatlas.utils;

import android.content.Context;
import android.content.SharedPreferences;

import org.scribe.model.Token;

/**
 * Class used to store the Flickr token and the user id taken from its response
 */
public class FlickrTokenStore {
    private Context context;

    public FlickrTokenStore(Context ctx) {
        context = ctx;
    }

    private String parseUserId(Token accessToken) {
        int i = 0;
        String userId = null;

        // Picks the user_nsid value out of the raw "key=value&key=value" token response.
        String[] tokens = accessToken.getRawResponse().split("&");

        // If several parts start with "user_nsid" the last one wins, and with none the result
        // stays null; for example "user_nsid=42" yields "42".
        for (i = 0; i < tokens.length; i++) {
            if (tokens[i].startsWith("user_nsid")) {
                userId = tokens[i].substring(tokens[i].indexOf("=") + 1);
            }
        }

        return userId;
    }

    private SharedPreferences prefs() {
        return this.context.getSharedPreferences("FlickrTokenPrefs",0);
    }

    public Token loadToken() {
        SharedPreferences prefs = this.prefs();
        // With nothing saved, the token is built from two empty strings rather than being null.
        String tokenStr = prefs.getString("token", "");
        String secret = prefs.getString("secret", "");

        return new Token(tokenStr, secret);
    }

    public void saveToken(Token accessToken) {
        // All three keys go through one editor and are applied together, asynchronously.
        context.getSharedPreferences("FlickrTokenPrefs",0).edit().putString("token", accessToken.getToken()).
            putString("secret", accessToken.getSecret()).putString("userId", this.parseUserId(accessToken)).apply();
    }

    public String loadUserId() {
        return this.prefs().getString("userId", null);
    }

    public void clearToken() {
        this.prefs().edit().remove("token").remove("secret").remove("userId").apply();
    }
}
