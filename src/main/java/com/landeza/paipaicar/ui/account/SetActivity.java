/*
 * Settings screen with three rows that each open another account screen, plus a title bar whose
 * back button leaves the screen. onCreate finds the rows and registers the activity itself as
 * their click listener. handleClick maps a row's view id to the target activity and logs a
 * user-action event before starting it. Every back press goes through the overridden
 * onBackPressed, which logs its own event.
 */
package com.landeza.paipaicar.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landeza.paipaicar.BaseActivity;
import com.landeza.paipaicar.R;
import com.landeza.paipaicar.analytics.ApiClient;

public class SetActivity extends BaseActivity {

	private RelativeLayout bandInfoItem;
	private RelativeLayout opinionItem;
	private RelativeLayout aboutUsItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set);
		initTitleBar();
		bandInfoItem = (RelativeLayout) findViewById(R.id.rl_set_item1_band_info);
		opinionItem = (RelativeLayout) findViewById(R.id.rl_set_item2_opinion_advice);
		aboutUsItem = (RelativeLayout) findViewById(R.id.rl_set_item3_about_us);

		// The activity is the listener for all three rows, and their ids are the cases in
		// handleClick.
		bandInfoItem.setOnClickListener(this);
		opinionItem.setOnClickListener(this);
		aboutUsItem.setOnClickListener(this);

	}

	void initTitleBar() {
		findViewById(R.id.rl_title_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This goes through the overridden onBackPressed, so a title-bar back logs
				// SNS_APP_57-1 first and then SNS_APP_58-1.
				SetActivity.this.onBackPressed();
				ApiClient.logUserAction("SNS_APP_58-1");
			}
		});
		this.titleView = (TextView) findViewById(R.id.tv_title_txt);
		titleView.setText(R.string.set_page_title_txt);

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		ApiClient.logUserAction("SNS_APP_57-1");
	}

	TextView titleView;

	@Override
	public void handleClick(int id) {
		Intent intent = new Intent();
		switch (id) {
			case R.id.rl_set_item1_band_info:
				ApiClient.logUserAction("SNS_APP_58-2");
				intent.setClass(SetActivity.this, BandMobileOrAccountActivity.class);
				startActivity(intent);
				break;
			case R.id.rl_set_item2_opinion_advice:
				ApiClient.logUserAction("SNS_APP_58-3");
				intent.setClass(SetActivity.this, OpinionAdviceActivity.class);
				startActivity(intent);
				break;
			case R.id.rl_set_item3_about_us:
				ApiClient.logUserAction("SNS_APP_58-4");
				intent.setClass(SetActivity.this, AboutUsActivity.class);
				startActivity(intent);
				break;
		}
	}

}
