/*
 * Builds the signed parameters every server call uses; sign is the MD5 of exactly the data text
 * sent, so the text is produced once and used for both.
 */
package com.pelderex.imdtdoctor.entity;

import com.loopj.android.http.RequestParams;
import com.pelderex.imdtdoctor.util.MD5Util;

import org.json.JSONObject;

public class ServerRequestParams {

	/** The data as JSON text under "data", and its MD5 under "sign"; null sends an empty object. */
	public static RequestParams addDataSign(JSONObject data) {
		String text = (data == null ? new JSONObject() : data).toString();
		RequestParams params = new RequestParams();
		params.put("data", text);
		params.put("sign", MD5Util.getMD5String(text));
		return params;
	}
}
