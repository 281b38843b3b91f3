package com.pelderex.imdtdoctor.activity;

import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelderex.imdtdoctor.R;
import com.pelderex.imdtdoctor.entity.ServerRequestParams;
import com.pelderex.imdtdoctor.util.AsyncHttpClientUtil;
import com.pelderex.imdtdoctor.util.JsonResponseHandler;
import com.pelderex.imdtdoctor.view.BackwardTitleBar;
import com.pelderex.imdtdoctor.view.CustomDialog;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The hub's consult lists, by the extra "mode": the user's consults (0), the order pool (1) and
 * the consult messages (2). A row opens its consult screen; an order shows in CustomDialog first.
 */
public class ConsultListActivity extends ListActivity {

	/**
	 * TITLES and APIS are both indexed by mode, so an entry added to one needs its match at the
	 * same index in the other; a mode outside 0–2 throws ArrayIndexOutOfBoundsException in
	 * onCreate.
	 */
	private static final String[] TITLES = { "我的会诊", "抢单", "会诊消息" };
	private static final String[] APIS = { "Userconsulation/GetConsultList", "Doctor/GetOrderPool", "Userconsulation/GetMessageList" };
	private PullToRefreshListView ptr_listView;
	private ListView listView;
	/**
	 * Rows from the last successful load, in the same order as the titles given to the adapter; it
	 * stays empty until the first reply.
	 */
	private ArrayList<JSONObject> list = new ArrayList<JSONObject>();
	private int mode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listview_contact);
		// Defaults to 0 when the caller passes no mode extra.
		mode = getIntent().getIntExtra("mode", 0);
		new BackwardTitleBar(this).setTitleBar(TITLES[mode]);
		ptr_listView = (PullToRefreshListView) findViewById(R.id.listview_contact);
		// The inner ListView gets the click listener and the adapter, while the wrapper gets the
		// refresh listener.
		listView = ptr_listView.getRefreshableView();
		ptr_listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> arg0) {
				getList();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				final JSONObject row = list.get(position - 1);  //position-1因为有头布局
				// In the order pool a tap only offers the order; a consult screen opens only after
				// takeOrder succeeds.
				if (mode == 1) {
					new CustomDialog.Builder(ConsultListActivity.this).setMessage(row).setPositiveButton("抢单", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							takeOrder(row);
						}
					}).create().show();
					return;
				}
				// Mode 0 opens ConsultInfoActivity and mode 2 opens ConsultInfoActivity3; the row
				// goes along as JSON text under consultInfo.
				Intent intent = new Intent(ConsultListActivity.this, mode == 0 ? ConsultInfoActivity.class : ConsultInfoActivity3.class);
				intent.putExtra("consultInfo", row.toString());
				startActivity(intent);
			}
		});
		// The first load runs without a pull; later loads come from the refresh listener.
		getList();
	}

	private void getList() {
		AsyncHttpClientUtil.get(APIS[mode], ServerRequestParams.addDataSign(new JSONObject()), new JsonResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				// Ends the pull animation before parsing, so it stops even when the reply is
				// rejected or malformed.
				ptr_listView.onRefreshComplete();
				try {
					if (response.getInt("R") == 200) {
						JSONArray rows = response.getJSONArray("Paramdata");
						// Built anew on each load, so a refresh never appends to the previous
						// rows.
						list = new ArrayList<JSONObject>();
						ArrayList<String> titles = new ArrayList<String>();
						for (int i = 0; i < rows.length(); i++) {
							JSONObject row = rows.getJSONObject(i);
							list.add(row);
							// optString gives "" for a row without a title, so such a row shows
							// blank instead of failing the load.
							titles.add(row.optString("title"));
						}
						listView.setAdapter(new ArrayAdapter<String>(ConsultListActivity.this, R.layout.item_consultation, titles));
					} else {
						Toast.makeText(ConsultListActivity.this, response.getString("I"), Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Log.i("get list fail", "" + responseString);
				ptr_listView.onRefreshComplete();
				Toast.makeText(ConsultListActivity.this, "暂时无法使用，稍后重试", Toast.LENGTH_LONG).show();
			}
		});
	}

	/** Takes the order (Doctor/OperateConsult with its acid and id) and opens it. */
	private void takeOrder(final JSONObject order) {
		// optString gives "" for a missing ac_id or id, so the request still goes out with empty
		// values.
		JSONObject data = new JSONObject();
		try {
			data.put("acid", order.optString("ac_id")).put("id", order.optString("id"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		AsyncHttpClientUtil.get("Doctor/OperateConsult", ServerRequestParams.addDataSign(data), new JsonResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				// optInt gives 0 when R is missing, which counts as a failure.
				if (response.optInt("R") == 200) {
					// The taken order opens in ConsultInfoActivity2 with the row picked from the
					// pool, not with data from this reply.
					Intent intent = new Intent(ConsultListActivity.this, ConsultInfoActivity2.class);
					intent.putExtra("consultInfo", order.toString());
					startActivity(intent);
				} else {
					Toast.makeText(ConsultListActivity.this, response.optString("I"), Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Log.i("take order fail", "" + responseString);
				Toast.makeText(ConsultListActivity.this, "暂时无法使用，稍后重试", Toast.LENGTH_LONG).show();
			}
		});
	}
}
