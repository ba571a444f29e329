package com.dallezo.photoatlas.flickr;

import android.content.Context;
import android.util.Log;

import com.dallezo.photoatlas.R;
import com.dallezo.photoatlas.models.FlickrPhoto;
import com.dallezo.photoatlas.models.PhotoDetailInfo;
import com.dallezo.photoatlas.models.PhotoSize;
import com.dallezo.photoatlas.models.ZoomLevelTable;
import com.dallezo.photoatlas.utils.AtlasException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.scribe.builder.ServiceBuilder;
import org.scribe.builder.api.FlickrApi;
import org.scribe.model.OAuthRequest;
import org.scribe.model.Response;
import org.scribe.model.Token;
import org.scribe.model.Verb;
import org.scribe.oauth.OAuthService;

/**
 * Calls the Flickr REST API and asks for plain JSON (nojsoncallback=1). Unsigned calls pass only
 * the API key, while signed calls go through Scribe OAuth. Every call blocks on the network, so
 * none may run on the main thread.
 */
public class FlickrClient {
    private final int pageSize = 12;
    private Context context;
    private String apiKey;
    private String apiSecret;

    public FlickrClient(Context c) {
        context = c;

        apiKey = "YOUR_FLICKR_API_KEY";
        apiSecret = "YOUR_FLICKR_API_SECRET";
    }

    /**
     * Lines are joined without separators, which JSON tolerates. On an IOException the text read
     * so far is returned, so callers see a parse failure rather than the I/O error.
     */
    private String readStream(InputStream inputStream) {
        BufferedReader reader = null;
        StringBuilder sb = new StringBuilder();

        try {
            reader = new BufferedReader(new InputStreamReader(inputStream));
            String line;

            while ((line = reader.readLine()) != null)
                sb.append(line);
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            if (reader != null) {
                try {
                    reader.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return sb.toString();
    }

    /**
     * Returns an initialized OAuthService object, used for signing requests
     */
    private OAuthService buildOAuthService() {
        return new ServiceBuilder().
                debug().
                provider(FlickrApi.class).
                apiKey(apiKey).
                apiSecret(apiSecret).build();
    }

    /**
     * Returns null when stat isn't "ok" or the JSON is malformed. A missing source, width or
     * height in any entry also gives null.
     */
    private ZoomLevelTable parseSizes(String jsonText) {
        // Parse the JSON
        try {
            JSONObject json = new JSONObject(jsonText);
            if (json.getString("stat").equals("ok")) {
                JSONArray array = json.getJSONObject("sizes").getJSONArray("size");
                ArrayList<PhotoSize> sizes = new ArrayList<PhotoSize>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject sizeObj = array.getJSONObject(i);
                    String source = sizeObj.getString("source");
                    int width = sizeObj.getInt("width");
                    int height = sizeObj.getInt("height");
                    sizes.add(new PhotoSize(width, height, source));
                }
                return new ZoomLevelTable(sizes);
            }
        }
        catch (JSONException e) {}

        return null;
    }

    /**
     * Adds or removes the specified photo to/from the user's favorites on Flickr.
     *
     * @param photoId the ID of the photo to modify
     * @param isFavorite if the photo should be a favorite
     * @param token the user's authorization token
     *
     * @return a FavoriteResult object indicating if the request succeeded and if the photo is
     * currently a favorite
     */
    public FavoriteResult setFavorite(String photoId, boolean isFavorite, Token token) {
        OAuthService service = buildOAuthService();

        // Build the request
        String url = "https://api.flickr.com/services/rest/";
        OAuthRequest request = new OAuthRequest(Verb.POST, url);
        String method = isFavorite ? "flickr.favorites.add" : "flickr.favorites.remove";
        request.addQuerystringParameter("method", method);
        request.addQuerystringParameter("photo_id", photoId);
        request.addQuerystringParameter("format", "json");
        request.addQuerystringParameter("nojsoncallback", "1");
        service.signRequest(token, request);

        // Send the request
        String errorMessage = null;
        boolean requestSuccess = false;
        // The state is assumed unchanged unless Flickr confirms the request.
        boolean currentIsFavorite = !isFavorite;
        Response response = request.send();

        if (response.getCode() / 2 == 100) {
            // Parse success or failure message
            try {
                JSONObject json = new JSONObject(response.getBody());
                if (json.getString("stat").equals("ok")) {
                    requestSuccess = true;
                    currentIsFavorite = isFavorite;
                }
                else {
                    // Flickr reports failures as a non-ok stat plus a message, which is passed
                    // back as is.
                    errorMessage = json.getString("message");
                }
            }
            catch (JSONException e) {
                errorMessage = context.getString(R.string.flickr_error_favorite);
            }
        }

        // If the HTTP check above fails, errorMessage stays null and requestSuccess stays false.
        return new FavoriteResult(errorMessage, requestSuccess, currentIsFavorite);
    }

    /**
     * Returns detailed information about the specified photo from Flickr
     *
     * @param photoId the id of the Flickr photo
     */
    public PhotoDetailInfo getPhotoInfo(String photoId) throws AtlasException {
        String url = "https://api.flickr.com/services/rest/?method=flickr.photos.getInfo&" +
                "api_key=" + apiKey + "&photo_id=" + photoId + "&format=json&nojsoncallback=1";

        // Open the URL connection
        String jsonText;
        try {
            URL siteUrl = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) siteUrl.openConnection();
            connection.setUseCaches(true);
            InputStream inputStream = connection.getInputStream();
            jsonText = readStream(inputStream);

            return parsePhotoInfo(jsonText);
        } catch (Exception e) {
            String msg = context.getResources().getString(
                    R.string.flickr_error_couldnt_get_info);
            throw new AtlasException(msg);
        }
    }

    /**
     * Returns detailed information about the specified photo from Flickr,
     * using signed requests (for authorized content).
     *
     * @param photoId the id of the Flickr photo
     */
    public PhotoDetailInfo getSignedPhotoInfo(String photoId, Token token) throws AtlasException {
                OAuthService service = buildOAuthService();

        // Build the request
        String url = "https://api.flickr.com/services/rest/";
        OAuthRequest request = new OAuthRequest(Verb.GET, url);
        request.addQuerystringParameter("method", "flickr.photos.getInfo");
        request.addQuerystringParameter("photo_id", photoId);
        request.addQuerystringParameter("format", "json");
        request.addQuerystringParameter("nojsoncallback", "1");
        service.signRequest(token, request);

        // Send the request
        Response response = request.send();
        // Any 2xx code passes this check. parsePhotoInfo still checks the body for stat "ok".
        if (response.getCode() / 100 == 2) {
            String jsonText = response.getBody();
            return parsePhotoInfo(jsonText);
        }
        else {
            throw new AtlasException(context.getResources().getString(
                    R.string.flickr_error_couldnt_get_info));
        }
    }

    /**
     * Returns the "_content" value of a JSON object field, as a string
     *
     * @param jobj JSON object
     * @param fieldName name of object field
     *
     * @return value of the field's content, or "" if the field is missing
     *
     * @throws org.json.JSONException if the field isn't an object or has no content
     */
    public String getContentField(JSONObject jobj, String fieldName) throws JSONException {
        // Only a missing field gives "". A present field that isn't an object, or has no _content,
        // throws.
        if (jobj.has(fieldName))
            return jobj.getJSONObject(fieldName).getString("_content");
        return "";
    }

    /**
     *  searchPhotos
     *
     *  Searches Flickr for geotagged photos within the given bounding box.
     */
    public ArrayList<FlickrPhoto> searchPhotos(double minLongitude, double minLatitude,
                                               double maxLongitude, double maxLatitude,
                                               int photoCount, String sortOrder, String searchText,
                                               String userId)
            throws AtlasException
    {
        // A null or empty sort order falls back to interestingness.
        if (sortOrder == null || sortOrder.isEmpty())
            sortOrder = context.getResources().getString(R.string.flickr_sort_interestingness);

        // Encode the search text
        if (searchText != null && !searchText.isEmpty()) {
            try {
                // Only the search text is URL-encoded; sortOrder and userId are appended as given.
                // If encoding throws, the raw text is used.
                searchText = URLEncoder.encode(searchText, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                // Unsupported encoding
            }
        }

        // Build search terms string
        String searchTerms = "";
        if (searchText != null && !searchText.isEmpty())
            searchTerms = "&text=" + searchText;

        // Shrink the bounding box slightly, cutting more off the bottom
        double latDiff = (maxLatitude - minLatitude) * 0.05;
        // Example: latitude 10 to 20 gives latDiff 0.5, so the box becomes 10.5 to 18.5, trimming
        // 5% off the minimum and 15% off the maximum. Longitude 0 to 10 becomes 0.5 to 9.5.
        double lngDiff = (maxLongitude - minLongitude) * 0.05;
        minLatitude += latDiff;
        maxLatitude -= latDiff * 3;
        minLongitude += lngDiff;
        maxLongitude -= lngDiff;

        // Photos found by the search
        ArrayList<FlickrPhoto> photos = new ArrayList<FlickrPhoto>();
        // The bbox order is min longitude, min latitude, max longitude, max latitude. Only page 1
        // with photoCount results is fetched. Results are limited to geotagged photos taken from
        // 2008 on, with accuracy=11.
        String url = "https://api.flickr.com/services/rest/?method=flickr.photos.search&" +
                "api_key=" + apiKey + "&bbox=" + Double.toString(minLongitude) + "," +
                Double.toString(minLatitude) + "," + Double.toString(maxLongitude) + "," +
                Double.toString(maxLatitude) + "&accuracy=11" +
                "&extras=geo,owner_name&sort=" + sortOrder + searchTerms + "&has_geo=1" +
                "&per_page=" + Integer.toString(photoCount) + "&page=1" +
                "&min_taken_date=2008-01-01+00:00:00&format=json&nojsoncallback=1";

        // Add a user ID filter
        if (userId != null && !userId.isEmpty())
            url += "&user_id=" + userId;

        String jsonText = null;

        // Open the URL connection
        try {
            URL siteUrl = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) siteUrl.openConnection();
            // Timeouts are in milliseconds: 15 s to connect and 30 s to read. A timeout maps to
            // the not-connected message, and any other failure maps to the couldn't-get-photos
            // message.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setUseCaches(true);
            InputStream inputStream = connection.getInputStream();
            jsonText = readStream(inputStream);
        }
        catch (SocketTimeoutException e) {
            throw new AtlasException(context.getResources().getString(
                    R.string.flickr_error_not_connected));
        }
        catch (Exception e) {
            Log.v("log", "Error parsing photos: " + e.getMessage() + " " + e.getClass().getName());
            throw new AtlasException(context.getString(R.string.msg_couldnt_get_photos));
        }

        // Parse the JSON array
        JSONObject json;
        try {
            json = new JSONObject(jsonText);
            JSONObject photosObject = json.getJSONObject("photos");
            JSONArray array = photosObject.getJSONArray("photo");

            // Parse information about each photo
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                photos.add(new FlickrPhoto(obj));
            }
        }
        catch (Exception e) {
            Log.v("log", "Error parsing photos: " + e.getMessage() + " " + e.getClass().getName());
            throw new AtlasException(context.getString(R.string.msg_couldnt_get_photos));
        }

        return photos;
    }

    /**
     * Returns the Flickr sizes for the given photo.
     *
     * @param photoId  ID of the photo
     *
     * @return a table of the sizes that are available for this photo, or null on failure
     */
    public ZoomLevelTable getPhotoSizes(String photoId) {
        String jsonText;

        // Build the URL
        String url = "https://api.flickr.com/services/rest/?method=flickr.photos.getSizes" +
                "&api_key=" + apiKey + "&photo_id=" + photoId + "&format=json&nojsoncallback=1";

        // Open the URL connection
        try {
            URL siteUrl = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) siteUrl.openConnection();
            connection.setUseCaches(true);
            InputStream inputStream = connection.getInputStream();
            jsonText = readStream(inputStream);

            // Null here means either a network failure or a response that parseSizes rejected.
            return parseSizes(jsonText);
        }
        catch (Exception e) {
            return null;
        }
    }

    /**
     * Parses Flickr's JSON response with information about a photo
     *
     * @param jsonText the JSON to be parsed
     *
     * @return the parsed photo details
     */
    protected PhotoDetailInfo parsePhotoInfo(String jsonText) throws AtlasException {
        PhotoDetailInfo photoInfo = new PhotoDetailInfo();

        // Parse the JSON
        try {
            JSONObject json = new JSONObject(jsonText);
            String status = json.getString("stat");
            // AtlasException is not a JSONException, so this status message passes out unchanged
            // instead of being replaced by the bad-photo-info message.
            if (!status.equals("ok"))
                throw new AtlasException("Error getting photo information from Flickr. Status: " +
                            status);
            JSONObject photoObj = json.getJSONObject("photo");
            photoInfo.setId(photoObj.getString("id"));
            photoInfo.setSelected(photoObj.getInt("isfavorite") == 1 ?  true : false);

            JSONObject descObj = photoObj.getJSONObject("description");
            String description = descObj.getString("_content");
            photoInfo.setName(description);

            JSONObject dateObj = photoObj.getJSONObject("dates");
            photoInfo.setDescription(dateObj.getString("taken"));

            String datePosted = dateObj.getString("posted");
            String datePostedFormatted = "";
            if (datePosted != null && !datePosted.isEmpty()) {
                // Convert the Unix timestamp to a formatted local date
                long date = Long.parseLong(datePosted);
                // "posted" is in Unix seconds and Date takes milliseconds, so "1200000000" becomes
                // 1200000000000.
                Date d = new Date(date * 1000);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                // The date is formatted in the device's default time zone.
                sdf.setTimeZone(TimeZone.getDefault());
                datePostedFormatted = sdf.format(d);
            }
            photoInfo.setPlaceName(datePostedFormatted);

            JSONObject tagsObj = photoObj.getJSONObject("tags");
            JSONArray tagsArray = tagsObj.getJSONArray("tag");
            String[] tags = new String[tagsArray.length()];
            for (int i = 0; i < tagsArray.length(); i++) {
                JSONObject tagObj = tagsArray.getJSONObject(i);
                // Keeps the tag text as the owner entered it.
                tags[i] = tagObj.getString("raw");
            }

            JSONObject locationObj = photoObj.getJSONObject("location");
            // Flickr spells this field "neighbourhood". Any missing location part becomes "".
            String neighborhood = getContentField(locationObj, "neighbourhood");
            String city = getContentField(locationObj, "locality");
            String county = getContentField(locationObj, "county");
            String state = getContentField(locationObj, "region");
            String country = getContentField(locationObj, "country");
            photoInfo.formatAddress(neighborhood, city, county, state, country);

            JSONObject urlsObj = photoObj.getJSONObject("urls");
            JSONArray urlsArray = urlsObj.getJSONArray("url");
            // Only the first URL is kept. An empty list leaves the URL unset.
            if (urlsArray.length() > 0) {
                JSONObject urlObj = (JSONObject)urlsArray.get(0);
                photoInfo.setCountry(urlObj.getString("_content"));
            }
        } catch (JSONException e) {
            // A missing required object, such as description, dates, tags, location or urls, fails
            // the whole parse.
            throw new AtlasException(context.getResources().getString(
                    R.string.flickr_error_bad_photo_info));
        }

        return photoInfo;
    }
}
