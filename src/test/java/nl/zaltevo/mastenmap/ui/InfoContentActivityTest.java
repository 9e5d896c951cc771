/*
 * Checks how the info screen reads out the serving GSM cell, the network operator and the
 * neighbouring cells, and checks its feedback mail button. Robolectric's telephony shadow is given
 * a cell location and an operator. The custom shadow supplies the neighbour list through a static
 * field, which the After method clears. The screen is opened from the launcher's Info button, and
 * the main looper is idled so its fields are filled before they are read.
 */
package nl.zaltevo.mastenmap.ui;

import static org.junit.Assert.assertEquals;
import static nl.zaltevo.mastenmap.TestSupport.text;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.NeighboringCellInfo;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.view.View;

import java.util.Arrays;
import java.util.List;

import nl.zaltevo.mastenmap.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTelephonyManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = InfoContentActivityTest.NeighbourTelephony.class)
public class InfoContentActivityTest {

    /** Robolectric's telephony shadow has no setter for the neighbouring cells; this adds one. */
    @Implements(TelephonyManager.class)
    public static class NeighbourTelephony extends ShadowTelephonyManager {
        /**
         * Static because Robolectric creates the shadow instance itself. Tests set this field
         * before opening the screen; when no test sets it, the screen gets null.
         */
        static List<NeighboringCellInfo> neighbours;

        @Implementation
        protected List<NeighboringCellInfo> getNeighboringCellInfo() {
            return neighbours;
        }
    }

    @After
    public void clearNeighbours() {
        // Without this, a list set in one test would carry into the next, because the static field
        // outlives each test.
        NeighbourTelephony.neighbours = null;
    }

    private ShadowTelephonyManager telephony() {
        return shadowOf((TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE));
    }

    private Activity openFromLauncher() {
        MenuActivity menu = Robolectric.setupActivity(MenuActivity.class);
        menu.findViewById(R.id.btnInfo).performClick();
        Intent intent = shadowOf(menu).getNextStartedActivity();
        Activity info = Robolectric.buildActivity(InfoContentActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return info;
    }

    @Test
    public void showsCellOperatorAndNeighboursAndMailsFeedback() {
        GsmCellLocation cell = new GsmCellLocation();
        cell.setLacAndCid(4711, 31337);
        telephony().setCellLocation(cell);
        // The operator string splits after three digits: "20408" gives mcc 204 and mnc 08, and the
        // leading zero is kept.
        telephony().setNetworkOperator("20408");
        // GPRS location string is 4 hex digits lac then 4 hex digits cid.
        NeighbourTelephony.neighbours = Arrays.asList(
                new NeighboringCellInfo(10, "00120034", TelephonyManager.NETWORK_TYPE_GPRS),
                new NeighboringCellInfo(NeighboringCellInfo.UNKNOWN_RSSI, "00560078",
                        TelephonyManager.NETWORK_TYPE_GPRS));

        Activity info = openFromLauncher();

        assertEquals("mcc: 204", text(info, R.id.mcc));
        assertEquals("mnc: 08", text(info, R.id.mnc));
        assertEquals("gsm cell id: 31337", text(info, R.id.cid));
        assertEquals("lac: 4711", text(info, R.id.lac));
        // Each neighbour line reads lac : cid : rssi in decimal. "00120034" gives 0x12 = 18 and
        // 0x34 = 52. RSSI 10 prints as -93 dBm, which matches -113 + 2 × 10, while UNKNOWN_RSSI
        // prints as text.
        assertEquals("Neighboring List- Lac : Cid : RSSI\n18 : 52 : -93 dBm\n86 : 120 : Unknown RSSI\n",
                text(info, R.id.neighboring));
        // With a GSM cell present, the status line is hidden; the second test checks the opposite
        // case.
        assertEquals(View.INVISIBLE, info.findViewById(R.id.gsmcellstatus).getVisibility());

        info.findViewById(R.id.btnEmail).performClick();
        Intent chooser = shadowOf(info).getNextStartedActivity();
        // The mail intent is wrapped in a chooser, so the SENDTO intent is read from the chooser's
        // EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("feedback@mailbox.example", mail.getData().getSchemeSpecificPart());
    }

    @Test
    public void withoutGsmCellKeepsStatusLine() {
        telephony().setNetworkOperator("20408");
        // An empty list rather than null, and no cell location is set, so the missing cell is what
        // changes the screen.
        NeighbourTelephony.neighbours = Arrays.asList();

        Activity info = openFromLauncher();

        assertEquals(View.VISIBLE, info.findViewById(R.id.gsmcellstatus).getVisibility());
        assertEquals("", text(info, R.id.cid));
    }
}
