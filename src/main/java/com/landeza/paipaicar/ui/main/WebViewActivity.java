package com.landeza.paipaicar.ui.main;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.landeza.paipaicar.BaseActivity;
import com.landeza.paipaicar.R;

/**
 * The user rules page. It is started without extras, so it always shows the rules shipped in
 * assets/rules.html; the title bar shows that page's title.
 */
public class WebViewActivity extends BaseActivity {

	private static final String RULES_URL = "file:///android_asset/rules.html";

	private WebView webView;
	private TextView titleView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		findViewById(R.id.rl_title_back).setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.tv_title_txt);
		webView = (WebView) findViewById(R.id.wv_webview);
		// Links inside the page open in this view, not in a browser.
		webView.setWebViewClient(new WebViewClient());
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				titleView.setText(title);
			}
		});
		webView.loadUrl(RULES_URL);
	}

	@Override
	public void onBackPressed() {
		// The back key first steps back through pages opened from links; only on the first page
		// does it close the activity.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void handleClick(int id) {
		switch (id) {
			case R.id.rl_title_back:
				// The title bar's back button closes the page at once, unlike the back key, which
				// walks the page history first.
				finish();
				break;
		}
	}

	@Override
	protected void onDestroy() {
		// Destroyed before the activity finishes tearing down; the WebView must not be used after
		// this.
		webView.destroy();
		super.onDestroy();
	}
}
