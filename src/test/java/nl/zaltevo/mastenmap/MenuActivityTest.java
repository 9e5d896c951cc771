/*
 * Drives the launcher menu under Robolectric and checks which screen each of its three buttons and
 * its settings menu item starts. Each click is followed at once by getNextStartedActivity, which
 * takes started intents off a queue in order, so every assertion sees the intent from the click
 * just made.
 */
package nl.zaltevo.mastenmap;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import nl.zaltevo.mastenmap.ui.GalleryActivity;
import nl.zaltevo.mastenmap.ui.InfoContentActivity;
import nl.zaltevo.mastenmap.ui.MastenMarkerMapActivity;
import nl.zaltevo.mastenmap.ui.MenuActivity;
import nl.zaltevo.mastenmap.ui.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {

    @Test
    public void eachButtonStartsItsScreen() {
        MenuActivity menu = Robolectric.setupActivity(MenuActivity.class);
        menu.findViewById(R.id.btnMainMap).performClick();
        Intent map = shadowOf(menu).getNextStartedActivity();
        assertEquals(MastenMarkerMapActivity.class.getName(), map.getComponent().getClassName());
        // The map must be asked for start instruction 3. The default of 0 makes a missing extra
        // fail this check.
        assertEquals(3, map.getIntExtra("start_instruction", 0));
        menu.findViewById(R.id.btnFotos).performClick();
        assertEquals(GalleryActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        menu.findViewById(R.id.btnInfo).performClick();
        assertEquals(InfoContentActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        shadowOf(menu).clickMenuItem(R.id.menu_settings);
        assertEquals(SettingsActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }
}
