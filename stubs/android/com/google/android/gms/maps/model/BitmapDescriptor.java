// Stand-in for Google's maps API (not available here): only the members this app calls.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/** A marker image: remembers what it was made from (a resource id, a bitmap or a hue). */
public final class BitmapDescriptor {
	private final int mResourceId;
	private final Bitmap mBitmap;
	private final Float mHue;

	BitmapDescriptor(int resourceId, Bitmap bitmap, Float hue) {
		mResourceId = resourceId;
		mBitmap = bitmap;
		mHue = hue;
	}

	/** The drawable resource id, or 0 when not made from a resource. */
	public int getResourceId() {
		return mResourceId;
	}

	/** The bitmap, or null when not made from a bitmap. */
	public Bitmap getBitmap() {
		return mBitmap;
	}

	/** The default-marker hue, or null when not made from a hue. */
	public Float getHue() {
		return mHue;
	}
}
