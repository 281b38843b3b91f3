/*
 * Fills the whole window with a custom dialog layout that shows the title and content passed as
 * extras, and closes when confirm is tapped. When the isAlert extra is true, it also shows a
 * cancel button and reports the choice to the caller as a result code: 0 for confirm, 1 for
 * cancel. Without isAlert, confirm just closes and no result is set.
 */
package com.pelderex.imdtdoctor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;

import com.pelderex.imdtdoctor.R;

public class DialogActivity extends Activity {
    TextView tvContent;
    TextView tvTitle;
    TextView tvConfirm;
    TextView tvCancel;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dialog);
		// Stretches the window to match the parent in both directions, whatever size the layout
		// asks for.
		this.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		
		Intent dialogIntent = this.getIntent();
		final Boolean isAlert = dialogIntent.getBooleanExtra("isAlert", false);
		
		tvTitle = (TextView)findViewById(R.id.tvDialogTitle);
		tvContent = (TextView)findViewById(R.id.tvDialogContent);
		tvConfirm = (TextView)findViewById(R.id.btDialogConfirm);
		tvCancel = (TextView)findViewById(R.id.btDialogCancel);
		
		tvTitle.setText(dialogIntent.getStringExtra("title"));
		tvContent.setText(dialogIntent.getStringExtra("content"));
		
		tvConfirm.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(isAlert){
					Intent intent = new Intent(DialogActivity.this,ConsultInfoActivity.class);
					DialogActivity.this.setResult(0, intent);
				}
				DialogActivity.this.finish();
			}
		});
		// The cancel button is made visible and wired only in alert mode; otherwise it keeps the
		// visibility set in the layout.
		if(isAlert){
			tvCancel.setVisibility(View.VISIBLE);
			tvCancel.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {				
					Intent intent = new Intent(DialogActivity.this,ConsultInfoActivity.class); 
					DialogActivity.this.setResult(1, intent);
					DialogActivity.this.finish();
				}
			});
	    }
	}
}
