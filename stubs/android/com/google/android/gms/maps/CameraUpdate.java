// Stand-in for Google's maps API (not available here): only the members this app calls.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;

/** A camera move, made by CameraUpdateFactory: the new position and, if any, the bounds it shows. */
public final class CameraUpdate {
	final CameraPosition position;
	/** Bounds to show after the move; null means "derive from the camera position". */
	final LatLngBounds bounds;

	CameraUpdate(CameraPosition position, LatLngBounds bounds) {
		this.position = position;
		this.bounds = bounds;
	}
}
