// Stand-in for Google's maps API (not available here): only the members this app calls.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLngBounds;

/** The part of the map that is on screen. */
public final class VisibleRegion {
	public final LatLngBounds latLngBounds;

	VisibleRegion(LatLngBounds latLngBounds) {
		this.latLngBounds = latLngBounds;
	}
}
