/*
 * Shows masts as markers on a Google map and keeps them in step with what the user looks at. Each
 * camera move sends the visible bounds, together with the type and operator choices in
 * MarkersRequest, to ConnectToServer. Its onResult callback redraws the markers and refreshes the
 * counts in the expandable filter list, and ticking a filter row sends a new request. Tapping a
 * mast stores the selection and its distance to the device, then opens a details fragment or
 * activity. Photos from the camera or gallery come back through onActivityResult, are stored in
 * the database, and are passed to UploadIntentService on a later Wi-Fi resume; ResponseReceiver
 * shows that service's progress as toasts.
 */
package nl.zaltevo.mastenmap.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import nl.zaltevo.mastenmap.R;
import nl.zaltevo.mastenmap.ServiceProvider;
import nl.zaltevo.mastenmap.communication.AsyncLoader;
import nl.zaltevo.mastenmap.communication.ConnectToServer;
import nl.zaltevo.mastenmap.communication.MarkersRequest;
import nl.zaltevo.mastenmap.communication.UploadIntentService;
import nl.zaltevo.mastenmap.db.DatabaseManager;
import nl.zaltevo.mastenmap.misc.CheckConnectivity;
import nl.zaltevo.mastenmap.misc.Log;
import nl.zaltevo.mastenmap.model.DataWrappers;
import nl.zaltevo.mastenmap.model.ExpandListAdapter;
import nl.zaltevo.mastenmap.model.ExpandListChild;
import nl.zaltevo.mastenmap.model.ExpandListGroup;
import nl.zaltevo.mastenmap.model.GridImageItem;
import nl.zaltevo.mastenmap.model.MarkerSelect;
import nl.zaltevo.mastenmap.model.MastMarker;
import nl.zaltevo.mastenmap.model.MastMarkers;
import nl.zaltevo.mastenmap.model.PhotoMarker;
import nl.zaltevo.mastenmap.util.Camera;

/**
 * The activity is its own listener for server results, marker and info-window taps, camera moves
 * and search text, so all of these land in the one instance and share its fields.
 */
public class MastenMarkerMapActivity extends SherlockFragmentActivity
implements
ConnectToServer.Listener, 
GoogleMap.OnMarkerClickListener, 
GoogleMap.OnInfoWindowClickListener,
GoogleMap.OnCameraChangeListener,
SearchView.OnQueryTextListener 
{

  /**
   * Broadcast receiver for intent service feedback and actions.
   */
  public class ResponseReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      // Any exception from reading the extras or showing the toast is printed here and not thrown
      // out of onReceive.
      try {
        int toastTime = Toast.LENGTH_SHORT; //0
        // A missing action code reads as 0 and falls to default, so no toast. Ready and failed
        // set a long duration and fall through into the start case to show it. Every other code
        // is ignored.
        switch (intent.getIntExtra(UploadIntentService.ACTION_CODE, 0)) {
          case UploadIntentService.ACTION_UPLOAD_READY:
          case UploadIntentService.ACTION_UPLOAD_FAILED:
            toastTime = Toast.LENGTH_LONG;
          case UploadIntentService.ACTION_UPLOAD_START:
            // The message text comes from the "omsg" string extra that the upload service puts in
            // its broadcast.
            Toast.makeText(getApplicationContext(), intent.getStringExtra("omsg"), toastTime).show();
            break;
          default:
            break;
          }
      } catch (Exception e) {
        e.printStackTrace();
        }
      }
    }
  
  // Member variables.
  private GoogleMap mMap;
  
  /**
   * Built from the same string array that the navigation listener reads, so a spinner position
   * maps to the same layer name in both.
   */
  private SpinnerAdapter mLayerSpinnerAdapter;
  private ActionBar.OnNavigationListener mOnNavigationListener;
  
  /**
   * The last marker request task, kept so that addMarkersToMap can cancel it before starting the
   * next one.
   */
  private ConnectToServer mConnectToServerTask;
  
  private ExpandListAdapter mExpAdapter;
  private ArrayList<ExpandListGroup> mExpListItems;
  private ExpandableListView mExpandListView;
  
  /**
   * Holds the visible bounds and the on/off choice for each mast type and operator. It is restored
   * from saved state or created on the first marker load, and it must exist before the filter list
   * is built, because that list reads its check marks from it.
   */
  private MarkersRequest mMarkersRequest;
  /**
   * Set by tapping a non-aggregate marker and kept across rotation. It must be set before the
   * camera or gallery may open, and it gives the title and position of an uploaded photo.
   */
  private MarkerSelect mMarkerSelected;
  /**
   * The last counts per type, kept so that expanding a group can apply them again to its rows.
   */
  private Map<MarkersRequest.Type, Integer> storedAantallen;
  private SearchView mSearchView;
  
  /**
   * Camera position restored after a rotation; the first layout pass moves the map to it.
   */
  private CameraPosition mCameraPos;
  private LatLng mToPositionWhenPosible = null; //once the map is laid out the camera moves to this location
  /**
   * True while the delayed location polling in CheckForCurrentLocationInTime is running, so
   * onResult does not start a second chain.
   */
  private boolean doCheckForCurrentLocationInTime = false;
  /**
   * Polls left in the location check; onResult resets it to 4 before each new chain.
   */
  private int doCheckCount = 4;
  
  private Menu mActionBarMenu;
  private MenuItem mCameraMenuItem;
  private MenuItem mGalleryMenuItem;
  private MenuItem mMyLocMenuItem;
  
  /**
   * Distance in metres from the device to the selected marker, or 0 when the device location is
   * unknown. The camera opens only when this is at most 1999.
   */
  private float mDistanceToMarkerSelected; 
  /**
   * Gallery items delivered by the background loader; null until it delivers.
   */
  private List<GridImageItem> mImageList;
//set in onCreate()
  private boolean mScopeModerator; 
//set in onCreate()
  private boolean mUserFilledOut; //authorname is filled out
  
  /**
   * Registered in onResume and unregistered in onPause, so upload toasts appear only while the
   * activity is in front.
   */
  private IntentFilter filter;
  private ResponseReceiver receiver;
  
  /**
   * Intent extra holding a LatLng, read only when INSTRUCTION is GOTO_LOCATION.
   */
  public final static String EXTRA_GPSPOSITION = "gps_position";
  /**
   * Intent extra choosing the start view; 0 or a missing value keeps the Netherlands bounds.
   */
  public final static String INSTRUCTION = "start_instruction";
  
  // Zoom level for MyLocation
  private static final float MYLOCATION_ZOOM = 14f;
  
  // some Dutch cities for default bounds of map
  private static final LatLng DELFTZIJL  = new LatLng(53.337843, 6.905594);
  /**
   * Together with DELFTZIJL, these five points give the default box: south 50.85 (Maastricht),
   * north 53.34 (Delfzijl), west 3.61 (Middelburg), east 6.91 (Delfzijl).
   */
  private static final LatLng MAASTRICHT = new LatLng(50.850608, 5.677185);
  private static final LatLng MIDDELBURG = new LatLng(51.49592, 3.613129);
  private static final LatLng AMSTERDAM = new LatLng(52.372665, 4.897842);
  private static final LatLng DENHELDER = new LatLng(52.957739, 4.760513);
  
  /**
   * Values for the INSTRUCTION extra, handled in getDefaultBounds.
   */
  public static final int GOTO_MYLOCATION = 1;
  public static final int GOTO_LOCATION = 2;
  public static final int GOTO_NETHERLANDS = 3;

  public static final int DO_SEARCH = 0x10;
  
  // within 2 pane mode or not
  boolean mDualPane;
  
  
  /** Called when the activity is first created. */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Restores before setUpMapIfNeeded so that mCameraPos and mMarkersRequest are set when the
    // first layout pass and the first marker request run.
    checkSavedInstances(savedInstanceState);  //for orientation changes
    // A window feature must be requested before setContentView, and the progress spinner that
    // addMarkersToMap and onResult toggle depends on it.
    requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS); 
    setContentView(R.layout.marker_map);
    
    // Listen for uploadfeedback
    filter = new IntentFilter(UploadIntentService.ACTION_RESP);
    filter.addCategory(Intent.CATEGORY_DEFAULT);
    receiver = new ResponseReceiver();
    
    initImageListLoader(); //for camera or gallery etc.
    
    setUpMapIfNeeded();
    
    View detailsFrame = findViewById(R.id.fragment_details);
    // Dual pane only when the inflated layout contains a visible details frame; otherwise details
    // open in their own activity.
    mDualPane = detailsFrame != null && detailsFrame.getVisibility() == View.VISIBLE;
    
    SharedPreferences settings = 
        PreferenceManager.getDefaultSharedPreferences(this);
    String usertype = settings.getString("access_scope", "");
    // Any other scope value, including an empty one, leaves the moderator flag false.
    mScopeModerator = usertype.equals("moderator") || usertype.equals("admin");
    // A stored author name of any value, even an empty one, counts as filled out; only a missing
    // key does not.
    mUserFilledOut = settings.getString("author_preference", null) != null;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    DatabaseManager.release();
  }
  
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // With no visible details fragment, Back finishes the activity; with one, Back hides it
    // instead. Other keys and the hide path return false without calling super.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      Fragment frag = getSupportFragmentManager().findFragmentById(R.id.fragment_details);
      if (frag == null || !frag.isVisible()) { 
        // no details-fragment visible: close this activity
        finish(); 
        return true;
      }
      else
      { // dismiss details-fragment
        dismissDetailsFragment();
      }
    }
    return false;
  }
  
  /**
   * Each of the three keys is optional. A missing key leaves its field at its initial value.
   */
  private void checkSavedInstances(Bundle savedInstanceState) {
    if (savedInstanceState != null) {
      if (savedInstanceState.containsKey("markerrequest")) {
        mMarkersRequest = new MarkersRequest(savedInstanceState.getBundle("markerrequest"));
        }
      if (savedInstanceState.containsKey("camerapos")) {
        mCameraPos = savedInstanceState.getParcelable("camerapos");
        }
      if (savedInstanceState.containsKey("markerselected")) {
        mMarkerSelected = savedInstanceState.getParcelable("markerselected");
        }
      }
    }
  /**
   * The selected marker is written even when it is null, and the camera position only once the map
   * exists.
   */
  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    if (mMarkersRequest != null) {
      outState.putBundle("markerrequest", mMarkersRequest.getBundle());
      }
    if (mMap != null) {
      outState.putParcelable("camerapos", mMap.getCameraPosition());
      }
    // checkSavedInstances reads this back only if the key is present.
    outState.putParcelable("markerselected", mMarkerSelected);
    }
  
  /**
   * The first call builds the list, adapter and listeners; every later call only rewrites the
   * counts of the rows that already exist.
   */
  private void setupExpandableView(Map<MarkersRequest.Type, Integer> aantallen){
    if (mExpandListView != null) { //not first time
      updateExpanListItem(aantallen);
    } else {
      // get the listViewOperator so it can be used
      mExpandListView = (ExpandableListView)findViewById(R.id.expandableOperators);
      // Create the single list items and add the items to the listGroup
      mExpListItems = getExpandableListItems(aantallen);
      // create the adapter by passing your ArrayList data
      mExpAdapter = new ExpandListAdapter(MastenMarkerMapActivity.this, mExpListItems);
      // attach the adapter to the list
      mExpandListView.setAdapter(mExpAdapter);
      // listener for child row click
      mExpandListView.setOnChildClickListener(myListItemClicked);
      // listener for group heading click
      mExpandListView.setOnGroupClickListener(myListGroupClicked);
      // listener for group expanding
      mExpandListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
        @Override
        public void onGroupExpand(int groupPosition) {
          // findViewWithTag can only find rows that exist, so the stored counts are applied again
          // when a group opens.
          updateExpanListItem();  //updates counting !
        }
      });
    }
  }
  
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // The menu is inflated before the init helpers look up their items by id.
    getSupportMenuInflater().inflate(R.menu.map_activity, menu);
    // Store the menu
    mActionBarMenu = menu;
    
    // mActionBarMenu has to be stored first, because initActionBarMyLocationItem looks up its item
    // in that field and not in the parameter.
    initActionBarMenuCameraItem(menu);
    initActionBarMenuGalleryItem(menu);
    initActionBarMyLocationItem(menu);
    initSearchManager(menu);
    initActionBarCustomSpinner();
    
    return true;
  }
  
  private void initActionBarMenuCameraItem(Menu menu) {
    mCameraMenuItem = menu.findItem(R.id.menu_camera);
    // The camera item is always shown; checkForPhotoIfMarkerIsSelected decides whether it can be
    // used.
    mCameraMenuItem.setVisible(true);
  }
  
  private void initActionBarMenuGalleryItem(Menu menu) {
    mGalleryMenuItem = menu.findItem(R.id.menu_gallery);
    // only visible for moderators or users with an author name
    mGalleryMenuItem.setVisible(mScopeModerator || mUserFilledOut);
  }
  
  private void initActionBarMyLocationItem(Menu menu) {
    mMyLocMenuItem = mActionBarMenu.findItem(R.id.menu_mylocation);
    // Hidden until the map reports a device location; checkCurrentLocation shows it later once a
    // fix arrives.
    mMyLocMenuItem.setVisible(mMap != null && mMap.getMyLocation() != null);
  }
  
  private void initSearchManager(Menu menu) {
    // Get the SearchView and set the searchable configuration
    SearchManager searchManager =(SearchManager) getSystemService(Context.SEARCH_SERVICE);
    
    MenuItem searchItem =menu.findItem(R.id.menu_search);
    // The search item's action view is the SearchView whose text is handled by onQueryTextSubmit
    // and onQueryTextChange in this class.
    mSearchView = (SearchView) searchItem.getActionView();
    mSearchView.setSearchableInfo(
        searchManager.getSearchableInfo(getComponentName()));
    // Keeps the search field open in the action bar instead of collapsing it to an icon.
    mSearchView.setIconifiedByDefault(false);
    mSearchView.setOnQueryTextListener(this);
  }
  
  private void initActionBarCustomSpinner() {
    // initialise the options available for layers
    mLayerSpinnerAdapter = ArrayAdapter.createFromResource(this,
        R.array.action_layers, R.layout.sherlock_spinner_item);
    
    mOnNavigationListener = new ActionBar.OnNavigationListener() {

      // Get the same strings provided for the drop-down's ArrayAdapter
      String[] strings = getResources().getStringArray(R.array.action_layers);

      @Override
      public boolean onNavigationItemSelected(int position, long itemId) {

        // Create new fragment from our own Fragment class
        ListContentFragment newFragment = new ListContentFragment();
        // The ListContentFragment is tagged with the chosen layer name, which replaces whatever
        // was in the container before.
        FragmentTransaction ft = getSupportFragmentManager()
            .beginTransaction();
        // Replace whatever is in the fragment container with this fragment
        // and give the fragment a tag name equal to the string at the position
        // selected
        ft.replace(R.id.fragment_container, newFragment, strings[position]);
        ft.commit();
        
        setMapsLayer(strings[position]);
        return true;
      }
    };

    ActionBar actionBar = getSupportActionBar();
    // List navigation turns the action bar title into the layer drop-down that this adapter and
    // listener drive.
    actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
    actionBar.setListNavigationCallbacks(mLayerSpinnerAdapter, mOnNavigationListener);
    }
  
  /**
   * Matches the name against the localised layer strings. A name that matches none is only logged,
   * and if the map is missing, checkReady shows a toast instead.
   */
  private void setMapsLayer(String layer_selected) {
    if (checkReady()) {
      if (layer_selected.equals(getString(R.string.normal))) {
        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        } else if (layer_selected.equals(getString(R.string.hybrid))) {
          mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
          } else if (layer_selected.equals(getString(R.string.satellite))) {
            mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
            } else if (layer_selected.equals(getString(R.string.terrain))) {
              mMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
              } else {
                Log.i("LDA", "Error setting layer with name " + layer_selected);
                }
      }
  }
  
  private void initImageListLoader() {
    final AsyncLoader<List<GridImageItem>> loader = new AsyncLoader<List<GridImageItem>>(this.getApplicationContext()) {
      @Override
      public List<GridImageItem> loadInBackground() {
        // Any IOException leads to another try, and a 403 also refreshes the token first. retries
        // starts at 3 and is checked before each try (3, 2, 1), so there are three tries; the
        // fourth check sees 0 and returns an empty list.
        int retries;
        ServiceProvider serviceProvider;
        try {
          // If the provider cannot be built, an empty list comes back at once and no request is
          // made.
          serviceProvider = new ServiceProvider(getApplicationContext(), "user");
          retries = 3;
        } catch (Exception e) {
          e.printStackTrace();
          return Collections.emptyList();
          }
        do {
          if (retries-- <= 0) {
            return Collections.emptyList();
            }
          else {
            try {
              return serviceProvider.getService().getGalleryList();
              }
            catch (IOException e) {
              // refresh the token when access was denied and try again
              if (e.getMessage() != null && e.getMessage().contains("403")) {
                serviceProvider.performRefreshToken();
                // In a do-while, continue jumps to the loop condition, which is always true, so
                // the loop runs again and the retry count is checked first.
                continue;
                }
              }
            }
          } while (true);
        }

      @Override
      public void deliverResult(List<GridImageItem> data) {
        // The list is also kept in mImageList, which the marker-click lookups search.
        super.deliverResult(data);
        mImageList = data;
        // The loader itself returns an empty list on failure, so this toast appears only when the
        // service returns null.
        if (data == null) {
          Toast.makeText(getApplicationContext(), R.string.no_locaction_found, Toast.LENGTH_LONG).show();
          }
      }
    };
    loader.startLoading();
  }
  
  public GridImageItem getImageByPosFromList(LatLng pos) {
    if (mImageList != null && mImageList.size() > 0) {
      for (GridImageItem it : mImageList) {
        if (it.getPos() == pos) {
          return it;
          }
        }
      }
    return null;
  }
  
  /**
   * The tag comes from a marker snippet; a tag that is not a number is caught and gives null. The
   * first item with a matching id is returned.
   */
  public GridImageItem getImageByIdFromList(String id) {
    try {
      int needle = Integer.parseInt(id); //tag from infowindow -> ID
      if (mImageList != null && mImageList.size() > 0) {
        for (GridImageItem it : mImageList) {
          if (it.getId() == needle) {
            return it;
            }
          }
        }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }
  
  /**
   * Collects every item with this id, or returns an empty list. A tag that is not a number is not
   * caught here and throws NumberFormatException.
   */
  public List<GridImageItem> getImagesByIdFromList(String id) {
    int needle = Integer.parseInt(id); //tag from infowindow -> ID
    List<GridImageItem> imageList = new ArrayList<GridImageItem>();
    if (mImageList != null && mImageList.size() > 0) {
      for (GridImageItem it : mImageList) {
        if (it.getId() == needle) {
          imageList.add(it);
          }
        }
      return imageList;
      }
    return imageList;
  }
    
  /**
   * The radius in metres comes from a preference stored as text, default "10". With radius 10, an
   * item 8 m away is kept and one 12 m away is not. A value that is not a whole number throws
   * before the loop.
   */
  public List<GridImageItem> getImagesByPosFromList(Location loc) {
    SharedPreferences settings = 
        PreferenceManager.getDefaultSharedPreferences(this);
    float minimalDistance = Integer.parseInt(settings.getString("minimal_distance_preference", "10"));
    List<GridImageItem> imageList = new ArrayList<GridImageItem>();
    if (mImageList != null && mImageList.size() > 0) {
      for (GridImageItem it : mImageList) {
        try {
          // An item whose location cannot be measured is printed and skipped, and the loop goes on
          // with the next item.
          float distance = loc.distanceTo(it.getLocation());
          if (distance <= minimalDistance) {
            imageList.add(it);
            }
        } catch (NumberFormatException e) {
          e.printStackTrace();
        } catch (IllegalArgumentException e) {
          e.printStackTrace();
        }
      }
      return imageList;
      }
    return imageList;
  }
  
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean result = true;
    switch (item.getItemId()) {
      case R.id.menu_camera:
        // true opens the camera after the distance check; false opens the gallery.
        checkForPhotoIfMarkerIsSelected(true);
        break;
      case R.id.menu_gallery:
        checkForPhotoIfMarkerIsSelected(false); 
        break;
      case R.id.menu_nl:
        gotoNL();
        break;
      case R.id.menu_mylocation:
        gotoMyLocation();
        break;
      // the search item is handled by SearchView.OnQueryTextListener
      default:
        result = super.onOptionsItemSelected(item);
      }
    return result;
  }
  
  /**
   * Does nothing while the map has no device location yet.
   */
  private void gotoMyLocation() {
    Location location = mMap.getMyLocation();
    if (location != null) {
      LatLng pos = new LatLng(location.getLatitude(), location.getLongitude());
      gotoLocation(pos);
      }
  }
  
  private void gotoLocation(LatLng pos) {
    // Zooms in to at least level 14 but never out: a current zoom of 10 becomes 14, while 17 stays
    // 17.
    float zoom = Math.max(MYLOCATION_ZOOM, mMap.getCameraPosition().zoom);
    if (pos != null) {
      mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(pos, zoom));
      }
  }
  
  private void gotoNL() {
    // Fits the five-city box with 20 px of padding.
    mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(getBoundNetherlands(), 20));
  }
  
  /**
   * Narrows the lookup to the Netherlands: "Utrecht" becomes "Utrecht, NL", while a query
   * containing "Nederland" is left as it is. Up to five results are asked for, and only the first
   * one is used.
   */
  private boolean gotoAddress(String query) {
    final Geocoder geoCoder = new Geocoder(getBaseContext(), Locale.getDefault());
    String NL = ", NL";
    if (!query.contains("Nederland")) {
      query += NL;
      }
    // The lookup goes over the network, so it runs off the UI thread. Its answer moves the camera
    // and clears the search focus, or tells why not; until then nothing is found, hence false.
    new AsyncTask<String, Void, List<Address>>() {
      @Override
      protected List<Address> doInBackground(String... names) {
        try {
          return geoCoder.getFromLocationName(names[0], 5);
        } catch (IOException e) {
          e.printStackTrace();
          // A failed lookup gives null, which onPostExecute reports as no result; an empty list is
          // reported as no location found.
          return null;
          }
      }

      @Override
      protected void onPostExecute(List<Address> addresses) {
        if (addresses == null) {
          Toast.makeText(getApplicationContext(), R.string.no_result, Toast.LENGTH_LONG).show();
        } else if (addresses.size() > 0) {
          LatLng to = new LatLng(addresses.get(0).getLatitude(), addresses.get(0).getLongitude());
          mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(to, MYLOCATION_ZOOM));
          mSearchView.clearFocus();
          } else {
            Toast.makeText(getApplicationContext(), R.string.no_locaction_found, Toast.LENGTH_LONG).show();
            }
      }
    }.execute(query);
    return false;
    }
  
  /**
   * The request object is reused, so the type and operator choices survive and only the bounds
   * change. The progress spinner turned on here is turned off by onResult or onFailed.
   */
  private boolean addMarkersToMap(LatLngBounds bounds) {
    if (mConnectToServerTask != null) {
      mConnectToServerTask.cancel(true); //interruption needed
      }
    if (mMarkersRequest == null) {
      mMarkersRequest = new MarkersRequest(bounds);
     } else {
      mMarkersRequest.setBounds(bounds);
      }
    mConnectToServerTask = new ConnectToServer(this);
    mConnectToServerTask.executeToGetMarkers(mMarkersRequest);
    setSupportProgressBarIndeterminateVisibility(true);
    
    // Each request also refreshes whether the my-location menu item is visible. The method always
    // returns true.
    checkCurrentLocation();
    
    return true;
    }
  
  @Override
  protected void onPause() {
    super.onPause();
    if (receiver != null) {
      unregisterReceiver(receiver); 
      }
    }
  
  @Override
  public void onStop() {
    super.onStop();
    }

  @Override
  protected void onResume() {
    super.onResume();
    if (receiver != null) {
      // Pairs with the unregister in onPause, so the receiver is never registered twice.
      registerReceiver(receiver, filter);
      }
    setUpMapIfNeeded();
    // Photos stored for a later upload go out while Wi-Fi is on.
    if (CheckConnectivity.isWiFiOnline(this)) {
      // Each stored photo marker is handed to its own service start. Android calls
      // onActivityResult before onResume, so a photo stored there is sent here on the same return
      // if Wi-Fi is on.
      List<PhotoMarker> photos = DatabaseManager.getInstance(getApplicationContext()).getPhotoMarkerList();
      for (int i = 0; photos != null && i < photos.size(); i++) {
        startService(new Intent(this, UploadIntentService.class).putExtra("param_photomarker", photos.get(i)));
        }
      }
  }
  
  // Needs to be called in OnResume to ensure map is not null:
  private void setUpMapIfNeeded() {
    // Do a null check to confirm that we have not already instantiated the map.
    if (mMap == null) {
      // Try to obtain the map from the SupportMapFragment.
      mMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
      if (mMap != null) {
        setUpMap();
        }
      }
    }
  
  private void setUpMap() {
    mMap.getUiSettings().setZoomControlsEnabled(true); //if zooming not with two fingers
    mMap.getUiSettings().setCompassEnabled(true); //compass to get back to north
    mMap.getUiSettings().setTiltGesturesEnabled(true); 
    // The built-in my-location button is off, because the action bar item does the same job
    // through gotoMyLocation.
    mMap.getUiSettings().setMyLocationButtonEnabled(false);
    mMap.setMyLocationEnabled(true);
    mMap.setOnMarkerClickListener(this);
    mMap.setOnInfoWindowClickListener(this);
    mMap.setOnCameraChangeListener(this);
    // if map has finished rendering on first call
    final View mapView = getSupportFragmentManager().findFragmentById(R.id.map).getView();
    if (mapView.getViewTreeObserver().isAlive()) {
      mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
        @SuppressLint("NewApi")
        @Override
        public void onGlobalLayout() {
          // default bounds (Netherlands or my location)
          LatLngBounds nederlandBounds = getDefaultBounds(); 
          // Before API 16 the removal method has the older removeGlobalOnLayoutListener name.
          if (Build.VERSION.SDK_INT < 16 ) {
            mapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
          } else {
            mapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
          }
          
          // A restored camera wins over the intent instruction, so a rotation does not jump back
          // to the start position.
          if (mCameraPos != null) {//orientation change
            mMap.moveCamera(CameraUpdateFactory.newCameraPosition(mCameraPos));
          }
          else
          if (mToPositionWhenPosible != null) { //intent-extra
            gotoLocation(mToPositionWhenPosible);
            mToPositionWhenPosible = null; //do once
          } else {
            mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(nederlandBounds, 20));
          }
        }
      });
     }
   }
  
  /**
   * GOTO_MYLOCATION gives a box around the device position only, or the Netherlands when there is
   * no fix. GOTO_LOCATION keeps the Netherlands box and stores the point for setUpMap to animate
   * to. Anything else keeps the Netherlands box.
   */
  private LatLngBounds getDefaultBounds() {
    LatLngBounds bounds = getBoundNetherlands();
    checkCurrentLocation(); //set my-location menu item visible or not
    if (getIntent().getExtras() != null) {
      Bundle extras = getIntent().getExtras();
      int instruction = extras.getInt(MastenMarkerMapActivity.INSTRUCTION, 0); //0 = keep bounds of the Netherlands
      switch(instruction) {
        case GOTO_MYLOCATION:
          bounds = getMyLocation();
          break;
        case GOTO_LOCATION:
          Parcelable parcel = extras.getParcelable(MastenMarkerMapActivity.EXTRA_GPSPOSITION);
          if (parcel.getClass() == LatLng.class) {
            mToPositionWhenPosible = (LatLng)parcel;
            }
          break;
        case GOTO_NETHERLANDS:
          bounds = getBoundNetherlands();
          break;
        }
      }
    return bounds;
    }
  
  /**
   * Besides returning the map's device location, this shows the my-location item only when a
   * location exists. Before the menu is created, only the location is returned.
   */
  private Location checkCurrentLocation() {
    Location loc = mMap.getMyLocation();
    if (mMyLocMenuItem != null) { //null until the options menu is created
      mMyLocMenuItem.setVisible(loc != null);
    }
    return loc;
    }
  
  /**
   * Bounds built from a single point have the same south-west and north-east corners.
   */
  private LatLngBounds getMyLocation() {
    LatLngBounds bounds;
    Location location = checkCurrentLocation();
    if (location != null) {
      LatLng pos = new LatLng(location.getLatitude(),location.getLongitude());
      bounds = new LatLngBounds.Builder()
          .include(pos)
          .build();
    } else {
      bounds = getBoundNetherlands();
    }
    return bounds;
  }
  
  private LatLngBounds getBoundNetherlands() {
    LatLngBounds bounds = new LatLngBounds.Builder()
    .include(AMSTERDAM)
    .include(DENHELDER)
    .include(MIDDELBURG)
    .include(MAASTRICHT)
    .include(DELFTZIJL)
    .build();
    return bounds;
  }
  
  private void placeMastMarkersToMap(List<MastMarker> masten, boolean custom) {
    // Clears every marker first, so each server result replaces the whole set on the map.
    mMap.clear();
    int show_setting = 26; 
    // Chooses the icon variant by the screen_type resource; the flag is true only when it equals
    // "phone".
    boolean phoneOrTablet = this.getResources().getString(R.string.screen_type).equals("phone"); 
    for (MastMarker mark : masten) {
      if (mark.showMarkerOrNot(show_setting)) {
        // Aggregate markers get the counted bitmap only when the aggregate preference is on;
        // otherwise they are drawn with the normal icon.
        if (mark.isAggregateMarker() && custom) {
          placeCustomMarker(mark);
          } 
        else {
          mMap.addMarker(new MarkerOptions()
              .position(mark.position)
              .title(mark.getTitle())
              .snippet(mark.getDescription())
              .icon(mark.getIcon(phoneOrTablet))
              );
          }
        }
      }
    }
  
  /**
   * Inflates the count layout, draws it into a bitmap and uses that as the icon. The snippet is
   * set to the marker id, and onMarkerClick reads the snippet to tell aggregate markers apart.
   */
  private void placeCustomMarker(MastMarker mast) {
    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View marker = inflater.inflate(R.layout.custom_marker, null);
    TextView numTxt = (TextView) marker.findViewById(R.id.num_txt);
    numTxt.setText(mast.amount);
    mMap.addMarker(new MarkerOptions()
        .position(mast.position)
        .title(mast.getTitle())
        .snippet(mast.id)
        .icon(BitmapDescriptorFactory.fromBitmap(MastenMarkerMapActivity.createDrawableFromView(this, marker))));
  }
  
  /**
   * Shows a toast and returns false while the map is still null.
   */
  private boolean checkReady() {
    boolean ready = false;
    if (mMap == null) {
      Toast.makeText(this, R.string.map_not_ready, Toast.LENGTH_SHORT).show();
    } else {
      ready = true; 
     }
    return ready;
   }
  
  // GoogleMap.OnInfoWindowClickListener
  
  @Override
  public void onInfoWindowClick(Marker marker) {
    // Shows the tapped marker's map id in a short toast.
    Toast.makeText(getBaseContext(),
        "Click Info Window:"+ marker.getId(), Toast.LENGTH_SHORT).show();
  }
  
  // GoogleMap.OnMarkerClickListener
  
  @Override
  public boolean onMarkerClick(Marker marker) {
    String id = marker.getSnippet();
    
    // Aggregate markers are recognised by "aggregate" in the snippet. Tapping one zooms in by 30
    // percent around it, so zoom 10 becomes 13.
    if (marker.getSnippet().contains("aggregate")){
      // aggregate marker: zoom in on it
      LatLng latlng = marker.getPosition();
      float zoom = 1.3f * mMap.getCameraPosition().zoom;
      mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latlng, zoom));
    } else {
      // The snippet is the mast id; it is used as the title of any later photo.
      mMarkerSelected = new MarkerSelect(marker.getSnippet(), marker.getPosition());
      
      Location markerLoc = new Location("marker");
      markerLoc.setLatitude(marker.getPosition().latitude);
      markerLoc.setLongitude(marker.getPosition().longitude);
      
      // Calculate the distance to the marker and save it in mDistanceToMarkerSelected
      mDistanceToMarkerSelected = 0;
      Location myLoc = checkCurrentLocation();
      if (myLoc != null) {
        mDistanceToMarkerSelected = markerLoc.distanceTo(myLoc);
        }
      
      Bundle extras = new Bundle();
      id = marker.getSnippet();
      // May be null when the id is not a number or no gallery item has it.
      GridImageItem item = getImageByIdFromList(id);
      DataWrappers.ImageListWrapper wrap = new DataWrappers.ImageListWrapper();
      // Gallery items within the preference radius of the tapped marker are passed to the details
      // view.
      wrap.result = getImagesByPosFromList(markerLoc);
      
      extras.putString("tag", id); 
      extras.putSerializable("image", item);
      extras.putSerializable("image_list", wrap);
      extras.putParcelable("location", markerLoc); //for photo upload !!!
      extras.putFloat("distance", mDistanceToMarkerSelected);
      
      // The same extras go either to the side fragment or to a full-screen activity.
      if (mDualPane) {
        showDetailsInFragment(extras);
        } else {
          showDetailsInActivity(extras);
          }
      }
      // Returning true consumes the tap, so the map does not open its own info window or move the
      // camera.
      return true;
    }

  /**
   * The first time, a fragment is added with the extras, animated, and put on the back stack.
   * Later taps reuse the existing fragment, give it the new extras and show it again if it was
   * hidden.
   */
  private void showDetailsInFragment(Bundle extras) {
    // Check what fragment is currently shown, replace if needed.
    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
    Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_details);
    if (fragment == null) { //details not there
      DetailsContentFragment detailsFragment = new DetailsContentFragment();
      detailsFragment.setArguments(extras); // display preset values of masts
      String tag = extras.getString("tag"); // id of the mast Marker
      ft.setCustomAnimations(R.anim.popin_medium_anim, 0); // => animation
      ft.add(R.id.fragment_details, detailsFragment, tag);
      ft.addToBackStack(null);
      ft.commit();
    
    } else { //details already viewed
      DetailsContentFragment detailsFragment = (DetailsContentFragment) fragment;
      detailsFragment.setImagesAndText(extras);
      ft.show(detailsFragment).commit(); //show details-fragment again
    }
  }

  private void showDetailsInActivity(Bundle extras) {
    // show the details in a full screen activity
    Intent intent = new Intent();
    intent.setClass(this, DetailsContentActivity.class);
    intent.putExtras(extras);
    // Request code 13: onActivityResult treats an OK result from the details screen like a photo.
    startActivityForResult(intent, 13);
  }
  
  public void dismissDetailsFragment() {
    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
    Fragment prev = getSupportFragmentManager().findFragmentById(R.id.fragment_details);
    if (prev != null) {
      // The fragment is hidden, not removed, so the next tap finds it and only updates it.
      ft.hide(prev).commit();
    }
    mCameraMenuItem.setVisible(true);
    // The distance is reset to 0, while mMarkerSelected keeps the last mast.
    mDistanceToMarkerSelected = 0;
  }
  
  @Override
  public void onResult(MastMarkers masten) {
    setSupportProgressBarIndeterminateVisibility(false);
    SharedPreferences settings = 
        PreferenceManager.getDefaultSharedPreferences(this);
    // Whether aggregate markers get counted bitmaps comes from the preference, default off.
    boolean aggregMarker = settings.getBoolean("aggregate_preference", false);
    placeMastMarkersToMap(masten.getMarkers(), aggregMarker);
    setupExpandableView(masten.getAantallen());
    // Starts one polling chain when no location is known yet, and only if no chain is running.
    if (checkCurrentLocation() == null && !doCheckForCurrentLocationInTime) {
      doCheckCount = 4;
      CheckForCurrentLocationInTime();
      }
  }
  
  private void CheckForCurrentLocationInTime() {
    // Starting from 4, polls are posted at counts 4, 3, 2, 1 and 0; the call that sees -1 clears
    // the flag and ends the chain.
    if (doCheckCount < 0) {
      doCheckForCurrentLocationInTime = false;
    } else {
      doCheckCount--; // 5 times
      doCheckForCurrentLocationInTime = true;
      // The Handler is created on the thread that calls this, and the delayed check runs on that
      // same thread.
      Handler handler = new Handler();
      handler.postDelayed(new Runnable() { // 5 x 1200 ms
        @Override
        public void run() {
          // The check itself shows the my-location item once a fix exists.
          if (checkCurrentLocation() == null) { //stop once the location is known
            CheckForCurrentLocationInTime(); 
            } else {
              doCheckForCurrentLocationInTime = false;
              }
          }
      }, 1200);
      }
    }
  
  @Override
  public void onFailed() {
    // Stops the spinner started in addMarkersToMap and tells the user nothing came back.
    setSupportProgressBarIndeterminateVisibility(false);
    Toast.makeText(getApplicationContext(), R.string.no_result, Toast.LENGTH_LONG).show();
    }
  
  @Override
  public void onResult(String title, String details) {
    }
  
  @Override
  public void onCameraChange(CameraPosition cameraPos) {
    // Every camera change, including the moves this class makes itself, requests markers for the
    // new visible region.
    LatLngBounds bounds = mMap.getProjection().getVisibleRegion().latLngBounds;
    addMarkersToMap(bounds);
  }
  
 /*******
  * Searchview 
  */
        
  @Override
  public boolean onQueryTextSubmit(String query) {
    // gotoAddress returns false before its lookup finishes, so this returns false; focus is
    // cleared in the lookup's callback once an address is found.
    if (gotoAddress(query)) {
      mSearchView.clearFocus();
      return true;
    } else {
      return false;
      }
  }
  
  @Override
  public boolean onQueryTextChange(String newText) {
    Toast.makeText(getApplicationContext(), R.string.no_result, Toast.LENGTH_LONG);
    return false;
    }
  
  /************
   * Expandable list with the types of masts and the operators.
  **/
  
  private ExpandableListView.OnChildClickListener myListItemClicked = new ExpandableListView.OnChildClickListener() {

    @Override
    public boolean onChildClick(ExpandableListView parent, View v,
        int groupPosition, int childPosition, long id) {
    // retrieve the ExpandListGroup and ExpandListChild
    ExpandListGroup groupInfo = mExpListItems.get(groupPosition);
    ExpandListChild child = groupInfo.getItems().get(childPosition);
    // enable or disable, switch the check state
    boolean check = !child.isChecked();
    child.setChecked(check);
    // now that the item has been updated, use the ChildTag to find the actual objects and set the new state
    TextView tv = (TextView) v.findViewWithTag(ExpandListChild.PREFIX_AMOUNT+child.getTag()); //text field of count
    // A row that is switched off shows (0) at once; the new counts arrive with the next result.
    if (!check & tv != null) { tv.setText("(0)"); } // unchecked: reset the count
    CheckBox cb = (CheckBox) v.findViewWithTag(ExpandListChild.PREFIX_CHECKBOX+child.getTag());
    if (cb != null) cb.setChecked(check);
    // store the choice for the next request of markers
    mMarkersRequest.set(MarkersRequest.getTypeByName(child.getName()), check);
    // and immediately update the markerlist !!!
    LatLngBounds bounds = mMap.getProjection().getVisibleRegion().latLngBounds;
    // The new marker request starts at once, and its result refreshes both the markers and the
    // counts.
    addMarkersToMap(bounds);
    return false;
      }
    };
    
  private ExpandableListView.OnGroupClickListener myListGroupClicked = new ExpandableListView.OnGroupClickListener() {
    @Override
    public boolean onGroupClick(ExpandableListView parent, View v,
        int groupPosition, long id) {
      // Returning false leaves opening and closing the group to the list itself.
      return false;
      }
    };
      
   /**
    * Builds two groups in a fixed order, types and then operators, with check marks from
    * mMarkersRequest, so that request must already exist. Every type is listed, and a type is
    * given icon -1 when showDefine is false. An operator is listed only when showDefine is true.
    */
   private ArrayList<ExpandListGroup> getExpandableListItems(Map<MarkersRequest.Type, Integer> aantallen) {
     int show_setting = 26; 
     // First deel met maststypen
     ArrayList<ExpandListGroup> list = new ArrayList<ExpandListGroup>();
     ArrayList<ExpandListChild> children = new ArrayList<ExpandListChild>();
     ExpandListGroup typesGroup = new ExpandListGroup();
     typesGroup.setName(getResources().getString(R.string.typemast));
     // marker type ! 
     String[] mastentype_strings = getResources().getStringArray(R.array.mastentype_list);  
     for (String type : mastentype_strings) {
       ExpandListChild ch = new ExpandListChild(type);
       ch.setChecked(mMarkersRequest.is(MarkersRequest.getTypeByName(type)));
       // With no counts yet, or none for this type, the row keeps the amount set by its
       // constructor.
       if (aantallen != null && aantallen.containsKey(ch.getType())) {
        ch.setAmount(aantallen.get(ch.getType()));
        }
       if (!MastMarker.showDefine(MarkersRequest.getIconByName(type), show_setting)) {
         ch.setIcon(-1); 
         }
       children.add(ch);
       }
     typesGroup.setItems(children);

     // Second deel met exploitanten
     children = new ArrayList<ExpandListChild>();
     ExpandListGroup operatorsGroup = new ExpandListGroup();
     operatorsGroup.setName(getResources().getString(R.string.operators));
     // operator type !
     String[] operator_strings = getResources().getStringArray(R.array.operators_list);  
     for (String op : operator_strings) {
       ExpandListChild ch = new ExpandListChild(op);
       ch.setChecked(mMarkersRequest.is(MarkersRequest.getTypeByName(op)));
       if (aantallen != null && aantallen.containsKey(ch.getType())) {
        ch.setAmount(aantallen.get(ch.getType()));
        }
       if (MastMarker.showDefine(MarkersRequest.getIconByName(op), show_setting)) {
         children.add(ch);
          }
       }
     operatorsGroup.setItems(children);
     list.add(typesGroup);
     list.add(operatorsGroup);
     return list;
   }
   
   /**
    * Does nothing until the first result has stored a counts map.
    */
   private void updateExpanListItem() {
     if (storedAantallen != null) {
       updateExpanListItem(storedAantallen);
     }
   }
   
   /**
    * Every child is set to 0 first and then to its count if present, so a type missing from the
    * new map shows (0). Only rows that can be found by tag get new text. mExpListItems must
    * already be built.
    */
   private void updateExpanListItem(Map<MarkersRequest.Type, Integer> aantallen) {
     storedAantallen = aantallen;
     for (ExpandListGroup group : mExpListItems) {
       ArrayList<ExpandListChild> groupItems = group.getItems();
       for (ExpandListChild child : groupItems) {
         if (child != null && child.getTag() != null) {
           MarkersRequest.Type key = child.getType();
           // set text of countnumbers
           TextView tv = (TextView) mExpandListView.findViewWithTag(ExpandListChild.PREFIX_AMOUNT+child.getTag()); //text field of count
           child.setAmount(0);
           if (aantallen.containsKey(key)) {
             child.setAmount(aantallen.get(key));
             }
           if (tv != null) { tv.setText("(" + String.valueOf(child.getAmount()) + ")"); }
           }
         }
       }
     }
   /**
    * Utils to create a bitmap from a custom view..
    * currently used for clusters and dynamic
    * bmp instances.
    */
  public static Bitmap createDrawableFromView(Context context, View view) {
    DisplayMetrics displayMetrics = new DisplayMetrics();
    ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
    view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
    view.measure(displayMetrics.widthPixels, displayMetrics.heightPixels);
    view.layout(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
    view.buildDrawingCache();
    int width = view.getMeasuredWidth();
    int height = view.getMeasuredHeight();
    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);
    view.draw(canvas);
    return bitmap;
  }
  
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Results that are cancelled or not OK are ignored; request codes 11, 12 and 13 all take the
    // same photo path.
    if(resultCode == RESULT_OK) {  
      Uri fileUri = null;
      switch (requestCode) { 
        // 11: camera capture, 12: select photo, 13: details screen
        case 11:
        case 12:
        case 13:
          fileUri = Camera.processPhotoTaken(getApplicationContext(), data);
          try {
            // A failed store, for example with no mast selected, is only printed.
            uploadPhotoImageByService(fileUri);
          } catch (Exception e) {
            e.printStackTrace();
            }
          break;
        default:
          break;
        }
      }
    }
  
  private void uploadPhotoImageByService(Uri fileUri) throws Exception {
    
    SharedPreferences settings = 
        PreferenceManager.getDefaultSharedPreferences(this);
    
    // Needs mMarkerSelected, as its title and position become the photo's mast. A null selection
    // throws, and onActivityResult catches it.
    PhotoMarker  pm = new PhotoMarker(mMarkerSelected.title, fileUri, mMarkerSelected.pos);
    String author = settings.getString("author_preference", "<onbekend>");
    Location deviceCurrentLoc = mMap.getMyLocation(); // current location of the device
    String comment = " ";
    // The comment stays a single space when the device location is unknown, and otherwise holds
    // the location text inside angle brackets.
    if (deviceCurrentLoc != null) comment = "<" +deviceCurrentLoc.toString() + "/>";
    pm.setAuthorComment(author, comment);
    // Copies the content to a temp file; its path, not the content Uri, is what the upload service
    // later reads.
    pm.setPath(Camera.ContentToTempFile(getApplicationContext(), fileUri)); // not the public available content-uri path
    // A photo that could not be copied (null path) is not stored, and the user is told.
    String text = getApplicationContext().getResources().getString(pm.getPath() == null ? R.string.upload_fail : R.string.upload_postponed);
    Toast errorUpload = Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG);
    errorUpload.show();
    // store the photo marker for a later upload
    if (pm.getPath() != null) {
      DatabaseManager.getInstance(getApplicationContext()).createOrUpdatePhotoMarker(pm);
      }
  }
  
  public void checkForPhotoIfMarkerIsSelected(boolean cameraOrGallery) {
    Resources res = getApplicationContext().getResources();
    String text = res.getString(R.string.waarschuwing_photo);
    if (mMarkerSelected == null) {
      // A photo is stored under the chosen mast, so without one neither camera nor gallery opens.
      Toast.makeText(getApplicationContext(), R.string.kies_eerst_mast, Toast.LENGTH_LONG).show();
    } else if (cameraOrGallery) {
      // In range means at most 1999 m. Further away, the text gives whole kilometres: the float is
      // cast to int first, then divided by 1000, so 2500.7 m shows as 2.
      if (mDistanceToMarkerSelected <= 1999.0f) {
        initCamera(); 
      } else {
        text = res.getString(R.string.to_far_for_camera, (int)mDistanceToMarkerSelected/1000); // km
        }
      // A toast is shown in both cases: the photo warning when the camera opens, or the distance
      // text when it does not.
      Toast photoError = Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG);
      photoError.show();
    } else {
      // The gallery opens with no distance check, and the photo warning is still shown.
      openGallery(); 
      Toast photoWarning = Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG);
      photoWarning.show();
      }
  }
  
  public void initCamera() {
    try {
      // Request code 11. Any failure, from building the intent or starting the activity, is shown
      // as a toast with the exception message.
      Intent intent = Camera.initCamera(getApplicationContext());
      startActivityForResult(intent, 11);
      Toast savePhotoToDevice = Toast.makeText(getApplicationContext(), R.string.instructie_camera, Toast.LENGTH_LONG);
      savePhotoToDevice.show();
    } catch (Exception e) {
      Toast photoSaveError = Toast.makeText(getApplicationContext(), "Error: "+e.getMessage(), Toast.LENGTH_LONG);
      photoSaveError.show();
      }
  }

  public void openGallery() {
    Intent intent = new Intent();
    // Show only images, no videos or anything else
    intent.setType("image/*");
    intent.setAction(Intent.ACTION_GET_CONTENT);
    // Always show the chooser (if there are multiple options available)
    startActivityForResult(Intent.createChooser(intent, "Select Picture"), 12); // select photo from gallery
  }

}
