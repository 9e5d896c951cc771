// Stand-in for Google's maps API (not available here): only the members this app calls.
package com.google.android.gms.maps.model;

/** A marker shown on the map; created by GoogleMap.addMarker from its options. */
public final class Marker {
	private final String mId;
	private final MarkerOptions mOptions;

	public Marker(String id, MarkerOptions options) {
		mId = id;
		mOptions = options;
	}

	public String getId() {
		return mId;
	}

	public LatLng getPosition() {
		return mOptions.mPosition;
	}

	public String getTitle() {
		return mOptions.mTitle;
	}

	public String getSnippet() {
		return mOptions.mSnippet;
	}

	public BitmapDescriptor getIcon() {
		return mOptions.mIcon;
	}

	@Override
	public String toString() {
		return "Marker{" + mId + ", " + getPosition() + ", " + getTitle() + "}";
	}
}
