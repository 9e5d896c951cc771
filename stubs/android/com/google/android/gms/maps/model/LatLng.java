// Stand-in for Google's maps API (not available here): only the members this app calls.
package com.google.android.gms.maps.model;

import android.os.Parcel;
import android.os.Parcelable;

/** A geographic point in degrees. */
public final class LatLng implements Parcelable {
	public final double latitude;
	public final double longitude;

	/**
	 * Keeps both values as given. Google's LatLng clamps latitude to -90..90 and wraps longitude
	 * into -180..180, so (0, 190) stays 190 here instead of becoming -170.
	 */
	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof LatLng)) return false;
		LatLng other = (LatLng) o;
		return Double.compare(latitude, other.latitude) == 0
				&& Double.compare(longitude, other.longitude) == 0;
	}

	@Override
	public int hashCode() {
		long a = Double.doubleToLongBits(latitude);
		long b = Double.doubleToLongBits(longitude);
		return 31 * (int) (a ^ (a >>> 32)) + (int) (b ^ (b >>> 32));
	}

	@Override
	public String toString() {
		return "lat/lng: (" + latitude + "," + longitude + ")";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeDouble(latitude);
		out.writeDouble(longitude);
	}

	public static final Parcelable.Creator<LatLng> CREATOR = new Parcelable.Creator<LatLng>() {
		@Override
		public LatLng createFromParcel(Parcel in) {
			double lat = in.readDouble();
			double lng = in.readDouble();
			return new LatLng(lat, lng);
		}

		@Override
		public LatLng[] newArray(int size) {
			return new LatLng[size];
		}
	};
}
