/*
 * Downloads an image over HTTP and decodes it into a Bitmap, turning every failure into a
 * FlickrException with one message; the connection is disconnected in the finally block on both
 * success and failure.
 */
package com.dallezo.photoatlas.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Utility class that is used to download images from Flickr
 */
public class BitmapLoader {
    public Bitmap loadBitmap(String url) throws FlickrException {
        Bitmap bm = null;
        InputStream is = null;
        HttpURLConnection connection = null;

        try {
            URL aURL = new URL(url);
            connection = (HttpURLConnection) aURL.openConnection();
            connection.setUseCaches(true);
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(15000);

            Object response = connection.getContent();

            // Integer division keeps only the status class, so 200 gives 2 and passes while 404
            // gives 4 and throws; that FlickrException is itself caught by the generic Exception
            // clause below and rethrown with the "Couldn't" message.
            if ((connection.getResponseCode() / 100) != 2) {
                throw new FlickrException("Could not retrieve image from Flickr.");
            }

            if (response instanceof Bitmap) {
                bm = (Bitmap) response;
            }
            else if (response instanceof InputStream) {
                is = connection.getInputStream();
                // decodeStream can return null for data it cannot decode, and any other content
                // type leaves bm null, so a caller may get null without an exception.
                bm = BitmapFactory.decodeStream(is);
                is.close();
            }
            return bm;

        } catch (MalformedURLException e0) {
            throw new FlickrException("Couldn't retrieve image from Flickr.");
        } catch (IOException e1) {
            throw new FlickrException("Couldn't retrieve image from Flickr.");
        } catch (Exception e2) {
            throw new FlickrException("Couldn't retrieve image from Flickr.");
        } finally {
            if (connection!=null)
                connection.disconnect();
        }
    }

}
