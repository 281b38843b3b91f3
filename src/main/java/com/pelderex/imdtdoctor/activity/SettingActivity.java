/*
 * Shows the settings screen and routes taps on its four text rows: three rows open other screens,
 * and the logout row sends a sign-out request. After that request, on success or failure alike, it
 * clears the login through LogoutBusiness, opens LoginActivity and finishes both this screen and
 * the activity held in MainActivity.ActivityMain. Because the local logout runs in both callbacks,
 * the user is signed out on the device even when the server call fails.
 */
package com.pelderex.imdtdoctor.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.pelderex.imdtdoctor.R;
import com.pelderex.imdtdoctor.business.LogoutBusiness;
import com.pelderex.imdtdoctor.entity.ServerRequestParams;
import com.pelderex.imdtdoctor.util.AsyncHttpClientUtil;
import com.pelderex.imdtdoctor.util.JsonResponseHandler;
import com.pelderex.imdtdoctor.view.BackwardTitleBar;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

public class SettingActivity extends Activity {
	
	TextView tvPwdChange;
	TextView tvFeedback;
	TextView tvAbout;
	TextView tvLogout;
	
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_setting);
	    new BackwardTitleBar(this).setTitleBar("设置");
	    
	    tvPwdChange = (TextView)findViewById(R.id.tvPwdChange);
	    tvFeedback = (TextView)findViewById(R.id.tvFeedback);
	    tvAbout = (TextView)findViewById(R.id.tvAbout);
	    tvLogout = (TextView)findViewById(R.id.tvLogout);
	    
	    // Each row gets its own ButtonListener instance; the listeners hold no state, and the
	    // switch in onClick tells the rows apart by view id.
	    tvPwdChange.setOnClickListener(new ButtonListener());
	    tvFeedback.setOnClickListener(new ButtonListener());
	    tvAbout.setOnClickListener(new ButtonListener());
	    tvLogout.setOnClickListener(new ButtonListener());
	}
	
	//注销登录
	private void doLogOut() {		
		SharedPreferences globalVariable = getSharedPreferences("UserInfo", Activity.MODE_PRIVATE); 
		JSONObject jsonData = new JSONObject();
		// The sign-out call carries no payload fields of its own; the request parameters are built
		// from an empty JSON object.
		RequestParams params = ServerRequestParams.addDataSign(jsonData);
		
		//访问注销请求
		AsyncHttpClientUtil.get("user/SignOut", params, new JsonResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				Log.i("logout", response.toString());
				
				LogoutBusiness.logout(SettingActivity.this);
				
				Intent intent = new Intent(SettingActivity.this,LoginActivity.class);
				startActivity(intent);
				// MainActivity.ActivityMain must still refer to a live activity here; finishing it
				// takes it off the back stack, so back navigation from the login screen cannot
				// return to it.
				MainActivity.ActivityMain.finish();
				finish();
			}
			// Runs the same steps as onSuccess, so a network or server error does not block
			// logging out locally.
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable){
				Log.i("logout fail", responseString.toString());
				
				LogoutBusiness.logout(SettingActivity.this);
				
				Intent intent = new Intent(SettingActivity.this,LoginActivity.class);
				startActivity(intent);
				MainActivity.ActivityMain.finish();
				finish();
			}
		});
	}
	
	private class ButtonListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			
			Intent intent;
			
			switch(v.getId()) {
			//修改密码
				case R.id.tvPwdChange:   
					intent = new Intent(SettingActivity.this,EditPasswordActivity.class);
					startActivity(intent);
					break; 
			//意见反馈
				case R.id.tvFeedback:
					intent = new Intent(SettingActivity.this,FeedbackActivity.class);
					startActivity(intent);
					break;
			//关于
				case R.id.tvAbout:
					intent = new Intent(SettingActivity.this,AboutActivity.class);
					startActivity(intent);
					break;
			//注销
				case R.id.tvLogout:
					doLogOut();
					break;
				
				default:break;
			}
		}
	}

}
