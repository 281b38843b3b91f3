/*
 * Stand-in for com.bigkoo.pickerview.OptionsPickerView (Android-PickerView, not available here):
 * one wheel, or three linked wheels, of NumberPickers in a dialog; "确定" hands the chosen indices on.
 */
package com.bigkoo.pickerview;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

public class OptionsPickerView<T> {

	public interface OnOptionsSelectListener {
		void onOptionsSelect(int options1, int options2, int options3);
	}

	private final AlertDialog.Builder builder;
	private final NumberPicker[] wheels = new NumberPicker[3];
	private ArrayList<ArrayList<T>> items2;
	private ArrayList<ArrayList<ArrayList<T>>> items3;
	private int levels = 1;

	public OptionsPickerView(Context context) {
		builder = new AlertDialog.Builder(context).setNegativeButton("取消", null);
		for (int i = 0; i < 3; i++) {
			wheels[i] = new NumberPicker(context);
			wheels[i].setOnValueChangedListener((picker, oldVal, newVal) -> relink());
		}
	}

	public void setPicker(ArrayList<T> optionsItems) {
		fill(wheels[0], optionsItems);
	}

	/**
	 * The linkage flag is ignored: the wheels are always relinked when a choice changes, whereas
	 * in the library false leaves the three wheels independent.
	 */
	public void setPicker(ArrayList<T> options1Items, ArrayList<ArrayList<T>> options2Items,
			ArrayList<ArrayList<ArrayList<T>>> options3Items, boolean linkage) {
		items2 = options2Items;
		items3 = options3Items;
		levels = 3;
		fill(wheels[0], options1Items);
		relink();
	}

	public void setTitle(String title) {
		builder.setTitle(title);
	}

	public void setCyclic(boolean cyclic) {
		setCyclic(cyclic, cyclic, cyclic);
	}

	public void setCyclic(boolean cyclic1, boolean cyclic2, boolean cyclic3) {
		wheels[0].setWrapSelectorWheel(cyclic1);
		wheels[1].setWrapSelectorWheel(cyclic2);
		wheels[2].setWrapSelectorWheel(cyclic3);
	}

	public void setSelectOptions(int option1) {
		setSelectOptions(option1, 0, 0);
	}

	public void setSelectOptions(int option1, int option2, int option3) {
		wheels[0].setValue(option1);
		relink();
		wheels[1].setValue(option2);
		relink();
		wheels[2].setValue(option3);
	}

	public void setOnoptionsSelectListener(final OnOptionsSelectListener listener) {
		builder.setPositiveButton("确定", (dialog, which) ->
				listener.onOptionsSelect(wheels[0].getValue(), wheels[1].getValue(), wheels[2].getValue()));
	}

	public void show() {
		LinearLayout row = new LinearLayout(builder.getContext());
		for (int i = 0; i < levels; i++) {
			row.addView(wheels[i], new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
		builder.setView(row).show();
	}

	/** Shows the second and third levels under the current first and second choice. */
	private void relink() {
		fill(wheels[1], at(items2, wheels[0].getValue()));
		fill(wheels[2], at(at(items3, wheels[0].getValue()), wheels[1].getValue()));
	}

	private static <E> E at(List<E> list, int index) {
		return list == null || index >= list.size() ? null : list.get(index);
	}

	private static void fill(NumberPicker wheel, List<?> items) {
		int size = items == null ? 0 : items.size();
		String[] names = new String[Math.max(size, 1)];
		names[0] = "";
		for (int i = 0; i < size; i++) {
			names[i] = String.valueOf(items.get(i));
		}
		wheel.setDisplayedValues(null);
		wheel.setMinValue(0);
		wheel.setMaxValue(names.length - 1);
		wheel.setDisplayedValues(names);
	}
}
