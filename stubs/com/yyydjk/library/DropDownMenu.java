// Stands in for com.yyydjk.library.DropDownMenu, which can't be had here: a row of tabs over the
// content; a tapped tab opens its popup view over the content, a tap on the shade closes it.
package com.yyydjk.library;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class DropDownMenu extends LinearLayout {

	private final LinearLayout tabs;
	private final FrameLayout container;
	private final View mask;
	private List<View> popups;
	private int current = -1;

	public DropDownMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		tabs = new LinearLayout(context);
		addView(tabs, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		container = new FrameLayout(context);
		addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		mask = new View(context);
		mask.setBackgroundColor(0x88000000);
		mask.setOnClickListener(v -> closeMenu());
	}

	/**
	 * The library throws IllegalArgumentException when tabTexts and popupViews differ in size. No
	 * such check is made here: extra popups are never added, and too few fail with
	 * IndexOutOfBoundsException.
	 */
	public void setDropDownMenu(List<String> tabTexts, List<View> popupViews, View contentView) {
		popups = popupViews;
		container.addView(contentView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mask.setVisibility(GONE);
		container.addView(mask, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		for (int i = 0; i < tabTexts.size(); i++) {
			final int index = i;
			TextView tab = new TextView(getContext());
			tab.setText(tabTexts.get(i));
			tab.setGravity(Gravity.CENTER);
			tab.setTextColor(Color.DKGRAY);
			tab.setPadding(0, 24, 0, 24);
			// Opening or closing only switches visibility at once, without the library's slide and
			// fade animations.
			tab.setOnClickListener(v -> {
				boolean open = current == index;
				closeMenu();
				if (!open) {
					current = index;
					((TextView) v).setTextColor(Color.BLUE);
					mask.setVisibility(VISIBLE);
					popups.get(index).setVisibility(VISIBLE);
				}
			});
			tabs.addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
			popupViews.get(i).setVisibility(GONE);
			popupViews.get(i).setBackgroundColor(Color.WHITE);
			container.addView(popupViews.get(i), new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
	}

	/** Sets the text of the open tab. */
	public void setTabText(String text) {
		if (current != -1) {
			((TextView) tabs.getChildAt(current)).setText(text);
		}
	}

	public void closeMenu() {
		if (current != -1) {
			((TextView) tabs.getChildAt(current)).setTextColor(Color.DKGRAY);
			popups.get(current).setVisibility(GONE);
			mask.setVisibility(GONE);
			current = -1;
		}
	}

	public boolean isShowing() {
		return current != -1;
	}
}
