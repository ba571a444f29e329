/* Stand-in for Google Play services (Maps), whose renderer does not run here. The map is a plain
 * surface: it keeps a camera and a map type, works out what it shows in Web Mercator (256 dp
 * across the world at zoom 0), draws each marker as a small view at its point, shows the info
 * window above a marker, pans when dragged and offers a my-location button. No tiles are drawn. */
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.LinkedHashMap;

public class GoogleMap {
    public interface OnMarkerClickListener { boolean onMarkerClick(Marker marker); }
    public interface OnInfoWindowClickListener { void onInfoWindowClick(Marker marker); }
    public interface OnInfoWindowCloseListener { void onInfoWindowClose(Marker marker); }
    public interface OnMyLocationButtonClickListener { boolean onMyLocationButtonClick(); }
    public interface OnMapClickListener { void onMapClick(LatLng point); }
    public interface OnMapLoadedCallback { void onMapLoaded(); }
    public interface OnCameraMoveListener { void onCameraMove(); }
    public interface OnCameraIdleListener { void onCameraIdle(); }
    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);
        View getInfoContents(Marker marker);
    }

    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;
    private static final float MAX_ZOOM = 21;

    final FrameLayout surface;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final LinkedHashMap<Marker, ImageView> markers = new LinkedHashMap<>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
    private int mapType = MAP_TYPE_NORMAL;
    private InfoWindowAdapter infoWindowAdapter;
    private Marker infoMarker;
    private View infoView;
    private OnMarkerClickListener markerClickListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private OnInfoWindowCloseListener infoWindowCloseListener;
    private OnMyLocationButtonClickListener myLocationButtonClickListener;
    private OnMapClickListener mapClickListener;
    private OnCameraMoveListener cameraMoveListener;
    private OnCameraIdleListener cameraIdleListener;
    private LocationSource locationSource;
    private boolean myLocationEnabled;
    private Location myLocation;
    private Button myLocationButton;
    private float lastX, lastY;
    private boolean dragged;

    GoogleMap(Context context) {
        surface = new FrameLayout(context);
        surface.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        surface.setBackgroundColor(0xFFE8E4D8);
        surface.setOnTouchListener((v, event) -> onSurfaceTouch(event));
        surface.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> placeViews());
    }

    // ----- camera -----

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.target.apply(this);
        placeViews();
        // As on a device, the camera callbacks come with the next frame.
        handler.post(() -> {
            if (cameraMoveListener != null) cameraMoveListener.onCameraMove();
            if (cameraIdleListener != null) cameraIdleListener.onCameraIdle();
        });
    }

    public void animateCamera(CameraUpdate update) {
        // Jumps at once; the library moves the camera smoothly over time and reports moves along
        // the way.
        moveCamera(update);
    }

    public Projection getProjection() {
        double scale = worldSize(camera.zoom);
        double cx = x(camera.target.longitude), cy = y(camera.target.latitude);
        double halfW = surface.getWidth() / 2.0 / scale, halfH = surface.getHeight() / 2.0 / scale;
        double west = -180, east = 180;
        if (halfW * 2 < 1) {
            west = new LatLng(0, lng(cx - halfW)).longitude;
            east = new LatLng(0, lng(cx + halfW)).longitude;
        }
        LatLng sw = new LatLng(lat(Math.min(1, cy + halfH)), west);
        LatLng ne = new LatLng(lat(Math.max(0, cy - halfH)), east);
        return new Projection(new VisibleRegion(new LatLngBounds(sw, ne)));
    }

    CameraPosition fit(LatLngBounds bounds, int padding) {
        int width = surface.getWidth() - 2 * padding, height = surface.getHeight() - 2 * padding;
        if (width <= 0 || height <= 0) {
            throw new IllegalStateException("View size is too small after padding is applied.");
        }
        double dx = x(bounds.northeast.longitude) - x(bounds.southwest.longitude);
        if (dx < 0) dx += 1;
        double dy = y(bounds.southwest.latitude) - y(bounds.northeast.latitude);
        double base = worldSize(0);
        double zoom = Math.min(Math.log(width / (dx * base)), Math.log(height / (dy * base))) / Math.log(2);
        zoom = Math.max(0, Math.min(MAX_ZOOM, zoom));
        double cy = (y(bounds.southwest.latitude) + y(bounds.northeast.latitude)) / 2;
        return new CameraPosition(new LatLng(lat(cy), bounds.getCenter().longitude), (float) zoom);
    }

    public void setOnCameraMoveListener(OnCameraMoveListener listener) {
        cameraMoveListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListener = listener;
    }

    public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        // Fires once the surface has a size, as no tiles load; the library waits until the map has
        // rendered.
        if (surface.getWidth() > 0) {
            handler.post(callback::onMapLoaded);
            return;
        }
        surface.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
                v.removeOnLayoutChangeListener(this);
                handler.post(callback::onMapLoaded);
            }
        });
    }

    // ----- map type, settings -----

    public void setMapType(int type) {
        // Only the background colour changes; the library switches the tiles drawn for the map.
        mapType = type;
        int[] colours = {0xFFE8E4D8, 0xFFE8E4D8, 0xFF2E4A2E, 0xFFCFC3A6, 0xFF3A4D3A};
        surface.setBackgroundColor(colours[type >= 0 && type < colours.length ? type : 0]);
    }

    public int getMapType() {
        return mapType;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    // ----- markers and the info window -----

    public Marker addMarker(MarkerOptions options) {
        final Marker marker = new Marker(this, options);
        ImageView view = new ImageView(surface.getContext());
        view.setImageResource(options.getIcon().getResourceId());
        view.setContentDescription(options.getTitle());
        view.setOnClickListener(v -> {
            // The default response here only opens the info window; the library also moves the
            // camera to the marker.
            if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
                marker.showInfoWindow();
            }
        });
        surface.addView(view, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        markers.put(marker, view);
        placeViews();
        return marker;
    }

    public void removeMarker(Marker marker) {
        if (marker == infoMarker) hideInfoWindow();
        View view = markers.remove(marker);
        if (view != null) surface.removeView(view);
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void showInfoWindow(final Marker marker) {
        hideInfoWindow();
        View view = null;
        if (infoWindowAdapter != null) {
            view = infoWindowAdapter.getInfoWindow(marker);
            if (view == null) view = infoWindowAdapter.getInfoContents(marker);
        }
        if (view == null) {
            // The default window shows only the title, where the library's shows the title and the
            // snippet.
            TextView title = new TextView(surface.getContext());
            title.setText(marker.getTitle());
            view = title;
        }
        // The window stays a live view, while the library draws it as a still image, so its inner
        // views get no touches there.
        view.setBackgroundColor(0xFFFFFFFF);
        view.setOnClickListener(v -> {
            if (infoWindowClickListener != null) infoWindowClickListener.onInfoWindowClick(marker);
        });
        surface.addView(view, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        infoMarker = marker;
        infoView = view;
        placeViews();
    }

    public boolean isInfoWindowShown(Marker marker) {
        return marker == infoMarker;
    }

    private void hideInfoWindow() {
        if (infoMarker == null) return;
        Marker closed = infoMarker;
        surface.removeView(infoView);
        infoMarker = null;
        infoView = null;
        if (infoWindowCloseListener != null) infoWindowCloseListener.onInfoWindowClose(closed);
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setOnInfoWindowCloseListener(OnInfoWindowCloseListener listener) {
        infoWindowCloseListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    // ----- my location -----

    public void setLocationSource(LocationSource source) {
        if (source == locationSource) return;
        if (locationSource != null && myLocationEnabled) locationSource.deactivate();
        locationSource = source;
        if (myLocationEnabled) activateLocationSource();
    }

    /**
     * Nothing checks location permission and no position dot is drawn; the library throws
     * SecurityException without that permission and draws the user's location.
     */
    public void setMyLocationEnabled(boolean enabled) {
        if (enabled == myLocationEnabled) return;
        myLocationEnabled = enabled;
        if (enabled) {
            activateLocationSource();
            myLocationButton = new Button(surface.getContext());
            myLocationButton.setText("My location");
            myLocationButton.setOnClickListener(v -> {
                boolean handled = myLocationButtonClickListener != null
                        && myLocationButtonClickListener.onMyLocationButtonClick();
                if (!handled && myLocation != null) {
                    moveCamera(CameraUpdateFactory.newLatLngZoom(
                            new LatLng(myLocation.getLatitude(), myLocation.getLongitude()), camera.zoom));
                }
            });
            surface.addView(myLocationButton, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.TOP | Gravity.END));
        } else {
            if (locationSource != null) locationSource.deactivate();
            surface.removeView(myLocationButton);
            myLocationButton = null;
        }
    }

    private void activateLocationSource() {
        // With no source set, no fix ever arrives, unlike the library, which then uses its own
        // location provider.
        if (locationSource != null) locationSource.activate(location -> myLocation = location);
    }

    public Location getMyLocation() {
        return myLocation;
    }

    public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
        myLocationButtonClickListener = listener;
    }

    // ----- the surface -----

    private boolean onSurfaceTouch(MotionEvent event) {
        // Only one-finger panning and taps are handled; the library's pinch and double-tap zoom,
        // tilt, rotation and fling gestures do nothing here.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                dragged = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - lastX, dy = event.getY() - lastY;
                int slop = ViewConfiguration.get(surface.getContext()).getScaledTouchSlop();
                if (!dragged && Math.hypot(dx, dy) < slop) return true;
                dragged = true;
                camera = new CameraPosition(pointAt(surface.getWidth() / 2f - dx, surface.getHeight() / 2f - dy),
                        camera.zoom);
                lastX = event.getX();
                lastY = event.getY();
                placeViews();
                if (cameraMoveListener != null) cameraMoveListener.onCameraMove();
                return true;
            case MotionEvent.ACTION_UP:
                if (dragged) {
                    if (cameraIdleListener != null) cameraIdleListener.onCameraIdle();
                } else {
                    hideInfoWindow();
                    if (mapClickListener != null) mapClickListener.onMapClick(pointAt(event.getX(), event.getY()));
                }
                return true;
            default:
                return true;
        }
    }

    /** Moves every marker view, and the info window above its marker, to their points. */
    private void placeViews() {
        for (java.util.Map.Entry<Marker, ImageView> entry : markers.entrySet()) {
            View view = entry.getValue();
            float[] p = screenPoint(entry.getKey().getPosition());
            view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            view.setTranslationX(p[0] - view.getMeasuredWidth() / 2f);
            view.setTranslationY(p[1] - view.getMeasuredHeight());
            if (entry.getKey() == infoMarker) {
                infoView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                infoView.setTranslationX(p[0] - infoView.getMeasuredWidth() / 2f);
                infoView.setTranslationY(p[1] - view.getMeasuredHeight() - infoView.getMeasuredHeight());
            }
        }
    }

    private float[] screenPoint(LatLng point) {
        double scale = worldSize(camera.zoom);
        double dx = x(point.longitude) - x(camera.target.longitude);
        dx -= Math.floor(dx + 0.5);
        double dy = y(point.latitude) - y(camera.target.latitude);
        return new float[]{(float) (surface.getWidth() / 2.0 + dx * scale),
                (float) (surface.getHeight() / 2.0 + dy * scale)};
    }

    private LatLng pointAt(float px, float py) {
        double scale = worldSize(camera.zoom);
        double wx = x(camera.target.longitude) + (px - surface.getWidth() / 2.0) / scale;
        double wy = y(camera.target.latitude) + (py - surface.getHeight() / 2.0) / scale;
        return new LatLng(lat(Math.max(0, Math.min(1, wy))), lng(wx));
    }

    /** The world's width in pixels at this zoom. */
    private double worldSize(double zoom) {
        return 256 * surface.getResources().getDisplayMetrics().density * Math.pow(2, zoom);
    }

    private static double x(double lng) {
        return (lng + 180) / 360;
    }

    private static double y(double lat) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.0511, Math.min(85.0511, lat))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    private static double lng(double x) {
        return x * 360 - 180;
    }

    private static double lat(double y) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
    }
}
