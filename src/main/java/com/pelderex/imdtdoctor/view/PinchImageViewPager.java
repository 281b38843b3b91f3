/*
 * A ViewPager that asks a PinchImageView whether it can still pan before turning a page.
 */
package com.pelderex.imdtdoctor.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * Pager of the report images: a drag that a zoomed PinchImageView can still follow stays with the
 * image, so the page turns only at the image's edge.
 */
public class PinchImageViewPager extends ViewPager {

	public PinchImageViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
		if (v instanceof PinchImageView) {
			// dx > 0 is a drag to the right, which wants the content on the left, so the view is
			// asked with -dx. While a zoomed image's left edge is off screen, the drag stays with
			// the image.
			return v.canScrollHorizontally(-dx);
		}
		// All other views get ViewPager's default nested-scroll check.
		return super.canScroll(v, checkV, dx, x, y);
	}
}
