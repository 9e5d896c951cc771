// Stand-in for Google's maps API (not available here): only the members this app calls.
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An in-memory map: it keeps the camera, the visible bounds, the map type, the UI switches and the
 * added markers, and draws nothing. Camera moves take effect at once.
 */
public final class GoogleMap {
	public static final int MAP_TYPE_NONE = 0;
	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_SATELLITE = 2;
	public static final int MAP_TYPE_TERRAIN = 3;
	public static final int MAP_TYPE_HYBRID = 4;

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	private final Context mContext;
	private final UiSettings mUiSettings = new UiSettings();
	private final List<Marker> mMarkers = new ArrayList<Marker>();
	private int mNextMarkerId = 0;
	private int mMapType = MAP_TYPE_NORMAL;
	private boolean mMyLocationEnabled = false;
	private CameraPosition mCameraPosition = new CameraPosition(new LatLng(0, 0), 0f, 0f, 0f);
	/** Bounds set by the last newLatLngBounds move, or null to derive them from the camera. */
	private LatLngBounds mBounds = null;
	private OnCameraChangeListener mOnCameraChangeListener;

	GoogleMap(Context context) {
		mContext = context;
	}

	public void setMapType(int type) {
		mMapType = type;
	}

	public int getMapType() {
		return mMapType;
	}

	public UiSettings getUiSettings() {
		return mUiSettings;
	}

	public void setMyLocationEnabled(boolean enabled) {
		mMyLocationEnabled = enabled;
	}

	/**
	 * The last known location (GPS first, then network) when my-location is enabled, else null.
	 * Looks at the LocationManager of the map's context and, if different, of the application.
	 */
	public Location getMyLocation() {
		if (!mMyLocationEnabled || mContext == null) {
			return null;
		}
		List<LocationManager> managers = new ArrayList<LocationManager>();
		addManager(managers, mContext);
		addManager(managers, mContext.getApplicationContext());
		String[] providers = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };
		for (String provider : providers) {
			for (LocationManager lm : managers) {
				try {
					Location loc = lm.getLastKnownLocation(provider);
					if (loc != null) {
						return loc;
					}
				} catch (RuntimeException e) {
					// unknown provider or no permission: try the next one
				}
			}
		}
		return null;
	}

	private static void addManager(List<LocationManager> managers, Context context) {
		if (context == null) {
			return;
		}
		Object service = context.getSystemService(Context.LOCATION_SERVICE);
		if (service instanceof LocationManager && !managers.contains(service)) {
			managers.add((LocationManager) service);
		}
	}

	/** Nothing is tapped on this map, so the tap listeners are never called. */
	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		mOnCameraChangeListener = listener;
	}

	public void moveCamera(CameraUpdate update) {
		mCameraPosition = update.position;
		mBounds = update.bounds;
		if (mOnCameraChangeListener != null) {
			mOnCameraChangeListener.onCameraChange(mCameraPosition);
		}
	}

	/** No animation here: same as moveCamera. */
	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	public CameraPosition getCameraPosition() {
		return mCameraPosition;
	}

	/**
	 * The visible region is the bounds of the last newLatLngBounds move; otherwise a box around the
	 * camera target, 180/2^zoom degrees of longitude and 90/2^zoom of latitude each side.
	 */
	public Projection getProjection() {
		LatLngBounds bounds = mBounds;
		if (bounds == null) {
			LatLng t = mCameraPosition.target;
			double halfLng = 180.0 / Math.pow(2.0, mCameraPosition.zoom);
			double halfLat = halfLng / 2.0;
			bounds = new LatLngBounds(
					new LatLng(Math.max(-90.0, t.latitude - halfLat), Math.max(-180.0, t.longitude - halfLng)),
					new LatLng(Math.min(90.0, t.latitude + halfLat), Math.min(180.0, t.longitude + halfLng)));
		}
		return new Projection(bounds);
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker("m" + (mNextMarkerId++), options);
		mMarkers.add(marker);
		return marker;
	}

	public void clear() {
		mMarkers.clear();
	}

	/** The markers currently on the map, in the order they were added (read-only view). */
	public List<Marker> getMarkers() {
		return Collections.unmodifiableList(mMarkers);
	}
}
