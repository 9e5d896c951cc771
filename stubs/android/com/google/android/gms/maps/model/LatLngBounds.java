// Stand-in for Google's maps API (not available here): only the members this app calls.
package com.google.android.gms.maps.model;

/** A latitude/longitude box given by its south-west and north-east corners. */
public final class LatLngBounds {
	public final LatLng southwest;
	public final LatLng northeast;

	public LatLngBounds(LatLng southwest, LatLng northeast) {
		this.southwest = southwest;
		this.northeast = northeast;
	}

	@Override
	public String toString() {
		return "LatLngBounds{southwest=" + southwest + ", northeast=" + northeast + "}";
	}

	/** Collects points and builds the smallest box that contains them all. */
	public static final class Builder {
		private boolean mEmpty = true;
		private double mSouth, mWest, mNorth, mEast;

		public Builder include(LatLng point) {
			if (mEmpty) {
				mSouth = mNorth = point.latitude;
				mWest = mEast = point.longitude;
				mEmpty = false;
			} else {
				mSouth = Math.min(mSouth, point.latitude);
				mNorth = Math.max(mNorth, point.latitude);
				mWest = Math.min(mWest, point.longitude);
				mEast = Math.max(mEast, point.longitude);
			}
			return this;
		}

		public LatLngBounds build() {
			if (mEmpty) {
				throw new IllegalStateException("no included points");
			}
			return new LatLngBounds(new LatLng(mSouth, mWest), new LatLng(mNorth, mEast));
		}
	}
}
