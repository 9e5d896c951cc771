/*
 * Models one map marker built from string fields, where the numeric icon code ic drives almost
 * everything else. getTitle, getDescription, getIcon and getIconDrawable each map ic to a label or
 * an image, and showDefine decides visibility from a preference bit mask. Codes 20 to 34 mark
 * aggregate markers that stand for several masts, whose count is the amount string. The
 * constructor parses the coordinates into position and, when no id is given, derives one from
 * them. All fields are final apart from position.
 */
package nl.zaltevo.mastenmap.model;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;

import java.util.Random;

import nl.zaltevo.mastenmap.R;
import nl.zaltevo.mastenmap.misc.Log;

public class MastMarker {
	public final String longitude;
	public final String latitude;
	public final String amount;
	public final int ic;
	public final String info;
	public final String id;
	/**
	 * Stays null when either coordinate string fails to parse.
	 */
	public LatLng position;
	
	public String log() {
		return String.format("id=%s, ic=%d, info=%s, %s",
				id, ic, info, position.toString());
	}

	public MastMarker(String id, String longitude, String latitude, String iconType, String amount, String info) {
		this.longitude = longitude;
		this.latitude = latitude;
		this.amount = amount;
		// A non-numeric iconType throws NumberFormatException out of the constructor, unlike the
		// coordinate parsing below, which is caught.
		this.ic = Integer.parseInt(iconType);
		this.info = info;

		// This random fallback is used only when id is null and the coordinates fail to parse;
		// otherwise it is replaced or ignored.
		Double factId = new Random().nextDouble();
		// bereken unieke ID als we er geen hebben gekregen
		try {
			Double lat = Double.parseDouble(latitude);
			Double lng = Double.parseDouble(longitude);
			this.position = new LatLng(lat, lng);
			if(id==null) {
				// Derives a repeatable id from the position: for lat 52.0 and lng 5.0 it is 520² +
				// 50² + 52 + 5 = 272957, which is rounded below to "272957".
				factId = Math.pow(lat*10, 2) + Math.pow(lng*10,2) + lat + lng;
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		if(id != null) { this.id = id; }else { this.id = String.valueOf(Math.round(factId)); }
	}
	
	public String getTitle() {
		String type = "Mast";
		// Aggregate codes 20 to 34 are titled by their count, so amount "12" gives "12 masten";
		// codes not listed in the switch keep "Mast".
		if(ic >= 20 && ic <= 34) {
			type = (amount + " masten");
		} else {
			switch(ic) {
			case 1:
				type = "C2000";
				break;
			case 5:
				type = "HotSpot";
				break;
			case 6:
				type = "FON";
				break;
			case 7:
				type = "GSM 1800";
				break;
			case 8:
				type = "GSM 900";
				break;
			case 9:
				type = "UMTS";
				break;
			case 17:
				type = "LTE";
				break;
			case 71:
				type = "KPN";
				break;
			case 72:
				type = "Vodafone";
				break;
			case 73:
				type = "T-Mobile";
				break;
			case 74:
				type = "Tele2";
				break;
			case 75:
				type = "Ziggo";
				break;
			case 0:
				type = "Onbekend";
				break;
			}
		}
		return type;
	}
	
	public String getDescription() {
		String description;
		// Aggregates get the fixed text "aggregate"; every other marker uses its id as its
		// description.
		if(ic >= 20 && ic <= 34) {
			description = "aggregate";
		} else {
			if(id==null) { Log.v("warning with" + log()); } 
			description = id;
		}
		return description;
	}

	public int getIc() {
		return ic;
	}

	/**
	 * Returns 0 when amount is null, empty or not an integer, so callers always get a usable
	 * count.
	 */
	public int getAmount() {
		int aggr = 0;
		try {
			if (amount != null && amount.length() > 0) {
				aggr = Integer.parseInt(amount);
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return aggr;
	}

	public boolean isAggregateMarker() {
		return ic >= 20 && ic <= 34;
	}

	/**
	 * phoneOrTablet picks the _small drawables for aggregates and for the five provider codes 71
	 * to 75. Codes 7, 8 and 9 and any negative code return null. Other unlisted codes of 0 or
	 * more, such as 10 or 40, fall through to the default marker with hue 210.
	 */
	public BitmapDescriptor getIcon(boolean phoneOrTablet) {
		BitmapDescriptor icon = null;
		if (ic == 1) {
			icon = BitmapDescriptorFactory.fromResource(R.drawable.c2000);
		} else if (ic == 2 || ic == 3 || ic == 4) {
			icon = BitmapDescriptorFactory.fromResource(R.drawable.an2);
		} else if (ic == 5) {
			icon = BitmapDescriptorFactory.fromResource(R.drawable.hot);
		} else if (ic == 6) {
			icon = BitmapDescriptorFactory.fromResource(R.drawable.fon);
		} else if (ic == 7 || ic == 8 || ic == 9) {
			// no icon for these types, icon stays null
		} else if (ic == 11) {
			icon = BitmapDescriptorFactory.fromResource(R.drawable.dvbt);
		} else if (ic == 12) {
			icon = BitmapDescriptorFactory.fromResource(R.drawable.tv);
		} else if (ic == 13) {
			icon = BitmapDescriptorFactory.fromResource(R.drawable.tdab);
		} else if (ic == 14) {
			icon = BitmapDescriptorFactory.fromResource(R.drawable.fm);
		} else if (ic == 15) {
			icon = BitmapDescriptorFactory.fromResource(R.drawable.eduroam);
		} else if (ic == 16) {
			icon = BitmapDescriptorFactory.fromResource(R.drawable.vv);
		} else if (ic == 17) {
			icon = BitmapDescriptorFactory.fromResource(R.drawable.lte);
		} else if (ic >= 20 && ic <= 34) {
			icon = BitmapDescriptorFactory.fromResource(phoneOrTablet?R.drawable.zoom_small:R.drawable.zoom);
		} else if (ic >= 51 && ic <= 54) {
			icon = BitmapDescriptorFactory.fromResource(R.drawable.gsm900);
		} else if (ic >= 61 && ic <= 64) {
			icon = BitmapDescriptorFactory.fromResource(R.drawable.gsm1800);
		} else if (ic == 71) { // KPN
			icon = BitmapDescriptorFactory.fromResource(phoneOrTablet?R.drawable.kpn_small:R.drawable.kpn);
		} else if (ic == 72) { // Vodafone
			icon = BitmapDescriptorFactory.fromResource(phoneOrTablet?R.drawable.vod_small:R.drawable.vod);
		} else if (ic == 73) { // T-Mobile
			icon = BitmapDescriptorFactory.fromResource(phoneOrTablet?R.drawable.tmo_small:R.drawable.tmo);
		} else if (ic == 74) { // Tele2
			icon = BitmapDescriptorFactory.fromResource(phoneOrTablet?R.drawable.tele2_small:R.drawable.tele2);
		} else if (ic == 75) { // Ziggo
			icon = BitmapDescriptorFactory.fromResource(phoneOrTablet?R.drawable.zig_small:R.drawable.zig);
		} else if (ic > 600 && ic <= 915) {
			icon = BitmapDescriptorFactory.fromResource(R.drawable.vv);
		} else if (ic >= 0) {
			icon = BitmapDescriptorFactory.defaultMarker(210);
		}
		return icon;
	}
	
	/**
	 * Static counterpart of getIcon that returns a resource id instead of a descriptor. Unlike
	 * getIcon, it gives codes 7, 8 and 9 their own drawables, takes no phoneOrTablet flag, and
	 * returns 0 for negative codes.
	 */
	public static int getIconDrawable(int iconType) {
		int icon = R.drawable.gsm1800;
		if (iconType == 1) {
			icon = R.drawable.c2000;
		} else if (iconType == 2 || iconType == 3 || iconType == 4) {
			icon = R.drawable.an2;
		} else if (iconType == 5) {
			icon = R.drawable.hot;
		} else if (iconType == 6) {
			icon = R.drawable.fon;
		} else if (iconType == 7) {
			icon = R.drawable.gsm1800;
		} else if (iconType == 8) {
			icon = R.drawable.gsm900;
		} else if (iconType == 9) {
			icon = R.drawable.umts;
		} else if (iconType == 11) {
			icon = R.drawable.dvbt;
		} else if (iconType == 12) {
			icon = R.drawable.tv;
		} else if (iconType == 13) {
			icon = R.drawable.tdab;
		} else if (iconType == 14) {
			icon = R.drawable.fm;
		} else if (iconType == 15) {
			icon = R.drawable.eduroam;
		} else if (iconType == 16) {
			icon = R.drawable.vv;
		} else if (iconType == 17) {
			icon = R.drawable.lte;
		} else if (iconType >= 20 && iconType <= 34) {
			icon = R.drawable.zoom;
		} else if (iconType >= 51 && iconType <= 54) {
			icon = R.drawable.gsm900;
		} else if (iconType >= 61 && iconType <= 64) {
			icon = R.drawable.gsm1800;
		} else if (iconType == 71) { // KPN
			icon = R.drawable.kpn;
		} else if (iconType == 72) { // Vodafone
			icon = R.drawable.vod_small;
		} else if (iconType == 73) { // T-Mobile
			icon = R.drawable.tmo;
		} else if (iconType == 74) { // Tele2
			icon = R.drawable.tele2;
		} else if (iconType == 75) { // Ziggo
			icon = R.drawable.zig;
		} else if (iconType > 600 && iconType <= 915) {
			icon = R.drawable.vv;
		} else if (iconType >= 0) {
			icon = R.drawable.marker_hue_azure;
		} else {
			icon = 0;
		}
		return icon;
	}

	/**
	 * Checks this marker's ic against the preference mask type through showDefine.
	 */
	public boolean showMarkerOrNot(int type) {
		return showDefine(ic, type);
	}

    // each group of marker types is switched on by its own bit in prefs
    public static boolean showDefine(int mast_mn, int prefs) {
        // The groups and their bits are: 5 and 6 use bit 3 (8); other codes from 1 to 19 use bit 0
        // (1); 20 to 69 use bit 4 (16); 70 to 99 use bit 1 (2); codes above 100 use bit 2 (4).
        // Code 0, exactly 100 and negative codes fall to bit 7 (128). For example, prefs 17 shows
        // codes 8 and 25 but hides 72.
        boolean show = true;
        if (mast_mn == 5 || mast_mn == 6) {
            if ((prefs &(1 << 3)) != (1 << 3)) {
                show = false;
            }

        } else if (mast_mn < 20 && mast_mn >= 1) {
            if ((prefs &1) != 1) {
                show = false;
            }

        } else if (mast_mn >= 20 && mast_mn < 70) {
            if ((prefs & (1 << 4)) != (1 << 4)) {
                show = false;
            }
        } else if (mast_mn >= 70 && mast_mn < 100) {

            if ((prefs &(1 << 1)) != (1 << 1)) {
                show = false;
            }
        } else if (mast_mn > 100) {
            if ((prefs &((1 << 2))) != 1 << 2) {
                show = false;
            }
        } else {
            // Shift binds tighter than &, so this tests prefs & 128.
            if ((prefs &1 << 7) != 1 << 7) {
                show = false;
            }
        }
        return show;

    }
}
