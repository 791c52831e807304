// Stand-in for Google Maps SDK's GoogleMap: draws nothing and keeps the camera nowhere; keeps the
// markers added so the app's map code runs and tests can tap them.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final List<Marker> markers = new ArrayList<>();
    private OnMarkerClickListener onMarkerClickListener;

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options.getPosition(), options.getTitle());
        markers.add(marker);
        return marker;
    }

    /**
     * No camera move, unlike the SDK.
     */
    public void moveCamera(CameraUpdate update) {
    }

    /**
     * Listener dropped; the SDK calls it on map taps.
     */
    public void setOnMapClickListener(OnMapClickListener listener) {
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public List<Marker> getMarkers() {
        return markers;
    }

    /** A tap on the marker: the listener first; unless it returns true, the default opens the info window. */
    public void clickMarker(Marker marker) {
        if (onMarkerClickListener == null || !onMarkerClickListener.onMarkerClick(marker)) marker.showInfoWindow();
    }
}
