/*
 * Builds an info screen with a feedback email button and a readout of the current GSM cell. The
 * button opens an app chooser for a mailto intent with a fixed subject. Once the view exists,
 * retrieveCellInformation reads the operator code, the serving cell's id and area code, and the
 * neighboring cells from TelephonyManager into text views. Any exception stops the fill and
 * returns false, leaving the remaining views as the layout set them.
 */
package nl.zaltevo.mastenmap.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.NeighboringCellInfo;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;

import java.util.List;

import nl.zaltevo.mastenmap.R;

public class InfoContentFragment extends SherlockFragment {
    /**
     * Recipient and subject used by the feedback intent.
     */
    protected static final String MAIL_TO = "feedback@mailbox.example";
    protected static final String EXTRA_SUBJECT = "reactie antennes en masten app";

    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.info_view1, container, false);
        Button btnMail = (Button) view.findViewById(R.id.btnEmail);
        // The button is optional, so a layout without btnEmail gets no mail action.
        if (btnMail != null) {
            btnMail.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    // ACTION_SENDTO with a mailto URI limits the handlers to email apps.
                    // createChooser shows the app picker every time.
                    Intent i = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                            "mailto", MAIL_TO, null));
                    i.putExtra(Intent.EXTRA_SUBJECT, EXTRA_SUBJECT);
                    startActivity(Intent.createChooser(i, "Verstuur email..."));
                }
            });
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Runs here, not in onCreateView, so the views it fills already belong to the inflated
        // layout.
        retrieveCellInformation(view);
    }

    private boolean retrieveCellInformation(View view) {

        try {
            getActivity().getApplicationContext().getResources();
            TextView cellLocationView = (TextView) view
                    .findViewById(R.id.gsmcelllocation);
            TextView mccView = (TextView) view.findViewById(R.id.mcc);
            TextView mncView = (TextView) view.findViewById(R.id.mnc);
            TextView cidView = (TextView) view.findViewById(R.id.cid);
            TextView lacView = (TextView) view.findViewById(R.id.lac);

            TelephonyManager tm = (TelephonyManager) getActivity()
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // The cast expects a GSM location; any other type throws ClassCastException, which the
            // catch below turns into false.
            GsmCellLocation location = (GsmCellLocation) tm.getCellLocation();
            String networkOperator = tm.getNetworkOperator();

            // The first three characters are the MCC and the rest is the MNC, so "12345" gives mcc
            // "123" and mnc "45". A string shorter than three characters throws and ends in the
            // catch.
            String mcc = networkOperator.substring(0, 3);
            String mnc = networkOperator.substring(3);
            mccView.setText("mcc: " + mcc);
            mncView.setText("mnc: " + mnc);

            int cid = location.getCid();
            int lac = location.getLac();

            cellLocationView.setText(location.toString());
            cidView.setText("gsm cell id: " + String.valueOf(cid));
            lacView.setText("lac: " + String.valueOf(lac));

            TextView neighboringView = (TextView) view
                    .findViewById(R.id.neighboring);

            List<NeighboringCellInfo> neighboringList = tm
                    .getNeighboringCellInfo();
            String stringNeighboring = "Neighboring List- Lac : Cid : RSSI\n";
            for (int i = 0; i < neighboringList.size(); i++) {
                int rssi = neighboringList.get(i).getRssi();
                String rssiString;
                if (rssi == NeighboringCellInfo.UNKNOWN_RSSI) {
                    rssiString = "Unknown RSSI";
                } else {
                    // Converts the reported value to dBm: a value of 10 gives -113 + 20 = -93 dBm.
                    rssiString = String.valueOf(-113 + 2 * rssi) + " dBm";
                }
                stringNeighboring = stringNeighboring
                        + String.valueOf(neighboringList.get(i).getLac())
                        + " : "
                        + String.valueOf(neighboringList.get(i).getCid())
                        + " : " + rssiString + "\n";
            }

            neighboringView.setText(stringNeighboring);
            TextView cellStatus = (TextView) view
                    .findViewById(R.id.gsmcellstatus);
            // The status view is hidden only when every step above succeeded.
            cellStatus.setVisibility(View.INVISIBLE);

            return true;
        } catch (Exception e) {
            return false;
        }

    }
}
