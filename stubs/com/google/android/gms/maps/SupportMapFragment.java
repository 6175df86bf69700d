// Stand-in for Google Maps' SupportMapFragment (not served here): a support Fragment that shows a plain view in
// place of the map and hands out the stand-in GoogleMap.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {

	private static final int MAP_BACKGROUND = 0xFFE5E3DF;

	private final GoogleMap map = new GoogleMap();

	public SupportMapFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = new View(inflater.getContext());
		view.setBackgroundColor(MAP_BACKGROUND);
		return view;
	}

	public GoogleMap getMap() {
		return map;
	}
}
