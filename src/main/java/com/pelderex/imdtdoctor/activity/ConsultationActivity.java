/*
 * Hosts a local web page in a WebView wired to the OCModel bridge and passes results from the
 * screens the page starts back into it. openPage is shared with other screens. It sets the content
 * view, enables JavaScript and DOM storage, and installs an InjectedChromeClient that exposes
 * OCModel and turns each page title into the title bar. The member id reaches the page as
 * sufferid. Results from started activities go to OCModel.doJsCall, chosen by result code, and the
 * page's temp file is deleted on destroy.
 */
package com.pelderex.imdtdoctor.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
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

/** The consult application page for the member ContactActivity passed as "id". */
public class ConsultationActivity extends Activity {

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// openPage must run first, because it calls setContentView and OCModel needs the WebView
		// it returns.
		webView = openPage(this, "Consultation.html");
		OCModel.setValue(webView, getIntent().getStringExtra("id"), "sufferid");
		OCModel.setContext(this);
	}

	/** Shows page (through AESOperator, from APPVIEW_PATH) in webview_layout with the OCModel bridge. */
	@SuppressLint("SetJavaScriptEnabled")
	static WebView openPage(final Activity activity, String page) {
		activity.setContentView(R.layout.webview_layout);
		final WebView webView = (WebView) activity.findViewById(R.id.webView1);
		// A plain WebViewClient keeps link loads inside this WebView instead of handing them to
		// another app.
		webView.setWebViewClient(new WebViewClient());
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setDefaultTextEncodingName("UTF-8");
		webView.setWebChromeClient(new InjectedChromeClient("OCModel", OCModel.class) {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				// Every title the page reports is passed to the title bar together with the
				// WebView.
				new BackwardTitleBar(activity).setWebViewTitleBar(webView, title);
			}
		});
		// The file name passes through AESOperator.decrypt, and the result is appended to
		// APPVIEW_PATH.
		webView.loadUrl(Constant.APPVIEW_PATH + AESOperator.decrypt(page));
		return webView;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
		try {
			// The branches are tried in order: first a result array, then request 0 with result 0,
			// then result 1 with an object extra. The array must hold the name at 0 and the code
			// at 1.
			if (resultCode == 0 && resultData != null && resultData.hasExtra("result")) {
				// ConsultTypeActivity: the subject's name and code
				String[] result = resultData.getStringArrayExtra("result");
				OCModel.doJsCall(webView, new JSONObject().put("name", result[0]).put("code", result[1]));
			} else if (requestCode == 0 && resultCode == 0) {
				OCModel.doJsCall(webView, null);
			} else if (resultCode == 1 && resultData != null && resultData.hasExtra("object")) {
				// ExpertSelectActivity: the expert
				OCModel.doJsCall(webView, new JSONObject(resultData.getStringExtra("object")));
			}
		} catch (JSONException e) {
			// Malformed object text from the expert screen ends up here, and the page gets no
			// call.
			e.printStackTrace();
		}
		super.onActivityResult(requestCode, resultCode, resultData);
	}

	@Override
	protected void onDestroy() {
		// The temp file's name is the page name plus "temp", in the same folder; Uri.parse drops
		// the file: scheme so File gets a plain path.
		new File(Uri.parse(Constant.APPVIEW_PATH + "Consultation.htmltemp").getPath()).delete();
		super.onDestroy();
	}
}
