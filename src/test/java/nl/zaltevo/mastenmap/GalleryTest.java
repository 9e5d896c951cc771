package nl.zaltevo.mastenmap;

import static nl.zaltevo.mastenmap.SettingsTest.actionShown;
import static nl.zaltevo.mastenmap.SettingsTest.openGallery;
import static nl.zaltevo.mastenmap.TestSupport.freshServer;
import static nl.zaltevo.mastenmap.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nl.zaltevo.mastenmap.communication.DeleteImagesTask;
import nl.zaltevo.mastenmap.model.GridImageItem;
import nl.zaltevo.mastenmap.ui.GalleryActivity;
import nl.zaltevo.mastenmap.ui.MastenMarkerMapActivity;
import nl.zaltevo.mastenmap.ui.ViewImagePager;
import nl.zaltevo.mastenmap.ui.ViewPagerAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
    private Application app;

    @Before
    public void setUp() {
        freshServer();
        app = RuntimeEnvironment.getApplication();
    }

    private static GridView grid(GalleryActivity gallery) {
        return (GridView) gallery.findViewById(android.R.id.list);
    }

    /** The photo names the server lists now. */
    private List<String> serverNames() throws Exception {
        List<String> names = new ArrayList<String>();
        new ServiceProvider(app, "user").getService().getGalleryList().forEach(i -> names.add(i.getName()));
        return names;
    }

    private static void assertOpensMapAt(Intent map, double lat, double lng) {
        assertEquals(MastenMarkerMapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals(2, map.getIntExtra("start_instruction", 0));
        LatLng pos = map.getParcelableExtra("gps_position");
        assertEquals(lat, pos.latitude, 1e-6);
        assertEquals(lng, pos.longitude, 1e-6);
    }

    @Test
    public void gridShowsServerPhotosWithTip() throws Exception {
        GalleryActivity gallery = openGallery();
        GridView grid = grid(gallery);
        assertEquals(5, grid.getChildCount());
        waitFor(() -> ((ImageView) grid.getChildAt(4).findViewById(R.id.icon)).getDrawable() != null);
        int cell = Math.round(100 * gallery.getResources().getDisplayMetrics().density);
        for (int i = 0; i < 5; i++) { // 100dp tall, whatever the photo's size
            assertEquals(cell, grid.getChildAt(i).getHeight());
        }
        assertEquals("Klaas", ((TextView) grid.getChildAt(3).findViewById(R.id.text)).getText().toString());
        String tip = ((TextView) gallery.findViewById(R.id.tvTip)).getText().toString();
        assertTrue(Arrays.asList(gallery.getResources().getStringArray(R.array.tips)).contains(tip));
    }

    @Test
    public void tappedPhotoOpensPagerAndLongPressesOpenMap() throws Exception {
        GalleryActivity gallery = openGallery();
        GridView grid = grid(gallery);
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
        assertOpensMapAt(shadowOf(gallery).getNextStartedActivity(), 52.09072, 5.12142);

        grid.performItemClick(grid.getChildAt(3), 3, 3);
        Intent intent = shadowOf(gallery).getNextStartedActivity();
        ViewImagePager pager = Robolectric.buildActivity(ViewImagePager.class, intent).setup().get();
        ViewPager viewPager = (ViewPager) pager.findViewById(android.R.id.list);
        waitFor(() -> viewPager.getAdapter().getCount() == 5);
        assertEquals(3, viewPager.getCurrentItem());
        Fragment page = ((ViewPagerAdapter) viewPager.getAdapter()).getFragment(viewPager, 3);
        TextView title = (TextView) page.getView().findViewById(R.id.title);
        waitFor(() -> title.getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.spotted_by, "Klaas"), title.getText().toString());
        page.getView().findViewById(R.id.imgPhoto).performLongClick();
        assertOpensMapAt(shadowOf(pager).getNextStartedActivity(), 51.92002, 4.48001);
    }

    @Test
    public void moderatorDeletesCheckedPhotos() throws Exception {
        SettingsTest.enterCode("MOD-2468");
        GalleryActivity gallery = openGallery();
        GridView grid = grid(gallery);
        assertFalse(actionShown(gallery, R.string.delete));
        shadowOf(gallery).clickMenuItem(R.id.ab_edit);
        waitFor(() -> grid.getChildAt(0).findViewById(R.id.checkbox).isShown());
        grid.getChildAt(1).findViewById(R.id.checkbox).performClick();
        grid.getChildAt(3).findViewById(R.id.checkbox).performClick();
        assertTrue(actionShown(gallery, R.string.delete));
        shadowOf(gallery).clickMenuItem(R.id.ab_delete);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> grid.getAdapter().getCount() == 3);
        assertEquals(Arrays.asList("img_0001.jpg", "img_0003.jpg", "img_0005.jpg"), serverNames());
    }

    /** Runs a DeleteImagesTask and returns what it reports. */
    private static boolean delete(GalleryActivity gallery, List<GridImageItem> items) throws Exception {
        Boolean[] done = new Boolean[1];
        new DeleteImagesTask(gallery, items, success -> done[0] = success).execute();
        waitFor(() -> done[0] != null);
        return done[0];
    }

    @Test
    public void deleteReportsWhetherThePhotosWentAway() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("access_scope", "user").commit();
        GalleryActivity gallery = openGallery();
        List<GridImageItem> items = new ServiceProvider(app, "user").getService().getGalleryList();
        assertFalse(delete(gallery, items.subList(0, 2))); // user scope removes none
        assertEquals(5, serverNames().size());
        SettingsTest.enterCode("MOD-2468");
        assertTrue(delete(gallery, items.subList(0, 2)));
        assertEquals(3, serverNames().size());
    }

    @Test
    public void emptyGalleryShowsEmptyTextAndPlaceholderPage() throws Exception {
        new ServiceProvider(app, "user").performAuthorization("MOD-2468");
        for (String name : serverNames()) {
            new ServiceProvider(app, "moderator").getService().deleteImage(name);
        }
        Intent intent = new Intent(app, GalleryActivity.class);
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
        TextView empty = (TextView) gallery.findViewById(android.R.id.empty);
        waitFor(() -> empty.isShown());
        assertEquals(app.getString(R.string.no_photos), empty.getText().toString());

        ViewImagePager pager = Robolectric.buildActivity(ViewImagePager.class,
                new Intent(app, ViewImagePager.class).putExtra("pos", 0)).setup().get();
        ViewPager viewPager = (ViewPager) pager.findViewById(android.R.id.list);
        waitFor(() -> viewPager.getAdapter().getCount() == 1);
        Fragment page = ((ViewPagerAdapter) viewPager.getAdapter()).getFragment(viewPager, 0);
        ImageView photo = (ImageView) page.getView().findViewById(R.id.imgPhoto);
        waitFor(() -> photo.getDrawable() != null);
    }
}
