/*
 * Shows one pager page: it reads the image url, the title and an optional GPS position from its
 * arguments. The page keeps a progress container visible while ImageManager fetches the image.
 * When the bitmap arrives, the callback sets the image, hides the progress container and fades in
 * the title through setTitle. When a position is present, a long press opens
 * MastenMarkerMapActivity at that location.
 */
package nl.zaltevo.mastenmap.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.handlerexploit.prime.utils.ImageManager;

import nl.zaltevo.mastenmap.R;
import nl.zaltevo.mastenmap.misc.Log;

public class ViewImageFragment extends Fragment {
    /**
     * Set in onAttach and cleared in onDetach. setTitle checks mContext, so an image that arrives
     * after detaching leaves the title untouched.
     */
    Activity  mActivity   = null;
    Context   mContext    = null;
    public final static String EXTRA_TITLE = "title";
    public final static String EXTRA_URL = "url";
    public final static String EXTRA_GPSPOSITION = "gps_position";
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
        mContext = mActivity.getApplicationContext();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
        mContext = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.viewpager_content, container, false);
        final Bundle arguments = getArguments();

        final ImageView    imageView;
        imageView = (ImageView) contentView.findViewById(R.id.imgPhoto);
        
        // getArguments must be non-null here and below. The map link exists only when a GPS
        // position was supplied, which ViewImagePager omits when an item's position cannot be
        // parsed.
        if (imageView!=null && arguments.containsKey(EXTRA_GPSPOSITION)) {
            
            final LatLng gpsPos = arguments.getParcelable(EXTRA_GPSPOSITION);
            imageView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Intent intent = new Intent(getActivity(), MastenMarkerMapActivity.class);
                    intent.putExtra(EXTRA_GPSPOSITION, gpsPos);
                    // Same instruction key that MenuFragment sends, here with GOTO_LOCATION.
                    intent.putExtra(MastenMarkerMapActivity.INSTRUCTION, MastenMarkerMapActivity.GOTO_LOCATION);                
                    getActivity().startActivity(intent);
                    // Returning false leaves the long press unconsumed.
                    return false;
                }
            });
        }
        
        final View emptyView = contentView.findViewById(R.id.progressContainer);
        if (emptyView != null) {
            // The progress container stays visible until the image callback hides it.
            emptyView.setVisibility(View.VISIBLE);
        }
        
        final TextView titleView = (TextView) contentView.findViewById(R.id.title);
        final String url = arguments.getString(EXTRA_URL);
        final String title = arguments.getString(EXTRA_TITLE);
        ImageManager imageManager = ImageManager.getInstance(getActivity().getApplicationContext());
        // Image, progress container and title all change together in this one callback.
        imageManager.get(url, new ImageManager.OnImageReceivedListener() {
			@Override
            public void onImageReceived(final String source, final Bitmap bitmap) {
				if (imageView!=null) imageView.setImageBitmap(bitmap);
				if (emptyView!=null) emptyView.setVisibility(View.GONE);
				if (titleView!=null) setTitle(title, titleView);
            }
        });
        return contentView;
    }

    
	/**
	 * Returns true only if a non-empty title was shown. For example, a null title gives sTitle "",
	 * so the view is made visible with empty text, the animation still runs, and the result is
	 * false.
	 */
	private boolean setTitle(String title, TextView TxtView) {
		if (mContext!=null) {
			String sTitle="";
			if (title!=null && !(title.equals("null") || title.equals("geen") || title.equals("<onbekend>"))) sTitle=mContext.getString(R.string.spotted_by, title);
			
			Animation anim = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.vertical_in1);
			// Fill before and after keep the animation's start and end transformations applied
			// outside its running time, so the title stays in its final place.
			anim.setFillAfter(true);
			anim.setFillBefore(true);
			
			TxtView.setText(sTitle);
			TxtView.setVisibility(View.VISIBLE);
			TxtView.setAnimation(anim);
			TxtView.startAnimation(anim);
			Log.v("Tite:" + sTitle);
			return !sTitle.equals("");
		} else
			return false;
	}
}
