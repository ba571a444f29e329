/*
 * Drives PhotoDetailActivity under Robolectric and checks what its page fragment shows and does:
 * the photo details, the large image, the sliding panel, Favorite, Save and the Flickr link. Each
 * test builds the activity from an intent, idles the main looper, and then takes the pager page
 * whose title matches the photo it wants. In "explore" mode the intent carries a search result
 * list and a position. In "usermap" mode it carries a map id and a photo id of rows already in
 * PhotoMapStore. Checks on favourites and saved photos read the local store afresh each time, and
 * favourites are also checked against Flickr through a signed getInfo call.
 */
package com.dallezo.photoatlas.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.dallezo.photoatlas.AppTestBase;
import com.dallezo.photoatlas.R;
import com.dallezo.photoatlas.activities.PhotoDetailActivity;
import com.dallezo.photoatlas.activities.UserMapDetailActivity;
import com.dallezo.photoatlas.database.PhotoMapStore;
import com.dallezo.photoatlas.flickr.FlickrClient;
import com.dallezo.photoatlas.models.FlickrPhoto;
import com.dallezo.photoatlas.models.Map;
import com.dallezo.photoatlas.utils.FlickrTokenStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.ArrayList;

public class PhotoDetailTest extends AppTestBase {
    private ActivityController<PhotoDetailActivity> controller;
    private PhotoDetailActivity activity;
    /**
     * The page fragment of the photo last asked for. It is reassigned by every call to open, so
     * later assertions refer to the most recently opened activity.
     */
    private PhotoDetailFragment page;

    private ArrayList<FlickrPhoto> parisPhotos() throws Exception {
        // Asks Flickr for 30 photos sorted by interestingness-desc inside this fixed box. Every
        // test indexes into the result, so positions such as 2 or 0 only mean the intended photo
        // while that order stays the same.
        return new FlickrClient(app()).searchPhotos(2.2, 48.7, 2.5, 49.0, 30, "interestingness-desc", null, null);
    }

    private void open(Intent intent, String photoTitle) {
        // setup() carries the activity through create, start and resume. Idling the looper
        // afterwards lets posted work such as the pager's fragment transactions run, so the pages
        // exist before pageTitled searches them.
        controller = Robolectric.buildActivity(PhotoDetailActivity.class, intent).setup();
        activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        page = pageTitled(photoTitle);
    }

    private PhotoDetailFragment pageTitled(String photoTitle) {
        // Pages are matched by the text of their title view, not by index, because the pager keeps
        // neighbouring pages attached too. Fragments with no view yet are skipped, and when
        // nothing matches, the caller's later page.getView() fails with a NullPointerException.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f.getView() != null && photoTitle.equals(((TextView) f.getView().findViewById(R.id.tvTitle)).getText().toString())) {
                return (PhotoDetailFragment) f;
            }
        }
        return null;
    }

    private void openExplore(int position) throws Exception {
        Intent intent = new Intent(app(), PhotoDetailActivity.class);
        intent.putParcelableArrayListExtra("photos", parisPhotos());
        intent.putExtra("position", position);
        intent.putExtra("mode", "explore");
        // The title is fixed, so callers pass a position whose photo is the cafe photo. Every test
        // here uses 2 for it.
        open(intent, "Cafe corner in Paris");
        // The test waits for the loaded info and for the Save button to be visible. Tests that
        // open the activity directly instead of through openExplore act before the info has
        // loaded.
        waitUntil(() -> page.photoDetailInfo != null && page.getView().findViewById(R.id.btn_save).getVisibility() == View.VISIBLE);
    }

    private String text(int id) {
        return ((TextView) page.getView().findViewById(id)).getText().toString();
    }

    /**
     * A new store is opened for each call, so each poll inside waitUntil sees what the database
     * holds at that moment. The checked SQLException is rethrown as an AssertionError so the
     * helper can be called from a lambda.
     */
    private static boolean favoriteStored(long row) {
        PhotoMapStore store = new PhotoMapStore(app());
        try {
            store.open();
            return store.getPhotoDetail(row).isSelected();
        } catch (java.sql.SQLException e) {
            throw new AssertionError(e);
        } finally {
            store.close();
        }
    }

    private void settlePanel() {
        // Sixty frames of 16 ms give about a second of simulated time. View.computeScroll is
        // normally called while drawing, so it is called here by hand to step the panel's scroll
        // animation each frame.
        for (int i = 0; i < 60; i++) {
            page.slidingLayout.computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    @Test
    public void detailsShowPhotoInfoLargeImageAndPanel() throws Exception {
        openExplore(2);
        // On the first open a hint dialog comes up over the details, and its title is checked
        // before anything else.
        assertEquals(app().getString(R.string.photo_hint_title), dialogText(latestDialog(), androidx.appcompat.R.id.alertTitle));
        assertEquals("by Tom Baker", text(R.id.tvUsername));
        assertEquals("Cafe corner, taken on a walk through Paris. More photos", text(R.id.tvDescription));
        assertEquals("2013-06-08 15:55:00", text(R.id.tvDateTaken));
        // Only a range of days is fixed for the posted date. The time of day is checked only for
        // its shape.
        assertTrue(text(R.id.tvDatePosted).matches("2017-10-(1[3-5]) \\d\\d:\\d\\d:\\d\\d"));
        assertEquals("Le Marais, Paris, Ile-de-France, France", text(R.id.tvLocation));
        ImageView image = (ImageView) page.getView().findViewById(R.id.imgLandscape);
        // The drawable can be set before the large image arrives, so the test waits for a
        // 1024-pixel-wide bitmap rather than for any drawable.
        waitUntil(() -> image.getDrawable() != null && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 1024);

        View upper = page.getView().findViewById(R.id.photo_detail_upper);
        // Each tap on the image toggles the upper overlay, so two taps bring it back to visible.
        image.performClick();
        assertEquals(View.INVISIBLE, upper.getVisibility());
        image.performClick();
        assertEquals(View.VISIBLE, upper.getVisibility());

        page.getView().findViewById(R.id.img_slide).performClick();
        settlePanel();
        assertTrue(page.panelOpen);
        // With the panel open, Back only closes the panel, which the isFinishing check confirms.
        // After that, the close button finishes the activity.
        activity.onBackPressed();
        settlePanel();
        assertFalse(page.panelOpen);
        assertFalse(activity.isFinishing());
        page.getView().findViewById(R.id.btn_close).performClick();
        assertTrue(activity.isFinishing());

        // Offline, the image can't be downloaded: the error shows and the spinner stops.
        Intent intent = new Intent(app(), PhotoDetailActivity.class).putExtra("mode", "explore")
                .putParcelableArrayListExtra("photos", parisPhotos()).putExtra("position", 6);
        whileFlickrUnreachable(() -> {
            open(intent, "Street market in Paris");
            waitUntil(() -> ShadowDialog.getShownDialogs().stream().anyMatch(dialog -> dialog instanceof AlertDialog
                    && app().getString(R.string.image_download_error).equals(dialogText(dialog, android.R.id.message))));
        });
        // The error dialog alone is not enough: the progress spinner must also have been hidden.
        assertEquals(View.GONE, page.getView().findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void flickrButtonOpensThePhotoPage() throws Exception {
        openExplore(2);
        page.getView().findViewById(R.id.btnFlickr).performClick();
        // The shadow only records the started intent instead of launching a browser, so the intent
        // can be read back here.
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://www.flickr.com/photos/12037949@N03/52000039595", view.getDataString());
    }

    @Test
    public void favoriteSignsInThenMarksThePhotoOnFlickrAndInTheCollection() throws Exception {
        PhotoMapStore store = new PhotoMapStore(app());
        store.open();
        // Two photos of one map are stored, so the usermap pager has a second page. Their row ids
        // are what favoriteStored polls later.
        long mapId = store.insertMap("Paris");
        FlickrPhoto photo = parisPhotos().get(2);
        FlickrClient client = new FlickrClient(app());
        long row = store.insertPhoto(photo, client.getPhotoInfo(photo.getPhotoId()), mapId);
        FlickrPhoto next = parisPhotos().get(0);
        long nextRow = store.insertPhoto(next, client.getPhotoInfo(next.getPhotoId()), mapId);
        store.close();
        Intent intent = new Intent(app(), PhotoDetailActivity.class);
        intent.putExtra("mode", "usermap");
        intent.putExtra("map_id", mapId);
        intent.putExtra("photo_id", photo.getPhotoId());
        open(intent, "Cafe corner in Paris");
        // In usermap mode the photo is already in a collection, so Save is hidden.
        assertEquals(View.GONE, page.getView().findViewById(R.id.btn_save).getVisibility());

        // With no token stored, the first tap opens the sign-in dialog instead of sending a
        // request. After signIn completes, a second tap is needed to actually mark the photo.
        page.getView().findViewById(R.id.btnFavorite).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        FlickrAuthDialogFragment signIn = (FlickrAuthDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("flickrAuthorizationDialog");
        signIn(signIn.getView());
        page.getView().findViewById(R.id.btnFavorite).performClick();
        waitUntil(() -> favoriteStored(row));
        // Besides the local row, the test checks the photo's isfavorite state on the server
        // through a signed getInfo call with the token saved at sign-in.
        assertTrue(client.getSignedPhotoInfo(photo.getPhotoId(), new FlickrTokenStore(app()).loadToken()).isSelected());

        // The next photo needs no second sign-in.
        ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(1);
        // Page 1 holds the second stored photo. Tapping its star must reuse the saved token
        // without showing the sign-in dialog again.
        pageTitled("Harbour boats in Paris").getView().findViewById(R.id.btnFavorite).performClick();
        waitUntil(() -> favoriteStored(nextRow));

        // Opened again as a favourite, and back from the browser: one tap takes it off.
        open(intent, "Cafe corner in Paris");
        Button star = (Button) page.getView().findViewById(R.id.btnFavorite);
        // The star's icon resource shows the favourite state. The test waits for the filled icon,
        // which the reopened page gets from the stored row.
        waitUntil(() -> shadowOf(star.getCompoundDrawables()[0]).getCreatedFromResId() == R.drawable.ic_action_important);
        // Pausing and resuming stands for coming back from the browser. The single tap that
        // follows must still remove the favourite both locally and on Flickr.
        controller.pause().resume();
        star.performClick();
        waitUntil(() -> !favoriteStored(row));
        assertEquals(R.drawable.ic_action_not_important, shadowOf(star.getCompoundDrawables()[0]).getCreatedFromResId());
        assertFalse(client.getSignedPhotoInfo(photo.getPhotoId(), new FlickrTokenStore(app()).loadToken()).isSelected());
    }

    @Test
    public void favoriteOffWifiWithWifiOnlySettingShowsNoWifiDialog() throws Exception {
        // The Wi-Fi-only setting is combined with a token and secret already saved under
        // FlickrTokenPrefs, so Favorite goes straight to the connection check instead of asking
        // for sign-in. The test relies on the default active network not being Wi-Fi.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("pref_syncConnectionType", "WIFI").commit();
        app().getSharedPreferences("FlickrTokenPrefs", 0).edit().putString("token", "t").putString("secret", "s").commit();
        Intent intent = new Intent(app(), PhotoDetailActivity.class);
        intent.putParcelableArrayListExtra("photos", parisPhotos());
        intent.putExtra("position", 2);
        intent.putExtra("mode", "explore");
        open(intent, "Cafe corner in Paris");
        page.getView().findViewById(R.id.btnFavorite).performClick();
        assertEquals(app().getString(R.string.no_wifi_title), dialogText(latestDialog(), androidx.appcompat.R.id.alertTitle));

        // Wi-Fi comes back while the details are open: Favorite sends its request.
        shadowOf(app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        page.getView().findViewById(R.id.btnFavorite).performClick();
        // The saved token "t" was never issued by the server, which answers such calls with code
        // 98 and this message. Seeing it proves the request was really sent.
        waitUntil(() -> withText(activity.getWindow().getDecorView(), "Invalid auth token") != null);
    }

    @Test
    public void saveToNewCollectionThenAlreadySavedNotice() throws Exception {
        openExplore(2);
        page.getView().findViewById(R.id.btn_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AddToMapDialogFragment add = (AddToMapDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("add_photo_to_map");
        AlertDialog addDialog = (AlertDialog) add.getDialog();
        // On the first save the collection hint is visible. Its positive button opens the
        // create-map dialog.
        assertEquals(View.VISIBLE, addDialog.findViewById(R.id.layout_collection_hint).getVisibility());
        addDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        CreateMapDialogFragment create = (CreateMapDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("create_map");
        EditText name = (EditText) create.getView().findViewById(R.id.txt_map_name);
        // Creating with an empty name sets an error on the field and creates nothing, so the
        // second click with a name is the one that saves.
        create.getView().findViewById(R.id.btn_create_map).performClick();
        assertEquals(app().getString(R.string.enter_map_name), name.getError().toString());
        name.setText("Paris trip");
        create.getView().findViewById(R.id.btn_create_map).performClick();
        AlertDialog saved = (AlertDialog) latestDialog();
        assertEquals("The photo was saved to Paris trip.", dialogText(saved, android.R.id.message));

        PhotoMapStore store = new PhotoMapStore(app());
        store.open();
        // getMaps().get(0) relies on "Paris trip" being the only map in the store.
        Map map = store.getMaps().get(0);
        assertEquals("Paris trip", map.getTitle());
        ArrayList<FlickrPhoto> stored = store.getPhotos(map.getMapId());
        assertEquals("52000039595", stored.get(0).getPhotoId());
        assertEquals("Le Marais, Paris, Ile-de-France, France", store.getPhotoDetail(stored.get(0).getIndex()).getAddress());
        store.close();

        // The neutral button of the saved notice opens UserMapDetailActivity for the new map,
        // passed as the long extra "mapId".
        saved.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent goTo = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserMapDetailActivity.class.getName(), goTo.getComponent().getClassName());
        assertEquals(map.getMapId(), goTo.getLongExtra("mapId", -1));

        page.getView().findViewById(R.id.btn_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        add = (AddToMapDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("add_photo_to_map");
        ListView maps = (ListView) add.getDialog().findViewById(R.id.listView_select_map);
        // Choosing the same map again gives the already-saved notice instead of a second copy.
        shadowOf(maps).performItemClick(0);
        assertEquals("The photo is already in Paris trip.", dialogText(latestDialog(), android.R.id.message));

        // Offline the details stay empty, and the photo is saved all the same.
        Intent intent = new Intent(app(), PhotoDetailActivity.class).putExtra("mode", "explore")
                .putParcelableArrayListExtra("photos", parisPhotos()).putExtra("position", 0);
        // A null active network means no connection. The newly opened page cannot load its
        // details, yet saving it into the existing map still succeeds.
        shadowOf(app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        open(intent, "Harbour boats in Paris");
        page.getView().findViewById(R.id.btn_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        add = (AddToMapDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("add_photo_to_map");
        shadowOf((ListView) add.getDialog().findViewById(R.id.listView_select_map)).performItemClick(0);
        assertEquals("The photo was saved to Paris trip.", dialogText(latestDialog(), android.R.id.message));
    }
}
