/*
 * Stand-in for Google Maps' map fragment: a support-v4 Fragment showing a plain view, with a
 * GoogleMap stand-in that keeps its state in memory.
 */
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {

	private final GoogleMap map = new GoogleMap();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A plain colored view; Google Maps would draw the map here.
		View view = new View(inflater.getContext());
		view.setBackgroundColor(Color.rgb(200, 220, 200));
		return view;
	}

	public GoogleMap getMap() {
		return map;
	}
}
