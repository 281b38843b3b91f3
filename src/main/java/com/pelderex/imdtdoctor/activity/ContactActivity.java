/*
 * Lists the user's saved contacts from the server in a pull-to-refresh list and routes a tap
 * according to the clickAction extra. Mode 0 opens the contact for editing, 1 opens a report
 * screen with the contact id, and 2 opens a consultation screen with the id. getContacts runs on
 * create, on every pull-down and again in onResume, so edits made on other screens show up on
 * return. The list field holds the raw JSON objects and is shared by the click, long-click and
 * delete paths; it stays null until the first successful fetch. A long press offers deletion,
 * which removes the row locally before asking the server to remove it.
 */
package com.pelderex.imdtdoctor.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.pelderex.imdtdoctor.R;
import com.pelderex.imdtdoctor.adapter.ContactAdapter;
import com.pelderex.imdtdoctor.entity.ServerRequestParams;
import com.pelderex.imdtdoctor.util.AsyncHttpClientUtil;
import com.pelderex.imdtdoctor.util.JsonResponseHandler;
import com.pelderex.imdtdoctor.view.BackwardTitleBar;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactActivity extends ListActivity {
	
	private PullToRefreshListView ptr_listView;
	private ListView listView; //联系人列表
	private ContactAdapter adapter = null;
	/**
	 * A single empty string shown as a placeholder row until the real contacts arrive.
	 */
	private String[] mStrings = {""};
	private ArrayList<JSONObject> list;
	private SimpleAdapter simp_adapter;
    private List<Map<String, Object>> dataList ; 
    private TextView tvAdd;
    /**
     * Holds the most recently created instance and is set at the start of onCreate.
     */
    static Activity ActivityContact;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityContact = this;
		setContentView(R.layout.listview_contact);	
		new BackwardTitleBar(this).setTitleBar("常用联系人");
		// Defaults to 0 when the caller passes no clickAction, which selects the edit-contact
		// behaviour.
		final int clickAction = getIntent().getIntExtra("clickAction", 0);
		tvAdd = (TextView)findViewById(R.id.tvAdd);
		// The add button is wired only when the mode is not 1; in mode 1 it keeps the text and
		// clickability the layout gives it.
		if(clickAction != 1){  //非选择联系人查看报告时，显示添加按钮
			tvAdd.setText("添加");
			tvAdd.setClickable(true);
			tvAdd.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ContactActivity.this,ContactInfoActivity.class);
					ContactActivity.this.startActivity(intent);
				}
			});
		}
		ptr_listView = (PullToRefreshListView) findViewById(R.id.listview_contact);
		// The pull-to-refresh view wraps an ordinary ListView, so adapters and item listeners are
		// set on this inner view.
		listView = ptr_listView.getRefreshableView();
		listView.setDividerHeight(0);
		
		// A placeholder adapter is set before the request, so the list shows one row while
		// loading.
		ArrayAdapter<String> mAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1, mStrings);
		Log.i("test", "adapter0");
       listView.setAdapter(mAdapter);
		getContacts();  //获取联系人列表
		
		
		ptr_listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			 
			@Override
			public void onRefresh(PullToRefreshBase<ListView> arg0) {
				getContacts();
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Before loading, the only row is the placeholder, so taps are ignored.
				if(list == null)  //联系人未载入，占位行不可点
					return;
				Intent intent = null;
				switch(clickAction){
				case 0:
					intent = new Intent(ContactActivity.this,ContactInfoActivity.class);
	                // Positions are shifted by one because the refreshable list counts a header
	                // row before the data, so row position 1 maps to list index 0.
	                intent.putExtra("memberInfo", list.get(position-1).toString());  //position-1因为有头布局
	                break;
				case 1:
					 intent = new Intent(ContactActivity.this,ReportActivity.class);
					try {
						intent.putExtra("sid",list.get(position-1).getString("id"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case 2:
					intent = new Intent(ContactActivity.this,ConsultationActivity.class);
					try {
						intent.putExtra("id",list.get(position-1).getString("id"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				}
				ContactActivity.this.startActivity(intent);
			}
		});
		
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,final int position, long id) {
				AlertDialog.Builder builder = new AlertDialog.Builder(ContactActivity.this);
				builder.setPositiveButton("删除", new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog,int which) {
						// The id is read before the element is removed, and both use the same
						// header offset as the tap handler. Any exception in this block, including
						// a null list before loading, is swallowed, so the dialog closes with
						// nothing deleted.
						try{
						   String thisId = list.get(position-1).getString("id");
						   list.remove(position-1);
						   // Setting the same adapter again redraws the list without the removed
						   // row. The row disappears even if the server call later fails.
						   listView.setAdapter(adapter);  //数据显示删除当前选项
						   deleteContact(thisId);  //当前项所代表的联系人删除
						}catch(Exception e){}
					}
				});
				builder.create().show();
				// Returning true consumes the long press, so the ordinary click listener does not
				// also fire.
				return true;
			}
		});
	}
	
	@Override
	protected void onResume(){
		// Together with the call in onCreate, this means the first appearance of the screen
		// triggers two fetches.
		getContacts(); //在编辑联系人信息后，进入该界面，及时显示当前联系人列表
		super.onResume();
	}
	
	private void getContacts(){
		
		// An empty JSON object is the payload for the list request.
		JSONObject data = new JSONObject();
		RequestParams params = ServerRequestParams.addDataSign(data);
		Log.i("params",params.toString());
		AsyncHttpClientUtil.get("user/GetMemberList", params, new JsonResponseHandler(){
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			 try {
				if(response.getInt("R") == 200){
					Log.i("get contact list sucess", response.toString());
					JSONArray contactsArr = (JSONArray) response.get("Paramdata");
					// A fresh list replaces the old one on every successful fetch, so refreshing
					// never duplicates rows.
					list = new ArrayList<JSONObject>();
                    for(int i=0;i<contactsArr.length();i++){
                       JSONObject object = (JSONObject)contactsArr.get(i);
                       list.add(object);                 
                    }
					// A new adapter is built over the new list each time. onRefreshComplete stops
					// the pull-down indicator and is called in the success, server-error and
					// network-failure branches.
					adapter = new ContactAdapter(list, ContactActivity.this);
				    listView.setAdapter(adapter);
				    ptr_listView.onRefreshComplete();
				    Log.i("test", "contact");
				}else{
					Log.i("get contact list fail",response.toString());
					ptr_listView.onRefreshComplete();
					Toast.makeText(ContactActivity.this, "获取联系人列表失败！", Toast.LENGTH_LONG).show();
			    }
			  } catch (JSONException e) {
				e.printStackTrace();
			  }
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,String responseString, Throwable throwable) {
			   ptr_listView.onRefreshComplete();
			   Toast.makeText(ContactActivity.this, "获取联系人列表失败！", Toast.LENGTH_LONG).show();
			   Log.i("get list fail",responseString.toString());
			}
		});
	}
	
	private void deleteContact(String id){
		
		Map<String, Object> map = new HashMap<String,Object>();
        map.put("id", id);
        JSONObject data = new JSONObject(map);
		RequestParams params = ServerRequestParams.addDataSign(data);
		AsyncHttpClientUtil.get("user/RemoveMember", params, new JsonResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			  try {
				  // On success nothing changes locally, because the row was already removed from
				  // list before this request was sent.
				  if(response.getInt("R") == 200){
					  Log.i("delete member sucesss",response.toString());
	
				  }else{
					  Log.i("delete member fail",response.toString());
					  Toast.makeText(ContactActivity.this, response.getString("I"),Toast.LENGTH_LONG).show();
				  }
			} catch (JSONException e) {
				e.printStackTrace();
			}				
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,String responseString,Throwable throwable) {
				Toast.makeText(ContactActivity.this, "删除失败！", Toast.LENGTH_LONG).show();
				Log.i("delete member fail",responseString.toString());
			}
		});
	}
}
