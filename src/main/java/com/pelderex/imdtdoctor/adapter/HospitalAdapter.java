/*
 * Adapts JSON rows for a drop-down menu, showing the field named by key in each row and styling
 * one checked row. The public constructor reads hospital_name, and subclasses pass another key
 * through the protected constructor. checkItem starts at -1, so no row is checked until
 * setCheckItem is called.
 */
package com.pelderex.imdtdoctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelderex.imdtdoctor.R;

import java.util.List;

import org.json.JSONObject;

/** 下拉菜单的医院列表，选中行带标记；SubjectAdapter换用学科名 */
public class HospitalAdapter extends BaseAdapter {

	private Context context;
	private List<JSONObject> list;
	private String key;
	/**
	 * -1 means no row is checked; any value outside the list also leaves every row unchecked.
	 */
	private int checkItem = -1;

	public HospitalAdapter(Context context, List<JSONObject> list) {
		this(context, list, "hospital_name");
	}

	protected HospitalAdapter(Context context, List<JSONObject> list, String key) {
		this.context = context;
		this.list = list;
		this.key = key;
	}

	public void setCheckItem(int position) {
		checkItem = position;
		// Redraws the visible rows so the old check is cleared and the new one is drawn.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_list_drop_down, parent, false);
		}
		TextView text = (TextView) convertView.findViewById(R.id.text);
		text.setText(list.get(position).optString(key));
		boolean checked = position == checkItem;
		// Color, background and icon are set for both states, so a reused row never keeps the
		// check of the row it showed before.
		text.setTextColor(context.getResources().getColor(checked ? R.color.drop_down_selected : R.color.drop_down_unselected));
		text.setBackgroundResource(checked ? R.color.check_bg : R.color.white);
		text.setCompoundDrawablesWithIntrinsicBounds(0, 0, checked ? R.drawable.drop_down_checked : 0, 0);
		return convertView;
	}
}
