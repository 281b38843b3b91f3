/*
 * Runs the splash screen: it warns when neither Wi-Fi nor mobile data is connected, plays a
 * 3-second fade-in on the welcome image, and meanwhile asks the server for the newest app version.
 * When the animation ends, AnimationImpl opens LoginActivity with the isupdate, downloadurl and
 * newversion extras and finishes the splash. Those extras take whatever the update callback has
 * stored in the shared fields by that moment.
 */
package com.pelderex.imdtdoctor.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tencent.bugly.crashreport.CrashReport;
import com.pelderex.imdtdoctor.R;
import com.pelderex.imdtdoctor.util.AsyncHttpClientUtil;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeActivity extends Activity{
	ImageView iv;
	JSONObject appViewInfo = null;
	Boolean isUpdate = false;
	String downloadUrl;
	long newVersion;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//腾讯Bugly初始化
		CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
		//检测网络
		ConnectivityManager con=(ConnectivityManager)getSystemService(Activity.CONNECTIVITY_SERVICE);
		//设备不支持的网络类型返回null
		NetworkInfo wifiInfo=con.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobileInfo=con.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		boolean wifi=wifiInfo != null && wifiInfo.isConnectedOrConnecting();
		boolean internet=mobileInfo != null && mobileInfo.isConnectedOrConnecting();
		// Without a connection only a toast is shown; startup continues either way.
		if(wifi | internet){
			//do nothing
		}else{
			Toast.makeText(getApplicationContext(), "网络未连接！", Toast.LENGTH_LONG).show();
		}			
		//全屏显示
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
									WindowManager.LayoutParams.FLAG_FULLSCREEN);		
		//加载图片
	    setContentView(R.layout.activity_welcome);
	    iv = (ImageView) findViewById(R.id.imgWelcome);
	    // Alpha runs from 0.3 to 1.0, so the image starts faintly visible and reaches full opacity
	    // after 3000 ms, which is also how long the splash stays up.
	    AlphaAnimation anima = new AlphaAnimation(0.3f, 1.0f);
	    anima.setDuration(3000);//设置动画显示时间
	    
	    //更新检测
	    doUpdateCheck();
	    
	    iv.startAnimation(anima);
	    //监听动画状态
	    anima.setAnimationListener(new AnimationImpl());
	
	}
	
	private class AnimationImpl implements Animation.AnimationListener{

		@Override
		public void onAnimationStart(Animation animation) {
			iv.setBackgroundResource(R.drawable.welcome);
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			Intent intent = new Intent(WelcomeActivity.this,LoginActivity.class);
			// These values are read as they stand at this moment: if the update response has not
			// arrived yet, isUpdate is still false and downloadUrl is null.
			intent.putExtra("isupdate", isUpdate);
			intent.putExtra("downloadurl", downloadUrl);
			intent.putExtra("newversion", newVersion);
			startActivity(intent);
			finish();
		}

		@Override
		public void onAnimationRepeat(Animation animation) {			
		}		
	}
	
	//检测更新
	private void doUpdateCheck() {
		
		RequestParams params = new RequestParams();
		params.put("P", 1);
		params.put("T", 1);
		
		Log.d("params", params.toString());
		
		AsyncHttpClientUtil.get("Login/GetNewestAppView", params, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				Log.i("update response", response.toString());
				
				// A missing stored version defaults to 0, so any positive server version counts as
				// newer.
				Long currentVersion = getSharedPreferences("configuration",Activity.MODE_PRIVATE)
										   .getLong("version", 0);
				
				try {
					JSONObject dataArr = (JSONObject) response.get("Paramdata");
					appViewInfo = (JSONObject)dataArr.get("AppView");	
					// The server sends Version as a string; for example a stored 5 and a server
					// value "7" give 7 > 5, which sets isUpdate and reads downloadurl.
					newVersion = Long.parseLong((String)appViewInfo.get("Version"));
					
					if(newVersion > currentVersion) {
						//更新
						Log.i("update",newVersion + "");
						isUpdate = true;
						downloadUrl = (String)appViewInfo.get("downloadurl");
					}
				} catch (JSONException e) {
					// A missing Paramdata, AppView or Version key throws before isUpdate is set,
					// so the login screen is told there is no update.
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				// The failure is only logged; the fields keep their defaults, so the login screen
				// sees no update.
				Log.e("error","get newest package fail");
			}
		});
	}
}
