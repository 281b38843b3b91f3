// Stands in for the pull-to-refresh library's PullToRefreshListView, which can't be had here: a
// ListView (id android.R.id.list) whose first row is the refresh header, so item positions start at 1.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	private TextView header;

	public PullToRefreshListView(Context context) {
		this(context, null);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context) {
		ListView list = new ListView(context);
		list.setId(android.R.id.list);
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		// The header is a fixed line of text shown while refreshing, not the library's loading
		// layout that follows the pull.
		header.setText("正在刷新…");
		header.setVisibility(View.GONE);
		FrameLayout row = new FrameLayout(context); // takes no room while its text is gone
		row.addView(header);
		list.addHeaderView(row, null, false);
		return list;
	}

	@Override
	protected void showRefreshing(boolean refreshing) {
		header.setVisibility(refreshing ? View.VISIBLE : View.GONE);
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(listener);
	}
}
