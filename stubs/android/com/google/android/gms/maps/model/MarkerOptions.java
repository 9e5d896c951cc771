// Stand-in for Google's maps API (not available here): only the members this app calls.
package com.google.android.gms.maps.model;

/** Fluent description of a marker to add to the map. */
public final class MarkerOptions {
	LatLng mPosition;
	String mTitle;
	String mSnippet;
	BitmapDescriptor mIcon;

	public MarkerOptions position(LatLng position) {
		mPosition = position;
		return this;
	}

	public MarkerOptions title(String title) {
		mTitle = title;
		return this;
	}

	public MarkerOptions snippet(String snippet) {
		mSnippet = snippet;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		mIcon = icon;
		return this;
	}
}
