/*
 * Reuses HospitalAdapter's drop-down rows and check mark for departments, showing each row's
 * department_name.
 */
package com.pelderex.imdtdoctor.adapter;

import android.content.Context;

import java.util.List;

import org.json.JSONObject;

public class SubjectAdapter extends HospitalAdapter {

	public SubjectAdapter(Context context, List<JSONObject> list) {
		super(context, list, "department_name");
	}
}
