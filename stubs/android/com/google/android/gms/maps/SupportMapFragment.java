// Stand-in for Google's maps API (not available here): only the members this app calls.
package com.google.android.gms.maps;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/** A fragment whose view is a plain light-coloured panel, and which owns one GoogleMap. */
public class SupportMapFragment extends Fragment {
	private GoogleMap mMap;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout view = new FrameLayout(inflater.getContext());
		view.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		view.setBackgroundColor(0xFFE8E4DC);
		return view;
	}

	/** This fragment's map, created on first call; null while not attached to an activity. */
	public GoogleMap getMap() {
		if (mMap == null) {
			Activity activity = getActivity();
			if (activity == null) {
				return null;
			}
			mMap = new GoogleMap(activity);
		}
		return mMap;
	}
}
