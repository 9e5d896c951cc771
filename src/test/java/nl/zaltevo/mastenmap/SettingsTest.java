/*
 * Checks moderator authorisation through the settings screen, and checks that the stored user
 * client recovers after its access token is replaced. Each test starts from a reset stub server.
 * The helpers reach the settings and gallery screens the way a user would, from the launcher, then
 * run the main looper until background answers arrive. The gallery's edit action is the visible
 * sign of the moderator scope; it is found by walking the shown view tree for the action's title.
 */
package nl.zaltevo.mastenmap;

import static nl.zaltevo.mastenmap.TestSupport.freshServer;
import static nl.zaltevo.mastenmap.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.EditTextPreference;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import nl.zaltevo.mastenmap.model.Client;
import nl.zaltevo.mastenmap.ui.GalleryActivity;
import nl.zaltevo.mastenmap.ui.MenuActivity;
import nl.zaltevo.mastenmap.ui.SettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        freshServer();
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
    }

    /** Enters a moderator code on the settings screen reached from the launcher's options menu. */
    static void enterCode(String code) throws Exception {
        MenuActivity menu = Robolectric.setupActivity(MenuActivity.class);
        shadowOf(menu).clickMenuItem(R.id.menu_settings);
        Intent intent = shadowOf(menu).getNextStartedActivity();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        ((EditTextPreference) settings.findPreference("moderator_preference")).setText(code);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
    }

    /** Opens the gallery from the launcher's Photos button and waits for its photos. */
    static GalleryActivity openGallery() throws Exception {
        MenuActivity menu = Robolectric.setupActivity(MenuActivity.class);
        menu.findViewById(R.id.btnFotos).performClick();
        Intent intent = shadowOf(menu).getNextStartedActivity();
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
        GridView grid = (GridView) gallery.findViewById(android.R.id.list);
        // The adapter stays empty until the server's photo list arrives, so the wait ends once at
        // least one photo is listed.
        waitFor(() -> grid.getAdapter().getCount() > 0);
        return gallery;
    }

    /** Whether the action bar shows an item with that title. */
    static boolean actionShown(Activity activity, int title) {
        // Idling first lets pending work on the main looper, such as rebuilding the options menu,
        // reach the views before they are searched.
        shadowOf(Looper.getMainLooper()).idle();
        return shownText(activity.getWindow().getDecorView(), activity.getString(title));
    }

    private static boolean shownText(View v, String text) {
        // isShown is true only when the view and all its ancestors are visible, so a matching
        // title inside a hidden container does not count.
        if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) {
            return true;
        }
        // A depth-first search through the children. A view that is not a ViewGroup ends the loop
        // at once, and the first match stops the search.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (shownText(((ViewGroup) v).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void validCodeMakesModeratorAndShowsGalleryEdit() throws Exception {
        // The edit action is absent before the code is entered, so the later true result comes
        // from the new scope.
        assertFalse(actionShown(openGallery(), R.string.edit));
        enterCode("MOD-2468");
        assertEquals("moderator", prefs.getString("access_scope", ""));
        // An accepted code is cleared from the stored preference rather than kept.
        assertEquals("", prefs.getString("moderator_preference", null));
        assertEquals(app.getString(R.string.moderator_granted_authorization, "moderator"),
                ShadowToast.getTextOfLatestToast());
        assertTrue(actionShown(openGallery(), R.string.edit));
    }

    @Test
    public void unknownCodeLeavesScopeAndToastsFailure() throws Exception {
        // A known earlier scope lets the test show that a rejected code leaves the scope
        // untouched.
        prefs.edit().putString("access_scope", "user").commit();
        enterCode("NOPE-0000");
        assertEquals("user", prefs.getString("access_scope", ""));
        assertEquals(app.getString(R.string.moderator_failed_authorization), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void replacedAccessTokenIsRefreshedOn403() throws Exception {
        // Fetching a token once makes the provider write the user client, as a serialized Client,
        // to the private file client_user.
        new ServiceProvider(app, "user").getAccessToken();
        Client client;
        try (ObjectInputStream in = new ObjectInputStream(app.openFileInput("client_user"))) {
            client = (Client) in.readObject();
        }
        // The token is swapped for one the server does not know. Opening the gallery must still
        // list all 5 photos, so the rejected request has to be retried with a refreshed token.
        client.setAccessToken("replaced");
        try (ObjectOutputStream out = new ObjectOutputStream(app.openFileOutput("client_user", 0))) {
            out.writeObject(client);
        }
        GalleryActivity gallery = openGallery();
        assertEquals(5, ((GridView) gallery.findViewById(android.R.id.list)).getAdapter().getCount());
    }
}
