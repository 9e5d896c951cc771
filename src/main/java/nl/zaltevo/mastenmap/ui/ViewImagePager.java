/*
 * Full-screen activity that pages through the gallery images one fragment per item. onCreate hides
 * the pager, reads the start position and picks the image size from the pager's layout tag, then
 * starts the loader. The loader fetches the gallery list off the main thread and retries on
 * IOException. onLoadFinished turns each item into a ViewImageFragment argument Bundle, or a
 * single placeholder page when nothing came back, then shows the pager at the start position.
 * onLoaderReset empties the adapter and hides the pager again.
 */
package nl.zaltevo.mastenmap.ui;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import java.io.IOException;
import java.util.List;

import nl.zaltevo.mastenmap.R;
import nl.zaltevo.mastenmap.ServiceProvider;
import nl.zaltevo.mastenmap.communication.WrappedAsyncTaskLoader;
import nl.zaltevo.mastenmap.model.GridImageItem;

public class ViewImagePager extends SherlockFragmentActivity
      implements LoaderManager.LoaderCallbacks<List<GridImageItem>> {

    public static final String EXTRA_STARTPOSITION = "pos";
    /**
     * Size key passed to getUrl for every page; onCreate may change it from the layout tag.
     */
    private String tagSize=GridImageItem.MEDIUM_IMAGE;
    private ViewPagerAdapter mPagerAdapter;
    private ViewPager        mViewPager;
    private int mCurrentPos = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.viewpager_pager);

        getSupportActionBar().hide();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The launching intent must carry extras; a missing start position gives page 0.
        mCurrentPos = getIntent().getExtras().getInt(EXTRA_STARTPOSITION, 0);

        mPagerAdapter = new ViewPagerAdapter(this);
        mViewPager = (ViewPager) findViewById(android.R.id.list);

        // The ViewPager's layout tag picks the size key. A missing or unknown tag keeps
        // MEDIUM_IMAGE.
        tagSize = GridImageItem.MEDIUM_IMAGE;
        
        if (mViewPager.getTag()!=null) {
            if (mViewPager.getTag().equals("medium")) tagSize = GridImageItem.MEDIUM_IMAGE;
            if (mViewPager.getTag().equals("large")) tagSize = GridImageItem.LARGE_IMAGE;
            if (mViewPager.getTag().equals("extra")) tagSize = GridImageItem.EXTRA_IMAGE;
        }

        // Hidden until the loader delivers, so the empty pager is not shown.
        mViewPager.setVisibility(View.GONE);
        mViewPager.setCurrentItem(mCurrentPos);
        // Keeps up to five pages on each side of the current one alive, so their images stay
        // loaded while swiping.
        mViewPager.setOffscreenPageLimit(5);
        mViewPager.setAdapter(mPagerAdapter);
        
        
        // initLoader reuses an existing loader with id 0, for example after a rotation, instead of
        // creating a new one.
        getSupportLoaderManager().initLoader(0, null, this);
        
    }
    
    @Override
    public Loader<List<GridImageItem>> onCreateLoader(int id, Bundle args) {
        WrappedAsyncTaskLoader<List<GridImageItem>> loader = new WrappedAsyncTaskLoader<List<GridImageItem>>(this.getApplicationContext()) {
            @Override
            public List<GridImageItem> loadInBackground() {
                List<GridImageItem> galleryList = null;
                
                ServiceProvider serviceProvider = new ServiceProvider(getApplicationContext(), "user");
                
                // Example: a first call failing with a message containing 403 refreshes the token
                // and leaves 2 tries. A second success breaks out. Three failures in a row return
                // null.
                int counter=3;
                
                // up to three attempts, refreshing the token after a 403
                while (counter > 0){
                    counter--;
                    try {
                        galleryList = serviceProvider.getService().getGalleryList();
                        break;
                    } catch (IOException e) {
                        if (e.getMessage() != null && e.getMessage().contains("403")) {
                            serviceProvider.performRefreshToken();
                        }
                    }
                }
                return galleryList;
            }
        };
        return loader;
    }
   

    @Override
    public void onLoadFinished(Loader<List<GridImageItem>> loader, List<GridImageItem> images) {
        // A null list, after all attempts failed, and an empty list both lead to the single
        // placeholder page below.
        if (images != null && images.size() > 0) {
            for (GridImageItem image : images) {
                Bundle bundle = new Bundle();
                bundle.putString(ViewImageFragment.EXTRA_URL, image.getUrl(tagSize));
                bundle.putString(ViewImageFragment.EXTRA_TITLE, image.getAuthor());
                try {
                    // When getPos throws NumberFormatException, the page is added without a
                    // position and ViewImageFragment offers no long-press map link.
                    bundle.putParcelable(ViewImageFragment.EXTRA_GPSPOSITION, image.getPos());
                } catch (NumberFormatException e) {
                }
                mPagerAdapter.add(ViewImageFragment.class, bundle);
            }

        } else {
            Bundle bundle = new Bundle();
            bundle.putString(ViewImageFragment.EXTRA_URL, "http://images.example/_test/images/nophotosyet.jpg");
            mPagerAdapter.add(ViewImageFragment.class, bundle);
        }
        mViewPager.setVisibility(View.VISIBLE);
        // Applied again now that pages exist, since the call in onCreate ran before the adapter
        // was set. ViewPager clamps a position past the end to the last page.
        mViewPager.setCurrentItem(mCurrentPos);
        
    }

    @Override
    public void onLoaderReset(Loader<List<GridImageItem>> loader) {
        // Drops all pages and hides the pager until a new result arrives.
        mPagerAdapter.clear();
        mViewPager.setVisibility(View.GONE);
    }
    
}
