package nl.zaltevo.mastenmap.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

/**
 * The mast chosen on the map: its id and position, kept over a rotation.
 */
public class MarkerSelect implements Parcelable {
	public final String title;
	public final LatLng pos;

	public MarkerSelect(String title, LatLng pos) {
		this.title = title;
		this.pos = pos;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(title);
		out.writeParcelable(pos, flags);
	}

	public static final Parcelable.Creator<MarkerSelect> CREATOR = new Parcelable.Creator<MarkerSelect>() {
		@Override
		public MarkerSelect createFromParcel(Parcel in) {
			return new MarkerSelect(in.readString(), (LatLng) in.readParcelable(LatLng.class.getClassLoader()));
		}

		@Override
		public MarkerSelect[] newArray(int size) {
			return new MarkerSelect[size];
		}
	};
}
