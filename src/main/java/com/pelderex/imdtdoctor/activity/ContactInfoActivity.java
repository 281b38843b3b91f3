/*
 * Opens the member page through ConsultationActivity.openPage and hands it the member JSON. It
 * passes null when the memberInfo extra is missing or is not valid JSON, and deletes the page's
 * temp file on destroy.
 */
package com.pelderex.imdtdoctor.activity;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import com.pelderex.imdtdoctor.constant.Constant;
import com.pelderex.imdtdoctor.jsinterface.OCModel;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/** The member page: edits the member ContactActivity passed as "memberInfo", or adds one. */
public class ContactInfoActivity extends Activity {

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		webView = ConsultationActivity.openPage(this, "ContactInfo.html");
		JSONObject member = null;
		try {
			String memberInfo = getIntent().getStringExtra("memberInfo");
			if (memberInfo != null) member = new JSONObject(memberInfo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Runs after openPage returns, so the WebView already exists; it runs even when member is
		// null.
		OCModel.setParameters(webView, member);
		OCModel.setContext(this);
	}

	@Override
	protected void onDestroy() {
		new File(Uri.parse(Constant.APPVIEW_PATH + "ContactInfo.htmltemp").getPath()).delete();
		super.onDestroy();
	}
}
