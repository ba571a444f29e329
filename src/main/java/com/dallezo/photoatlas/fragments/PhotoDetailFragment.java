/*
 * Shows one Flickr photo full-screen, with a sliding panel of its details and actions to favorite
 * it, open it on Flickr or add it to a map. onCreate reads the photo, mode, screen size and token
 * strings from the arguments and the saved state. onCreateView builds the views and, by mode,
 * loads the image and the details from Flickr through AsyncTasks ("explore") or the details from
 * the PhotoMapStore database ("usermap"). The image and detail loads run independently and share
 * the imageLoaded and detailsLoaded flags, so in explore mode the save button appears when the
 * later of the two finishes. The host activity must implement PanelController and
 * DetailFragmentListener; it supplies the network state and gets the connectivity changes heard
 * while the fragment is resumed.
 */
package com.dallezo.photoatlas.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dallezo.photoatlas.R;
import com.dallezo.photoatlas.database.PhotoMapStore;
import com.dallezo.photoatlas.interfaces.PanelController;
import com.dallezo.photoatlas.flickr.FavoriteResult;
import com.dallezo.photoatlas.flickr.FlickrClient;
import com.dallezo.photoatlas.models.FlickrPhoto;
import com.dallezo.photoatlas.models.PhotoDetailInfo;
import com.dallezo.photoatlas.models.ZoomLevelTable;
import com.dallezo.photoatlas.utils.AtlasException;
import com.dallezo.photoatlas.utils.ConnectionChecker;
import com.dallezo.photoatlas.utils.NetworkChangeReceiver;
import com.dallezo.photoatlas.utils.NetworkState;
import com.dallezo.photoatlas.utils.PhotoDetailHolder;
import com.dallezo.photoatlas.utils.PreferencesStore;
import com.dallezo.photoatlas.views.ScalableLandscapeImageView;
import com.dallezo.photoatlas.views.ScalablePortraitImageView;
import com.google.android.material.snackbar.Snackbar;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.sql.SQLException;

import org.scribe.model.Token;

public class PhotoDetailFragment extends Fragment  implements FlickrAuthDialogFragment.AuthListener, View.OnClickListener,
        NetworkChangeReceiver.NetworkListener {

    /**
     * A reference is kept so that starting a new download first cancels the previous one;
     * favoriteTask and detailTask are kept for the same reason.
     */
    private BitmapLoadTask bitmapTask;
    private FavoriteToggleTask favoriteTask;
    private DetailInfoLoadTask detailTask;
    ImageView imgSlide;

    public interface DetailFragmentListener {
        void onDetailFragmentReady (PhotoDetailFragment fragment);
    }
    private DetailFragmentListener listener;

    /**
     * Package-private and restored from saved state in onCreate; when it is already set,
     * loadDetailInfo shows it instead of asking Flickr again, for example after a rotation.
     */
    PhotoDetailInfo photoDetailInfo;
    private FlickrPhoto photo;
    /**
     * Holds photo.getBitmap() or the result of the last download; showImage reads it, and
     * BitmapLoadTask writes it from its background thread.
     */
    private Bitmap photoBitmap;
    private ScalablePortraitImageView imgPortrait;
    private ScalableLandscapeImageView imgLandscape;

    /**
     * Set from the shown details and by FavoriteToggleTask results. Each toggle requests the
     * opposite of this value.
     */
    private boolean favorited = false;
    /**
     * Whether the upper details and the panel are shown. Tapping the image toggles it, it is saved
     * across recreation, and onCreateView applies it.
     */
    private boolean detailsVisible = true;
    /**
     * Read by collapsePanel; this class never assigns it, so it stays false unless it is set from
     * elsewhere in the package.
     */
    boolean panelOpen;

    /**
     * Screen size passed to newInstance; at 800 or more, a second, larger photo size is fetched
     * and picked by this value.
     */
    private float screenDimen = 0;
    /**
     * Either "explore" (image and details from Flickr, save button wired) or "usermap" (details
     * from the local database); onCreateView loads nothing for any other value.
     */
    private String mode = "";
    private String photoTitle;

    private View rootView;
    private View photoLayout;
    private ProgressBar progressBar;

    private TextView usernameView;
    private TextView descriptionView;
    private TextView dateTakenView;
    private TextView datePostedView;
    private TextView locationView;

    private TextView descriptionHdrView;
    private TextView dateTakenHdrView;
    private TextView datePostedHdrView;
    private TextView locationHdrView;
    TextView titleView;
    private Button favoriteButton;
    private Button flickrButton;
    private Button saveButton;

    private PhotoMapStore dbHelper;
    private PanelController networkAware;
    private NetworkChangeReceiver connectivityReceiver;
    private Snackbar snackbar;

    private Context context;
    /**
     * Rebuilt from tokenToken and tokenSecret in onCreate, onCreateView and onResume, and replaced
     * by onAuthorized. DetailInfoLoadTask signs its request only when this is non-null and not
     * empty.
     */
    Token token;
    private String tokenToken;
    private String tokenSecret;
    private RelativeLayout photoDetailUpper;
    SlidingUpPanelLayout slidingLayout;
    LinearLayout slidingPanel;

    /**
     * Set after the details and the image have been shown. showImage checks detailsLoaded and
     * showDetailInfo checks imageLoaded, so the save button is revealed by whichever finishes
     * second.
     */
    private boolean detailsLoaded = false;
    private boolean imageLoaded = false;

    public PhotoDetailFragment() {
    }

    /**
     * Packs the arguments that onCreate reads back. token must be non-null, because its token and
     * secret strings are read here.
     */
    public static PhotoDetailFragment newInstance(FlickrPhoto photo,
                                                  String mode,
                                                  float screenDimen,
                                                  Token token) {
        PhotoDetailFragment fragment = new PhotoDetailFragment();
        Bundle args = new Bundle();
        args.putParcelable("photo", photo);
        args.putString("mode", mode);
        args.putFloat("screenDimen", screenDimen);
        args.putString("token_secret", token.getSecret());
        args.putSerializable("token_token", token.getToken());
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Shows the dialog for adding the photo to a map.
     */
    final void showAddToMapDialog() {
        FragmentManager fm = getFragmentManager();
        AddToMapDialogFragment addToMapDialog = AddToMapDialogFragment
                .newInstance(photo, photoDetailInfo, context);
        addToMapDialog.show(fm, "add_photo_to_map");
    }

    /*
     * Checks the connection and shows or dismisses the 'no connection' notification.
     */
    private void checkConnection() {
        ConnectionChecker checker = new ConnectionChecker(context);
        NetworkState state = checker.getNetworkState();
        if (!checker.canSync(state)) {
            showNoConnectionSnackbar();
        } else {
            dismissSnackbar();
        }
    }

    /*
     * Loads the image, either from the cached bitmap, or via AsyncTask to load from the server.
     * On large screens, also loads a larger-sized photo based on the screen size.
     */
    private void loadPhotoImage() {
        // A download starts only when the photo holds no bitmap and canSync() is true.
        // Otherwise whatever is held is shown, and showImage skips a null bitmap.
        photoBitmap = photo.getBitmap();
        if (photoBitmap != null || !networkAware.canSync()){
            showImage();
            imageLoaded = true;
        } else {
            // cancel(true) may interrupt the earlier task's thread, and a cancelled AsyncTask does
            // not run onPostExecute.
            if (bitmapTask != null) {
                bitmapTask.cancel(true);
            }
            bitmapTask = new BitmapLoadTask();
            // The 640 size is fetched first; on screens of 800 or more, DescriptionLoadTask then
            // looks up a larger size and downloads it with a second BitmapLoadTask.
            bitmapTask.execute(photo.getSizedUrl(getResources().getString(R.string.flickr_size_640)));
            if (screenDimen >= 800)
                new DescriptionLoadTask().execute("");
        }
    }

    /*
     * Loads the additional info for the fragment via AsyncTask from the web service.
     */
    private void loadDetailInfo() {

        // The image is requested in both branches, so it loads even when the details come from
        // memory or cannot be fetched.
        loadPhotoImage();

        NetworkState state = networkAware.getNetworkState();
        // Flickr is asked only when no details are held and the network is connected. A restored
        // photoDetailInfo, or no connection, takes the else branch with the held details or an
        // empty PhotoDetailInfo.
        if (photoDetailInfo == null && state.isConnected()) {
            if (detailTask != null) {
                detailTask.cancel(true);
            }
            detailTask = new DetailInfoLoadTask();
            detailTask.execute(photo.getPhotoId());
        } else {
            if(photoDetailInfo == null){
                photoDetailInfo = new PhotoDetailInfo();
            }
            // showDetailInfo sets the panel height from titleView.getHeight(), which is 0 before
            // layout. The call therefore waits for the first global layout, and the listener
            // removes itself so it runs only once.
            ViewTreeObserver vto = titleView.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    titleView
                            .getViewTreeObserver()
                            .removeOnGlobalLayoutListener(
                                    this);
                    showDetailInfo(photoDetailInfo);
                    detailsLoaded = true;
                }
            });
        }
    }

    /*
     * Loads the additional info for the fragment from the database.
     */
    private void loadDetailInfoFromDb() {

        loadPhotoImage();

        // Any helper left from an earlier call is closed before a new one is made, and the finally
        // block closes this one whatever the outcome.
        if (dbHelper != null) {dbHelper.close();}
        dbHelper = new PhotoMapStore(getActivity());
        try {
            dbHelper.open();
            photoDetailInfo = dbHelper.getPhotoDetail(photo.getIndex());
        } catch (Exception e) {
            // Any exception from open() or getPhotoDetail falls back to an empty PhotoDetailInfo.
            photoDetailInfo = new PhotoDetailInfo();
        } finally {
            dbHelper.close();
            // This is registered in finally, so the details are shown after layout whether or not
            // the read succeeded.
            ViewTreeObserver vto = titleView.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    titleView
                            .getViewTreeObserver()
                            .removeOnGlobalLayoutListener(
                                    this);
                    showDetailInfo(photoDetailInfo);
                }
            });
        }
    }

    /*
     * Dismisses the 'no connection' Snackbar
     */
    private void dismissSnackbar() {
        if (snackbar != null) {
            snackbar.dismiss();
        }
    }

    /**
     * Opens the page of the current photo on Flickr.
     */
    final void openOnFlickr() {
        String photoPageUrl = photo.getPageUrl();
        // The page URL is opened with ACTION_VIEW, so whichever app handles that URL shows the
        // page.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(photoPageUrl)));
    }

    /*
     * Registers a receiver to detect changes in connectivity.
     */
    private void registerConnectivityReceiver() {
        // The receiver is given this fragment as its NetworkListener. It is registered in onResume
        // and unregistered in onPause, so changes are heard only while the fragment is resumed.
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        connectivityReceiver = new NetworkChangeReceiver();
        connectivityReceiver.setListener(this);
        context.registerReceiver(connectivityReceiver, filter);
    }

    /*
     * Displays a 'no connection' Snackbar.
     */
    private void showNoConnectionSnackbar() {
        // A new indefinite Snackbar is made only when none is showing, so repeated network changes
        // do not stack notices; it stays until dismissSnackbar is called.
        if (snackbar == null || !snackbar.isShown()) {
            snackbar = Snackbar.make(rootView, "No connection", Snackbar.LENGTH_INDEFINITE);
            snackbar.show();
        }
    }

    /*
     * Shows the 'progress bar' widget when an AsyncTask is running.
     */
    private void showProgress() {
        // The progressBar that onCreateView found in the layout is used when present. Otherwise a
        // large spinner is created once, centred in layoutPhoto, and reused afterwards.
        if (progressBar == null) {
            progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleLarge);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER);
            progressBar.setLayoutParams(params);
            ViewGroup layout = (ViewGroup) rootView.findViewById(R.id.layoutPhoto);
            layout.addView(progressBar);
        }
        progressBar.setVisibility(View.VISIBLE);
    }

    /*
     * Unregisters the connectivity receiver when the fragment is paused.
     */
    private void unregisterConnectivityReceiver() {
        if (connectivityReceiver != null) {
            try {
                // unregisterReceiver throws IllegalArgumentException when the receiver is not
                // registered; that case is ignored.
                context.unregisterReceiver(connectivityReceiver);
            } catch (IllegalArgumentException e) {
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setHasOptionsMenu(true);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Make sure that container activity implement callback interfaces
        if (!(activity instanceof PanelController)) {
            throw new IllegalArgumentException(
                    "Activity hosting PhotoDetailFragment must implement PanelController.");
        } else {
            networkAware = (PanelController) activity;
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The activity must implement this second interface as well. onDetailFragmentReady is
        // called before the arguments are read, so the listener gets the fragment before photo and
        // mode are set.
        if (!(getActivity() instanceof DetailFragmentListener)) {
            throw new ClassCastException("Hosting activity must implement DetailFragmentListener");
        } else {
            listener = (DetailFragmentListener) getActivity();
            listener.onDetailFragmentReady(this);
            context = getActivity();
            // Values from getArguments() are read first, then saved state overrides mode, token strings,
            // details and visibility. photo and screenDimen come only from getArguments().
            if (getArguments() != null) {
                photo = getArguments().getParcelable("photo");
                screenDimen = getArguments().getFloat("screenDimen");
                mode = getArguments().getString("mode");
                tokenToken = getArguments().getString("token_token");
                tokenSecret = getArguments().getString("token_secret");
            }
            // The bundle is read after the arguments, so saved values win. photo and screenDimen
            // are not in the saved state and stay as the arguments set them.
            if (bundle != null) {
                photoDetailInfo = bundle.getParcelable("detail_info");
                detailsVisible = bundle.getBoolean("isVisible");
                mode = bundle.getString("mode");
                tokenToken = bundle.getString("token_token");
                tokenSecret = bundle.getString("token_secret");
            }
            // Built only after both sources are read, so a token saved in the state replaces the
            // one given at creation.
            token = new Token(tokenToken, tokenSecret);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // onPause sets token to null, so it is rebuilt here from the kept strings.
        token = new Token(tokenToken, tokenSecret);

        View layout = inflater.inflate(R.layout.fragment_photo_detail, container, false);
        rootView = layout;
        photoLayout = layout.findViewById(R.id.layoutPhoto);
        // The fragment instance survives configuration changes, so fields such as photoDetailInfo
        // and photoBitmap are still set when the views are rebuilt here.
        setRetainInstance(true);

        progressBar = (ProgressBar)layout.findViewById(R.id.progressBar);

        ImageButton btnClose = (ImageButton)layout.findViewById(R.id.btn_close);
        btnClose.setOnClickListener(new CloseClickListener(this));

        saveButton = (Button) layout.findViewById(R.id.btn_save);
        // In explore mode the button gets its listener and is made visible later by showImage or
        // showDetailInfo; in any other mode it is removed from the layout.
        if (mode.equals("explore")) {
            saveButton.setOnClickListener(new ActionClickListener(this));
        } else {
            saveButton.setVisibility(View.GONE);
        }

        photoDetailUpper = (RelativeLayout)layout.findViewById(R.id.photo_detail_upper);
        // Reapplies the hidden state the user chose by tapping the image before the view was
        // rebuilt.
        if (!detailsVisible) {
            photoDetailUpper.setVisibility(View.INVISIBLE);
        }
        titleView = (TextView) layout.findViewById(R.id.tvTitle);
        usernameView = (TextView) layout.findViewById(R.id.tvUsername);

        imgSlide = (ImageView) layout.findViewById(R.id.img_slide);
        imgSlide.setOnClickListener(new PanelToggleClickListener(this));

        // photo comes only from the "photo" argument; without that argument it is null here and
        // this line throws NullPointerException.
        photoTitle = photo.getTitle();
        titleView.setText(photoTitle);

        imgPortrait = (ScalablePortraitImageView)layout.findViewById(R.id.imgPortrait);
        imgLandscape = (ScalableLandscapeImageView)layout.findViewById(R.id.imgLandscape);

        favoriteButton = (Button) layout.findViewById(R.id.btnFavorite);
        favoriteButton.setOnClickListener(new SearchClickListener(this));


        flickrButton = (Button) layout.findViewById(R.id.btnFlickr);
        flickrButton.setOnClickListener(new RefreshClickListener(this));

        String username = photo.getOwnerName();
        usernameView.setText(String.format("by %s", username));

         descriptionView = (TextView) layout.findViewById(R.id.tvDescription);
         dateTakenView = (TextView) layout.findViewById(R.id.tvDateTaken);
         datePostedView = (TextView) layout.findViewById(R.id.tvDatePosted);
         locationView = (TextView) layout.findViewById(R.id.tvLocation);

         descriptionHdrView = (TextView) layout.findViewById(R.id.tvDescriptionHdr);
         dateTakenHdrView = (TextView) layout.findViewById(R.id.tvDateTakenHdr);
         datePostedHdrView = (TextView) layout.findViewById(R.id.tvDatePostedHdr);
         locationHdrView = (TextView) layout.findViewById(R.id.tvLocationHdr);

        slidingPanel = (LinearLayout) layout.findViewById(R.id.sliding_panel);
        slidingLayout = (SlidingUpPanelLayout) layout.findViewById(R.id.sliding_layout);
        slidingLayout.setOverlayed(true);
        slidingLayout.setCoveredFadeColor(getResources().getColor(android.R.color.transparent));
        slidingLayout.collapsePanel();
        slidingLayout.setPanelSlideListener(new PanelStateListener(this));

        // Both branches also start the image load; a mode other than these two leaves the image
        // and the details empty.
        if (mode.equals("explore")) {
            loadDetailInfo();
        } else if (mode.equals("usermap")) {
            loadDetailInfoFromDb();
        }

        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();
        registerConnectivityReceiver();
        // onPause sets token to null, so it is rebuilt here from the kept strings.
        token = new Token(tokenToken, tokenSecret);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the same keys that onCreate reads back from the bundle; photo and screenDimen stay
        // in the fragment arguments.
        super.onSaveInstanceState(outState);
        outState.putParcelable("detail_info", photoDetailInfo);
        outState.putBoolean("isVisible", detailsVisible);
        outState.putString("mode", mode);
        outState.putString("token_token", tokenToken);
        outState.putString("token_secret", tokenSecret);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the image views' references to the bitmap when the view goes away. photo still
        // holds the bitmap, so a rebuilt view shows it again without downloading.
        imgLandscape.setImageBitmap(null);
        imgPortrait.setImageBitmap(null);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterConnectivityReceiver();
        token = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After detach, networkAware is null, so loadPhotoImage, toggleFavorite and
        // onNetworkChanged can run only while the fragment is attached.
        listener = null;
        networkAware = null;
    }

    /**
     * Returns true only when the panel was open and collapsePanel() was called on it, so a caller can tell
     * whether anything happened.
     */
    public boolean collapsePanel() {
        boolean result = false;
        if (slidingLayout != null && panelOpen) {
            slidingLayout.collapsePanel();
            result = true;
        }
        return result;
    }

    /*
     * Populates the information fields on the UI.
     */
    protected void showDetailInfo(PhotoDetailInfo detailInfo) {

        // isSelected() sets both the stored flag and the icon, so they agree before any toggle.
        favorited = detailInfo.isSelected();
        setFavoriteIcon(detailInfo.isSelected());

        // Each of the four text fields is filled from its source value, or hidden together with
        // its header when that value is null or empty. The name is rendered as HTML with clickable
        // links.
        if (detailInfo.getName() != null && !detailInfo.getName().isEmpty()) {
            descriptionView.setText(Html.fromHtml(detailInfo.getName()));
            descriptionView.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            descriptionView.setVisibility(View.GONE);
            descriptionHdrView.setVisibility(View.GONE);
        }
        if (detailInfo.getDescription() != null && !detailInfo.getDescription().isEmpty())
            dateTakenView.setText(detailInfo.getDescription());
        else {
            dateTakenView.setVisibility(View.GONE);
            dateTakenHdrView.setVisibility(View.GONE);
        }
        if (detailInfo.getPlaceName() != null && !detailInfo.getPlaceName().isEmpty()) {
            datePostedView.setText(detailInfo.getPlaceName());
        } else {
            datePostedView.setVisibility(View.GONE);
            datePostedHdrView.setVisibility(View.GONE);
        }
        if (detailInfo.getAddress() != null && !detailInfo.getAddress().isEmpty()) {
            locationView.setText(detailInfo.getAddress());
        } else {
            locationView.setVisibility(View.GONE);
            locationHdrView.setVisibility(View.GONE);
        }
        slidingPanel.setVisibility(View.VISIBLE);
        slidingLayout.collapsePanel();
        // The panel height is the title's laid-out height plus 15 pixels; for example, a 48 px
        // title gives 63.
        slidingLayout.setPanelHeight(titleView.getHeight()+15);
        // When the image has already finished, this is the later of the two loads, so it reveals
        // the save button.
        if (mode.equals("explore") && imageLoaded)  {
            saveButton.setVisibility(View.VISIBLE);
        }
    }

    /*
     * Populates the image view with the loaded Bitmap and sets the appropriate orientation.
     */
    protected void showImage() {
        // A null bitmap, as after an offline start with nothing cached, shows nothing but still
        // hides the progress bar below.
        if (photoBitmap != null) {
            int bitmapWidth = photoBitmap.getWidth();
            int bitmapHeight = photoBitmap.getHeight();
            // Square images count as portrait: 500x500 and 480x640 use imgPortrait, while 640x480
            // uses imgLandscape. The other view is made INVISIBLE when portrait wins and GONE when
            // landscape wins.
            if (bitmapHeight > bitmapWidth ||
                    bitmapWidth == bitmapHeight) {
                imgPortrait.setVisibility(View.VISIBLE);
                imgLandscape.setVisibility(View.INVISIBLE);
                imgPortrait.setImageBitmap(photoBitmap);
                // A tap on the shown image then reaches this fragment's onClick, which toggles the
                // details.
                imgPortrait.setOnClickListener(this);
            } else {
                imgLandscape.setVisibility(View.VISIBLE);
                imgPortrait.setVisibility(View.GONE);
                imgLandscape.setImageBitmap(photoBitmap);
                imgLandscape.setOnClickListener(this);
            }
            if (mode.equals("explore") && detailsLoaded)  {
                saveButton.setVisibility(View.VISIBLE);
            }
        }
        progressBar.setVisibility(View.GONE);
    }

    /*
     * Displays the 'authorization dialog' for the user to sign into Flickr.
     */
    protected void showAuthorizationDialog() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();

        // Remove a previously shown authorization dialog.
        Fragment prev = getFragmentManager().findFragmentByTag("flickrAuthorizationDialog");
        if (prev != null) {
            ft.remove(prev);
        }

        // build the dialog, passing self as the listener
        FlickrAuthDialogFragment dialog = FlickrAuthDialogFragment.newInstance();
        dialog.setListener(this);
        dialog.show(ft, "flickrAuthorizationDialog");
    }

    /*
     * Toggles the favorite status of the photo.
     */
    protected void toggleFavorite() {
        // Without canSync, no request is made, and the user gets the no-connection dialog for the
        // activity's current network state.
        if (networkAware.canSync()) {
            if (favoriteTask != null) {
                favoriteTask.cancel(true);
            }
            // The constructor shows the progress spinner on this thread before the request starts.
            favoriteTask = new FavoriteToggleTask(!favorited);
            favoriteTask.execute(photo.getPhotoId());
        } else {
            ConnectionChecker checker = new ConnectionChecker(context);
            NetworkState state = networkAware.getNetworkState();
            checker.showNoConnectionDialog(state);
        }
    }

    protected void setFavoriteIcon(Boolean favorited)  {

        Drawable drawable;
        if (favorited) {
            drawable = getResources().getDrawable(R.drawable.ic_action_important);
        } else {
            drawable = getResources().getDrawable(R.drawable.ic_action_not_important);
        }
        // Only the left compound drawable is set; the top, right and bottom drawables are cleared.
        favoriteButton.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
    }

    /*
     * Hides the 'progress bar' widget when an AsyncTask has finished running.
     */
    protected void hideProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        // Hides or shows the sliding panel and the upper details together, then flips
        // detailsVisible, which is saved across recreation.
        if (detailsVisible) {
            slidingLayout.hidePanel();
            photoDetailUpper.setVisibility(View.INVISIBLE);
        } else {
            slidingLayout.showPanel();
            photoDetailUpper.setVisibility(View.VISIBLE);
        }
        detailsVisible = !detailsVisible;
    }

    @Override
    public void onAuthorized(Token result) {
        // tokenToken and tokenSecret are updated too, because onResume, onCreateView and the saved
        // state all rebuild the token from these strings.
        token = result;
        tokenToken = result.getToken();
        tokenSecret = result.getSecret();

        PreferencesStore prefs = new PreferencesStore(context);
        Resources res = getActivity().getResources();
        // Records in preferences, under the key from R.string.setting_flickr, that Flickr access
        // is granted.
        prefs.setBooleanPref(res.getString(R.string.setting_flickr), true);

        // Show the confirmation dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle);
        builder.setTitle(res.getString(R.string.flickr_authorized_title));
        builder.setMessage(res.getString(R.string.can_revoke_auth));
        builder.setNeutralButton("OK", new DialogDismissListener(this));
        builder.create().show();
    }

    /**
     * Task to download the photo bitmap from the given URL and show it on the UI.
     */
    public class BitmapLoadTask extends AsyncTask<String, Void, Boolean> {
        @Override
        protected Boolean doInBackground(String... urls) {
            Boolean result;
            try {
                // Runs on a background thread and writes photoBitmap directly; Picasso's get()
                // blocks until the image is loaded.
                photoBitmap = com.squareup.picasso.Picasso.with(context).load(urls[0]).get();
                result = true;
            } catch (Throwable t) {
                // Any Throwable, including an interrupt from cancel(true) or an out-of-memory
                // error, is reported as a failed download.
                result = false;
            } finally {
                // Stores whatever photoBitmap now holds into photo, so a later loadPhotoImage
                // reuses it instead of downloading; on failure this is the value held before the
                // task.
                photo.setBitmap(photoBitmap);
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // A finished download shows the image and hides the progress bar; a failed one hides
            // the bar and shows the error.
            if (result && isAdded()) {
                showImage();
                imageLoaded = true;
            } else {
                // When the fragment is no longer attached, neither the image nor the error dialog
                // is shown, since both need its views and context.
                if (isAdded()) {
                    hideProgress();
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            context, R.style.AppCompatAlertDialogStyle);
                    builder.setMessage(getResources().getString(R.string.image_download_error));
                    builder.setPositiveButton("Close", new BitmapErrorListener(this));
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            }
        }
    }

    /**
     * AsyncTask to get the photo information from Flickr.
     * Returns a holder indicating success or failure, with
     * the photo details or the error message.
     */
    public class DetailInfoLoadTask extends AsyncTask<String, Void, PhotoDetailHolder> {

        @Override
        protected PhotoDetailHolder doInBackground(String... strings) {
            FlickrClient flickrClient = new FlickrClient(context);
            PhotoDetailHolder holder = new PhotoDetailHolder();
            try {
                // The request is signed with the user's token only when one is held and not empty;
                // otherwise the unsigned photo info is requested.
                if (token != null && !token.isEmpty()) {
                    holder.setPhotoDetail(flickrClient.getSignedPhotoInfo(strings[0], token));
                } else {
                    holder.setPhotoDetail(flickrClient.getPhotoInfo(strings[0]));
                }
                holder.setSuccess(true);
            } catch (AtlasException fe) {
                // An AtlasException becomes a failed holder, whose message onPostExecute shows in
                // a dialog.
                holder.setSuccess(false);
                holder.setErrorMessage(fe.getMessage());
            }
            return holder;
        }

        @Override
        protected void onPostExecute(PhotoDetailHolder result) {
            if (isAdded()) {
                if (result.getSuccess()) {
                    // The result replaces photoDetailInfo, so it is saved with the instance state
                    // and not fetched again on recreation.
                    photoDetailInfo = result.getPhotoDetail();
                    showDetailInfo(result.getPhotoDetail());
                    detailsLoaded = true;
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            context, R.style.AppCompatAlertDialogStyle);
                    builder.setMessage(result.getErrorMessage());
                    builder.setPositiveButton("Close", new DetailErrorListener(this));
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }

            }
        }
    }

    @Override
    public void onNetworkChanged(boolean isConnected, boolean isWifi) {
        // The Snackbar is updated from a fresh ConnectionChecker first; the reported state is then
        // passed on to the activity through PanelController.
        checkConnection();
        networkAware.setNetworkState(isConnected, isWifi);
    }

    @Override
    public void onCancelled() {
        // required by the interface; nothing to do here
    }

    /**
     * Loads the available photo sizes and picks the download URL that fits the screen dimension.
     */
    public class DescriptionLoadTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... urls) {
            // Stays null when no sizes come back, and onPostExecute treats that as nothing to
            // load.
            String downloadUrl = null;
            FlickrClient flickrClient = new FlickrClient(context);
            ZoomLevelTable sizes = flickrClient.getPhotoSizes(photo.getPhotoId());
            if (sizes!= null) {
                downloadUrl= sizes.findLabel(screenDimen);
            }
            return downloadUrl;
        }

        @Override
        protected void onPostExecute(String result) {
            // Only a non-empty URL starts the larger download, which is shown the same way as the
            // 640 one when it finishes.
            if (result != null && result.length() > 0) {
                new BitmapLoadTask().execute(result);
            }
        }
    }

    /**
     * Asks Flickr to set the photo's favorite state to the value given at construction, then
     * applies the outcome to the icon and the local database.
     */
    public class FavoriteToggleTask extends AsyncTask<String, Void, FavoriteResult> {

        private boolean favoriteRequested;
        public FavoriteToggleTask(boolean requested) {
            favoriteRequested = requested;
            showProgress();
        }

        @Override
        protected FavoriteResult doInBackground(String... strings) {
            FlickrClient flickrClient = new FlickrClient(context);
            // Uses the fragment's token as it stands when the background work runs.
            return flickrClient.setFavorite(strings[0], favoriteRequested, token);
        }

        @Override
        protected void onPostExecute(FavoriteResult result) {
            // favorited takes the state reported in the result in both outcomes, so the next
            // toggle asks for its opposite.
            favorited = result.isFavorited();
            hideProgress();

            if (result.isSuccess()) {
                if (isAdded()) {
                    setFavoriteIcon(favorited);
                    // The new state is stored against photo.getIndex() in PhotoMapStore. An
                    // SQLException is ignored, so the Flickr change stays even when the local
                    // write fails.
                    if (dbHelper != null) {dbHelper.close();}
                    dbHelper = new PhotoMapStore(getActivity());
                    try {
                        dbHelper.open();
                        dbHelper.setFavorite(photo.getIndex(), favorited);
                    } catch (SQLException se) {
                        // skip for now
                    } finally {
                        dbHelper.close();
                    }
                }
            } else {
                // A failed request shows the returned message briefly over the photo layout.
                Snackbar.make(photoLayout, result.getMessage(), Snackbar.LENGTH_LONG).show();
            }
        }
    }
}
