/*
 * Stand-in for Google Maps: a marker kept in memory; nothing is drawn.
 */
package com.google.android.gms.maps.model;

public class Marker {

	private LatLng position;
	private String snippet;
	private boolean infoWindowShown;

	public Marker(MarkerOptions options) {
		this.position = options.position;
		this.snippet = options.snippet;
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
	}

	public void setSnippet(String snippet) {
		this.snippet = snippet;
	}

	/**
	 * Only sets a flag here; Google Maps shows the window.
	 */
	public void showInfoWindow() {
		infoWindowShown = true;
	}
}
