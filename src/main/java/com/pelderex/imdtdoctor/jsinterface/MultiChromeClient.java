/*
 * Injects the bridge script each time loading passes 25% and again when the title arrives. It
 * carries the page's calls through prompt(): each prompt message goes to MultiJsCallJava.call, and
 * the return value confirms the prompt, so the page reads the answer as prompt's result.
 */
package com.pelderex.imdtdoctor.jsinterface;

import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/** A WebChromeClient that injects the bridge objects into each page and answers their calls. */
public class MultiChromeClient extends WebChromeClient {

	private final MultiJsCallJava jsCallJava;

	public MultiChromeClient(MultiJsCallJava.InjectObj... objs) {
		jsCallJava = new MultiJsCallJava(objs);
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		// The script adds only the objects the page lacks, so it may run more than once a page.
		if (newProgress > 25) view.loadUrl(jsCallJava.script);
		super.onProgressChanged(view, newProgress);
	}

	@Override
	public void onReceivedTitle(WebView view, String title) {
		view.loadUrl(jsCallJava.script);
		super.onReceivedTitle(view, title);
	}

	@Override
	public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
		result.confirm(jsCallJava.call(view, message));
		// Returning true tells the WebView the prompt is handled here, so no dialog is shown.
		return true;
	}
}
