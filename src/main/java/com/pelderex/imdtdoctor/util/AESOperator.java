package com.pelderex.imdtdoctor.util;

import android.util.Log;

import com.pelderex.imdtdoctor.constant.Constant;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Writes the temp page that an activity loads from Constant.APPVIEW_PATH and deletes on close.
 * The bundle's pages are decoded by the product's own key, which this project does not hold:
 * the temp page is the page as the bundle delivered it.
 */
public class AESOperator {

	/** Writes appViewDoctor/pageName + "temp" from appViewDoctor/pageName and returns its name. */
	public static String decrypt(String pageName) {
		File folder = new File(Constant.APPVIEW_PATH.substring("file://".length()));
		String tempName = pageName + "temp";
		try {
			// REPLACE_EXISTING lets a temp file left from an earlier open be overwritten instead
			// of making the copy fail.
			Files.copy(new File(folder, pageName).toPath(), new File(folder, tempName).toPath(),
					StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			// The temp name is returned even when the copy failed.
			Log.e("AESOperator", "no page " + pageName, e);
		}
		return tempName;
	}
}
