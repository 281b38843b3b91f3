/*
 * Shows the login form and, when started with isupdate, starts downloading a zip of web pages and
 * unpacks it under APPVIEW_PATH. Login sends the account and the MD5 of the password through
 * ServerRequestParams. A reply with R 200 saves every Paramdata field in the UserInfo preferences
 * and replaces this screen with MainActivity. The bundle version goes into the configuration
 * preferences only after unpacking succeeds, so a failed download or unzip leaves the old version
 * recorded. The area database copy runs on every creation, before anything else.
 */
package com.pelderex.imdtdoctor.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.pelderex.imdtdoctor.R;
import com.pelderex.imdtdoctor.constant.Constant;
import com.pelderex.imdtdoctor.entity.ServerRequestParams;
import com.pelderex.imdtdoctor.util.AreaDataBase;
import com.pelderex.imdtdoctor.util.AsyncHttpClientUtil;
import com.pelderex.imdtdoctor.util.JsonResponseHandler;
import com.pelderex.imdtdoctor.util.MD5Util;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Iterator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login screen. With the splash's update result it first installs the newest web-page bundle.
 */
public class LoginActivity extends Activity {
	EditText etAccount;
	EditText etPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		new AreaDataBase().copyDatabase(this);

		Intent intent = getIntent();
		if (intent.getBooleanExtra("isupdate", false)) {
			// newversion defaults to 0 when absent; downloadurl is passed as it is, so an isupdate
			// intent must carry it.
			downloadAppView(intent.getStringExtra("downloadurl"), intent.getLongExtra("newversion", 0));
		}

		etAccount = (EditText) findViewById(R.id.etAccount);
		etPassword = (EditText) findViewById(R.id.etPassword);
		findViewById(R.id.btLogin).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String account = etAccount.getText().toString();
				String password = etPassword.getText().toString();
				// Empty fields stop the request; whitespace-only input still counts as filled.
				if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
					Toast.makeText(getApplicationContext(), "请输入账号和密码！", Toast.LENGTH_LONG).show();
				} else {
					login(account, password);
				}
			}
		});
	}

	private void login(String account, String password) {
		JSONObject data = new JSONObject();
		try {
			data.put("account", account);
			// Only the MD5 of the password is sent, never the plain text.
			data.put("pwd", MD5Util.getMD5String(password));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestParams params = ServerRequestParams.addDataSign(data);
		AsyncHttpClientUtil.get("Login/Login", params, new JsonResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				// Logs the whole reply, including the user fields it carries.
				Log.i("login", response.toString());
				try {
					if (response.getInt("R") == 200) {
						saveUser(response.getJSONObject("Paramdata"));
						startActivity(new Intent(LoginActivity.this, MainActivity.class));
						// finish removes login from the back stack, so Back from the main screen
						// does not return here.
						finish();
					} else {
						Toast.makeText(getApplicationContext(), response.getString("I"), Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Log.e("error", "login fail");
				Toast.makeText(getApplicationContext(), "登录失败，请稍后重试！", Toast.LENGTH_LONG).show();
			}
		});
	}

	/** user_id as a string, usertype as an int, the other fields as strings. */
	private void saveUser(JSONObject user) throws JSONException {
		SharedPreferences.Editor editor = getSharedPreferences("UserInfo", MODE_PRIVATE).edit();
		for (Iterator<String> keys = user.keys(); keys.hasNext();) {
			String key = keys.next();
			// Readers must use getInt for usertype, because getString on an int entry throws
			// ClassCastException; getString below turns numbers into text, so a numeric user_id is
			// stored as e.g. "42".
			if (key.equals("usertype")) {
				editor.putInt(key, user.getInt(key));
			} else {
				editor.putString(key, user.getString(key));
			}
		}
		// commit writes synchronously, so the user is saved before MainActivity starts and can
		// read it.
		editor.commit();
	}

	/** Unpacks the bundle at url into appViewDoctor/, then stores its version. */
	private void downloadAppView(String url, final long newVersion) {
		AsyncHttpClientUtil.getClient().get(url, new FileAsyncHttpResponseHandler(this) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, File file) {
				try {
					unzip(file, new File(Constant.APPVIEW_PATH.substring("file://".length())));
					// Reached only after a full unpack; an IOException skips it, so the old
					// version stays recorded.
					getSharedPreferences("configuration", MODE_PRIVATE).edit().putLong("version", newVersion).commit();
				} catch (IOException e) {
					Log.e("update", "unpack failed", e);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
				// A failed download is only logged, and login goes on unaffected.
				Log.e("update", "download failed");
			}
		});
	}

	private static void unzip(File zip, File folder) throws IOException {
		// try-with-resources closes the zip stream even when an entry fails to copy.
		try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
			for (ZipEntry entry; (entry = in.getNextEntry()) != null;) {
				File target = new File(folder, entry.getName());
				if (entry.isDirectory()) {
					target.mkdirs();
				} else {
					// Creates the parent folder for a file entry that comes before its directory
					// entry, or whose directory has no entry at all.
					target.getParentFile().mkdirs();
					// Copies only to the end of the current entry, because ZipInputStream reports
					// end of stream there until getNextEntry is called.
					Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
	}
}
