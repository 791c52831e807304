// Stand-in for Google Maps SDK's OnMapReadyCallback: what getMapAsync calls with the ready map.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
