// Stand-in for the old Google Maps v1 GeoPoint (not served here): the app only names it as a field type
// (ShuhenMapActivity.MyOverlayItem) and calls no member of it.
package com.google.android.maps;

public class GeoPoint {
}
