/*
 * Shows the gallery as a grid of image tiles loaded in the background, using ItemViewFragment for
 * loader, progress and empty-view handling. The loader fetches the list from the service; any
 * IOException leads to one more attempt, and a token refresh comes first when the message contains
 * "403". onLoadFinished stamps each item with a tile size taken from the grid's layout tag and
 * fills LazyImageAdapter. A tap opens ViewImagePager at the tapped position and a long press opens
 * the map at the item's GPS position. In edit mode the adapter reports checkbox changes, which are
 * forwarded with the checked list to the host's CallBack.
 */
package nl.zaltevo.mastenmap.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import nl.zaltevo.mastenmap.R;
import nl.zaltevo.mastenmap.ServiceProvider;
import nl.zaltevo.mastenmap.communication.WrappedAsyncTaskLoader;
import nl.zaltevo.mastenmap.misc.Log;
import nl.zaltevo.mastenmap.model.GridImageItem;

public class GalleryViewFragment extends ItemViewFragment<GridImageItem>
        implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
        LazyImageAdapter.OnCheckBoxChangeListener {
    protected GridView gridView;
    protected LazyImageAdapter mLazyImageAdapter;
    /**
     * Set by the host through setCallBack; while it is null, checkbox changes are not forwarded.
     */
    private CallBack mCallBack;
    /**
     * Written on the loader's background thread; cleared before each attempt, so after a failed
     * load it holds the last error message.
     */
    private String mServerErrorMessage;
    private TextView mTipText;

    /**
     * onViewCreated overwrites this before the loader is started in onActivityCreated, so loaded
     * tiles get the tag-based size.
     */
    private String mTagSize = "medium";

    public void setCallBack(CallBack callBack) {
        mCallBack = callBack;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        retrieveExtraArgumentVariables(getArguments());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setEmptyText(R.string.no_photos);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflates this grid layout in place of the base class's content_item_holder.
        View view = inflater.inflate(R.layout.image_grid_holder, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The tip view is optional; a layout without tvTip simply shows no tip.
        mTipText = (TextView) view.findViewById(R.id.tvTip);
        if (mTipText != null) {
            mTipText.setText(getRandomTipText());
            mTipText.setVisibility(View.VISIBLE);
            Animation anim = AnimationUtils.loadAnimation(getActivity()
                    .getApplicationContext(), R.anim.tip_show);
            // With fillBefore and fillAfter set, the animation's start and end transforms stay
            // applied before it runs and after it ends.
            anim.setFillAfter(true);
            anim.setFillBefore(true);
            mTipText.setAnimation(anim);
            mTipText.startAnimation(anim);

        }

        // The grid uses android.R.id.list; the super call above has already looked up progressBar
        // and emptyView.
        gridView = (GridView) view.findViewById(android.R.id.list);
        // The tag on the grid in the layout picks the tile size. "small", "medium", "large" and
        // "extra" map to the matching "_tile" value. No tag, or any other tag, keeps SMALL_TILE.
        mTagSize = GridImageItem.SMALL_TILE;
        if (gridView.getTag() != null) {

            if (gridView.getTag().equals("small")) {
                mTagSize = GridImageItem.SMALL_TILE;
            }
            if (gridView.getTag().equals("medium")) {
                mTagSize = GridImageItem.MEDIUM_TILE;

            }
            if (gridView.getTag().equals("large")) {
                mTagSize = GridImageItem.LARGE_TILE;
            }
            if (gridView.getTag().equals("extra")) {
                mTagSize = GridImageItem.EXTRA_TILE;
            }

        }

        gridView.setOnItemClickListener(this);
        gridView.setOnItemLongClickListener(this);

        // Passing this as the listener makes the adapter call onCheckboxChange whenever a checkbox
        // flips.
        mLazyImageAdapter = new LazyImageAdapter(getActivity()
                .getApplicationContext(), R.layout.grid_item, this);

        AdapterView<LazyImageAdapter> adapterView = (AdapterView<LazyImageAdapter>) view
                .findViewById(android.R.id.list);
        // With the progress bar as the grid's empty view, the spinner shows for as long as the
        // adapter holds no items.
        adapterView.setEmptyView(progressBar);
        adapterView.setAdapter(mLazyImageAdapter);

    }

    public GridView getGridView() {
        return gridView;
    }

    @Override
    protected int getErrorMessage(Exception exception) {

        return 0;
    }

    protected void doRefresh(boolean forceServerRefresh) {
        forceRefresh(forceServerRefresh);
    }

    @Override
    public Loader<List<GridImageItem>> onCreateLoader(int id, final Bundle args) {
        // Built on the application context, so the loader does not hold on to the activity.
        WrappedAsyncTaskLoader<List<GridImageItem>> listLoader = new WrappedAsyncTaskLoader<List<GridImageItem>>(
                getActivity().getApplicationContext()) {

            @Override
            public List<GridImageItem> loadInBackground() {

                // The loader's own context: the fragment's activity is null once it is detached.
                ServiceProvider sp = new ServiceProvider(getContext(), "user");

                // A 403 refreshes the token before the second attempt
                int attempts = 2;
                // The post-decrement allows at most two calls: 2 passes and becomes 1, 1 passes
                // and becomes 0, and 0 fails. A non-403 IOException also gets the second attempt,
                // just without a token refresh.
                while (attempts-- > 0) {

                    try {
                        mServerErrorMessage = null;
                        return sp.getService().getGalleryList();
                    } catch (IOException e) {
                        Log.v(e.getMessage());
                        mServerErrorMessage = e.getMessage();
                        if (mServerErrorMessage != null
                                && mServerErrorMessage.contains("403")) {
                            sp.performRefreshToken();
                        }
                    }
                }

                // Reached only after both attempts failed; the empty list sends onLoadFinished
                // into its empty branch.
                return Collections.emptyList();
            }
        };

        return listLoader;
    }

    @Override
    public void onLoadFinished(Loader<List<GridImageItem>> loader,
            List<GridImageItem> data) {
        // The base class stores the data in items, or shows an error, and turns off the action bar
        // spinner.
        super.onLoadFinished(loader, data);
        mLazyImageAdapter.clear();
        // Null or empty data takes the else branch.
        if (data != null && data.size() > 0) {
            for (GridImageItem currentItem : data) {
                // The tile size is set before each item is added, so the adapter sees it when it
                // draws the tile.
                currentItem.setTileSize(mTagSize);
                mLazyImageAdapter.add(currentItem);
            }
            setContentShown(true);
            hideProgressBar();
        } else {
            // Hides the empty text first; setContentShown then decides from items and contentShown
            // whether the empty view is shown again.
            showEmptyText(false);
            setContentShown(true);
            hideProgressBar();

        }

    }

    @Override
    public void onLoaderReset(Loader<List<GridImageItem>> loader) {
        // Clearing the adapter drops items from a loader that is being reset.
        mLazyImageAdapter.clear();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position,
            long id) {
        Intent detailsIntent = new Intent(getActivity(), ViewImagePager.class);
        // The grid position becomes the pager's starting page.
        detailsIntent.putExtra(ViewImagePager.EXTRA_STARTPOSITION, position);
        getActivity().startActivity(detailsIntent);

    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View v,
            int position, long id) {

        try {

            // getItemGPS can throw NumberFormatException. It is caught below, so the map is simply
            // not opened for that item.
            LatLng gpspos = mLazyImageAdapter.getItemGPS(position);

            Intent i = new Intent(getActivity(), MastenMarkerMapActivity.class);
            i.putExtra(MastenMarkerMapActivity.EXTRA_GPSPOSITION, gpspos);
            i.putExtra(MastenMarkerMapActivity.INSTRUCTION, MastenMarkerMapActivity.GOTO_LOCATION);
            getActivity().startActivity(i);
        } catch (NumberFormatException e) {

            e.printStackTrace();
        }

        // Returning true consumes the long press.
        return true;
    }

    private void retrieveExtraArgumentVariables(Bundle extras) {
    }

    public void toggleEditMode(boolean editMode, boolean forceClear) {
        mLazyImageAdapter.toggleEditMode(editMode, forceClear);
        // notifyDataSetChanged makes the grid redraw every tile for the new mode.
        mLazyImageAdapter.notifyDataSetChanged();

    }

    @Override
    public void onCheckboxChange() {
        if (mCallBack != null) {
            // Sends the adapter's full current checked list on every change, not just the item
            // that changed.
            mCallBack.onCheckBoxChanges(mLazyImageAdapter.getCheckedList());
        }
    }

    private String getRandomTipText() {
        String[] tipArray = getResources().getStringArray(R.array.tips);
        Random myRandomizer = new Random();
        int top = tipArray.length;
        // nextInt(top) gives 0 to top-1, for example 0 to 4 for five tips, so every tip can be
        // picked.
        int rndInt = myRandomizer.nextInt(top);
        return tipArray[rndInt];

    }

    /**
     * Implemented by the host activity to receive the checked items after each checkbox change.
     */
    interface CallBack {
        public void onCheckBoxChanges(List<GridImageItem> checkedItems);
    }
}
