// Stand-in for Google's maps API (not available here): only the members this app calls.
package com.google.android.gms.maps;

/** Map UI switches; this stand-in only remembers them. */
public final class UiSettings {
	private boolean mZoomControlsEnabled = true;
	private boolean mCompassEnabled = true;
	private boolean mTiltGesturesEnabled = true;
	private boolean mMyLocationButtonEnabled = true;

	UiSettings() {
	}

	public void setZoomControlsEnabled(boolean enabled) {
		mZoomControlsEnabled = enabled;
	}

	public boolean isZoomControlsEnabled() {
		return mZoomControlsEnabled;
	}

	public void setCompassEnabled(boolean enabled) {
		mCompassEnabled = enabled;
	}

	public boolean isCompassEnabled() {
		return mCompassEnabled;
	}

	public void setTiltGesturesEnabled(boolean enabled) {
		mTiltGesturesEnabled = enabled;
	}

	public boolean isTiltGesturesEnabled() {
		return mTiltGesturesEnabled;
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
		mMyLocationButtonEnabled = enabled;
	}

	public boolean isMyLocationButtonEnabled() {
		return mMyLocationButtonEnabled;
	}
}
