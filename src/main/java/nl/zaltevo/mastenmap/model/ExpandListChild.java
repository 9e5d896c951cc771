/*
 * Holds a named entry with a checked flag, a count, a marker type and an icon code. Type and icon
 * are looked up from the name through MarkersRequest once, at construction, and each instance gets
 * a random string tag.
 */
package nl.zaltevo.mastenmap.model;

import java.util.Random;

import nl.zaltevo.mastenmap.communication.MarkersRequest;

public class ExpandListChild {
	public static final String PREFIX_CHECKBOX = "CB";
	public static final String PREFIX_AMOUNT = "AM";
	public static final String PREFIX_ICON = "IC";
	
	
	private String name;
	private int amount;
	private int icon;
	private boolean checked;
	private MarkersRequest.Type type;
	private String tag;

	public ExpandListChild(String _name) {
		name = _name;
		type = MarkersRequest.getTypeByName(_name);
		icon = MarkersRequest.getIconByName(_name);
		setTag();
	}

	public String getName() {
		return name;
	}

	public int getAmount() {
		return amount;
	}
	
	public int getIcon() {
		return icon;
	}

	public int getIconDrawable() {
		return  MastMarker.getIconDrawable(icon);
	}
	
	public int getIc() {
		return icon;
	}
	
	public MarkersRequest.Type getType() {
		return type;
	}

	/**
	 * Only the name changes here; type and icon keep the values derived from the constructor's
	 * name.
	 */
	public void setName(String n) {
		name = n;
	}

	public void setAmount(int val) {
		amount = val;
	}
	
	public void setIcon(int val) {
		icon = val;
	}
	
	public void setType(MarkersRequest.Type val) {
		type = val;
	}

	public String getTag() {
		return tag;
	}

	/**
	 * Replaces the tag with the decimal string of a fresh random int, which may be negative, such
	 * as "-52".
	 */
	public void setTag() {
		Random rand = new Random();
		tag = String.valueOf(rand.nextInt());
	}
	
	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean val) {
		checked = val;
	}
}
