// Stand-in for Google's maps API (not available here): only the members this app calls.
package com.google.android.gms.maps.model;

import android.os.Parcel;
import android.os.Parcelable;

/** Where the map camera looks: target, zoom level, tilt and bearing. */
public final class CameraPosition implements Parcelable {
	public final LatLng target;
	public final float zoom;
	public final float tilt;
	public final float bearing;

	/**
	 * Stores all four values as given. Google's CameraPosition throws on a null target or on a
	 * tilt outside 0..90, and brings the bearing into 0..360.
	 */
	public CameraPosition(LatLng target, float zoom, float tilt, float bearing) {
		this.target = target;
		this.zoom = zoom;
		this.tilt = tilt;
		this.bearing = bearing;
	}

	@Override
	public String toString() {
		return "CameraPosition{target=" + target + ", zoom=" + zoom + ", tilt=" + tilt
				+ ", bearing=" + bearing + "}";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeDouble(target.latitude);
		out.writeDouble(target.longitude);
		out.writeFloat(zoom);
		out.writeFloat(tilt);
		out.writeFloat(bearing);
	}

	public static final Parcelable.Creator<CameraPosition> CREATOR = new Parcelable.Creator<CameraPosition>() {
		@Override
		public CameraPosition createFromParcel(Parcel in) {
			double lat = in.readDouble();
			double lng = in.readDouble();
			float zoom = in.readFloat();
			float tilt = in.readFloat();
			float bearing = in.readFloat();
			return new CameraPosition(new LatLng(lat, lng), zoom, tilt, bearing);
		}

		@Override
		public CameraPosition[] newArray(int size) {
			return new CameraPosition[size];
		}
	};
}
