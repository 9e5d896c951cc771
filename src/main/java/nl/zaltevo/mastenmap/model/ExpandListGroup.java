package nl.zaltevo.mastenmap.model;

import java.util.ArrayList;

/**
 * A heading of the filter list with its rows.
 */
public class ExpandListGroup {
	private String name;
	private ArrayList<ExpandListChild> items;

	public String getName() {
		return name;
	}

	public void setName(String n) {
		name = n;
	}

	public ArrayList<ExpandListChild> getItems() {
		return items;
	}

	public void setItems(ArrayList<ExpandListChild> list) {
		items = list;
	}
}
