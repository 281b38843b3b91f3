/*
 * Shows a disclaimer page in a WebView with agree and disagree buttons. Disagreeing just closes
 * this screen. Agreeing opens the contact list in mode 2, where a tapped contact leads to the
 * consultation screen, and then closes this screen so Back does not return to the disclaimer.
 */
package com.pelderex.imdtdoctor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.pelderex.imdtdoctor.R;

public class DisclaimerActivity extends Activity {
	private WebView webView;
	private TextView tvAgree;
	private TextView tvDisagree;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.webview_layout_text_title);
		tvAgree = (TextView)findViewById(R.id.tvAgree);
		tvAgree.setText("同意");
		TextView tvTitle = (TextView)findViewById(R.id.tvTitle);
		tvTitle.setText("免责声明");
		tvDisagree = (TextView)findViewById(R.id.tvDisgree);
		tvDisagree.setText("不同意");
		tvAgree.setOnClickListener(new ButtonListener());
		tvDisagree.setOnClickListener(new ButtonListener());
		
		webView = (WebView) findViewById(R.id.webView2);
		WebSettings webSettings = webView.getSettings();
		webSettings.setSupportZoom(false);
		webSettings.setDomStorageEnabled(true);
		// Zoom is off, DOM storage is on for the page's scripts, and UTF-8 is the fallback text
		// encoding.
		webSettings.setDefaultTextEncodingName("UTF-8");
		webView.loadUrl("http://h5.health-portal.example/disclaimer/disclaimer.html");
	}
	
	/**
	 * Each button gets its own instance, and onClick chooses the action by view id, so one class
	 * serves both buttons.
	 */
	private class ButtonListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.tvDisgree:
				DisclaimerActivity.this.finish();
				break;
			case R.id.tvAgree:
				Intent intent = new Intent(DisclaimerActivity.this,ContactActivity.class);
				intent.putExtra("clickAction", 2);
				DisclaimerActivity.this.startActivity(intent);
				DisclaimerActivity.this.finish();
				break;
			}
		}	
	}
}
