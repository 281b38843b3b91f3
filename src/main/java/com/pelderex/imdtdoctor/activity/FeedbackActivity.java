/*
 * Collects free-text feedback, sends it to the server as a signed request, and reports the outcome
 * in a toast. The submit button rejects empty input, hides the keyboard and then calls
 * submitFeedback. After a successful send the text stays in the field and the screen stays open.
 */
package com.pelderex.imdtdoctor.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.pelderex.imdtdoctor.R;
import com.pelderex.imdtdoctor.entity.ServerRequestParams;
import com.pelderex.imdtdoctor.util.AsyncHttpClientUtil;
import com.pelderex.imdtdoctor.util.JsonResponseHandler;
import com.pelderex.imdtdoctor.view.BackwardTitleBar;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends Activity {
	EditText etFeedback;
	Button btSubmit;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		BackwardTitleBar backwardTitleBar = new BackwardTitleBar(this);
		backwardTitleBar.setTitleBar("意见反馈");
		
		etFeedback = (EditText)findViewById(R.id.etFeedback);
		
		btSubmit = (Button) findViewById(R.id.btSubmit);
		btSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String feedbackString = etFeedback.getText().toString();
				// isEmpty only rejects null or zero length, so text made only of spaces is still
				// sent.
				if (TextUtils.isEmpty(feedbackString)) {
					Toast.makeText(getApplicationContext(), "请输入意见反馈！", Toast.LENGTH_LONG).show();
				} else {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					   imm.hideSoftInputFromWindow(etFeedback.getWindowToken(), 0); //强制隐藏键盘
					submitFeedback(feedbackString);
				}
			}
		});
	}
	
	private void submitFeedback(String str) {
		// The body is {"info": text}, built from a map and then signed by addDataSign.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("info", str);
		JSONObject postData = new JSONObject(params);
		RequestParams requestParams = ServerRequestParams.addDataSign(postData);
		Log.d("params", requestParams.toString());
		AsyncHttpClientUtil.get("User/FeedBack", requestParams, new JsonResponseHandler() {
		    @Override
		    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		    	Log.i("submit feedback", response.toString());
		    	try {
			    	int resultCode = response.getInt("R");
			    	// R of 200 means the feedback was accepted; any other code brings a message
			    	// under "I", which is shown as it is.
			    	if(resultCode == 200){
			    		Toast.makeText(getApplicationContext(), "意见已提交！", Toast.LENGTH_LONG).show();
			    	} else{
			    		Toast.makeText(getApplicationContext(), response.getString("I"), Toast.LENGTH_LONG).show();
			    	}
		    	} catch (JSONException e) {
					e.printStackTrace();
				}
		    }
		    @Override
		    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		    	Log.e("error","submit feedback fail");
		    	// Covers network or HTTP failures; nothing is retried, so the user must tap submit
		    	// again.
		    	Toast.makeText(getApplicationContext(), "意见提交失败，请稍后重试！", Toast.LENGTH_LONG).show();
		    }
		});
	}
}
