// Stand-in for Google's maps API (not available here): only the members this app calls.
package com.google.android.gms.maps;

/** Map UI switches; this stand-in draws no controls, so it ignores them. */
public final class UiSettings {
	UiSettings() {
	}

	public void setZoomControlsEnabled(boolean enabled) {
	}

	public void setCompassEnabled(boolean enabled) {
	}

	public void setTiltGesturesEnabled(boolean enabled) {
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
	}
}
