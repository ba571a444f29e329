/*
 * Exercises FlickrClient's parsing of a photo-info reply and the way its network calls report
 * failure. parsePhotoInfo and getPhotoInfo throw AtlasException with a readable message, and
 * setFavorite returns a FavoriteResult carrying the server's message. getPhotoSizes returns null,
 * and BitmapLoader throws FlickrException.
 */
package com.dallezo.photoatlas.flickr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dallezo.photoatlas.AppTestBase;
import com.dallezo.photoatlas.R;
import com.dallezo.photoatlas.models.PhotoDetailInfo;
import com.dallezo.photoatlas.utils.AtlasException;
import com.dallezo.photoatlas.utils.BitmapLoader;
import com.dallezo.photoatlas.utils.FlickrException;

import org.junit.Test;
import org.scribe.model.Token;

import java.util.TimeZone;

public class FlickrClientTest extends AppTestBase {
    /**
     * One complete photo-info reply. Broken replies are derived from it by string replacement, so
     * the exact text of its tags block matters.
     */
    private static final String INFO = "{\"photo\":{\"id\":\"7\",\"isfavorite\":1,\"description\":{\"_content\":\"Hi\"},"
            + "\"dates\":{\"taken\":\"2015-01-02 03:04:05\",\"posted\":\"1500000000\"},\"tags\":{\"tag\":[{\"raw\":\"a\"}]},"
            + "\"location\":{\"locality\":{\"_content\":\"Suva\"},\"county\":{\"_content\":\"Rewa\"},\"country\":{\"_content\":\"Fiji\"}},"
            + "\"urls\":{\"url\":[{\"_content\":\"https://www.flickr.com/photos/x/7/\"}]}},\"stat\":\"ok\"}";

    /**
     * Returns the message of the AtlasException that parsing raises. If parsing succeeds it throws
     * AssertionError, so accepted input always fails the test.
     */
    private String failureOf(String json) {
        try {
            new FlickrClient(app()).parsePhotoInfo(json);
        } catch (AtlasException e) {
            return e.getMessage();
        }
        throw new AssertionError("parsed");
    }

    @Test
    public void parsePhotoInfoMapsFieldsAndRejectsFailures() throws Exception {
        // The posted time is epoch seconds formatted in the default zone; in UTC, 1500000000 gives
        // 2017-07-14 02:40:00.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        PhotoDetailInfo info = new FlickrClient(app()).parsePhotoInfo(INFO);
        // The fields land as follows: the description text in getName, the taken date in
        // getDescription and the posted date in getPlaceName. getAddress gets locality plus
        // country, with county skipped, and isfavorite 1 sets isSelected.
        assertEquals("Hi", info.getName());
        assertEquals("2015-01-02 03:04:05", info.getDescription());
        assertEquals("2017-07-14 02:40:00", info.getPlaceName());
        assertEquals("Suva, Fiji", info.getAddress());
        assertTrue(info.isSelected());

        assertEquals("Error getting photo information from Flickr. Status: fail",
                failureOf("{\"stat\":\"fail\",\"code\":1,\"message\":\"Photo not found\"}"));
        // A reply without its tags block is rejected with the bad-info message rather than parsed
        // with empty tags.
        assertEquals(app().getString(R.string.flickr_error_bad_photo_info),
                failureOf(INFO.replace("\"tags\":{\"tag\":[{\"raw\":\"a\"}]},", "")));
    }

    @Test
    public void failuresFromFlickrReachTheCaller() throws Exception {
        FlickrClient client = new FlickrClient(app());
        try {
            client.getPhotoInfo("1");
            fail();
        } catch (AtlasException e) {
            assertEquals(app().getString(R.string.flickr_error_couldnt_get_info), e.getMessage());
        }
        FavoriteResult result = client.setFavorite("52000039595", true, new Token("unknown", "secret"));
        assertFalse(result.isSuccess());
        assertFalse(result.isFavorited());
        assertEquals("Invalid auth token", result.getMessage());
        assertNull(client.getPhotoSizes("1"));
        try {
            new BitmapLoader().loadBitmap("https://live.staticflickr.com/1/1_0.jpg");
            fail();
        } catch (FlickrException e) {
            assertEquals("Couldn't retrieve image from Flickr.", e.getMessage());
        }
    }
}
