package nl.zaltevo.mastenmap.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import nl.zaltevo.mastenmap.R;

/**
 * Filter list: a heading per group, and per type a row with its icon, name, count and check box.
 * The row's views are tagged with ExpandListChild's prefixes and the child's tag, so the map can
 * find them.
 */
public class ExpandListAdapter extends BaseExpandableListAdapter {
	private final Context context;
	private final ArrayList<ExpandListGroup> groups;

	public ExpandListAdapter(Context context, ArrayList<ExpandListGroup> groups) {
		this.context = context;
		this.groups = groups;
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return groups.get(groupPosition).getItems().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return groups.get(groupPosition).getItems().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent) {
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.expand_group, parent, false);
		}
		((TextView) view).setText(groups.get(groupPosition).getName());
		return view;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view,
			ViewGroup parent) {
		ExpandListChild child = (ExpandListChild) getChild(groupPosition, childPosition);
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.expand_child, parent, false);
		}
		ImageView icon = (ImageView) view.findViewById(R.id.child_icon);
		icon.setTag(ExpandListChild.PREFIX_ICON + child.getTag());
		// A hidden type has icon -1, which has no drawable.
		icon.setImageResource(child.getIconDrawable());
		((TextView) view.findViewById(R.id.child_name)).setText(child.getName());
		TextView amount = (TextView) view.findViewById(R.id.child_amount);
		amount.setTag(ExpandListChild.PREFIX_AMOUNT + child.getTag());
		amount.setText("(" + child.getAmount() + ")");
		CheckBox check = (CheckBox) view.findViewById(R.id.child_check);
		check.setTag(ExpandListChild.PREFIX_CHECKBOX + child.getTag());
		check.setChecked(child.isChecked());
		return view;
	}
}
