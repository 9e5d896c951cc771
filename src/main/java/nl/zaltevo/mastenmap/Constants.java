package nl.zaltevo.mastenmap;

public class Constants {
	/**
	 * Addresses of the masts server.
	 */
	public static class Servers {
		public static final String SERVER_URL_MASTEN = "http://masten.example/api/markers";
		public static final String SERVER_URL_INFO = "http://masten.example/api/info";
	}
}
