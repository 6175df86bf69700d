// Stand-in for Google Maps' GoogleMap (not served here): no map is drawn; the map keeps the markers, camera and
// settings the app gives it and calls the app's listeners. The device side (a location fix, a tap on a marker or
// on the map) comes in through reportMyLocation, performMarkerClick and performMapClick.
package com.google.android.gms.maps;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

	public static final int MAP_TYPE_NORMAL = 1;

	public interface OnMyLocationChangeListener {
		void onMyLocationChange(Location location);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	private final UiSettings uiSettings = new UiSettings();
	private final List<Marker> markers = new ArrayList<Marker>();
	private int nextMarkerNo = 0;
	private int mapType = MAP_TYPE_NORMAL;
	private boolean myLocationEnabled = false;
	private Location myLocation = null;
	private LatLng cameraTarget = new LatLng(0, 0);
	private float cameraZoom = 2.0f;

	private OnMyLocationChangeListener myLocationChangeListener;
	private OnMarkerClickListener markerClickListener;
	private OnMapClickListener mapClickListener;

	GoogleMap() {
	}

	public void setMapType(int type) {
		mapType = type;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public Marker addMarker(MarkerOptions options) {
		// Ids are unique for the life of the map, also across clear().
		Marker marker = new Marker("m" + (nextMarkerNo++), options);
		markers.add(marker);
		return marker;
	}

	public void moveCamera(CameraUpdate update) {
		cameraTarget = update.target;
		cameraZoom = update.zoom;
	}

	/**
	 * The last location the device reported, while the my-location layer is on; otherwise null.
	 */
	public Location getMyLocation() {
		return myLocationEnabled ? myLocation : null;
	}

	/** Removes every marker. */
	public void clear() {
		markers.clear();
	}

	public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
		myLocationChangeListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mapClickListener = listener;
	}

	// ---- the device side of the stand-in ----

	/** The markers on the map, in the order they were added. */
	public List<Marker> getMarkers() {
		return new ArrayList<Marker>(markers);
	}

	public LatLng getCameraTarget() {
		return cameraTarget;
	}

	public float getCameraZoom() {
		return cameraZoom;
	}

	/**
	 * A location fix from the device. With the my-location layer on it becomes getMyLocation() and goes to the
	 * app's OnMyLocationChangeListener.
	 */
	public void reportMyLocation(Location location) {
		myLocation = location;
		if (myLocationEnabled && myLocationChangeListener != null) {
			myLocationChangeListener.onMyLocationChange(location);
		}
	}

	/**
	 * A tap on a marker. When the app's listener does not consume it, the map does what a map does: it shows the
	 * marker's info window and centres the camera on the marker.
	 */
	public void performMarkerClick(Marker marker) {
		boolean consumed = markerClickListener != null && markerClickListener.onMarkerClick(marker);
		if (!consumed) {
			for (Marker m : markers) {
				if (m != marker) m.hideInfoWindow();
			}
			marker.showInfoWindow();
			cameraTarget = marker.getPosition();
		}
	}

	/** A tap on the map away from any marker: it closes the open info window and goes to the app's listener. */
	public void performMapClick(LatLng point) {
		for (Marker m : markers) {
			m.hideInfoWindow();
		}
		if (mapClickListener != null) {
			mapClickListener.onMapClick(point);
		}
	}
}
