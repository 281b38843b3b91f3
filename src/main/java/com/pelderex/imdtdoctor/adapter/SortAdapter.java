/*
 * Lists consult types in the list's order and puts a letter header above the first row of each
 * initial, taken as the uppercased first character of py. getPositionForSection scans from the
 * top, so headers land correctly only when rows with the same initial are next to each other, as
 * in a list sorted by py.
 */
package com.pelderex.imdtdoctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelderex.imdtdoctor.R;
import com.pelderex.imdtdoctor.entity.ConsultTypeEntity;

import java.util.List;

public class SortAdapter extends BaseAdapter {

	private Context context;
	private List<ConsultTypeEntity> list;

	public SortAdapter(Context context, List<ConsultTypeEntity> list) {
		this.context = context;
		this.list = list;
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_consult_type, parent, false);
		}
		// An empty or null py throws here, so every entity needs a non-empty py.
		char section = initial(position);
		TextView catalog = (TextView) convertView.findViewById(R.id.catalog);
		//每个首字母的第一行显示字母标题
		catalog.setVisibility(getPositionForSection(section) == position ? View.VISIBLE : View.GONE);
		catalog.setText(String.valueOf(section));
		((TextView) convertView.findViewById(R.id.title)).setText(list.get(position).getName());
		return convertView;
	}

	private char initial(int position) {
		// For example, py "abc" gives 'A'.
		return Character.toUpperCase(list.get(position).getPy().charAt(0));
	}

	/** 首字母为letter的第一行，没有则返回-1 */
	public int getPositionForSection(int letter) {
		// A linear scan, so each getView costs time proportional to the list; a letter with no
		// rows gets -1.
		for (int i = 0; i < list.size(); i++) {
			if (initial(i) == letter) {
				return i;
			}
		}
		return -1;
	}
}
