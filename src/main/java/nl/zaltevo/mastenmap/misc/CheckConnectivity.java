/*
 * Reports whether the device's Wi-Fi network is connected, returning false whenever the
 * connectivity service or the Wi-Fi network info is unavailable.
 */
package nl.zaltevo.mastenmap.misc;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class CheckConnectivity {
	public static boolean isWiFiOnline(Context ct) {
		ConnectivityManager cm = (ConnectivityManager) ct.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo ni=cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (ni != null) {
				return ni.isConnected();
			}
		}
		return false;
	}
}
