/*
 * Covers the saved-collections screens end to end. Collections are written straight to
 * PhotoMapStore from a live search. The list screen, the detail grid and its map are then driven
 * through clicks, action-mode menus and dialogs. Every change is checked both on screen and by
 * reading the store back, and tests idle the main looper after clicks so posted UI work runs
 * before the asserts.
 */
package com.dallezo.photoatlas.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.dallezo.photoatlas.AppTestBase;
import com.dallezo.photoatlas.R;
import com.dallezo.photoatlas.activities.PhotoDetailActivity;
import com.dallezo.photoatlas.activities.UserMapDetailActivity;
import com.dallezo.photoatlas.activities.UserMapListActivity;
import com.dallezo.photoatlas.database.PhotoMapStore;
import com.dallezo.photoatlas.flickr.FlickrClient;
import com.dallezo.photoatlas.models.FlickrPhoto;
import com.dallezo.photoatlas.models.Map;
import com.google.android.gms.maps.model.LatLngBounds;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;

public class CollectionsTest extends AppTestBase {

    /** Saves the first photos of the Paris search into a new collection. */
    private long saveCollection(String name, int photoCount) throws Exception {
        // Each photo is stored with the detail info fetched for it, so saving n photos costs one
        // search plus n info calls.
        FlickrClient client = new FlickrClient(app());
        ArrayList<FlickrPhoto> photos = client.searchPhotos(2.2, 48.7, 2.5, 49.0, 30, "interestingness-desc", null, null);
        PhotoMapStore store = new PhotoMapStore(app());
        store.open();
        // insertMap returns the new collection's id, which ties the photos to it and which the
        // screens receive as the mapId extra.
        long mapId = store.insertMap(name);
        // A photoCount of 0 leaves an empty collection. A count above the search's result size
        // fails with IndexOutOfBoundsException.
        for (int i = 0; i < photoCount; i++) {
            store.insertPhoto(photos.get(i), client.getPhotoInfo(photos.get(i).getPhotoId()), mapId);
        }
        store.close();
        return mapId;
    }

    /**
     * Reads every collection with its photos through a separately opened store, so it sees what
     * the screens committed, not their in-memory lists.
     */
    private static ArrayList<Map> storedMaps() throws Exception {
        PhotoMapStore store = new PhotoMapStore(app());
        store.open();
        ArrayList<Map> maps = store.getMapsWithThumbnails();
        for (Map map : maps) map.setPhotos(store.getPhotos(map.getMapId()));
        store.close();
        return maps;
    }

    private static void clickDialogButton(int which) {
        ((AlertDialog) latestDialog()).getButton(which).performClick();
        // Idling runs what the click posted, such as dismissing the dialog and running its
        // callbacks, before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void noCollectionsShowsTheEmptyText() {
        // With an empty store, the list shows its empty-state text.
        UserMapListActivity list = Robolectric.buildActivity(UserMapListActivity.class).setup().get();
        TextView empty = (TextView) list.findViewById(R.id.tv_no_maps);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertTrue(empty.getText().toString().startsWith("You don't have any collections yet."));
    }

    @Test
    public void collectionsOpenRenameAndDelete() throws Exception {
        long paris = saveCollection("Paris", 2);
        long tokyo = saveCollection("Tokyo", 0);
        UserMapListActivity list = Robolectric.buildActivity(UserMapListActivity.class).setup().get();
        UserMapListFragment fragment = (UserMapListFragment) list.getFragmentManager().findFragmentById(R.id.usermap_list_fragment);
        GridView grid = fragment.gridView;
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("Paris", ((Map) grid.getItemAtPosition(0)).getTitle());
        // Idling lets the grid lay out its cells so that getChildAt returns views with their
        // covers set.
        shadowOf(Looper.getMainLooper()).idle();
        ImageView tokyoCover = (ImageView) grid.getChildAt(1).findViewById(R.id.imgCover);
        // Tokyo has no photos, so its cover falls back to the placeholder drawable.
        assertEquals(R.drawable.ic_photo_placeholder, shadowOf(tokyoCover.getDrawable()).getCreatedFromResId());

        // A plain tap opens the detail screen for that collection's id.
        grid.performItemClick(grid.getChildAt(0), 0, paris);
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(UserMapDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(paris, open.getLongExtra("mapId", -1));

        // A long press starts the fragment's action mode, whose menu carries the edit and delete
        // actions.
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, paris);
        fragment.actionMode.getMenu().performIdentifierAction(R.id.menu_usermap_edit, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // The rename dialog is a fragment, found by its "edit_map" tag.
        EditMapDialogFragment edit = (EditMapDialogFragment) list.getFragmentManager().findFragmentByTag("edit_map");
        ((EditText) edit.getView().findViewById(R.id.txt_map_name)).setText("Paris 2024");
        edit.getView().findViewById(R.id.btn_edit_map).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(withText(list.getWindow().getDecorView(), "Collection renamed to Paris 2024."));
        // The new name must reach both the store and the grid's adapter.
        assertEquals("Paris 2024", storedMaps().get(0).getTitle());
        assertEquals("Paris 2024", ((Map) fragment.gridView.getItemAtPosition(0)).getTitle());

        fragment.gridView.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, paris);
        fragment.actionMode.getMenu().performIdentifierAction(R.id.menu_usermap_delete, 0);
        // Delete asks first, naming the collection by its current title.
        assertEquals("Are you sure you want to delete the collection Paris 2024?", dialogText(latestDialog(), android.R.id.message));
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        ArrayList<Map> left = storedMaps();
        assertEquals(1, left.size());
        assertEquals(tokyo, left.get(0).getMapId());
        PhotoMapStore store = new PhotoMapStore(app());
        store.open();
        // Deleting a collection removes its photos too, not only the collection row.
        assertTrue(store.getPhotos(paris).isEmpty());
        store.close();
        // The action mode ends with the deletion, and the fragment clears its field.
        assertNull(fragment.actionMode);
    }

    @Test
    public void collectionGridMapAndDeletion() throws Exception {
        long paris = saveCollection("Paris", 3);
        Intent intent = new Intent(app(), UserMapDetailActivity.class).putExtra("mapId", paris);
        // The detail screen takes the collection id from the mapId extra.
        UserMapDetailActivity detail = Robolectric.buildActivity(UserMapDetailActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Collection: Paris", detail.getSupportActionBar().getTitle());
        UserMapGridFragment gridFragment = (UserMapGridFragment) detail.getSupportFragmentManager().findFragmentById(R.id.usermap_detail_container);
        RecyclerView cells = (RecyclerView) gridFragment.getView().findViewById(R.id.recyclerView);
        assertEquals(3, cells.getAdapter().getItemCount());
        // Cell 1 is the second photo of the search, the same id as PARIS[1] in ExploreMapTest. The
        // tap opens details in usermap mode.
        cells.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent open = shadowOf(detail).getNextStartedActivity();
        assertEquals(PhotoDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("usermap", open.getStringExtra("mode"));
        assertEquals("52000015838", open.getStringExtra("photo_id"));

        // Long press, delete and confirm remove one photo from both the grid and the store, so 3
        // photos become 2.
        cells.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        gridFragment.actionMode.getMenu().performIdentifierAction(R.id.menu_usermap_photo_delete, 0);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        cells = (RecyclerView) gridFragment.getView().findViewById(R.id.recyclerView);
        assertEquals(2, cells.getAdapter().getItemCount());
        assertEquals(2, storedMaps().get(0).getPhotos().size());

        shadowOf(detail).clickMenuItem(R.id.menu_usermap_map);
        shadowOf(Looper.getMainLooper()).idle();
        FlickrMapFragment map = (FlickrMapFragment) detail.getSupportFragmentManager().findFragmentByTag("map_fragment");
        // The map is ready when it has one image view per remaining photo, here 2.
        waitUntil(() -> map.googleMap != null && views(map.getView(), ImageView.class).size() == 2);
        // The camera is fitted so that every stored photo lies inside the visible region.
        LatLngBounds visible = map.googleMap.getProjection().getVisibleRegion().latLngBounds;
        for (FlickrPhoto photo : storedMaps().get(0).getPhotos()) assertTrue(visible.contains(photo.getLatLng()));

        ImageView marker = views(map.getView(), ImageView.class).get(1);
        marker.performClick();
        // The info window's image loads asynchronously, so the wait ends only when the bitmap has
        // arrived at width 320.
        waitUntil(() -> {
            ImageView image = (ImageView) map.getView().findViewById(R.id.imgInfoPhoto);
            return image != null && image.getDrawable() instanceof BitmapDrawable
                    && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 320;
        });
        ((View) map.getView().findViewById(R.id.imgInfoPhoto).getParent()).performClick();
        // Marker 1 opens the second stored photo, so markers follow the stored photo order.
        open = shadowOf(detail).getNextStartedActivity();
        assertEquals(storedMaps().get(0).getPhotos().get(1).getPhotoId(), open.getStringExtra("photo_id"));

        shadowOf(detail).clickMenuItem(R.id.menu_usermap_grid);
        shadowOf(Looper.getMainLooper()).idle();
        // The grid menu item swaps the map fragment back for the grid fragment.
        assertTrue(detail.getSupportFragmentManager().findFragmentById(R.id.usermap_detail_container) instanceof UserMapGridFragment);

        // A collection that is no longer there: the screen closes.
        intent.putExtra("mapId", paris + 1);
        // Only one collection is saved in this test, so no collection has paris + 1 as its id and
        // the activity finishes during setup.
        assertTrue(Robolectric.buildActivity(UserMapDetailActivity.class, intent).setup().get().isFinishing());
    }
}
