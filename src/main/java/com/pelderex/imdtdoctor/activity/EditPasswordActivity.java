/*
 * Changes the user's password. The confirm button checks that the old, new and repeated fields are
 * filled and that the two new entries match, then hides the keyboard and sends the request.
 * editPwdByOldPWD reads the stored user id from the UserInfo preferences, builds the payload and
 * posts it. The outcome is only reported with toasts, and the screen stays open either way.
 */
package com.pelderex.imdtdoctor.activity;

import android.app.Activity;
import android.content.SharedPreferences;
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
import com.pelderex.imdtdoctor.util.MD5Util;
import com.pelderex.imdtdoctor.view.BackwardTitleBar;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EditPasswordActivity extends Activity{
	EditText etOldPwd;
	EditText etNewPwd;
	EditText etRepeatPwd;
	Button btConfirm;  
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_pwd);
		new BackwardTitleBar(this).setTitleBar("密码修改");
		
		etOldPwd = (EditText)findViewById(R.id.etOldpwd);
		etNewPwd = (EditText)findViewById(R.id.etNewpwd);
		etRepeatPwd = (EditText)findViewById(R.id.etRepeatpwd);
		btConfirm = (Button)findViewById(R.id.btConfirm);
		btConfirm.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				   String oldPwd = etOldPwd.getText().toString();
				   String newPwd = etNewPwd.getText().toString();
				   String repeatPwd = etRepeatPwd.getText().toString();
				   // Checks run in field order and stop at the first problem, so only one message
				   // shows at a time. For example, an empty old password is reported even if the
				   // new entries also differ.
				   if(TextUtils.isEmpty(oldPwd)){
					   Toast.makeText(getApplicationContext(),"请填写旧密码！",Toast.LENGTH_LONG).show();
				   }else if(TextUtils.isEmpty(newPwd)){
					   Toast.makeText(getApplicationContext(),"请填写新密码！",Toast.LENGTH_LONG).show();
				   }else if(TextUtils.isEmpty(repeatPwd)){
					   Toast.makeText(getApplicationContext(),"请再次输入新密码！",Toast.LENGTH_LONG).show(); 
				   }else if(newPwd.equals(repeatPwd)){
					   InputMethodManager imm=(InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);//收缩软键盘
					   imm.hideSoftInputFromWindow(etRepeatPwd.getWindowToken(), 0);
					   editPwdByOldPWD(oldPwd,newPwd);   //修改密码网络请求
				   }else{
					   Toast.makeText(getApplicationContext(),"新密码输入不一致！",Toast.LENGTH_LONG).show();  
				   }
				 }
	     });
	}
	
	private void editPwdByOldPWD(String oldpwdStr,String pwdStr){
		Map<String, Object> map = new HashMap<String,Object>();
	    map.put("oldpwd", oldpwdStr);
		// The new password is hashed with MD5Util before it is put in the map, while oldpwd is put
		// in as entered.
		map.put("pwd",MD5Util.getMD5String(pwdStr));
		SharedPreferences userSettings = getSharedPreferences("UserInfo", MODE_PRIVATE);
		// If no user id has been stored, the default is used and the request is still sent.
		String userId =userSettings.getString("user_id", "");
		map.put("uid", userId);   
		
		JSONObject data = new JSONObject(map);
		RequestParams params = ServerRequestParams.addDataSign(data);
		// Only a fixed message is logged, so the parameters holding the passwords do not reach the
		// log.
		Log.i("params","change password, params not logged");
		AsyncHttpClientUtil.post("User/ChangePwdByOld", params,new JsonResponseHandler(){
			@Override
		    public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
				Log.i("reset password",response.toString());
				try {
					// A value of 200 in R means the change succeeded; any other code shows the
					// server's message from I.
					if(response.getInt("R") == 200){
				        Toast.makeText(getApplicationContext(),"密码修改成功！",Toast.LENGTH_LONG).show();
					}else{
						Toast.makeText(getApplicationContext(),response.getString("I"),Toast.LENGTH_LONG).show();
					}					
				} catch (JSONException e) {
					e.printStackTrace();
				}
	        }
			@Override
		    public void onFailure(int statusCode, Header[] headers,String responseString, Throwable throwable) {
				// A network failure shows a generic retry message and leaves the typed fields as
				// they are.
				Log.e("error","change password fail");
				Toast.makeText(getApplicationContext(),"密码修改失败，请稍后重试！",Toast.LENGTH_LONG).show();
		    }
        });
	}
}
