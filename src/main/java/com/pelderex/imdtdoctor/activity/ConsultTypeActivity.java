/*
 * Shows a list of consultation departments fetched from the server, sorted by the first letter of
 * each department's pinyin, and returns the tapped department to the caller. onCreate sets up the
 * title bar and calls initViews, which wires the side letter bar and the list click handler before
 * starting the request in getData. The response is turned into entities by filledData, sorted with
 * the pinyin comparator, and only then wrapped in the adapter. Both listeners read the adapter
 * field, which stays null until that request succeeds. The chosen name and code go back as a
 * two-element string array under the "result" extra.
 */
package com.pelderex.imdtdoctor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.pelderex.imdtdoctor.R;
import com.pelderex.imdtdoctor.adapter.SortAdapter;
import com.pelderex.imdtdoctor.entity.ConsultTypeEntity;
import com.pelderex.imdtdoctor.entity.ServerRequestParams;
import com.pelderex.imdtdoctor.util.AsyncHttpClientUtil;
import com.pelderex.imdtdoctor.util.JsonResponseHandler;
import com.pelderex.imdtdoctor.util.PinyinComparator;
import com.pelderex.imdtdoctor.view.BackwardTitleBar;
import com.pelderex.imdtdoctor.view.SideBar;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConsultTypeActivity extends Activity {
	private ListView sortListView;
	private SideBar sideBar;
	private PinyinComparator pinyinComparator;
    private SortAdapter adapter;
	private List<ConsultTypeEntity> sourceDataList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_consulttype);
		new BackwardTitleBar(this).setTitleBar("选择学科");
		initViews();
	}
	
	private void initViews(){
		pinyinComparator = new PinyinComparator();
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				
				// The side bar can be touched before the request finishes; without this check
				// getPositionForSection would be called on a null adapter.
				if(adapter == null)  //学科列表未载入
					return;
				// Only the first character of the touched letter is used to find the first list
				// position of that section. A result of -1 means no department starts with it, so
				// the list stays where it is.
				int position = adapter.getPositionForSection(s.charAt(0));
				if(position != -1){
					sortListView.setSelection(position);
				}
			
			}
		});
		sortListView = (ListView) findViewById(R.id.country_lvcountry);
		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The result array holds the name at index 0 and the numeric code as text at index
				// 1, so a code of 12 becomes "12".
				String[] arr = new String[]{((ConsultTypeEntity) adapter.getItem(position)).getName(),((ConsultTypeEntity) adapter.getItem(position)).getCode()+""};
				Intent intent = getIntent();
				intent.putExtra("result", arr);
				// The launching intent is reused to carry the result back with result code 0, and
				// the screen then closes.
				setResult(0, intent);
				ConsultTypeActivity.this.finish();
			}
		});
		getData();
	}

	private List<ConsultTypeEntity> filledData(JSONArray data) throws JSONException{
		List<ConsultTypeEntity> mSortList = new ArrayList<ConsultTypeEntity>();
		ConsultTypeEntity sortModel;
		JSONObject object;
		int size = data.length();
		for(int i = 0;i<size;i++){
			sortModel = new ConsultTypeEntity();
			object = data.getJSONObject(i);
			sortModel.setName(object.getString("department_name"));
			sortModel.setCode(object.getInt("department_code"));
			// 取拼音首字母用于排序和索引
			String pinyin = object.getString("department_py");
			// Only the first character of department_py is kept as the sort and index key, so
			// "abc" gives "a".
			String shortPinYin = pinyin.substring(0, 1);
			sortModel.setPy(shortPinYin);
			mSortList.add(sortModel);
		}
		return mSortList;
	}
	
	private  void getData(){
		// A null payload is passed, so the request parameters carry no business data.
		RequestParams params = ServerRequestParams.addDataSign(null);
		AsyncHttpClientUtil.get("ResourceOfConsult/GetDepartMentList", params, new JsonResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					Log.i("request response",response.toString());
					if(response.getInt("R") == 200){
						JSONArray dataArray = response.getJSONArray("Paramdata");
						sourceDataList = filledData(dataArray);
						// Sorting happens before the adapter is built, so the section positions
						// the side bar looks up match the displayed order.
						Collections.sort(sourceDataList, pinyinComparator);
						adapter = new SortAdapter(ConsultTypeActivity.this, sourceDataList);
						sortListView.setAdapter(adapter);
					}else{
						String info = response.getString("I");
						Toast.makeText(ConsultTypeActivity.this, info, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					// A response that cannot be parsed is only logged, and the list stays unloaded
					// with the side bar inert.
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString,Throwable throwable) {
				Log.e("error","request fail");
				Toast.makeText(ConsultTypeActivity.this, "暂时无法使用，稍后重试", Toast.LENGTH_SHORT).show();
			}            
		});
	}
}
