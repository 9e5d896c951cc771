/*
 * Describes one image item, as parsed into ImageListWrapper lists, and builds request URLs for it.
 * Width, height, lat and lng are kept as strings and parsed on each read, so malformed values
 * surface as exceptions from the getters. Each URL it builds appends the name to a fixed image
 * endpoint, and a size key picks a tile or image query.
 */
package nl.zaltevo.mastenmap.model;

import android.location.Location;
import android.net.Uri;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;

public class GridImageItem implements Serializable {

	private static final long serialVersionUID = -1495897652017488880L;

	public static final String EXTRA_IMAGE = "extra_image";
	public static final String LARGE_IMAGE = "large_image";
	public static final String MEDIUM_IMAGE = "medium_image";
	public static final String ORIGINAL_IMAGE = "original_image";
	public static final String EXTRA_TILE = "extra_tile";
	public static final String LARGE_TILE = "large_tile";
	public static final String MEDIUM_TILE = "medium_tile";
	public static final String SMALL_TILE = "small_tile";
	
	// image and tile sizes in pixels
	private static final int IMG_EXTRA = 1920;
	private static final int IMG_LARGE = 1280;
	private static final int IMG_MEDIUM = 800;
	private static final int TILE_LARGE = 400;
	private static final int TILE_MEDIUM = 200;
	private static final int TILE_SMALL = 100;
	


	protected boolean check;
	protected int id;
	protected String name;
	protected String height;
	protected String width;
	protected int rate;
	protected String lat;
	protected String lng;
	protected String author;
	private String url;
	private String tileSize;

	public boolean isChecked() {
		return check;
	}

	public void setChecked(boolean val) {
		check = val;
	}

	public String getName() {
		return name;
	}

	/**
	 * Throws NumberFormatException if width is null or not an integer string; getHeight behaves
	 * the same for height.
	 */
	public int getWidth() {
		return Integer.parseInt(width);
	}

	public int getHeight() {
		return Integer.parseInt(height);
	}
	
	/**
	 * Returns height over width in float, so width "800" and height "600" give 0.75. A null or
	 * empty width gives 1, and a width of "0" with a positive height gives infinity instead of
	 * throwing.
	 */
	public Float getAspect() {
		Float aspect;
		if( width != null && width.length() != 0) {
	       int widthValue = Integer.parseInt(width);
	       int heightValue = Integer.parseInt(height);
		   aspect = (float) heightValue / widthValue;
		} else {
			aspect = 1f;
		}
		return aspect;
	}	
	
	public void setUrl(String url) {
		this.url = url;
	}
	
	/**
	 * Builds the unscaled image URL from the name alone; the value stored by setUrl is returned
	 * only by getsetUrl.
	 */
	public String getUrl() {
		return "http://imagehost.example/api/image/" + name;
	}
	
	public String getsetUrl() {
		return url;
	}
	
	/**
	 * Requests a tile of the given pixel size, so 200 gives "?type=tile&size=200" after the name.
	 */
	public String getUrl(int size) {
		return "http://imagehost.example/api/image/"
				+ name + "?type=tile&size=" + String.valueOf(size);
	}
	
	/**
	 * ORIGINAL_IMAGE adds no query, the small, medium and large tile keys ask for 100, 200 and 400
	 * pixel tiles, and the image keys ask for 800, 1280 and 1920. Any unknown key falls back to
	 * the 100-pixel tile, and a null key throws NullPointerException.
	 */
	public String getUrl(String size) {
		String url = "http://imagehost.example/api/image/";
		url += name;
		
		if(size.equals(ORIGINAL_IMAGE)) {
			// should stay as is.
		} else if(size.equals(SMALL_TILE)) {
			url += "?type=tile&size=" + TILE_SMALL;
		} else if(size.equals(MEDIUM_TILE)) {
			url += "?type=tile&size=" + TILE_MEDIUM;			
		} else if(size.equals(LARGE_TILE)) {
			url += "?type=tile&size=" + TILE_LARGE;
		} else if(size.equals(EXTRA_TILE)) {
			// extra tile uses the medium image size
			url += "?type=image&size=" + IMG_MEDIUM;		
		} else if(size.equals(MEDIUM_IMAGE)) {
			url += "?type=image&size=" + IMG_MEDIUM;
		} else if(size.equals(LARGE_IMAGE)) {
			url += "?type=image&size=" + IMG_LARGE;
		} else if(size.equals(EXTRA_IMAGE)) {
			url += "?type=image&size=" + IMG_EXTRA;
		} else {
			// small tile as default;
			url += "?type=tile&size=" + TILE_SMALL;
		}
		return url;
	}
	
	public Uri getUri() {
		String urlStr = getUrl();
		Uri uri = Uri.parse(urlStr);
		return uri;
	}
	
	public Uri getUri(String size) {
		String urlStr = getUrl(size);
		Uri uri = Uri.parse(urlStr);
		return uri;
	}
	
	/**
	 * Uses the key set by setTileSize; null, SMALL_TILE or any other key outside medium, large and
	 * extra tile yields the 100-pixel tile, and LARGE_TILE gives "?type=tile&size=400".
	 */
	public String getTileUrl() {
		 String url = "http://imagehost.example/api/image/"
					+ name ;
		 if( tileSize != null ) {			 
			 if(tileSize.equals(MEDIUM_TILE)) {
				 url += "?type=tile&size=" + TILE_MEDIUM;
			 } else if(tileSize.equals(LARGE_TILE)) {
				 url += "?type=tile&size=" + TILE_LARGE;
			 } else if(tileSize.equals(EXTRA_TILE)) {
				 // extra tile uses the medium image size
				 url += "?type=image&size=" + IMG_MEDIUM;	 
			 } else {
				 return url + "?type=tile&size=" + TILE_SMALL;
			 }
		 } else { 		 
		     return url + "?type=tile&size=" + TILE_SMALL;
		 }
		 return url;
	}
	
	public void setTileSize(String size) {
		tileSize = size;
	}

	public void setId(int i) {
		id = i;
	}

	public int getId() {
		return id;
	}

	public void setRate(int r) {
		rate = r;
	}

	public int getRate() {
		return rate;
	}

	public void setLat(String l) {
		lat = l;
	}

	public String getLat() {
		return lat;
	}

	public void setLng(String l) {
		lng = l;
	}

	public String getLng() {
		return lng;
	}

	public void setAuthor(String val) {
		author = val;
	}

	public String getAuthor() {
		return author;
	}

	/**
	 * Parses lat and lng on each call; non-numeric strings throw NumberFormatException and null
	 * ones throw NullPointerException.
	 */
	public LatLng getPos() throws java.lang.NumberFormatException {
		LatLng p = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
		return p;
	}

	public Location getLocation() {
		// The Location has "photo" as its provider name and only latitude and longitude set, and
		// parsing fails just as in getPos.
		Location loc = new Location("photo");
		loc.setLatitude(Double.parseDouble(lat));
		loc.setLongitude(Double.parseDouble(lng));
		return loc;
	}

}
