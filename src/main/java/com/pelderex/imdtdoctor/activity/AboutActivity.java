/*
 * Shows the About screen with a back-navigating title bar and the installed package's versionName
 * after "版本 " (version). If the package manager cannot find this app's own package, the stack
 * trace is logged and the version line keeps the layout's text.
 */
package com.pelderex.imdtdoctor.activity;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.pelderex.imdtdoctor.R;
import com.pelderex.imdtdoctor.view.BackwardTitleBar;

public class AboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		new BackwardTitleBar(this).setTitleBar("关于");
		try {
			String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			((TextView) findViewById(R.id.tv)).setText("版本 " + version);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
}
