// Stands in for the pull-to-refresh library's PullToRefreshBase (com.handmark.pulltorefresh.library),
// which can't be had here: a refreshable view that reports a pull down at its top and, in Mode.BOTH,
// a pull up at its end.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/**
	 * Only two of the library's modes exist here; the library also has DISABLED, PULL_FROM_END and
	 * MANUAL_REFRESH_ONLY, among others.
	 */
	public enum Mode { PULL_FROM_START, BOTH }

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private final T refreshableView;
	private Mode mode = Mode.PULL_FROM_START;
	private OnRefreshListener<T> listener;
	private OnRefreshListener2<T> listener2;
	private boolean refreshing;
	private float downY;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		refreshableView = createRefreshableView(context);
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	protected abstract T createRefreshableView(Context context);

	/** Shows or hides the refreshing state. */
	protected abstract void showRefreshing(boolean refreshing);

	public T getRefreshableView() {
		return refreshableView;
	}

	public void setMode(Mode mode) {
		this.mode = mode;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		this.listener = listener;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		this.listener2 = listener;
	}

	public void onRefreshComplete() {
		refreshing = false;
		showRefreshing(false);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
		} else if (ev.getActionMasked() == MotionEvent.ACTION_UP && !refreshing) {
			// A refresh starts only on release after a move of more than 48dp, with no feedback
			// while dragging. The library instead pulls its header out as the finger moves.
			float dy = ev.getY() - downY, min = 48 * getResources().getDisplayMetrics().density;
			if (dy > min && !refreshableView.canScrollVertically(-1)) {
				refresh(true);
			} else if (dy < -min && mode == Mode.BOTH && !refreshableView.canScrollVertically(1)) {
				refresh(false);
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	private void refresh(boolean down) {
		refreshing = true;
		showRefreshing(true);
		if (listener2 != null) {
			if (down) listener2.onPullDownToRefresh(this);
			else listener2.onPullUpToRefresh(this);
		} else if (listener != null) {
			listener.onRefresh(this);
		}
	}
}
