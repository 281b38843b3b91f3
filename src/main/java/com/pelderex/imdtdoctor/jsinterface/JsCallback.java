/*
 * Calls the page function stored at window.__jsb.cb[index] by loading a javascript: URL built from
 * the arguments. Strings are JSON-quoted and other values are printed with String.valueOf, so with
 * index 3, apply("a", 2) runs cb[3]("a",2). The WebView is held weakly, so a callback kept after
 * its page's WebView has been collected throws JsCallbackException instead of keeping the WebView
 * alive.
 */
package com.pelderex.imdtdoctor.jsinterface;

import android.webkit.WebView;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/** A page's function that a bridge call was given; apply calls it on the page. */
public class JsCallback {

	private final WeakReference<WebView> webView;
	private final int index;

	JsCallback(WebView webView, int index) {
		this.webView = new WeakReference<WebView>(webView);
		this.index = index;
	}

	public void apply(Object... args) throws JsCallbackException {
		WebView view = webView.get();
		if (view == null) throw new JsCallbackException("the page's WebView is gone");
		StringBuilder js = new StringBuilder("javascript:window.__jsb.cb[").append(index).append("](");
		for (int i = 0; args != null && i < args.length; i++) {
			js.append(i > 0 ? "," : "").append(args[i] instanceof String ? JSONObject.quote((String) args[i]) : String.valueOf(args[i]));
		}
		// A javascript: URL is percent-decoded before it runs.
		view.loadUrl(js.append(")").toString().replace("%", "%25"));
	}

	public static class JsCallbackException extends Exception {
		public JsCallbackException(String message) {
			super(message);
		}
	}
}
