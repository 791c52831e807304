// Stand-in for Google Maps SDK's CameraUpdate: the map stand-in moves no camera, so it holds nothing.
package com.google.android.gms.maps;

public class CameraUpdate {
}
