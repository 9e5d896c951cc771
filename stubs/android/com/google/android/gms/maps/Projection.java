// Stand-in for Google's maps API (not available here): only the members this app calls.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLngBounds;

/** Screen/map mapping; here it only reports the visible region. */
public final class Projection {
	private final VisibleRegion mVisibleRegion;

	Projection(LatLngBounds visibleBounds) {
		mVisibleRegion = new VisibleRegion(visibleBounds);
	}

	public VisibleRegion getVisibleRegion() {
		return mVisibleRegion;
	}
}
