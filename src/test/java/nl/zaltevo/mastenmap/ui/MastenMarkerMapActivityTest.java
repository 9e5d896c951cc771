/*
 * Tests the mast map screen. The tests cover which markers it draws for the visible area, the
 * operator filter list, the map type spinner, place search, the camera menu items, start
 * instructions, marker taps, state kept across recreation, and the icon chosen for each type code.
 * Most tests open the map from the launcher against a reset stub server and wait for its first
 * markers. showUtrecht then fits the camera to a box around Utrecht and waits for mast 1004.
 * Helpers find markers by snippet and walk view trees for the first view of a class, so the checks
 * drive the screen's widgets as a user would.
 */
package nl.zaltevo.mastenmap.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.NetworkOnMainThreadException;
import android.os.Parcel;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ActionMenuView;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.widget.SearchView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import nl.zaltevo.mastenmap.R;
import nl.zaltevo.mastenmap.TestSupport;
import nl.zaltevo.mastenmap.communication.ConnectToServer;
import nl.zaltevo.mastenmap.communication.MarkersRequest;
import nl.zaltevo.mastenmap.model.ExpandListChild;
import nl.zaltevo.mastenmap.model.MarkerSelect;
import nl.zaltevo.mastenmap.model.MastMarker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MastenMarkerMapActivityTest {

    /**
     * Knows Utrecht only (Robolectric's ShadowGeocoder does not answer the synchronous call); as a
     * network lookup it refuses the main thread.
     */
    @Implements(Geocoder.class)
    public static class UtrechtGeocoder {
        @Implementation
        protected List<Address> getFromLocationName(String name, int max, double s, double w, double n, double e) {
            // Throwing on the main thread makes the search test fail unless the lookup runs in the
            // background.
            if (Looper.myLooper() == Looper.getMainLooper()) throw new NetworkOnMainThreadException();
            List<Address> found = new ArrayList<Address>();
            Address a = new Address(Locale.getDefault());
            a.setLatitude(52.09);
            a.setLongitude(5.12);
            // Only the exact name "Utrecht, NL" matches, so a search for "Utrecht" lands only if
            // the app adds the country before the lookup. Any other name gets an empty list.
            if (name.equals("Utrecht, NL")) found.add(a);
            return found;
        }
    }

    /**
     * The device position used whenever a test sets a known location.
     */
    private static final Location HOME = location(52.10, 5.10);
    private ActivityController<MastenMarkerMapActivity> controller;
    private MastenMarkerMapActivity activity;
    private GoogleMap map;

    private static Location location(double lat, double lng) {
        Location loc = new Location(LocationManager.GPS_PROVIDER);
        loc.setLatitude(lat);
        loc.setLongitude(lng);
        return loc;
    }

    private static void knownLocation() {
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, HOME);
    }

    private void openFromLauncher() throws Exception {
        TestSupport.freshServer();
        MenuActivity menu = Robolectric.setupActivity(MenuActivity.class);
        menu.findViewById(R.id.btnMainMap).performClick();
        open(shadowOf(menu).getNextStartedActivity(), null);
        // The first markers arrive from the server after the map opens; until then getMarkers is
        // empty.
        TestSupport.waitFor(() -> !map.getMarkers().isEmpty());
    }

    private void open(Intent intent, Bundle saved) {
        controller = Robolectric.buildActivity(MastenMarkerMapActivity.class, intent);
        // Passing a saved bundle to setup recreates the screen as it would be after a rotation.
        activity = (saved == null ? controller.setup() : controller.setup(saved)).get();
        map = ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
        // Idles the main looper so work posted during creation runs before the test checks
        // anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void showUtrecht() throws Exception {
        map.moveCamera(CameraUpdateFactory.newLatLngBounds(new LatLngBounds(new LatLng(52.05, 5.05), new LatLng(52.13, 5.18)), 0));
        // Mast 1004 appears only after markers for the new area arrive, so the wait ends once this
        // area's answer is drawn.
        TestSupport.waitFor(() -> marker("1004") != null);
    }

    private Marker marker(String snippet) {
        for (Marker m : map.getMarkers()) {
            // contains rather than equals, so "aggregate" matches every aggregate marker's
            // snippet, and an id matches any snippet that includes it.
            if (m.getSnippet().contains(snippet)) {
                return m;
            }
        }
        return null;
    }

    private static <T> T find(View v, Class<T> cls) {
        // A depth-first search. The loop stops once v itself matches, so v is returned before any
        // child; otherwise the first match among the children wins.
        for (int i = 0; !cls.isInstance(v) && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), cls);
            if (found != null) {
                return found;
            }
        }
        return cls.isInstance(v) ? cls.cast(v) : null;
    }

    private boolean myLocationItemVisible() {
        // Reads the item from the ActionMenuView in the window, so it needs the action bar to
        // contain one.
        return find(activity.getWindow().getDecorView(), ActionMenuView.class).getMenu().findItem(R.id.menu_mylocation).isVisible();
    }

    private void assertCamera(double lat, double lng, float zoom) {
        assertEquals(new LatLng(lat, lng), map.getCameraPosition().target);
        // The target must match exactly, while the zoom is compared with a tolerance of 1e-4.
        assertEquals(zoom, map.getCameraPosition().zoom, 1e-4);
    }

    /** Taps KPN, the first row of the operators group, as a user would. */
    private ExpandListChild tapKpn() {
        ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.expandableOperators);
        // Group 1 holds the operators. Expanding it and idling lays out its child rows.
        list.expandGroup(1);
        shadowOf(Looper.getMainLooper()).idle();
        // Flat positions also count group headers, and getChildAt takes an index among the visible
        // rows, so the first visible position is subtracted.
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0));
        list.performItemClick(list.getChildAt(flat - list.getFirstVisiblePosition()), flat, 0);
        return (ExpandListChild) list.getExpandableListAdapter().getChild(1, 0);
    }

    /**
     * Each operator row's views carry a tag made of a prefix plus the child's tag. The filter test
     * uses this to find the count and the checkbox.
     */
    private View row(String prefix, ExpandListChild child) {
        return activity.findViewById(R.id.expandableOperators).findViewWithTag(prefix + child.getTag());
    }

    @Test
    public void showsTheMastsOfTheVisibleArea() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("aggregate_preference", true).commit();
        openFromLauncher();
        for (Marker m : map.getMarkers()) { // the whole country: aggregates, drawn as count bitmaps
            assertTrue(m.getSnippet().contains("aggregate"));
            assertTrue(m.getTitle().endsWith(" masten"));
            // Each aggregate icon is a drawn bitmap, while single masts use drawable resources.
            assertNotNull(m.getIcon().getBitmap());
        }
        showUtrecht();
        Marker kpn = marker("1001");
        assertEquals("KPN", kpn.getTitle());
        assertEquals(new LatLng(52.0907, 5.1214), kpn.getPosition());
        assertEquals(R.drawable.kpn_small, kpn.getIcon().getResourceId());
        assertEquals("Vodafone", marker("1004").getTitle());
        assertEquals("HotSpot", marker("1010").getTitle());
        assertNull(marker("1012")); // GSM masts are not drawn by the map's show setting
        assertEquals(11, map.getMarkers().size());
    }

    @Test
    public void filterListSwitchesAnOperatorAndFollowsTheCounts() throws Exception {
        openFromLauncher();
        showUtrecht();
        ExpandListChild kpn = tapKpn();
        // After the group is expanded, visible row 1 of the list is the operators group header.
        assertEquals("Exploitanten", ((TextView) ((ViewGroup) activity.findViewById(R.id.expandableOperators)).getChildAt(1)).getText());
        // Switching the first operator off removes its mast 1001, while mast 1004 of another
        // operator stays.
        TestSupport.waitFor(() -> marker("1001") == null && marker("1004") != null);
        assertEquals("(0)", ((TextView) row(ExpandListChild.PREFIX_AMOUNT, kpn)).getText());
        assertFalse(((CheckBox) row(ExpandListChild.PREFIX_CHECKBOX, kpn)).isChecked());
        tapKpn();
        TestSupport.waitFor(() -> marker("1001") != null);
        // Switching it back on restores the count to that operator's 3 masts in this area.
        assertEquals("(3)", ((TextView) row(ExpandListChild.PREFIX_AMOUNT, kpn)).getText());
        assertTrue(((CheckBox) row(ExpandListChild.PREFIX_CHECKBOX, kpn)).isChecked());
    }

    /** Taps the action bar item with that title, as a user would. */
    private void tapAction(int title) {
        boolean tapped = false;
        for (View v : activity.getWindow().getDecorView().getTouchables()) {
            // Matches touchable TextViews by their text. When there are several matches, only the
            // result of the last click is kept in tapped.
            if (v instanceof TextView && activity.getString(title).contentEquals(((TextView) v).getText())) {
                tapped = v.performClick();
            }
        }
        // Fails if no touchable view carries the title.
        assertTrue(tapped);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    @Config(qualifiers = "w411dp-h731dp")
    public void layerListSwitchesTheMapType() throws Exception {
        openFromLauncher();
        Spinner layers = find(activity.getWindow().getDecorView(), Spinner.class);
        assertTrue(layers.isShown() && layers.getWidth() > 0);
        layers.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView choices = null;
        // The spinner's dropdown opens in its own window, so every root view other than the
        // activity's own is searched for the list of choices.
        for (String name : WindowManagerGlobal.getInstance().getViewRootNames()) {
            View root = WindowManagerGlobal.getInstance().getRootView(name);
            if (find(root, ListView.class) != null && root != activity.getWindow().getDecorView()) {
                choices = find(root, ListView.class);
            }
        }
        // Position 2 of the choices is the satellite type, as the assertions below show.
        choices.performItemClick(choices.getChildAt(2), 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
        View shown = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
        // The fragment in fragment_container shows the chosen layer's name as its first TextView.
        assertEquals("Satelliet", find(shown, TextView.class).getText());
    }

    @Test
    @Config(shadows = UtrechtGeocoder.class)
    public void searchMovesTheCameraToAKnownPlace() throws Exception {
        openFromLauncher();
        tapAction(R.string.search);
        SearchView search = find(activity.getWindow().getDecorView(), SearchView.class);
        // Submitting runs the lookup off the main thread. The wait idles the looper until the
        // camera reaches the shadow's answer.
        search.setQuery("Utrecht", true);
        TestSupport.waitFor(() -> map.getCameraPosition().target.equals(new LatLng(52.09, 5.12)));
        assertCamera(52.09, 5.12, 14f);
        search.setQuery("Nergenshuizen", true);
        // An unknown place gives an empty result: a toast appears and the camera stays where it
        // was.
        TestSupport.waitFor(() -> "Geen locatie gevonden".equals(ShadowToast.getTextOfLatestToast()));
        assertCamera(52.09, 5.12, 14f);
    }

    @Test
    public void menuItemsMoveToMyLocationAndTheNetherlands() throws Exception {
        knownLocation();
        openFromLauncher();
        // The launcher's start instruction 3 places the camera here, and menu_nl must bring it
        // back to this same target.
        LatLng netherlands = map.getCameraPosition().target;
        // The my-location item shows only once a location is known, which knownLocation sets
        // before opening.
        assertTrue(myLocationItemVisible());
        shadowOf(activity).clickMenuItem(R.id.menu_mylocation);
        assertCamera(52.10, 5.10, 14f);
        shadowOf(activity).clickMenuItem(R.id.menu_nl);
        assertEquals(netherlands, map.getCameraPosition().target);
    }

    @Test
    public void startInstructionsPlaceTheCamera() throws Exception {
        TestSupport.freshServer();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MastenMarkerMapActivity.class);
        // 2: the given position (as the gallery sends it); no location known, so no my-location item
        open(new Intent(intent).putExtra("start_instruction", 2).putExtra("gps_position", new LatLng(52.37, 4.90)), null);
        assertCamera(52.37, 4.90, 14f);
        assertFalse(myLocationItemVisible());
        TestSupport.waitFor(() -> !map.getMarkers().isEmpty());
        knownLocation(); // found by the map's polling after its answer
        // Advancing the clock by 1200 ms lets the map's polling pick up the location just set,
        // which makes the item visible.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        assertTrue(myLocationItemVisible());
        // 1: the known location
        open(new Intent(intent).putExtra("start_instruction", 1), null);
        // Instruction 1 centres on HOME; the zoom is not checked here.
        assertEquals(new LatLng(52.10, 5.10), map.getCameraPosition().target);
        assertTrue(myLocationItemVisible());
    }

    @Test
    public void tappingAMarkerZoomsInOrOpensTheMast() throws Exception {
        knownLocation();
        openFromLauncher();
        Marker aggregate = marker("aggregate");
        float zoom = map.getCameraPosition().zoom;
        activity.onMarkerClick(aggregate);
        // A tap on an aggregate zooms in by a factor of 1.3 around its position instead of opening
        // a screen.
        assertCamera(aggregate.getPosition().latitude, aggregate.getPosition().longitude, 1.3f * zoom);
        showUtrecht();
        activity.onMarkerClick(marker("1004"));
        ShadowActivity.IntentForResult details = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(DetailsContentActivity.class.getName(), details.intent.getComponent().getClassName());
        // A single mast opens the details screen under request 13, with the mast id as "tag" and
        // the distance from HOME in metres.
        assertEquals(13, details.requestCode);
        assertEquals("1004", details.intent.getStringExtra("tag"));
        // Mast 1004 sits at 52.07, 5.09. The expected distance is computed the same way and must
        // match within 0.5 m.
        assertEquals(location(52.07, 5.09).distanceTo(HOME), details.intent.getFloatExtra("distance", -1f), 0.5f);
    }

    @Test
    public void rotationKeepsTheChosenMastFilterAndArea() throws Exception {
        openFromLauncher();
        showUtrecht();
        // Switching the first operator off is the filter state that must survive. Tapping 1004
        // then sets the chosen mast.
        tapKpn();
        TestSupport.waitFor(() -> marker("1001") == null);
        activity.onMarkerClick(marker("1004"));
        Bundle saved = new Bundle();
        controller.saveInstanceState(saved).pause().stop().destroy();
        // Writing the bundle to a parcel and reading it back checks that the saved state,
        // including the chosen mast, survives being flattened.
        Parcel parcel = Parcel.obtain();
        saved.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        // The class loader is needed to unparcel the app's own Parcelable types, such as
        // MarkerSelect.
        open(activity.getIntent(), parcel.readBundle(getClass().getClassLoader()));
        TestSupport.waitFor(() -> marker("1004") != null);
        // The operator switched off before recreation stays filtered out.
        assertNull(marker("1001"));
        Bundle again = new Bundle();
        controller.saveInstanceState(again);
        MarkerSelect chosen = again.getParcelable("markerselected");
        assertEquals("1004", chosen.title);
        assertEquals(new LatLng(52.07, 5.09), chosen.pos);
    }

    @Test
    public void typeCodesPickTheirIcons() {
        // Each row pairs a type code with its expected icon. Both the marker's icon and the static
        // lookup must give that icon.
        int[][] codeAndIcon = {{3, R.drawable.an2}, {52, R.drawable.gsm900}, {63, R.drawable.gsm1800}, {700, R.drawable.vv}};
        for (int[] c : codeAndIcon) {
            assertEquals(c[1], new MastMarker("1", "5.1", "52.1", String.valueOf(c[0]), "", "").getIcon(true).getResourceId());
            assertEquals(c[1], MastMarker.getIconDrawable(c[0]));
        }
    }

    @Test
    public void aFailedMarkersRequestSaysNoResult() throws Exception {
        openFromLauncher();
        // Sends a request with a query the server rejects. The markers already drawn must stay,
        // while the toast reports no result.
        new ConnectToServer(activity).executeToGetMarkers(new MarkersRequest() {
            @Override
            public String urlEncode() {
                return "xzw=west"; // the server answers 400
            }
        });
        TestSupport.waitFor(() -> "Geen resultaat".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(map.getMarkers().isEmpty());
    }
}
