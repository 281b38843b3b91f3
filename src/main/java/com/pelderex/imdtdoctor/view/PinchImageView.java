/*
 * Zoom and pan live in one Matrix drawn with the MATRIX scale type. Until the first pinch the view
 * draws FIT_CENTER, and that pinch seeds mMatrix from the fitted matrix so zooming starts from
 * what is on screen. mScale is the zoom relative to fit, and every change ends in moveBy, which
 * clamps the image to the view. canScrollHorizontally reports room left to pan, which
 * PinchImageViewPager asks before turning a page.
 */
package com.pelderex.imdtdoctor.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An image that zooms with two fingers (up to 4 times) and, once zoomed, follows one finger within
 * its bounds. reset() shows it fitted again.
 */
public class PinchImageView extends ImageView {
	private final Matrix mMatrix = new Matrix();
	private final ScaleGestureDetector mScaleDetector;
	/**
	 * mScale of 1 means fitted. mLastX and mLastY hold the finger position from the previous
	 * event, for pan deltas.
	 */
	private float mScale = 1f, mLastX, mLastY;

	public PinchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.FIT_CENTER);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScaleBegin(ScaleGestureDetector detector) {
				// Without a drawable the pinch is declined, because bounds() reads the drawable's
				// size.
				if (getDrawable() == null) return false;
				if (getScaleType() != ScaleType.MATRIX) {
					// The matrix is seeded only on the first pinch after a reset, and later
					// pinches build on mMatrix.
					mMatrix.set(getImageMatrix());
					setScaleType(ScaleType.MATRIX);
				}
				// Keeps the parent, such as a pager, from taking the two-finger gesture.
				getParent().requestDisallowInterceptTouchEvent(true);
				return true;
			}

			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// For example, with mScale 3 and a detector factor of 1.5, the target 4.5 clamps
				// to 4. The factor becomes 4/3 and mScale ends at 4. Zooming out below fit clamps
				// the same way to 1.
				float factor = Math.max(1f, Math.min(4f, mScale * detector.getScaleFactor())) / mScale;
				mScale *= factor;
				mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				// moveBy(0, 0) applies the matrix and recenters or re-clamps edges that scaling
				// about the focus point moved off the view.
				moveBy(0, 0);
				return true;
			}
		});
	}

	public void reset() {
		// FIT_CENTER ignores mMatrix. Because the scale type is no longer MATRIX, the next pinch
		// reseeds it.
		mScale = 1f;
		setScaleType(ScaleType.FIT_CENTER);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScaleDetector.onTouchEvent(event);
		// When the first finger lifts, the remaining finger is index 1, so the reference point
		// follows it and the pan does not jump.
		int index = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP && event.getActionIndex() == 0 ? 1 : 0;
		// Panning happens only when zoomed and not pinching, and it uses pointer 0.
		if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !mScaleDetector.isInProgress() && mScale > 1f) {
			moveBy(event.getX() - mLastX, event.getY() - mLastY);
		}
		mLastX = event.getX(index);
		mLastY = event.getY(index);
		super.onTouchEvent(event);
		// Returns true to keep receiving the rest of the gesture.
		return true;
	}

	@Override
	public boolean canScrollHorizontally(int direction) {
		// A negative direction asks whether hidden content lies to the left, which is true while
		// the left edge is past 0.
		return mScale > 1f && (direction < 0 ? bounds().left < 0 : bounds().right > getWidth());
	}

	/** Moves the zoomed image, keeping it over the view or centred where it is smaller. */
	private void moveBy(float dx, float dy) {
		mMatrix.postTranslate(dx, dy);
		RectF r = bounds();
		// The second translate undoes whatever the first pushed past the view's edges.
		mMatrix.postTranslate(shift(r.left, r.right, getWidth()), shift(r.top, r.bottom, getHeight()));
		setImageMatrix(mMatrix);
	}

	private RectF bounds() {
		RectF r = new RectF(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight());
		mMatrix.mapRect(r);
		return r;
	}

	private static float shift(float lo, float hi, float size) {
		// When the image is not larger than the view it is centred. For lo 100, hi 300 and size
		// 600, the shift is (600-300-100)/2 = 100, giving 200..400. A larger image is pulled back
		// only at a gap: at the left by -lo, or at the right by size-hi.
		if (hi - lo <= size) return (size - hi - lo) / 2;
		return lo > 0 ? -lo : hi < size ? size - hi : 0;
	}
}
