/*
 * Shows a grid of a patient's record media fetched from the server, and lets the user select items
 * for deletion or upload photos and short videos. onCreate reads the sid, acid, status and
 * viewType extras and calls getReport, whose response fills mGridList and creates gridAdapter;
 * uploads and deletions then change mGridList in place and notify that same adapter. Grid
 * positions kept in mSelectedImages index into mGridList, so they are only meaningful until that
 * list changes. Uploads run one file at a time: each successful response to uploadReport starts
 * the next path in mSelectPath until uploadPosition reaches size. A tap outside edit mode passes
 * every item's URL and a video flag to ReportPagerActivity.
 */
package com.pelderex.imdtdoctor.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.pelderex.imdtdoctor.R;
import com.pelderex.imdtdoctor.adapter.StickyGridAdapter;
import com.pelderex.imdtdoctor.entity.ServerRequestParams;
import com.pelderex.imdtdoctor.util.AsyncHttpClientUtil;
import com.pelderex.imdtdoctor.util.JsonResponseHandler;
import com.pelderex.imdtdoctor.view.BackwardTitleBar;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportActivity extends Activity{
	private TextView tvEdit, tvDelete, tvUpload;
	private GridView reportView;
	private StickyGridAdapter gridAdapter;
	private Context mContext;
	private ArrayList<String> mSelectPath;
	private ProgressDialog mProgressDialog;
    private static final int REQUEST_VIDEO = 1;
	private static final int REQUEST_IMAGE = 2;
	/**
	 * Read from the launching intent; a non-null acid also changes which fields getReport sends.
	 */
	private String sid, acid, status;
	private List<JSONObject> mGridList = new ArrayList<JSONObject>();
	/**
	 * Positions in mGridList chosen in edit mode; cleared each time edit mode is entered and after
	 * a successful delete.
	 */
	private List<Integer> mSelectedImages = new ArrayList<Integer>();
	/**
	 * uploadPosition is the index of the next path in mSelectPath to send, and size is the number
	 * of paths in the current batch; uploadReport compares them to decide whether to continue.
	 */
	private int uploadPosition = 0;
	private int size = 0;
	/**
	 * When true, a grid tap toggles selection instead of opening the pager.
	 */
	private Boolean isCheckBoxEnable = false;
	private Boolean isDoctorVisible = false;
	/**
	 * 0 wires the edit, delete and upload buttons; 1 hides delete and upload; any other value
	 * hides nothing and attaches no listeners.
	 */
	private int viewType;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report);
		
		Intent intent = getIntent();
		sid = intent.getStringExtra("sid");
		acid = intent.getStringExtra("acid");
		status = intent.getStringExtra("status");
		viewType = intent.getIntExtra("viewType", 0);
		
		// With acid present, getReport queries by acid instead of by mhtype.
		if (acid != null) {
			isDoctorVisible = true;
		}
		
		reportView = (GridView) findViewById(R.id.reportView);
		// The request is asynchronous, so the grid stays empty until its callback sets the
		// adapter.
		getReport();
		
		reportView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				if (isCheckBoxEnable) 
				{
					// The tick overlay is toggled directly on the tapped cell's view, and the
					// position is recorded in mSelectedImages.
					ImageView indicator = (ImageView) view.findViewById(R.id.image_select);
					if (mSelectedImages.contains(position)) 
					{
						indicator.setVisibility(View.GONE);
						// The cast makes this List.remove(Object), which removes the value, not
						// the element at that index.
						mSelectedImages.remove((Integer) position);
					} 
					else
					{
						indicator.setVisibility(View.VISIBLE);
						mSelectedImages.add(position);
					}
				}
				else
				{
					try {
						Intent pagerIntent = new Intent(ReportActivity.this, ReportPagerActivity.class);
						int size = mGridList.size();
						String urls = "";
						// Both arrays run parallel to mGridList: urlArr holds a playable URL only
						// for .mp4 entries and stays null for images, and isVideo marks which
						// entries are videos.
						boolean[] isVideo = new boolean[size];
						String[] urlArr = new String[size];
						for (int i = 0; i < size; i++) {
							JSONObject object = mGridList.get(i);
							// The pager shows the thumbnail image for a video, so thumb_url goes
							// into the comma list; images use mh_url directly.
							if (object.getString("mh_type").equals(".mp4"))
							{
								urls += object.getString("thumb_url");
								urlArr[i] = object.getString("mh_url");
								isVideo[i] = true;
							}
							else
							{
								urls += object.getString("mh_url");
								isVideo[i] = false;
							}
							
							urls += i==size?"":",";
						}
						pagerIntent.putExtra("videourls", urlArr);
						pagerIntent.putExtra("isvideo", isVideo);
						pagerIntent.putExtra("imageurl", urls);
						pagerIntent.putExtra("size", size);
						pagerIntent.putExtra("current", position);
						
						startActivity(pagerIntent);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
				
			}
		 });
		
		mContext = this;
		new BackwardTitleBar(this).setTitleBar("病历资料");
		
		tvDelete = (TextView)findViewById(R.id.tvDelete);
		tvUpload = (TextView)findViewById(R.id.tvUpload);
		
		if (viewType == 0) {
			tvEdit = (TextView)findViewById(R.id.tvAdd);
			tvEdit.setText("编辑");
			tvEdit.setClickable(true);
			tvEdit.setOnClickListener(new ButtonListener());
			// One listener class handles all three buttons by view id.
			tvDelete.setOnClickListener(new ButtonListener());
			tvUpload.setOnClickListener(new ButtonListener());
		}
		else if (viewType == 1) {
			tvDelete.setVisibility(View.GONE);
			tvUpload.setVisibility(View.GONE);
		}
		
	}
	
	
	@SuppressLint("ShowToast")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_IMAGE && resultCode == RESULT_OK) {
            // The picker returns its chosen paths under select_result. They stay in mSelectPath,
            // so the next picker opening preselects them, until a batch fully uploads and clears
            // the list.
            mSelectPath = data.getStringArrayListExtra("select_result");
            size = mSelectPath.size();
            uploadPosition = 0;
            // An empty selection shows no dialog and starts no upload.
            if (size > 0) {
            	mProgressDialog = new ProgressDialog(this);
                mProgressDialog.setTitle("正在上传中……");
                mProgressDialog.setCanceledOnTouchOutside(false);
                mProgressDialog.show();
                uploadReport();
			}
        }
		if (requestCode == REQUEST_VIDEO && resultCode == RESULT_OK) 
		{
			// A recorded video becomes a one-item batch and goes through the same sequential
			// upload.
			mSelectPath = new ArrayList<String>();
			String videoPath = data.getStringExtra("videopath");
			mSelectPath.add(videoPath);
			uploadPosition = 0;
			size = 1;
			Log.d("video temp path2", videoPath);
			mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setTitle("正在上传中……");
            mProgressDialog.setMessage("请稍候……");
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.show();
            uploadReport();
		}
	}
	
	//选择列表
	private void alertSelectChoice()
	{
		// Choice 0 opens the multi-image picker and choice 1 the in-app recorder; each result
		// returns to onActivityResult under its matching request code.
		String[] type = {"照片", "小视频"};
		AlertDialog alert = new AlertDialog.Builder(mContext)
				.setTitle(null)
				.setItems(type, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch(which)
						{
						case 0:
							Intent intent = new Intent(ReportActivity.this, MultiImageSelectorActivity.class);
				            // 是否显示调用相机拍照
							intent.putExtra("show_camera", true);
							// 最大图片选择数量
				            intent.putExtra("max_select_count", 9);
				            // 设置模式
				            intent.putExtra("select_count_mode", 1);
				            // 默认选择
				            if(mSelectPath != null && mSelectPath.size()>0)
				            {
				                intent.putExtra("default_list", mSelectPath);
				            }
				            startActivityForResult(intent, REQUEST_IMAGE);
							
				            break;
						case 1:
							Intent intent2 = new Intent(ReportActivity.this, VideoRecorderActivity.class);
							startActivityForResult(intent2, REQUEST_VIDEO);
						}
					}
				})
				.create();
		alert.show();
	}
	
	//录制视频
	private void doRecord()
	{
		// Asks the system camera for a low-quality clip limited to 10 seconds and 2097152 bytes (2
		// MiB), under request code 11.
		Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
		intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 10);
		intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 2097152);
		startActivityForResult(intent, 11);
	}
	
	//删除选中项目
	private void deleteSelectItems()
	{
		String ids = "";
		JSONObject data = new JSONObject();
		try {
			int size = mSelectedImages.size();
			for (int i = 0; i < size; i++) {
				// Selected grid positions map to mGridList entries. The ids are joined as
				// "id1,id2" with no trailing comma.
				ids += mGridList.get(mSelectedImages.get(i)).getString("mh_id");
				ids += i==size-1?"":",";
			}
			data.put("ids", ids);
		} catch (JSONException e) {
			e.printStackTrace();
		}


		// addDataSign builds the request parameters from the JSON, and the delete is sent as a GET
		// carrying the joined ids.
		RequestParams params = ServerRequestParams.addDataSign(data);
		Log.d("params", params.toString());
		AsyncHttpClientUtil.get("Userconsulation/DeleteResource", params,
				new JsonResponseHandler() 
				{
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						try {
							Log.d("request response", response.toString());
							int code = response.getInt("R");
							// Local rows are removed only after the server answers 200, so a
							// rejected or failed request leaves the grid unchanged.
							if (code == 200) 
							{
								// 从大到小删除，避免前面的删除使后面的下标错位
								Collections.sort(mSelectedImages, Collections.reverseOrder());
								int size = mSelectedImages.size();
								for (int i = 0; i < size; i++) 
								{
									// The int cast selects remove(int index). For example,
									// selection [1, 4] sorted to [4, 1] removes index 4 and then
									// index 1.
									mGridList.remove((int)mSelectedImages.get(i));
								}
								gridAdapter.notifyDataSetChanged();
								mSelectedImages.clear();
								Toast.makeText(ReportActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
							}
							else 
							{
								String info = response.getString("I");
								Toast.makeText(ReportActivity.this, info, Toast.LENGTH_SHORT).show();
							}					
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						Log.e("error", "request fail");
						Toast.makeText(ReportActivity.this, "暂时无法使用，稍后重试",Toast.LENGTH_SHORT).show();
					}
			});
	}
	
	private void getReport()
	{
		JSONObject data = new JSONObject();
		try {
			// visble is always sent as 0; mhtype 3 is sent only when there is no acid.
			int visble = 0;
			int mhtype = 3;
			if (isDoctorVisible)
			{
				data.put("acid", acid);
			}
			else 
			{
				data.put("mhtype", mhtype);
			}
			data.put("sid", sid);
			data.put("visble", visble);
			
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		RequestParams params = ServerRequestParams.addDataSign(data);
		Log.d("params", params.toString());
		AsyncHttpClientUtil.post("Userconsulation/UserImageList", params,
				new JsonResponseHandler()
				{
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						try {
			
							Log.i("request response", response.toString());
							int code = response.getInt("R");
							if (code==200) 
							{
								// The rows are read from Paramdata.data; a missing key throws, and
								// the grid then stays without an adapter.
								JSONObject paramdata = response.getJSONObject("Paramdata");
								JSONArray reportList = paramdata.getJSONArray("data");
								int size = reportList.length();
								
								for (int i = 0; i < size; i++)
								{
									// Rows are appended, so anything already in mGridList stays
									// ahead of them.
									mGridList.add(reportList.getJSONObject(i));
								}
								Log.d("size", reportList.length()+"");

								// gridAdapter exists once this response succeeds, or after the first
								// upload. The edit, delete and upload callbacks all use it.
								gridAdapter = new StickyGridAdapter(ReportActivity.this, mGridList, reportView);
								reportView.setAdapter(gridAdapter);
							}
							else 
							{
								String info = response.getString("I");
								Toast.makeText(ReportActivity.this, info,Toast.LENGTH_SHORT).show();
							}
						}
						catch (JSONException e) {
							e.printStackTrace();
						}
						
					}
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						Log.e("error", "request fail");
						Toast.makeText(ReportActivity.this, "暂时无法使用，稍后重试",Toast.LENGTH_SHORT).show();
					}
				});
		
	}
	
	private void uploadReport()
	{
		
		// Precondition: uploadPosition is less than mSelectPath.size(). The caller resets it to 0,
		// and each call advances it by one before sending.
		String filePath = mSelectPath.get(uploadPosition);
		// The extension, including its dot, becomes mh_type; for example /x/clip.mp4 gives .mp4,
		// which the grid tap treats as a video. A path with no dot gives index -1, and substring
		// then throws.
		final String mh_type = filePath.substring(filePath.lastIndexOf("."));
		File file = new File(filePath);
		uploadPosition++;
		
		JSONObject data = new JSONObject();
		try {
			data.put("sid",sid);
			data.put("mhtype", 3);
			data.put("acid", acid);
    	} catch (JSONException e2) {
			e2.printStackTrace();
		}

		final RequestParams params = ServerRequestParams.addDataSign(data);
		try {
			// The file is attached as the multipart field mhfile; if it does not exist, the
			// exception is printed and the request is sent without it.
			params.put("mhfile",file);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}

		Log.d("params", params.toString());
		
		AsyncHttpClientUtil.post("Userconsulation/UserImageUpload", params,new JsonResponseHandler() 
		{
			@SuppressLint("SimpleDateFormat")
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try 
				{
					Log.i("request response", response.toString());
					int code = response.getInt("R");
					
					if(code==200)
					{
						// The new item arrives as the first element of the Paramdata array.
						JSONArray paramdata = response.getJSONArray("Paramdata");
						JSONObject object = paramdata.getJSONObject(0);
						
						// The response row is rewritten to the keys the grid and pager read, with
						// today's date formatted locally and the server-relative thumb and raw
						// paths prefixed with the media host.
						SimpleDateFormat df = new SimpleDateFormat("yyyy年MM月dd日");
						Date date = new Date();
						String dateString = df.format(date);
						object.put("mh_datetime", dateString);
						object.put("thumb_url", "http://media.example:8080"+object.get("thumburl"));
						object.put("mh_url", "http://media.example:8080"+object.get("rawurl"));
						object.put("mh_type", mh_type);
						object.put("mh_id", object.get("id"));
						

						mGridList.add(object);
						if(gridAdapter == null) {	//列表未载入时，由首个上传项建立
							gridAdapter = new StickyGridAdapter(ReportActivity.this, mGridList, reportView);
							reportView.setAdapter(gridAdapter);
						}
						gridAdapter.notifyDataSetChanged();
						
						// For example, with three paths the calls at positions 0, 1 and 2 leave
						// uploadPosition at 1, 2 and 3, so only the third success equals size and
						// ends the batch.
						if(uploadPosition == size)
						{
							mProgressDialog.dismiss();
							Toast.makeText(ReportActivity.this, "上传成功", Toast.LENGTH_LONG).show();
							params.remove("mhfile");
							mSelectPath.clear();
						}
						else {
							uploadReport();
						}
						
					}
					else 
					{
						// A rejected file ends the chain; the remaining paths are not sent and
						// stay in mSelectPath.
						mProgressDialog.dismiss();
						String info = response.getString("I");
						Toast.makeText(ReportActivity.this, info,Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				mProgressDialog.dismiss();
				Log.e("error", "request fail");
				Toast.makeText(ReportActivity.this, "暂时无法使用，稍后重试",Toast.LENGTH_LONG).show();
			}
		});
	}
	
	/**
	 * Attached only when viewType is 0; it toggles edit mode, deletes the selection, or opens the
	 * upload choice.
	 */
	private class ButtonListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v) {
			switch(v.getId())
			{
			case R.id.tvAdd:
				if(gridAdapter == null)	//列表未载入，无可编辑项
					break;
				if(!isCheckBoxEnable)
				{
					tvEdit.setText("取消");
					isCheckBoxEnable = true;
	            	// Each time edit mode is entered, the selection starts empty.
	            	mSelectedImages.clear();
	            	gridAdapter.setIsShowDelete(true);
				}
				else 
				{
					tvEdit.setText("编辑");
					isCheckBoxEnable = false;
					gridAdapter.setIsShowDelete(false);
				}
				
				break;
			case R.id.tvDelete:
				// Delete works only in edit mode with at least one selection. Edit mode ends at
				// once, before the server replies, but mSelectedImages is kept for the response
				// handler to use.
				if (isCheckBoxEnable&&mSelectedImages.size()>0) 
				{
					deleteSelectItems();
					tvEdit.setText("编辑");
					isCheckBoxEnable = false;
					gridAdapter.setIsShowDelete(false);
				}
				
				break;
			case R.id.tvUpload:
				alertSelectChoice();
				break;
			}
		}
	}

}
