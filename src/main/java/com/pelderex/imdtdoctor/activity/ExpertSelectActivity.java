/*
 * Lets the user pick an expert from a server-paged list, filtered by hospital, by department and
 * by a name search, and returns the chosen expert's JSON to the caller. Loading runs as a chain:
 * onCreate requests hospitals, a good hospital reply requests departments, and a good department
 * reply requests the first expert page. Only once that first page arrives is the pull-to-refresh
 * list built and initView run to assemble the drop-down menu. One shared JSONObject holds the
 * current filters and paging fields. Each filter change resets pageno to 1, clears expertList and
 * fetches again.
 */
package com.pelderex.imdtdoctor.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.yyydjk.library.DropDownMenu;
import com.pelderex.imdtdoctor.R;
import com.pelderex.imdtdoctor.adapter.ExpertAdapter;
import com.pelderex.imdtdoctor.adapter.HospitalAdapter;
import com.pelderex.imdtdoctor.adapter.SubjectAdapter;
import com.pelderex.imdtdoctor.entity.ServerRequestParams;
import com.pelderex.imdtdoctor.util.AsyncHttpClientUtil;
import com.pelderex.imdtdoctor.util.JsonResponseHandler;
import com.pelderex.imdtdoctor.view.BackwardTitleBar;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExpertSelectActivity extends Activity {
	DropDownMenu mDropDownMenu;
	private ImageButton btSearch;
	private ImageView btClear;
	/**
	 * Tab titles for the drop-down menu, in the same order as the views initView adds to
	 * popupViews: hospital first, then subject.
	 */
	private String headers[] = { "医院", "学科" };
	private List<View> popupViews = new ArrayList<View>();
	private EditText etSearch;
	private LinearLayout searchViewLayout;
	private LinearLayout clearLayout;
	private TextView tvCancel;
	
	private ListView hospitalView;
	private PullToRefreshListView expertView;
	private ListView subjectView;
	private HospitalAdapter hospitalAdapter;
	private SubjectAdapter subjectAdapter;
	private ExpertAdapter expertAdapter;
	private List<JSONObject> hospitalList;
	private List<JSONObject> subjectList;
	private List<JSONObject> expertList;
	/**
	 * Shared request body that collects the filters name, hospital_id and department_code;
	 * getExpertData overwrites pagesize and pageno on each call, so a filter stays in force across
	 * pages until it is replaced.
	 */
	private JSONObject object = new JSONObject();
	/**
	 * Set once the first good expert page has built expertView and run initView, so the list view
	 * and the menu are built a single time.
	 */
	private Boolean isInit = false;
	/**
	 * Paging sent to the server: pageno is the 1-based page to request next, and pagecount is the
	 * "pagecount" from the latest good reply.
	 */
	private int pagesize = 10;
	private int pageno = 1;           //加载页数
	private int pagecount;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listview_expert_select);
		BackwardTitleBar backwardTitleBar = new BackwardTitleBar(this);
		backwardTitleBar.setTitleBar("选择专家");
		
		mDropDownMenu = (DropDownMenu) findViewById(R.id.dropDownMenu);
		// Must exist before any expert reply appends to it; each ExpertAdapter wraps this same
		// list, so clearing it here empties what the adapter shows.
		expertList = new ArrayList<JSONObject>();
		// Starts the hospital, department, expert chain; expertView and the menu do not exist
		// until that chain succeeds.
		getHospitalList();
		
		btSearch = (ImageButton)findViewById(R.id.btSearch);
		btClear = (ImageView)findViewById(R.id.btClear);
		searchViewLayout = (LinearLayout)findViewById(R.id.searchView);
		clearLayout = (LinearLayout)findViewById(R.id.layout_clear);
		etSearch = (EditText)findViewById(R.id.etSearch);
		tvCancel = (TextView)findViewById(R.id.tvCancel);
		btSearch.setOnClickListener(new ButtonClickListener());
		btClear.setOnClickListener(new ButtonClickListener());
		tvCancel.setOnClickListener(new ButtonClickListener());
		etSearch.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// The clear button shows only while the field holds text, and hides again once
				// setText("") empties it.
				int len = etSearch.getText().length();
				if(len > 0){
					clearLayout.setVisibility(View.VISIBLE);
				}
				else{
					clearLayout.setVisibility(View.GONE);
				}
			}
		});
		etSearch.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only the keyboard's search action is consumed; returning false leaves every
				// other action to default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					//刷新搜索列表
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);     
					imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0); //强制隐藏键盘
					
					try {
						// The trimmed name goes into the shared object, so later pages and later
						// hospital or subject choices keep this search.
						object.put("name", etSearch.getText().toString().trim());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Reset to page 1 with an empty list, because the reply handler creates a
					// fresh adapter only when pageno is 1.
					pageno = 1;
					expertList.clear();
					getExpertData(object);
					return true;
				}
				return false;
			}
		});
	}
	
	/**
	 * Runs once, from the first good expert reply, when hospitalView, subjectView and expertView
	 * all exist; it wires their listeners and hands them to the drop-down menu.
	 */
	private void initView(){
		
		popupViews.add(hospitalView);
		popupViews.add(subjectView);
		
		hospitalView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				hospitalAdapter.setCheckItem(position);
				try {
					mDropDownMenu.setTabText(hospitalList.get(position).getString("hospital_name"));
					// Replaces any earlier hospital_id but keeps department_code and name, so the
					// filters combine.
					object.put("hospital_id", hospitalList.get(position).getString("hospital_id"));
					pageno = 1;
					expertList.clear();
					getExpertData(object);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs even if reading the row's JSON failed, so the menu always closes after a
				// tap.
				mDropDownMenu.closeMenu();
			}
		});
		
		subjectView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				subjectAdapter.setCheckItem(position);
				try {
					mDropDownMenu.setTabText(subjectList.get(position).getString("department_name"));
					object.put("department_code", subjectList.get(position).getString("department_code"));
					pageno = 1;
					expertList.clear();
					getExpertData(object);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				mDropDownMenu.closeMenu();
			}
		});
		
		
		expertView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				Intent intent = new Intent(ExpertSelectActivity.this,ConsultationActivity.class);
				// Row positions are one ahead of expertList indexes, so row 1 maps to index 0. The
				// expert goes back as a JSON string under "object".
				intent.putExtra("object", expertList.get(position-1).toString());
				// Result code 1 tells the caller an expert was chosen; the caller must parse the
				// string back into JSON.
				setResult(1, intent);
				finish();
			}
		});
		
		expertView.setOnRefreshListener(new OnRefreshListener2<ListView>(){
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down restarts from page 1 with an empty list, keeping the current filters.
				pageno = 1;
				expertList.clear();
				getExpertData(object);
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-up asks for the next page; if it is past pagecount, the reply handler only
				// shows the all-loaded toast.
				pageno++;
				getExpertData(object);
			}
		});
		// expertView is the menu's content area below the tabs; the two lists are its popups.
		mDropDownMenu.setDropDownMenu(Arrays.asList(headers), popupViews, expertView);
	}
	
	@Override
	public void onBackPressed() {
		// Back first closes an open filter menu; only a second press leaves the screen.
		if (mDropDownMenu.isShowing()) {
			mDropDownMenu.closeMenu();
		} else {
			super.onBackPressed();
		}
	}
	
	/**
	 * A single listener class serves the search, clear and cancel controls, branching on the view
	 * id.
	 */
	private class ButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btSearch:
                	searchViewLayout.setVisibility(View.VISIBLE);
                    break;
                case R.id.btClear:
                	etSearch.setText("");
                	break;
                case R.id.tvCancel:
                	InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);     
					imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0); //强制隐藏键盘
					try {
						// Cancel drops the name filter from the shared object but sends no
						// request, so the list keeps its results until the next fetch.
						object.put("name", "");
					} catch (JSONException e) {
						e.printStackTrace();
					}
                	etSearch.setText("");
                	searchViewLayout.setVisibility(View.GONE);
                	break;
                default:
            }
        }
    }

	/**
	 * Writes pagesize and pageno into the given object, which is the shared filter object at every
	 * call, then signs it and sends a GET for that page.
	 */
	private void getExpertData(JSONObject data){
		try {
			data.put("pagesize", pagesize);
			data.put("pageno", pageno);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		RequestParams params = ServerRequestParams.addDataSign(data);
		Log.i("params", params.toString());
		AsyncHttpClientUtil.get("ResourceOfConsult/GetExpertList", params, new JsonResponseHandler() {
		    @Override
		    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		    	try {
		    		Log.i("request response", response.toString());
			    	int resultCode = response.getInt("R");
			    	// R of 200 means success; any other code carries a message under "I", which is
			    	// shown as a toast.
			    	if(resultCode == 200){
				    		JSONObject data = response.getJSONObject("Paramdata");
				    		JSONArray ja = data.getJSONArray("data");
				    		pagecount = data.getInt("pagecount");
				    		// For example, with pagecount 3 a pull-up to pageno 4 falls to the
				    		// else branch and shows the all-loaded toast; pagecount 0 means
				    		// nothing matched, so the list is emptied.
				    		if(pagecount >= pageno){
				    			// Page 1 gets a new adapter over the same expertList, which is
				    			// what setAdapter below swaps in.
				    			if(pageno == 1){
						    		expertAdapter = new ExpertAdapter(ExpertSelectActivity.this, expertList);
						    	}
						    	int len = ja.length();
						    	for(int i=0;i<len;i++){
						    		expertList.add(ja.getJSONObject(i));
						    	}
						    	if(!isInit){
						    		// The first page builds the pull-to-refresh list in code, with
						    		// both pull directions on, and then wires it through initView.
						    		expertView = new PullToRefreshListView(ExpertSelectActivity.this);
						    		ListView actualListView = expertView.getRefreshableView();
						    		actualListView.setDividerHeight(0);
						    		expertView.setMode(Mode.BOTH);
						    		expertView.setAdapter(expertAdapter);
						    		expertView.setLayoutParams(new ViewGroup.LayoutParams(
										ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
						    		initView();
						    		isInit =  true;
						    	}
						    	else {
						    		// After setup, page 1 swaps in the new adapter; later pages
						    		// were appended in place, so a change notice is enough.
						    		if(pageno == 1){
						    			expertView.setAdapter(expertAdapter);
						    		}
						    		else{
						    			expertAdapter.notifyDataSetChanged();
						    		}
						    		// Stops the pull indicator started by onPullDownToRefresh or
						    		// onPullUpToRefresh.
						    		expertView.onRefreshComplete();
						    	}
				    		}
				    		else{
				    			if(pagecount == 0){
				    				expertList.clear();
				    				expertAdapter.notifyDataSetChanged();
				    			}
				    			expertView.onRefreshComplete();
				    			Toast.makeText(ExpertSelectActivity.this, "已加载所有数据", Toast.LENGTH_SHORT).show();
				    		}
			    		}
			    	else{
			    		String info = response.getString("I");
			    		Toast.makeText(ExpertSelectActivity.this, info, Toast.LENGTH_SHORT).show();
			    	}
		    	} catch (JSONException e) {
					e.printStackTrace();
				}
		    }
		    @Override
		    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		    	Log.e("error","request fail");
		    	Toast.makeText(ExpertSelectActivity.this, "暂时无法使用，稍后重试", Toast.LENGTH_SHORT).show();
		    }
		});
	}
	
	private void getHospitalList() {
		// Sends a signed request with no body.
		RequestParams params = ServerRequestParams.addDataSign(null);
		AsyncHttpClientUtil.get("ResourceOfConsult/GetHosList", params, new JsonResponseHandler() {
		    @Override
		    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		    	try {
		    		Log.i("request response", response.toString());
			    	int resultCode = response.getInt("R");
			    	if(resultCode == 200){
			    		// Departments are requested as soon as R is 200, before the hospital array
			    		// is parsed.
			    		getSubjectList();
			    		JSONArray ja = response.getJSONArray("Paramdata");
			    		hospitalList = new ArrayList<JSONObject>();
			    		int len = ja.length();
			    		for(int i=0;i<len;i++){
			    			hospitalList.add(ja.getJSONObject(i));			    			
			    		}			    		
			    		// hospitalView is created here and read later by initView as the first
			    		// popup.
			    		hospitalView = new ListView(ExpertSelectActivity.this);
			    		hospitalView.setDividerHeight(0);
			    		hospitalAdapter = new HospitalAdapter(ExpertSelectActivity.this, hospitalList);
			    		hospitalView.setAdapter(hospitalAdapter);
			    	}
			    	else{
			    		String info = response.getString("I");
			    		Toast.makeText(ExpertSelectActivity.this, info, Toast.LENGTH_SHORT).show();
			    	}
		    	} catch (JSONException e) {
					e.printStackTrace();
				}
		    }
		    @Override
		    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		    	Log.e("error","request fail");
		    	Toast.makeText(ExpertSelectActivity.this, "暂时无法使用，稍后重试", Toast.LENGTH_SHORT).show();
		    }
		});
	}
	
	private void getSubjectList() {
		RequestParams params = ServerRequestParams.addDataSign(null);
		AsyncHttpClientUtil.get("ResourceOfConsult/GetDepartMentList", params, new JsonResponseHandler() {
		    @Override
		    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		    	try {
		    		Log.i("request response", response.toString());
			    	int resultCode = response.getInt("R");
			    	if(resultCode == 200){
			    		JSONArray ja = response.getJSONArray("Paramdata");
			    		subjectList = new ArrayList<JSONObject>();
			    		int len = ja.length();
			    		for(int i=0;i<len;i++){
			    			subjectList.add(ja.getJSONObject(i));			    			
			    		}
			    		subjectView = new ListView(ExpertSelectActivity.this);
			    		subjectView.setDividerHeight(0);
			    		subjectAdapter = new SubjectAdapter(ExpertSelectActivity.this, subjectList);
			    		subjectView.setAdapter(subjectAdapter);
			    		// Last link of the startup chain: asks for page 1 with whatever filters
			    		// the shared object holds.
			    		getExpertData(object);
			    		Log.d("view", "init finish");
			    	}
			    	else{
			    		String info = response.getString("I");
			    		Toast.makeText(ExpertSelectActivity.this, info, Toast.LENGTH_SHORT).show();
			    	}
		    	} catch (JSONException e) {
					e.printStackTrace();
				}
		    }
		    @Override
		    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		    	Log.e("error","request fail");
		    	Toast.makeText(ExpertSelectActivity.this, "暂时无法使用，稍后重试", Toast.LENGTH_SHORT).show();
		    }
		});
	}
	
	@Override
	protected void onDestroy() {
		// the adapter only exists once the expert list has been loaded
		if (expertAdapter != null) {
			expertAdapter.clearImageCache();
		}
		super.onDestroy();
	}
}
