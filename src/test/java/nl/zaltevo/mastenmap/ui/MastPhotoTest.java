/*
 * Follows a mast from its map marker to the details screen, and a photo of that mast through
 * storage and upload. Before each test the stub server is reset, the database singleton is
 * dropped, an author name is stored, and the map is opened from the launcher over an area around
 * mast 1001 until that mast's photos load. Photos come from the gallery picker (request 12), the
 * map's camera (11), or the details screen's camera, whose result returns under the details
 * request (13). Their bytes are served through Robolectric's content resolver, and
 * DatabaseManager's photo marker list shows what is waiting for upload.
 */
package nl.zaltevo.mastenmap.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static nl.zaltevo.mastenmap.TestSupport.text;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.widget.GridView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import nl.zaltevo.mastenmap.R;
import nl.zaltevo.mastenmap.ServiceProvider;
import nl.zaltevo.mastenmap.TestSupport;
import nl.zaltevo.mastenmap.communication.UploadIntentService;
import nl.zaltevo.mastenmap.db.DatabaseManager;
import nl.zaltevo.mastenmap.model.GridImageItem;
import nl.zaltevo.mastenmap.model.PhotoMarker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** A mast's details from the map, and a photo of it stored and uploaded. */
@RunWith(RobolectricTestRunner.class)
public class MastPhotoTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A nine-byte payload. Tests compare stored file lengths with its length to show the bytes
     * were copied whole.
     */
    private final byte[] jpeg = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, 4, 5, (byte) 0xFF, (byte) 0xD9};
    private ActivityController<MastenMarkerMapActivity> controller;
    private MastenMarkerMapActivity map;
    private GoogleMap gm;

    @Before
    public void openMapFromLauncher() throws Exception {
        TestSupport.freshServer();
        DatabaseManager.release(); // the singleton outlives a test's application
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The upload must carry this author name, which is checked afterwards on the server's
        // gallery list.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("author_preference", "Tester").commit();
        MenuActivity menu = Robolectric.setupActivity(MenuActivity.class);
        menu.findViewById(R.id.btnMainMap).performClick();
        controller = Robolectric.buildActivity(MastenMarkerMapActivity.class, shadowOf(menu).getNextStartedActivity()).setup();
        map = controller.get();
        // Drops anything started during setup, so later reads see only what each test triggers.
        shadowOf(map).clearNextStartedActivities();
        gm = ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
        // Zero padding fits the camera to the same box the map tests use for Utrecht. The wait
        // needs the photos near mast 1001's position, which the details and upload steps rely on.
        gm.moveCamera(CameraUpdateFactory.newLatLngBounds(new LatLngBounds(new LatLng(52.05, 5.05), new LatLng(52.13, 5.18)), 0));
        TestSupport.waitFor(() -> !map.getImagesByPosFromList(at(52.09070, 5.12140)).isEmpty());
    }

    private static Location at(double lat, double lng) {
        Location loc = new Location("gps");
        loc.setLatitude(lat);
        loc.setLongitude(lng);
        return loc;
    }

    /**
     * Sets the GPS last known location, which the distance from device to mast is measured from.
     */
    private void deviceAt(Location loc) {
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, loc);
    }

    /** Taps the mast's marker and returns what it started (on a phone: the details screen). */
    private ShadowActivity.IntentForResult tap(String id) throws Exception {
        // A one-element array lets the lambda store the found marker, because captured locals must
        // be effectively final.
        Marker[] found = new Marker[1];
        TestSupport.waitFor(() -> {
            for (Marker m : gm.getMarkers()) {
                // Here the snippet must equal the id exactly.
                if (id.equals(m.getSnippet())) found[0] = m;
            }
            return found[0] != null;
        });
        // Calling the click handler directly skips the map's own touch handling. On a phone it
        // starts the details screen for a result; on a large screen nothing starts and null comes
        // back.
        map.onMarkerClick(found[0]);
        return shadowOf(map).getNextStartedActivityForResult();
    }

    private DetailsContentActivity details(Intent intent) throws Exception {
        DetailsContentActivity details = Robolectric.buildActivity(DetailsContentActivity.class, intent).setup().get();
        // The info text stays empty until the mast's data arrives from the server.
        TestSupport.waitFor(() -> text(details, R.id.details_info).length() > 0);
        return details;
    }

    private List<PhotoMarker> stored() {
        // Returns null rather than an empty list once nothing is stored, as the upload tests
        // assert.
        return DatabaseManager.getInstance(app).getPhotoMarkerList();
    }

    private void wifi(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only the wifi entry is replaced, and its state alone decides whether resuming the map
        // starts an upload.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(null,
                ConnectivityManager.TYPE_WIFI, 0, true, on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    /** Resumes the map and runs the upload it starts; returns false when it starts none. */
    private boolean resumeAndUpload() throws Exception {
        // Pause then resume, because resuming is what makes the map look for pending photos and
        // start the upload service.
        controller.pause().resume();
        Intent intent = shadowOf(app).getNextStartedService();
        if (intent == null) return false;
        int toasts = ShadowToast.shownToastCount();
        // The service is built and started here by hand, because Robolectric only records started
        // services. The wait then idles the main looper until the service's toasts appear.
        Robolectric.buildIntentService(UploadIntentService.class, intent).create().startCommand(0, 1);
        TestSupport.waitFor(() -> ShadowToast.shownToastCount() > toasts + 1); // start, then ready or failed
        return true;
    }

    @Test
    public void tappedMastShowsInfoDistanceAndNearbyPhotos() throws Exception {
        Location device = at(52.09520, 5.12140);
        deviceAt(device);
        ShadowActivity.IntentForResult started = tap("1001");
        // 13 is the details request code. The details screen also uses it when it hands a camera
        // photo back.
        assertEquals(13, started.requestCode);
        DetailsContentActivity details = details(started.intent);
        assertEquals("KPN mast, GSM 900/UMTS, hoogte 30 m", text(details, R.id.details_info));
        // The device is 0.0045 degrees north of the mast, about 500 m. The screen shows whole
        // metres, which the int cast reproduces.
        assertEquals(app.getString(R.string.distance, (int) device.distanceTo(at(52.09070, 5.12140))), text(details, R.id.details_distance));
        GridView grid = (GridView) details.findViewById(R.id.details_photos);
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("Jan", ((GridImageItem) grid.getAdapter().getItem(0)).getAuthor());
    }

    @Test
    public void pickedPhotoIsStoredAndUploadedOnlyOnWifi() throws Exception {
        tap("1001");
        shadowOf(map).clickMenuItem(R.id.menu_gallery);
        ShadowActivity.IntentForResult pick = shadowOf(map).getNextStartedActivityForResult();
        // 12 is the gallery picker request. The result is delivered through receiveResult as if
        // the user had chosen the registered uri.
        assertEquals(12, pick.requestCode);
        Uri uri = Uri.parse("content://media/external/images/media/42");
        shadowOf(app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(jpeg));
        shadowOf(map).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
        // The picked image is copied to a temporary file whose path the stored marker keeps. An
        // equal length shows the whole stream was copied.
        String temp = stored().get(0).getPath();
        assertEquals(jpeg.length, new File(temp).length());

        wifi(false);
        // With wifi off, resuming starts no service and the photo stays pending.
        assertFalse(resumeAndUpload());
        assertEquals(1, stored().size());

        wifi(true);
        assertTrue(resumeAndUpload());
        assertTrue(ShadowToast.showedToast(app.getString(R.string.upload_start)));
        assertEquals(app.getString(R.string.upload_ready), ShadowToast.getTextOfLatestToast());
        assertNull(stored());
        // A finished upload removes both the marker and its temporary file.
        assertFalse(new File(temp).exists());
        GridImageItem last = null;
        // The new photo is the last entry in the server's gallery list. Its position is mast
        // 1001's, because no device location is set in this test.
        for (GridImageItem item : new ServiceProvider(app, "user").getService().getGalleryList()) last = item;
        assertEquals("Tester", last.getAuthor());
        assertEquals(52.0907, Double.parseDouble(last.getLat()), 1e-6);
        assertEquals(5.1214, Double.parseDouble(last.getLng()), 1e-6);
    }

    @Test
    public void cameraPhotoFromDetailsGoesBackToTheMap() throws Exception {
        ShadowActivity.IntentForResult started = tap("1003");
        DetailsContentActivity details = details(started.intent);
        details.findViewById(R.id.details_camera).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(details).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The app chooses where the camera writes. Registering bytes for that uri lets the app
        // read the capture from it.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        shadowOf(app.getContentResolver()).registerInputStream(output, new ByteArrayInputStream(jpeg));
        // Null data, as a camera writing to EXTRA_OUTPUT returns. The details screen then finishes
        // with RESULT_OK and passes its result to the map under request 13, which stores the photo
        // for mast 1003.
        shadowOf(details).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertTrue(details.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(details).getResultCode());
        shadowOf(map).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(details).getResultIntent());
        PhotoMarker pm = stored().get(0);
        assertEquals("1003", pm.getId());
        assertEquals(jpeg.length, new File(pm.getPath()).length());
    }

    @Test
    public void photoNeedsAChosenMastAndAReadableFile() throws Exception {
        shadowOf(map).clickMenuItem(R.id.menu_camera);
        // Without a tapped mast, the camera item starts nothing and only shows a toast.
        assertNull(shadowOf(map).getNextStartedActivityForResult());
        assertEquals(app.getString(R.string.kies_eerst_mast), ShadowToast.getTextOfLatestToast());
        tap("1001");
        // A file uri to a file that was never created. Reading fails, nothing is stored and the
        // failure toast appears.
        map.onActivityResult(12, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(app.getCacheDir(), "gone.jpg"))));
        assertNull(stored());
        assertEquals(app.getString(R.string.upload_fail), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unknownMastShowsNoResult() throws Exception {
        // Opened directly with an id the stub server does not know, bypassing the map.
        Intent intent = new Intent(app, DetailsContentActivity.class).putExtra("tag", "9999");
        assertEquals(app.getString(R.string.no_result), text(details(intent), R.id.details_info));
    }

    @Test
    @Config(qualifiers = "large")
    public void dualPaneShowsTheNextMastInTheSameDetails() throws Exception {
        // A large screen shows details in the map's own pane, so the tap starts no activity.
        assertNull(tap("1001"));
        TestSupport.waitFor(() -> text(map, R.id.details_info).startsWith("KPN mast"));
        tap("1003");
        TestSupport.waitFor(() -> text(map, R.id.details_info).startsWith("KPN dakopstelling"));
        assertEquals("1003", text(map, R.id.details_title));
        GridView grid = (GridView) map.findViewById(R.id.details_photos);
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals("Piet", ((GridImageItem) grid.getAdapter().getItem(0)).getAuthor());
        map = controller.recreate().get(); // a rotation keeps the pane on the chosen mast
        TestSupport.waitFor(() -> text(map, R.id.details_info).startsWith("KPN dakopstelling"));
    }

    @Test
    public void mapCameraOnlyWithin1999Metres() throws Exception {
        // For this distance the too-far toast shows 3, and no camera is started.
        deviceAt(at(52.12, 5.12140)); // about 3.3 km from mast 1001
        tap("1001");
        shadowOf(map).clickMenuItem(R.id.menu_camera);
        assertNull(shadowOf(map).getNextStartedActivityForResult());
        assertEquals(app.getString(R.string.to_far_for_camera, 3), ShadowToast.getTextOfLatestToast());

        // About 1 km is inside the limit, so the camera starts under request 11 and its result is
        // stored for the tapped mast.
        deviceAt(at(52.10, 5.12140)); // about 1 km
        tap("1001");
        shadowOf(map).clickMenuItem(R.id.menu_camera);
        ShadowActivity.IntentForResult camera = shadowOf(map).getNextStartedActivityForResult();
        assertEquals(11, camera.requestCode);
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        shadowOf(app.getContentResolver()).registerInputStream(output, new ByteArrayInputStream(jpeg));
        shadowOf(map).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertEquals("1001", stored().get(0).getId());
    }

    @Test
    public void failedUploadStaysStoredAndStaleTokenIsRefreshed() throws Exception {
        tap("1001");
        Uri uri = Uri.parse("content://media/external/images/media/7");
        shadowOf(app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(jpeg));
        map.onActivityResult(12, Activity.RESULT_OK, new Intent().setData(uri));
        Path temp = new File(stored().get(0).getPath()).toPath();
        // Deleting the temporary file makes the upload fail, and the marker must then stay stored
        // for a later try.
        Files.delete(temp);
        wifi(true);
        assertTrue(resumeAndUpload());
        assertEquals(app.getString(R.string.upload_fail), ShadowToast.getTextOfLatestToast());
        assertEquals(1, stored().size());

        // The file is restored, so only the token decides the second try.
        Files.write(temp, jpeg);
        Path token = app.getFileStreamPath("client_user").toPath();
        // The token file is saved before the refresh and written back after it. The client then
        // holds a token the server no longer accepts, so the upload must refresh the token itself.
        byte[] stale = Files.readAllBytes(token);
        new ServiceProvider(app, "user").performRefreshToken(); // the server drops the kept token
        Files.write(token, stale);
        assertTrue(resumeAndUpload());
        assertEquals(app.getString(R.string.upload_ready), ShadowToast.getTextOfLatestToast());
        assertNull(stored());
    }
}
