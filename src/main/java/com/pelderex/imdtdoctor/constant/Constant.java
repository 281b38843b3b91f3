package com.pelderex.imdtdoctor.constant;

import android.os.Environment;

public class Constant {
	/**
	 * The web pages' folder, appViewDoctor/ in the app's external files dir
	 * (the dir that Context.getExternalFilesDir(null) names), as a file: URL.
	 */
	public static final String APPVIEW_PATH = "file://" + Environment.getExternalStorageDirectory()
			+ "/Android/data/com.pelderex.imdtdoctor/files/appViewDoctor/";
}
