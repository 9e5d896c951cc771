// Stand-in for Google's maps API (not available here): only the members this app calls.
package com.google.android.gms.maps.model;

/** A marker shown on the map; created by GoogleMap.addMarker. */
public final class Marker {
	private final String mId;
	private final LatLng mPosition;
	private final String mTitle;
	private final String mSnippet;
	private final BitmapDescriptor mIcon;

	public Marker(String id, MarkerOptions options) {
		mId = id;
		mPosition = options.getPosition();
		mTitle = options.getTitle();
		mSnippet = options.getSnippet();
		mIcon = options.getIcon();
	}

	public String getId() {
		return mId;
	}

	public LatLng getPosition() {
		return mPosition;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getSnippet() {
		return mSnippet;
	}

	public BitmapDescriptor getIcon() {
		return mIcon;
	}

	@Override
	public String toString() {
		return "Marker{" + mId + ", " + mPosition + ", " + mTitle + "}";
	}
}
