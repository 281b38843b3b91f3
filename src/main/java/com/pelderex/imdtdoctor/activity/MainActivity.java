/*
 * The home screen, where each of seven views opens one screen. The ConsultListActivity and
 * ContactActivity entries differ only by the extra they pass. One ButtonListener class dispatches
 * by view id, so a new entry needs both a setOnClickListener in onCreate and a case in the switch.
 */
package com.pelderex.imdtdoctor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.pelderex.imdtdoctor.R;

/**
 * The screen after login, with an entry to each screen that no other screen opens.
 */
public class MainActivity extends Activity {
	/** The running main screen, which logout closes. */
	public static Activity ActivityMain;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before the layout loads; the static field keeps pointing at this instance after it
		// is destroyed, until another MainActivity is created.
		ActivityMain = this;
		setContentView(R.layout.activity_main);
		// Each view gets its own listener, but the listener holds no state, so one shared instance
		// would behave the same.
		findViewById(R.id.docGroup).setOnClickListener(new ButtonListener());
		findViewById(R.id.id_indicator_two).setOnClickListener(new ButtonListener());
		findViewById(R.id.id_indicator_qiangdan).setOnClickListener(new ButtonListener());
		findViewById(R.id.id_indicator_three).setOnClickListener(new ButtonListener());
		findViewById(R.id.tvContact).setOnClickListener(new ButtonListener());
		findViewById(R.id.activityReport).setOnClickListener(new ButtonListener());
		findViewById(R.id.tvSetting).setOnClickListener(new ButtonListener());
	}

	private class ButtonListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = null;
			switch (v.getId()) {
			//会诊申请
			case R.id.docGroup:
				intent = new Intent(MainActivity.this, DisclaimerActivity.class);
				break;
			//我的会诊
			case R.id.id_indicator_two:
				intent = new Intent(MainActivity.this, ConsultListActivity.class);
				// Mode 0–2 indexes ConsultListActivity's titles and APIs: 0 is my consults, 1 the
				// order pool, 2 the messages.
				intent.putExtra("mode", 0);
				break;
			//抢单
			case R.id.id_indicator_qiangdan:
				intent = new Intent(MainActivity.this, ConsultListActivity.class);
				intent.putExtra("mode", 1);
				break;
			//会诊消息
			case R.id.id_indicator_three:
				intent = new Intent(MainActivity.this, ConsultListActivity.class);
				intent.putExtra("mode", 2);
				break;
			//常用联系人
			case R.id.tvContact:
				intent = new Intent(MainActivity.this, ContactActivity.class);
				// ContactActivity gets clickAction 0 here and 1 from the records entry below; the
				// intents are otherwise the same.
				intent.putExtra("clickAction", 0);
				break;
			//选择联系人查看病历资料
			case R.id.activityReport:
				intent = new Intent(MainActivity.this, ContactActivity.class);
				intent.putExtra("clickAction", 1);
				break;
			//设置
			case R.id.tvSetting:
				intent = new Intent(MainActivity.this, SettingActivity.class);
				break;
			}
			startActivity(intent);
		}
	}
}
