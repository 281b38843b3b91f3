/*
 * Clears the UserInfo preferences that login filled, synchronously, and empties the cookie store
 * of the client shared through AsyncHttpClientUtil, so later requests carry no old cookies.
 */
package com.pelderex.imdtdoctor.business;

import android.app.Activity;
import android.content.Context;

import com.pelderex.imdtdoctor.util.AsyncHttpClientUtil;

import cz.msebera.android.httpclient.impl.client.AbstractHttpClient;

public class LogoutBusiness {

	/** Ends the local session: the saved user and the shared client's cookies. */
	public static void logout(Context context) {
		context.getSharedPreferences("UserInfo", Activity.MODE_PRIVATE).edit().clear().commit();
		((AbstractHttpClient) AsyncHttpClientUtil.getClient().getHttpClient()).getCookieStore().clear();
	}
}
