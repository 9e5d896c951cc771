/*
 * Grid adapter that binds each GridImageItem to an inflated cell showing a remote thumbnail, the
 * author text and a checkbox. The editMode flag, set through toggleEditMode, decides whether
 * checkboxes are visible and whether getCheckedCount counts anything. The check state itself is
 * kept on the items, so it survives view recycling. Checkbox changes are written back to the item
 * stored in the checkbox tag and reported to the optional OnCheckBoxChangeListener, which can then
 * read getCheckedCount or getCheckedList.
 */
package nl.zaltevo.mastenmap.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.handlerexploit.prime.widgets.RemoteImageView;

import java.util.ArrayList;
import java.util.List;

import nl.zaltevo.mastenmap.R;
import nl.zaltevo.mastenmap.model.GridImageItem;

public class LazyImageAdapter extends ArrayAdapter<GridImageItem> {

	interface OnCheckBoxChangeListener {
		public void onCheckboxChange();
	}
	private boolean editMode=false;
	private Context context;
	private int resId=0;
	/**
	 * Null when the two-argument constructor is used; the checkbox handler then only updates the
	 * item.
	 */
	private OnCheckBoxChangeListener listener;
	
	public LazyImageAdapter(Context context, int resId) {
		// Passing 0 as the superclass resource does no harm because getView inflates resId itself
		// instead of using ArrayAdapter's default view.
		super(context,0);	
		this.context=context;
		this.resId=resId;
		mAnimIcon = AnimationUtils.loadAnimation(context, R.anim.fade);
	}

	public LazyImageAdapter(Context context, int resId, OnCheckBoxChangeListener listen) {
		super(context,0);	
		this.context=context;
		this.listener=listen;
		this.resId=resId;
		mAnimIcon = AnimationUtils.loadAnimation(context, R.anim.fade);
	}
	
	
	
	public void toggleEditMode(boolean pEditMode, boolean pClearAll){
		this.editMode=pEditMode;
		int l = this.getCount();
		if (l!=0) {
			for (int i = 0; i < l; i++) {
                final GridImageItem obj = this.getItem(i);
                // Items are cleared only when entering edit mode with pClearAll; leaving edit mode
                // keeps their checked flags, which getCheckedList still reports.
                if (pEditMode && pClearAll) obj.setChecked(false);
            }
		}
		
	}


	private static class ViewHolder {
		RemoteImageView icon;
		TextView text;
		CheckBox checkbox;
	}

	public int getCheckedCount() {
		int count=0;
		// Outside edit mode the result is 0 even if items still carry a checked flag.
		if (editMode) {
			int l = this.getCount();
			if (l!=0) {
				for (int i = 0; i < l; i++) {
	                final GridImageItem obj = this.getItem(i);
	                if (obj.isChecked()) count++;
	            }
			}
		}
		return count;
	}

	public List<GridImageItem> getCheckedList(){
		List<GridImageItem> checkedlist = new ArrayList<GridImageItem>();
		int l = this.getCount();
		for (int i = 0; i < l; i++) {
            final GridImageItem obj = this.getItem(i);
            if (obj.isChecked()) checkedlist.add(obj);
        }
		return checkedlist;
	}
	
	private Animation mAnimIcon;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(this.resId, null);
			holder = new ViewHolder();
			try {
				holder.icon = (RemoteImageView) convertView.findViewById(R.id.icon);
				holder.checkbox = (CheckBox) convertView.findViewById(R.id.checkbox);
				holder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				    @Override
				    public void onCheckedChanged(CompoundButton cb,
				            boolean val) {
	                    try {
	                        Object obj = cb.getTag();
	                        // The exact-class comparison ignores any other tag, including
	                        // subclasses of GridImageItem.
	                        if (obj!=null && obj.getClass()==GridImageItem.class) {
	                            GridImageItem im = (GridImageItem)obj;
	                            im.setChecked(val);
	                            if (LazyImageAdapter.this.listener!=null) listener.onCheckboxChange();	                            
	                        }
	                    } catch (Exception e) {
	                        e.printStackTrace();
	                    }
				    }
				      
				});
				holder.text = (TextView) convertView.findViewById(R.id.text);
			} catch (Exception e) {
				e.printStackTrace();
			}
			convertView.setTag(holder);
		} else {
			// view already defined, retrieve view holder
			holder = (ViewHolder) convertView.getTag();
		}
		
		GridImageItem image = getItem(position);
		
		String author = image.getAuthor();
		if (author==null || author.equals("null") || author.equals("geen") || author.equals("<onbekend>")) author=""; 
		holder.text.setText(author);
		
		// The tag must be set before setChecked: if the recycled checkbox shows a different state,
		// setChecked fires the handler, which then writes to this item rather than to the item the
		// view showed before, and the listener is notified.
		holder.checkbox.setTag(image);
		holder.checkbox.setChecked(image.isChecked());
		holder.checkbox.setVisibility((editMode) ? View.VISIBLE : View.GONE);
		// Clearing first stops a recycled cell from showing the previous item's thumbnail until
		// the new URL loads.
		holder.icon.setImageBitmap(null);
		holder.icon.setImageURL(image.getTileUrl());
		// One Animation instance is shared by every cell.
		holder.icon.setAnimation(mAnimIcon);
		
		return convertView;
	}
	
	public String getItemUrl(int position) {
		return getItem(position).getUrl(GridImageItem.LARGE_IMAGE);
	}

	/**
	 * getPos may throw NumberFormatException, so callers must handle it, as ViewImagePager does.
	 */
	public LatLng getItemGPS(int position) throws NumberFormatException {
		return getItem(position).getPos();
	}
}
