/*
 * Drives a title bar found in an activity's layout: it sets the title text and makes the back
 * button leave the activity, or first step back through a WebView's history.
 */
package com.pelderex.imdtdoctor.view;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pelderex.imdtdoctor.R;

public class BackwardTitleBar{

	Activity mActivity;
	ImageButton btBackward;
	
	public BackwardTitleBar(Activity activity){
		mActivity = activity;
		// The activity's content view must already contain btBackward; otherwise findViewById
		// returns null and both setters throw.
		btBackward = (ImageButton)mActivity.findViewById(R.id.btBackward);
	}
	
	public  void setTitleBar(String title){
        ((TextView)mActivity.findViewById(R.id.backwardTitle)).setText(title);
        btBackward.setOnClickListener(new View.OnClickListener() {
        	
    		@Override
    		public void onClick(View v) {
    			mActivity.onBackPressed();
    		}
    	});
    }
	
	public  void setWebViewTitleBar(final WebView webView, String title){
        ((TextView)mActivity.findViewById(R.id.backwardTitle)).setText(title);
        btBackward.setOnClickListener(new View.OnClickListener() {
        	
    		@Override
    		public void onClick(View v) {
    			// The button steps back through page history while there is any, and leaves the
    			// activity only from the WebView's first page.
    			if(webView.canGoBack()){
    				webView.goBack();
    			}
    			else
    				mActivity.onBackPressed();
    		}
    	});
    }
}
