// Stand-in for Google's maps API (not available here): only the members this app calls.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/** Creates CameraUpdates. */
public final class CameraUpdateFactory {
	static final float MIN_ZOOM = 0f;
	static final float MAX_ZOOM = 21f;

	private CameraUpdateFactory() {
	}

	public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
		return new CameraUpdate(new CameraPosition(latLng, clampZoom(zoom), 0f, 0f), null);
	}

	/** Centres on the bounds; zoom is log2(360 / longitude span), clamped to 0..21. Padding is ignored. */
	public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
		double lat = (bounds.southwest.latitude + bounds.northeast.latitude) / 2.0;
		double lng = (bounds.southwest.longitude + bounds.northeast.longitude) / 2.0;
		double span = bounds.northeast.longitude - bounds.southwest.longitude;
		float zoom = span > 0 ? (float) (Math.log(360.0 / span) / Math.log(2.0)) : MAX_ZOOM;
		return new CameraUpdate(new CameraPosition(new LatLng(lat, lng), clampZoom(zoom), 0f, 0f), bounds);
	}

	public static CameraUpdate newCameraPosition(CameraPosition cameraPosition) {
		return new CameraUpdate(cameraPosition, null);
	}

	static float clampZoom(float zoom) {
		return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
	}
}
