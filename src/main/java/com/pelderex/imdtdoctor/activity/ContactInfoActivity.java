package com.pelderex.imdtdoctor.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelderex.imdtdoctor.R;
import com.pelderex.imdtdoctor.constant.Constant;
import com.pelderex.imdtdoctor.jsinterface.InjectedChromeClient;
import com.pelderex.imdtdoctor.jsinterface.OCModel;
import com.pelderex.imdtdoctor.util.AESOperator;
import com.pelderex.imdtdoctor.view.BackwardTitleBar;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/** The member page: edits the member ContactActivity passed as "memberInfo", or adds one. */
public class ContactInfoActivity extends Activity {

	private WebView webView;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_layout);
		webView = (WebView) findViewById(R.id.webView1);
		JSONObject member = null;
		try {
			String memberInfo = getIntent().getStringExtra("memberInfo");
			if (memberInfo != null) member = new JSONObject(memberInfo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		OCModel.setParameters(webView, member);
		OCModel.setContext(this);

		webView.setWebViewClient(new WebViewClient());
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setDefaultTextEncodingName("UTF-8");
		webView.setWebChromeClient(new InjectedChromeClient("OCModel", OCModel.class) {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				new BackwardTitleBar(ContactInfoActivity.this).setWebViewTitleBar(webView, title);
			}
		});
		webView.loadUrl(Constant.APPVIEW_PATH + AESOperator.decrypt("ContactInfo.html"));
	}

	@Override
	protected void onDestroy() {
		new File(Uri.parse(Constant.APPVIEW_PATH + "ContactInfo.htmltemp").getPath()).delete();
		super.onDestroy();
	}
}
