/*
 * Shows a list of member JSON objects, one row per object with its name and relation, and reuses
 * row views as they scroll. The list is held by reference, so a caller that changes it must call
 * notifyDataSetChanged; missing fields show as empty text.
 */
package com.pelderex.imdtdoctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelderex.imdtdoctor.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class ContactAdapter extends BaseAdapter {

	private ArrayList<JSONObject> list;
	private Context context;

	public ContactAdapter(ArrayList<JSONObject> list, Context context) {
		this.list = list;
		this.context = context;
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
			// Inflated against parent without attaching, so the row's layout params come from
			// item_contact.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_contact, parent, false);
		}
		JSONObject member = list.get(position);
		((TextView) convertView.findViewById(R.id.tvName)).setText(member.optString("name"));
		((TextView) convertView.findViewById(R.id.tvRelationship)).setText(member.optString("relation"));
		return convertView;
	}
}
