/*
 * Describes a photo tied to a map position. It is stored as an OrmLite table row through its
 * annotated fields and can be written to a Parcel. A photo is identified either by a file path or
 * by a content Uri, whose string form is kept in the reserved column. Coordinates live both in the
 * stored latitude and longitude and in a live Location, which getLat and getLng prefer when
 * present. The upload status is a counter, advanced by incStatus or set directly.
 */
package nl.zaltevo.mastenmap.model;

import android.location.Location;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.j256.ormlite.field.DatabaseField;

import java.io.File;

public class PhotoMarker implements Parcelable {

	@DatabaseField(columnName = PATH)
	private String mPath;

	@DatabaseField(columnName = LNG)
	private double mLongitude;

	@DatabaseField(columnName = LAT)
	private double mLatitude;

	@DatabaseField(columnName = ID, id = true)
	private String mId;
	
	@DatabaseField(columnName = AUTHOR)
	private String mAuthor;

	@DatabaseField(columnName = RESERVED)
	private String mReserved;
	
	@DatabaseField(columnName = COMMENT)
	private String mComment;

	@DatabaseField(columnName = STATUS)
	private int mUploadStatus;

	/**
	 * Neither mUri nor location has a column annotation, so neither is stored in the table.
	 */
	private Uri mUri;
	public Location location;

	public PhotoMarker() {	}

	/**
	 * A null location leaves both coordinates at 0, which isValid rejects.
	 */
	public PhotoMarker(String id, String fileName, Location location) {
		this.mId = id;
		this.mPath = fileName;
		this.location = location;
		if(this.location != null) {
			mLatitude = this.location.getLatitude();
			mLongitude = this.location.getLongitude();
		}
		mAuthor = "";
		mComment = "";
		mUploadStatus = 0;
		mUri = null;
	}

	public PhotoMarker(String id, String fileName, LatLng coordinate) {
		this.mId = id;
		this.mPath = fileName;

		this.location = new Location("marker");

		this.location.setLatitude(coordinate.latitude);
		this.location.setLongitude(coordinate.longitude);
		mLatitude = this.location.getLatitude();
		mLongitude = this.location.getLongitude();
		mAuthor = "";
		mComment = "";
		mUploadStatus = 0;
		mUri = null;
	}

	public PhotoMarker(String id, Uri uri, LatLng coordinate) {
		this.mId = id;
		this.mPath = "";
		this.mUri = uri;
		// The Uri's string form goes into the reserved column, the only stored trace of the Uri.
		this.mReserved = uri.toString();

		this.location = new Location("marker");

		this.location.setLatitude(coordinate.latitude);
		this.location.setLongitude(coordinate.longitude);
		mLatitude = this.location.getLatitude();
		mLongitude = this.location.getLongitude();
		mAuthor = "";
		mComment = "";
		mUploadStatus = 0;
	}

	public String getId() {
		return mId;
	}

	public String getPath() {
		return mPath;
	}
	
	/**
	 * Clearing mUri makes the path the photo's only source.
	 */
	public void setPath(String path) {
		this.mPath = path;
		this.mUri = null;
	}

	public int getStatus() {
		return mUploadStatus;
	}

	public int incStatus() {
		return ++mUploadStatus;
	}
	
	public String getLat() { 
		// Prefers the live Location; when it is null, as after the no-arg constructor, the stored
		// latitude is used.
		String lat = (location!=null ? String.valueOf(location.getLatitude()) : String.valueOf(mLatitude));
		return lat;
	}
	public String getLng() { 
		String lng = (location!=null ? String.valueOf(location.getLongitude()) : String.valueOf(mLongitude)); 
		return lng;
	}

	public void setStatus(int status) {
		mUploadStatus = status;
	}
	
	public void setAuthorComment(String author, String comment) {
		this.mAuthor = author;
		this.mComment = comment;
	}
	public String getAuthor() { 
		return mAuthor;
	}
	public String getComment() { 
		// A null or empty comment is replaced by "none", and that value is kept in the field.
		if(mComment == null || mComment.length() ==0) { 
			mComment = "none"; 
		} 
		return mComment;
	}
	
	public Uri getUri() {
		return mUri;
	}

	public static final String ID = "_id";
	public static final String PATH = "path";
	public static final String LAT = "latitude";
	public static final String LNG = "longitude";
	public static final String STATUS = "status";
	public static final String AUTHOR = "author";
	public static final String COMMENT = "comment";
	public static final String RESERVED = "reserved";
	public static final String LOCATION = "location";
	public static final String URI = "uri";

	/** parcelable stuff */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// This order must match readFromParcel exactly. Status and reserved are not written, so a
		// copy read back has status 0 and reserved null.
		out.writeString(mId);
		out.writeString(mPath);
		out.writeString(mAuthor);
		out.writeString(mComment);
		out.writeDouble(mLatitude);
		out.writeDouble(mLongitude);
		out.writeParcelable(mUri, flags);
		out.writeParcelable(location, flags);
	}

	public PhotoMarker(Parcel in) {
		readFromParcel(in);
	}

	public static final Parcelable.Creator<PhotoMarker> CREATOR = new Parcelable.Creator<PhotoMarker>() {
		@Override
		public PhotoMarker createFromParcel(Parcel in) {
			return new PhotoMarker(in);
		}

		@Override
		public PhotoMarker[] newArray(int size) {
			return new PhotoMarker[size];
		}
	};

	private void readFromParcel(Parcel in) {
		// A failed read leaves location null, so getLat and getLng fall back to whatever
		// coordinates were read before the failure.
		try {
			mId = in.readString();	
			mPath = in.readString();	
			mAuthor = in.readString();	
			mComment = in.readString();	
			mLatitude = in.readDouble();
			mLongitude = in.readDouble();
			mUri = in.readParcelable(Uri.class.getClassLoader());
			location = in.readParcelable(Location.class.getClassLoader());
		} catch (Exception e) {
			e.printStackTrace();
			location = null;
		}
	}

	public boolean isValid() {
		boolean valid = false;
		try {
			// Requires a non-empty id, a Uri or a non-null path, and both coordinates strictly
			// above 0; a marker at 0,0 or at a negative latitude or longitude is invalid.
			if(mId != null && mId.length() != 0 && (getUri() != null || mPath != null) && mLatitude > 0 && mLongitude > 0) {
				valid = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return valid;
	}
	
	public boolean fileExists() {
		File photoFile = new File(mPath);
		return photoFile.exists();
	}
}
