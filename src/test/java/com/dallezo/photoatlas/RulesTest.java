/*
 * Checks the app's rules without driving screens: size choice in ZoomLevelTable, the PhotoMapStore
 * database, Bundle and Parcel round trips, the sync connection setting, address formatting and the
 * user id read from a Flickr token. The photo and details helpers build fixed inputs that several
 * tests share.
 */
package com.dallezo.photoatlas;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Parcel;
import android.preference.PreferenceManager;

import com.dallezo.photoatlas.database.MapDatabaseHelper;
import com.dallezo.photoatlas.database.PhotoMapStore;
import com.dallezo.photoatlas.models.FlickrPhoto;
import com.dallezo.photoatlas.models.Map;
import com.dallezo.photoatlas.models.PhotoDetailInfo;
import com.dallezo.photoatlas.models.PhotoSize;
import com.dallezo.photoatlas.models.ZoomLevelTable;
import com.dallezo.photoatlas.utils.ConnectionChecker;
import com.dallezo.photoatlas.utils.FlickrTokenStore;
import com.dallezo.photoatlas.utils.MapBundleCodec;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.scribe.model.Token;

import java.util.ArrayList;
import java.util.Arrays;

public class RulesTest extends AppTestBase {

    private static FlickrPhoto photo(String id, double lat, double lon) throws Exception {
        // The JSON carries the fields FlickrPhoto reads, including server and secret, which the
        // photo URLs are built from.
        return new FlickrPhoto(new JSONObject().put("id", id).put("title", "T" + id).put("latitude", lat)
                .put("longitude", lon).put("server", "9").put("secret", "ab").put("ownername", "Ann").put("owner", "1@N0"));
    }

    private static PhotoDetailInfo details(String description, boolean favorite) {
        PhotoDetailInfo info = new PhotoDetailInfo();
        info.setName(description);
        info.setDescription("2015-01-02 03:04:05");
        info.setPlaceName("2017-07-14 02:40:00");
        // The empty parts are dropped, which is why the store test later expects the address to be
        // just the town and the country.
        info.formatAddress("", "Suva", "", "", "Fiji");
        info.setSelected(favorite);
        return info;
    }

    @Test
    public void findLabelTakesTheFirstSizeThatReachesTheZoomWithinTwice() {
        // By their larger side the sizes are 500, 100 and 240. They are given out of order, so the
        // table's own ordering is exercised.
        ZoomLevelTable table = new ZoomLevelTable(new ArrayList<>(Arrays.asList(
                new PhotoSize(500, 333, "500"), new PhotoSize(100, 67, "100"), new PhotoSize(160, 240, "240"))));
        // A request of 200 gives the 240 size, the smallest that reaches 200 while staying within
        // twice it; 240 itself gives the same size.
        assertEquals("240", table.findLabel(200));
        assertEquals("240", table.findLabel(240));
        // For 40 the smallest size, 100, is more than twice 40, so nothing is chosen and the label
        // is empty.
        assertEquals("", table.findLabel(40));
        // No size reaches 900, and the largest, 500, is expected.
        assertEquals("500", table.findLabel(900));
    }

    @Test
    public void storeKeepsPhotosDetailsMapsAndMarkerSet() throws Exception {
        PhotoMapStore store = new PhotoMapStore(app());
        store.open();
        // Two collections let the test show that hasPhoto checks the collection as well as the
        // photo id.
        long trip = store.insertMap("Trip"), other = store.insertMap("Other");
        long row = store.insertPhoto(photo("5", -18.1248, 178.4501), details("<b>Hi</b>", true), trip);
        FlickrPhoto back = store.getMap(trip).getPhotos().get(0);
        assertEquals("5", back.getPhotoId());
        // The coordinate survives storage to six decimals.
        assertEquals(-18.124800, back.getLatitude(), 1e-6);
        // The URL is rebuilt from server, id and secret with an empty size suffix.
        assertEquals("https://live.staticflickr.com/9/5_ab_.jpg", back.getUrl());
        PhotoDetailInfo info = store.getPhotoDetail(row);
        // The name comes back unchanged, markup included.
        assertEquals("<b>Hi</b>", info.getName());
        assertEquals("Suva, Fiji", info.getAddress());
        assertTrue(info.isSelected());

        assertTrue(store.hasPhoto("5", trip));
        assertFalse(store.hasPhoto("5", other));

        store.deleteMap(trip);
        assertNull(store.getMap(trip));
        // Deleting a collection also removes its photos.
        assertTrue(store.getPhotos(trip).isEmpty());

        store.replaceMarkerSet(new FlickrPhoto[]{photo("1", 1, 1), photo("2", 2, 2)});
        // The second call replaces the first set rather than adding to it, which leaves one photo.
        store.replaceMarkerSet(new FlickrPhoto[]{photo("3", 3, 3)});
        assertEquals(1, store.getMarkerSet().size());
        assertEquals("3", store.getMarkerSet().get(0).getPhotoId());

        // A new database version makes the tables anew.
        MapDatabaseHelper helper = MapDatabaseHelper.getInstance(app());
        // The store still answers after the upgrade without being reopened.
        helper.onUpgrade(helper.getWritableDatabase(), 1, 2);
        assertTrue(store.getMaps().isEmpty());
        store.close();
    }

    @Test
    public void bundleCodecAndParcelsRoundTrip() throws Exception {
        Map map = new Map();
        map.setMapId(4);
        map.setTitle("Trip");
        FlickrPhoto photo = photo("5", -18.1248, 178.4501);
        // An index of 12 checks that the codec carries the index, not only the JSON fields.
        photo.setIndex(12);
        map.setPhotos(new ArrayList<>(Arrays.asList(photo)));
        Bundle bundle = new Bundle();
        new MapBundleCodec().writeMap(map, bundle);
        Map read = new MapBundleCodec().readMap(bundle);
        assertEquals("Trip", read.getTitle());
        assertEquals(12, read.getPhotos().get(0).getIndex());
        assertEquals(178.4501, read.getPhotos().get(0).getLongitude(), 0);
        // A photo without thumbnail bytes reads back as an empty array, not null.
        assertEquals(0, read.getPhotos().get(0).getThumbnail().length);
        Bundle empty = new Bundle();
        new MapBundleCodec().writePhotos(new ArrayList<FlickrPhoto>(), empty);
        // An empty list is written here, and readPhotos is expected to return null for it rather
        // than an empty list.
        assertNull(new MapBundleCodec().readPhotos(empty));

        Parcel parcel = Parcel.obtain();
        map.writeToParcel(parcel, 0);
        // The map and the details share one parcel, so they must be read back in the order they
        // were written.
        details("d", true).writeToParcel(parcel, 0);
        // Reading starts at the current position, so the parcel is rewound to 0 after writing.
        parcel.setDataPosition(0);
        Map parcelled = Map.CREATOR.createFromParcel(parcel);
        PhotoDetailInfo info = PhotoDetailInfo.CREATOR.createFromParcel(parcel);
        assertEquals(4, parcelled.getMapId());
        assertEquals("Ann", parcelled.getPhotos().get(0).getOwnerName());
        // getSizedUrl puts the size letter, here n, just before the extension.
        assertEquals("https://live.staticflickr.com/9/5_ab_n.jpg", parcelled.getPhotos().get(0).getSizedUrl("n"));
        assertEquals("Suva, Fiji", info.getAddress());
        assertTrue(info.isSelected());
    }

    @Test
    public void canSyncFollowsTheConnectionSetting() {
        ConnectivityManager manager = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        ConnectionChecker checker = new ConnectionChecker(app());
        boolean[] results = new boolean[6];
        int i = 0;
        // Results fill setting by setting, Wi-Fi then mobile within each, so the expected array
        // reads in pairs.
        for (String setting : new String[]{"WIFI", "ANY", "SOMETIMES"}) {
            PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("pref_syncConnectionType", setting).commit();
            for (int type : new int[]{ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
                shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                        NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
                results[i++] = checker.canSync(checker.getNetworkState());
            }
        }
        // WIFI allows only Wi-Fi, ANY allows both, and SOMETIMES allows neither.
        assertArrayEquals(new boolean[]{true, false, true, true, false, false}, results);
        shadowOf(manager).setActiveNetworkInfo(null);
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("pref_syncConnectionType", "ANY").commit();
        // With no active network even ANY refuses.
        assertFalse(checker.canSync(checker.getNetworkState()));
    }

    @Test
    public void formatAddressJoinsThePartsThatAreThere() {
        PhotoDetailInfo info = new PhotoDetailInfo();
        info.formatAddress("Tower", "", "Paris", "", "France");
        // Empty parts are skipped along with their commas.
        assertEquals("Tower, Paris, France", info.getAddress());
        info.formatAddress("", "Shibuya", "Tokyo", "Kanto", null);
        // The third part, Tokyo, is left out here, although Paris was kept above: the test expects
        // the third part only when the second is empty. A null part is skipped like an empty one.
        assertEquals("Shibuya, Kanto", info.getAddress());
        info.formatAddress(null, null, "", "", "");
        // With every part missing, the address is empty rather than a string of commas.
        assertEquals("", info.getAddress());
    }

    @Test
    public void tokenStoreTakesTheUserIdFromTheResponse() {
        FlickrTokenStore store = new FlickrTokenStore(app());
        // The token's third argument is the raw response, and the user id is read from its
        // user_nsid field.
        store.saveToken(new Token("a", "b", "fullname=Lea&oauth_token=a&user_nsid=42%40N00&username=lea"));
        // The id is returned still URL-encoded.
        assertEquals("42%40N00", store.loadUserId());
        store.saveToken(new Token("a", "b", "oauth_token=a&oauth_token_secret=b"));
        // Saving a token whose response has no user_nsid clears the id kept from the previous
        // token.
        assertNull(store.loadUserId());
    }
}
