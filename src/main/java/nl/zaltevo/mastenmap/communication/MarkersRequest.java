/*
 * Holds the filter for a marker query: a map area as a LatLngBounds, a year range and on/off flags
 * for network types, operators and several single-letter options. Flags can be read and changed
 * through the Type enum, written as a query string for the server by urlEncode, and saved to and
 * restored from a Bundle under "par_" keys. Static helpers map names and single letters onto Type
 * values and names onto icon numbers. The letters read by getTypeByLetter match the query keys, so
 * 'g' and 's' both mean GSM, as the g and s flags do.
 */
package nl.zaltevo.mastenmap.communication;

import android.os.Bundle;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public class MarkersRequest {

	/**
	 * isType, setType and toggleType each handle every constant, so their default branches are
	 * unreachable for non-null values.
	 */
	public static enum Type {
		GSM, UMTS, LTE, C2000, HOTSPOT, FON, KPN, VODAFONE, TMOBILE, ZIGGO, TELE2, ONBEKEND
	};

	/**
	 * Matching ignores case, and both "tmobile" and "t-mobile" give TMOBILE; any other string
	 * returns null, and a null argument throws.
	 */
	public static Type getTypeByName(String s) {
		if (s.equalsIgnoreCase("gsm")) {
			return Type.GSM;
		}
		if (s.equalsIgnoreCase("umts")) {
			return Type.UMTS;
		}
		if (s.equalsIgnoreCase("lte")) {
			return Type.LTE;
		}
		if (s.equalsIgnoreCase("c2000")) {
			return Type.C2000;
		}
		if (s.equalsIgnoreCase("hotspot")) {
			return Type.HOTSPOT;
		}
		if (s.equalsIgnoreCase("fon")) {
			return Type.FON;
		}
		if (s.equalsIgnoreCase("kpn")) {
			return Type.KPN;
		}
		if (s.equalsIgnoreCase("vodafone")) {
			return Type.VODAFONE;
		}
		if (s.equalsIgnoreCase("tmobile") || s.equalsIgnoreCase("t-mobile")) {
			return Type.TMOBILE;
		}
		if (s.equalsIgnoreCase("ziggo")) {
			return Type.ZIGGO;
		}
		if (s.equalsIgnoreCase("tele2")) {
			return Type.TELE2;
		}
		if (s.equalsIgnoreCase("onbekend")) {
			return Type.ONBEKEND;
		}
		return null;
	}

	/**
	 * Unlike getTypeByName, letters are case sensitive: 'G' returns null, as do the option letters
	 * n, e, d, t, m and a, which have no Type.
	 */
	public static Type getTypeByLetter(char c) {
		if (c == 'g' || c == 's') {
			return Type.GSM;
		}
		if (c == 'u') {
			return Type.UMTS;
		}
		if (c == 'l') {
			return Type.LTE;
		}
		if (c == 'c') {
			return Type.C2000;
		}
		if (c == 'h') {
			return Type.HOTSPOT;
		}
		if (c == 'f') {
			return Type.FON;
		}
		if (c == 'p') {
			return Type.KPN;
		}
		if (c == 'r') {
			return Type.VODAFONE;
		}
		if (c == 'b') {
			return Type.TMOBILE;
		}
		if (c == 'z') {
			return Type.ZIGGO;
		}
		if (c == 'v') {
			return Type.TELE2;
		}
		if (c == 'w') {
			return Type.ONBEKEND;
		}
		return null;
	}

	/**
	 * Unmatched names fall through to 0, the same value as "onbekend"; for example "T-Mobile"
	 * gives 73 and "umts" gives 9.
	 */
	public static int getIconByName(String s) {
		int result = 0;
		if (s.equalsIgnoreCase("hotspot")) {
			result = 5;
		} else if (s.equalsIgnoreCase("fon")) {
			result = 6;
		} else if (s.equalsIgnoreCase("gsm")) {
			result = 7;
		} else if (s.equalsIgnoreCase("umts")) {
			result = 9;
		} else if (s.equalsIgnoreCase("lte")) {
			result = 17;
		} else if (s.equalsIgnoreCase("c2000")) {
			result = 1;
		} else if (s.equalsIgnoreCase("kpn")) {
			result = 71;
		} else if (s.equalsIgnoreCase("vodafone")) {
			result = 72;
		} else if (s.equalsIgnoreCase("tmobile") || s.equalsIgnoreCase("t-mobile")) {
			result = 73;
		} else if (s.equalsIgnoreCase("ziggo")) {
			result = 75;
		} else if (s.equalsIgnoreCase("tele2")) {
			result = 74;
		} else if (s.equalsIgnoreCase("onbekend")) {
			result = 0;
		}
		return result;
	}

	// defaults
	int yearFrom = 1994;
	/**
	 * These defaults hold for the no-argument and bounds constructors; the Bundle constructor
	 * overwrites every year and flag field with its own fallbacks.
	 */
	int yearTo = 2013;
	boolean gsmEnabled = true;
	boolean gsmSecondary = true;
	boolean umtsEnabled = true;
	boolean lteEnabled = true;
	boolean c2000Enabled = false;
	boolean kpnEnabled = true;
	boolean vodafoneEnabled = true;
	boolean tmobileEnabled = true;
	boolean ziggoEnabled = true;
	boolean onbekendEnabled = true;
	boolean tele2Enabled = true;
	boolean optionN = false;
	boolean hotspotEnabled = true;
	boolean fonEnabled = true;
	boolean optionE = false;
	boolean optionD = false;
	boolean optionT = false;
	boolean optionM = false;
	boolean optionAa = true;

	/**
	 * Null until set by the Bundle or bounds constructor or by setBounds; urlEncode and getBundle
	 * read it without a check, so it must be set first.
	 */
	protected LatLngBounds bounds;

	/**
	 * Constructor to build a new empty markers request
	 */
	public MarkersRequest() {
	}

	/**
	 * Constructor to build a markers request from preformatted data
	 * 
	 * @param data
	 *            containing all the request parameters
	 */
	public MarkersRequest(Bundle data) {
		// A null Bundle keeps the field defaults and a null bounds. Missing keys give 0.0
		// coordinates, 0 for both years and each flag's own fallback, which for c2000, n, hotspot
		// and fon differs from the field default.
		if (data != null) {
			double lngzw = data.getDouble("lngzw"); // southwest
			double latzw = data.getDouble("latzw");
			double lngno = data.getDouble("lngno"); // northeast
			double latno = data.getDouble("latno");
			// LatLngBounds throws IllegalArgumentException if the southwest latitude lies above
			// the northeast one.
			bounds = new LatLngBounds(new LatLng(latzw, lngzw), new LatLng(latno, lngno));

			yearFrom = data.getInt("par_j", 0);
			yearTo = data.getInt("par_k", 0);
			gsmEnabled = data.getBoolean("par_g", true);
			gsmSecondary = data.getBoolean("par_s", true);
			umtsEnabled = data.getBoolean("par_u", true);
			lteEnabled = data.getBoolean("par_l", true);
			c2000Enabled = data.getBoolean("par_c", true);
			kpnEnabled = data.getBoolean("par_p", true);
			vodafoneEnabled = data.getBoolean("par_r", true);
			tmobileEnabled = data.getBoolean("par_b", true);
			ziggoEnabled = data.getBoolean("par_z", true);
			onbekendEnabled = data.getBoolean("par_w", true);
			tele2Enabled = data.getBoolean("par_v", true);
			optionN = data.getBoolean("par_n", true);
			hotspotEnabled = data.getBoolean("par_h", false);
			fonEnabled = data.getBoolean("par_f", false);
			optionE = data.getBoolean("par_e", false);
			optionD = data.getBoolean("par_d", false);
			optionT = data.getBoolean("par_t", false);
			optionM = data.getBoolean("par_m", false);
			optionAa = data.getBoolean("par_aa", true);
		}
	}

	public MarkersRequest(LatLngBounds bounds) {
		this.bounds = bounds;
	}

	public void setBounds(LatLngBounds bounds) {
		this.bounds = bounds;
	}

	/**
	 * Answer whether the specified type is enabled
	 * 
	 * @param t
	 *            type to check
	 * @return is type enabled
	 */
	public boolean is(Type t) {
		// t must not be null, since isType switches on it.
		return isType(t);
	}

	/**
	 * Enable the specified type
	 * 
	 * @param t
	 *            type to enable
	 */
	public void set(Type t) {

		// A null type throws here, since setType switches on it.
		setType(t, true);
	}

	/**
	 * Set the specified type to specified value
	 * 
	 * @param t
	 *            type to (un)set
	 * @param value
	 *            enabled or disabled
	 */
	public void set(Type t, boolean value) {
		// A null type is ignored, so getTypeByName results can be passed in directly.
		if (t != null) {
			setType(t, value);
		}
	}

	/**
	 * Toggle the specified type and return it's new state
	 * 
	 * @param t
	 *            type to toggle
	 * @return new state, enabled or disabled
	 */
	public boolean toggle(Type t) {
		// Example: with GSM enabled, toggle(GSM) clears both gsmEnabled and gsmSecondary and
		// returns false.
		toggleType(t);
		return isType(t);
	}

	/**
	 * GSM reports gsmEnabled alone; gsmSecondary and the option flags cannot be read through a
	 * Type.
	 */
	private boolean isType(Type t) {
		switch (t) {
		case ONBEKEND:
			return onbekendEnabled;
		case GSM:
			return gsmEnabled;
		case C2000:
			return c2000Enabled;
		case HOTSPOT:
			return hotspotEnabled;
		case FON:
			return fonEnabled;
		case KPN:
			return kpnEnabled;
		case LTE:
			return lteEnabled;
		case TELE2:
			return tele2Enabled;
		case TMOBILE:
			return tmobileEnabled;
		case UMTS:
			return umtsEnabled;
		case VODAFONE:
			return vodafoneEnabled;
		case ZIGGO:
			return ziggoEnabled;
		default:
			return false;
		}
	}

	private void setType(Type t, boolean value) {
		switch (t) {
		case ONBEKEND:
			onbekendEnabled = value;
			break;
		case GSM:
			gsmEnabled = value;
			// GSM drives both the g and s flags, so set and toggle keep them equal.
			gsmSecondary = value;
			break;
		case C2000:
			c2000Enabled = value;
			break;
		case HOTSPOT:
			hotspotEnabled = value;
			break;
		case FON:
			fonEnabled = value;
			break;
		case KPN:
			kpnEnabled = value;
			break;
		case LTE:
			lteEnabled = value;
			break;
		case TELE2:
			tele2Enabled = value;
			break;
		case TMOBILE:
			tmobileEnabled = value;
			break;
		case UMTS:
			umtsEnabled = value;
			break;
		case VODAFONE:
			vodafoneEnabled = value;
			break;
		case ZIGGO:
			ziggoEnabled = value;
			break;
		default:
			break;
		}
	}

	private void toggleType(Type t) {
		switch (t) {
		case ONBEKEND:
			onbekendEnabled = !onbekendEnabled;
			break;
		case GSM:
			// The new state is decided by gsmEnabled alone, so if a Bundle left gsmSecondary
			// different, both flags end up with the same new value.
			if (gsmEnabled) {
				gsmEnabled = false;
				gsmSecondary = false;
			} else {
				gsmEnabled = true;
				gsmSecondary = true;
			}
			break;
		case C2000:
			c2000Enabled = !c2000Enabled;
			break;
		case HOTSPOT:
			hotspotEnabled = !hotspotEnabled;
			break;
		case FON:
			fonEnabled = !fonEnabled;
			break;
		case KPN:
			kpnEnabled = !kpnEnabled;
			break;
		case LTE:
			lteEnabled = !lteEnabled;
			break;
		case TELE2:
			tele2Enabled = !tele2Enabled;
			break;
		case TMOBILE:
			tmobileEnabled = !tmobileEnabled;
			break;
		case UMTS:
			umtsEnabled = !umtsEnabled;
			break;
		case VODAFONE:
			vodafoneEnabled = !vodafoneEnabled;
			break;
		case ZIGGO:
			ziggoEnabled = !ziggoEnabled;
			break;
		default:
			break;
		}
	}

	/**
	 * Url Encode this markers request to a server compatible parameter string
	 * 
	 * @return url encoded parameter string
	 */
	public String urlEncode() {
		// zw=>sw, no=>ne

		String param = "xzw=" + String.valueOf(bounds.southwest.longitude);
		// x carries longitude and y latitude, so xzw is the southwest longitude; coordinates are
		// written with String.valueOf, for example 4.9 becomes "4.9".
		param += "&yzw=" + String.valueOf(bounds.southwest.latitude);
		param += "&xno=" + String.valueOf(bounds.northeast.longitude);
		param += "&yno=" + String.valueOf(bounds.northeast.latitude);

		// The result has no leading '?', which getMarkers adds; with default flags the string
		// continues "&g=0&s=0&u=0&l=0&c=1", because c2000 is off by default.
		param += "&j=" + String.valueOf(yearFrom);
		param += "&k=" + String.valueOf(yearTo);

		param += "&g=" + enc(gsmEnabled);
		param += "&s=" + enc(gsmSecondary);
		param += "&u=" + enc(umtsEnabled);
		param += "&l=" + enc(lteEnabled);
		param += "&c=" + enc(c2000Enabled);
		param += "&p=" + enc(kpnEnabled);
		param += "&r=" + enc(vodafoneEnabled);
		param += "&b=" + enc(tmobileEnabled);
		param += "&z=" + enc(ziggoEnabled);
		param += "&w=" + enc(onbekendEnabled);
		param += "&n=" + enc(optionN);
		param += "&v=" + enc(tele2Enabled);
		param += "&h=" + enc(hotspotEnabled);
		param += "&f=" + enc(fonEnabled);
		param += "&e=" + enc(optionE);
		param += "&d=" + enc(optionD);
		param += "&t=" + enc(optionT);
		param += "&m=" + enc(optionM);
		param += "&a=" + enc(optionAa);

		return param;
	}

	/**
	 * Example: gsmEnabled true becomes g=0 in the query and c2000Enabled false becomes c=1.
	 */
	private char enc(boolean value) {
		// 0 true, 1 false
		return value ? '0' : '1';
	}

	/**
	 * In case the request needs to be stored create a Bundle containing its
	 * data
	 * 
	 * @return Bundle containing request data
	 */
	public Bundle getBundle() {
		// Keys match those the Bundle constructor reads, so new MarkersRequest(getBundle())
		// restores the same bounds, years and flags.
		Bundle data = new Bundle();
		double lngzw = bounds.southwest.longitude;
		double latzw = bounds.southwest.latitude;
		double lngno = bounds.northeast.longitude;
		double latno = bounds.northeast.latitude;
		data.putDouble("lngzw", lngzw);
		data.putDouble("latzw", latzw);
		data.putDouble("lngno", lngno);
		data.putDouble("latno", latno);
		data.putInt("par_j", yearFrom);
		data.putInt("par_k", yearTo);
		data.putBoolean("par_g", gsmEnabled);
		data.putBoolean("par_s", gsmSecondary);
		data.putBoolean("par_u", umtsEnabled);
		data.putBoolean("par_l", lteEnabled);
		data.putBoolean("par_c", c2000Enabled);
		data.putBoolean("par_p", kpnEnabled);
		data.putBoolean("par_r", vodafoneEnabled);
		data.putBoolean("par_b", tmobileEnabled);
		data.putBoolean("par_z", ziggoEnabled);
		data.putBoolean("par_w", onbekendEnabled);
		data.putBoolean("par_v", tele2Enabled);
		data.putBoolean("par_n", optionN);
		data.putBoolean("par_h", hotspotEnabled);
		data.putBoolean("par_f", fonEnabled);
		data.putBoolean("par_e", optionE);
		data.putBoolean("par_d", optionD);
		data.putBoolean("par_t", optionT);
		data.putBoolean("par_m", optionM);
		data.putBoolean("par_aa", optionAa);
		return data;
	}
}
