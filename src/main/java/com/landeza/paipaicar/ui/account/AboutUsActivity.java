/*
 * Builds the about-us screen, where three rows open the app store's rating page for this app, copy
 * a fixed account name to the clipboard, or open the dialer with a fixed number, and a rules link
 * opens WebViewActivity. The rules link, the rating row and the back actions each send a code
 * string to ApiClient.logUserAction before acting.
 */
package com.landeza.paipaicar.ui.account;

import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.landeza.paipaicar.BaseActivity;
import com.landeza.paipaicar.R;
import com.landeza.paipaicar.analytics.ApiClient;
import com.landeza.paipaicar.ui.main.WebViewActivity;

public class AboutUsActivity extends BaseActivity {
	TextView titleView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);
		// These three rows register the activity itself as their listener, and handleClick below
		// tells them apart by view id; tv_rules gets its own listener instead.
		findViewById(R.id.rl_about_us_item1).setOnClickListener(this);
		findViewById(R.id.rl_about_us_item2).setOnClickListener(this);
		findViewById(R.id.rl_about_us_item3).setOnClickListener(this);
		findViewById(R.id.tv_rules).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ApiClient.logUserAction("SNS_APP_64-3");
				Intent intent = new Intent(AboutUsActivity.this, WebViewActivity.class);
				startActivity(intent);
			}
		});
		// This must run after setContentView, because it looks up the title views in the inflated
		// layout.
		initTitleBar();
	}

	void initTitleBar() {
		findViewById(R.id.rl_title_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//SNS_APP_64-1:用户点击了返回按钮
				ApiClient.logUserAction("SNS_APP_64-1");
				// This goes through the overridden onBackPressed, so a tap on the title back
				// button logs SNS_APP_64-1 and then SNS_APP_63-1 before the activity closes.
				onBackPressed();
				
			}
		});
		titleView = (TextView) findViewById(R.id.tv_title_txt);
		titleView.setText(R.string.about_us_page_title_txt);
	}
	
	@Override
	public void onBackPressed() {
		//SNS_APP_63-1:用户点击了返回按钮
		ApiClient.logUserAction("SNS_APP_63-1");
		super.onBackPressed();
	}
	@Override
	public void handleClick(int id) {
		switch (id) {
		case R.id.rl_about_us_item1:
			//SNS_APP_64-2:用户点击了去评分
			ApiClient.logUserAction("SNS_APP_64-2");
			try{  
		        // The market URI names this app's own package so the store opens on its details
		        // page; if no installed app handles the scheme, startActivity throws and the catch
		        // shows a toast instead.
		        Uri uri = Uri.parse("market://details?id=" + getPackageName());  
		        Intent intent = new Intent(Intent.ACTION_VIEW, uri);  
		        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
		        startActivity(intent);  
		    } catch (Exception e) {  
		        Toast.makeText(this, "您的手机没有安装Android应用市场", Toast.LENGTH_SHORT).show();  
		        e.printStackTrace();  
		    }
			break;
			
		case R.id.rl_about_us_item2:
			// gets a handle to the clipboard service.
			ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
			clipboard.setText("example_account");
			Toast.makeText(AboutUsActivity.this, "已复制", Toast.LENGTH_SHORT).show();
			break;
			
		case R.id.rl_about_us_item3:
			// ACTION_DIAL only fills the number into the dialer, and the user still has to place
			// the call.
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + "000-00000000"));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			break;
		}

	}
}
