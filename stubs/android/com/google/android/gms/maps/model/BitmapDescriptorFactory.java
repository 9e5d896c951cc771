// Stand-in for Google's maps API (not available here): only the members this app calls.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/** Creates BitmapDescriptors. */
public final class BitmapDescriptorFactory {
	private BitmapDescriptorFactory() {
	}

	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId, null, null);
	}

	public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
		return new BitmapDescriptor(0, bitmap, null);
	}

	public static BitmapDescriptor defaultMarker(float hue) {
		return new BitmapDescriptor(0, null, Float.valueOf(hue));
	}
}
