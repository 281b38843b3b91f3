/*
 * Stand-in for com.bigkoo.pickerview.TimePickerView (Android-PickerView, not available here):
 * year and month NumberPickers in a dialog; "确定" hands the first day of the chosen month on.
 */
package com.bigkoo.pickerview;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.Date;

public class TimePickerView {

	public enum Type {
		YEAR_MONTH
	}

	public interface OnTimeSelectListener {
		void onTimeSelect(Date date);
	}

	private final AlertDialog.Builder builder;
	private final NumberPicker year;
	private final NumberPicker month;

	/**
	 * The type argument is ignored in this stub, which always shows year and month pickers, unlike
	 * Android-PickerView, which uses it to choose which wheels appear.
	 */
	public TimePickerView(Context context, Type type) {
		builder = new AlertDialog.Builder(context).setNegativeButton("取消", null);
		year = new NumberPicker(context);
		month = new NumberPicker(context);
		month.setMinValue(1);
		month.setMaxValue(12);
	}

	public void setRange(int startYear, int endYear) {
		year.setMaxValue(endYear);
		year.setMinValue(startYear);
	}

	public void setTime(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		year.setValue(calendar.get(Calendar.YEAR));
		month.setValue(calendar.get(Calendar.MONTH) + 1);
	}

	public void setCyclic(boolean cyclic) {
		year.setWrapSelectorWheel(cyclic);
		month.setWrapSelectorWheel(cyclic);
	}

	public void setCancelable(boolean cancelable) {
		builder.setCancelable(cancelable);
	}

	public void setOnTimeSelectListener(final OnTimeSelectListener listener) {
		builder.setPositiveButton("确定", (dialog, which) -> {
			Calendar calendar = Calendar.getInstance();
			calendar.clear();
			calendar.set(year.getValue(), month.getValue() - 1, 1);
			listener.onTimeSelect(calendar.getTime());
		});
	}

	public void show() {
		LinearLayout row = new LinearLayout(builder.getContext());
		row.addView(year, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		row.addView(month, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		builder.setView(row).show();
	}
}
