/*
 * Shows which sign-in methods the account has bound, a phone number and WeChat, and lets the user
 * change them. getBinds fetches the bind info twice: from onCreate with a loading indicator, and
 * quietly from every onResume. The result is stored in bandInfo, and handler message 0 redraws
 * both rows from it. The click handling reads bandInfo to pick one of four actions: change a bound
 * number, start a new phone bind, unbind WeChat, or ask WeChat for authorization. A successful
 * unbind posts message 1, which loads the info again instead of editing bandInfo in place.
 */
package com.landeza.paipaicar.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.landeza.paipaicar.BaseActivity;
import com.landeza.paipaicar.R;
import com.landeza.paipaicar.analytics.ApiClient;
import com.landeza.paipaicar.analytics.ApiService;
import com.landeza.paipaicar.callback.JsonResponseCallback;
import com.landeza.paipaicar.been.BandInfo;
import com.landeza.paipaicar.util.JsonUtil;

import org.json.JSONObject;

//账户与绑定页面
public class BandMobileOrAccountActivity extends BaseActivity implements IWXAPIEventHandler {

	/**
	 * 微信标识
	 */
	private static final String APP_ID = "YOUR_WECHAT_APP_ID";

	private RelativeLayout mobileLayout;
	private RelativeLayout wechatLayout;
	private TextView mobileText;
	private TextView changeMobileText;
	private ImageView mobileBindImage;
	private ImageView wechatBindImage;
	private ImageView wechatIcon;
	private LinearLayout changeMobileLayout;
	/**
	 * Stays null until the first successful getBinds response, and is replaced whole by each later
	 * success.
	 */
	BandInfo bandInfo;
	TextView titleText;// 标题

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_band_mobile_account);
		initTitleBar();
		mobileLayout = (RelativeLayout) findViewById(R.id.rl_band_mobile_account_mobile);
		mobileText = (TextView) findViewById(R.id.tv_band_mobile_account_mobile);
		changeMobileText = (TextView) findViewById(R.id.tv_band_mobile_account_change_mobile);
		wechatLayout = (RelativeLayout) findViewById(R.id.rl_band_mobile_account_wechat);
		wechatIcon = (ImageView) findViewById(R.id.iv_band_mobile_account_wechat_icon);
		wechatBindImage = (ImageView) findViewById(R.id.iv_band_mobile_account_wechat);
		mobileBindImage = (ImageView) findViewById(R.id.iv_band_mobile_account_mobile);
		changeMobileLayout = (LinearLayout) findViewById(R.id.ll_band_mobile_account_change_mobile);
		// All three views report clicks to this activity, but handleClick has cases only for the
		// two rows, so a tap on the phone bind icon itself does nothing.
		mobileLayout.setOnClickListener(this);
		wechatLayout.setOnClickListener(this);
		mobileBindImage.setOnClickListener(this);
		// onResume runs right after this, so opening the screen sends two getBinds requests, and
		// bandInfo ends up holding whichever succeeds last.
		loadBandInfo();
	}



	// 初始化统一标题栏
	void initTitleBar() {
		findViewById(R.id.rl_title_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onBackPressed();
						// onBackPressed logs its own action as well, so the title-bar back button
						// records two actions, this one after the other.
						ApiClient.logUserAction("SNS_APP_60-1");
					}
				});

		titleText = (TextView) findViewById(R.id.tv_title_txt);
		titleText
				.setText(R.string.bandmobileoraccount_page_title_txt);

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		ApiClient.logUserAction("SNS_APP_59-1");
	}

	/**
	 * The network callbacks post here instead of touching views themselves: message 0 redraws from
	 * the current bandInfo, and 1 reloads after an unbind.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0: {
				updateBindStatus();
				break;
			}
			case 1: {
				loadBandInfo();
				break;
			}
			default:
				break;
			}

		}
	};

	protected void onResume() {
		super.onResume();
		refreshBandInfo();

	}

	// 更新绑定状态
	private void updateBindStatus() {
		// Only a flag equal to 1 counts as bound, so 0 or any other value shows the unbound state;
		// a bound phone shows its number and the change link and hides the bind icon.
		if (bandInfo.getIsBindMobile() == 1) {
			changeMobileLayout.setVisibility(View.VISIBLE);
			mobileBindImage.setVisibility(View.GONE);
			mobileBindImage.setImageResource(R.mipmap.set_login_phone_icon);
			mobileText.setText(bandInfo.getMobile());
		} else {
			changeMobileLayout.setVisibility(View.GONE);
			mobileBindImage.setVisibility(View.VISIBLE);
			mobileBindImage.setImageResource(R.mipmap.set_login_phone_icon_unlit);
		}
		// The WeChat row only swaps its two images: a lit icon with the unbind button when bound,
		// a grey icon with the bind button otherwise.
		if (bandInfo.getIsBindWx() == 1) {
			wechatIcon.setImageResource(R.mipmap.set_login_wechat_icon);
			wechatBindImage.setImageResource(R.mipmap.set_wechat_relieve_icon);
		} else {
			wechatIcon
					.setImageResource(R.mipmap.set_login_wechat_icon_unlit);
			wechatBindImage
					.setImageResource(R.mipmap.set_wechat_bundling_icon);
		}
	};

	@Override
	public void handleClick(int id) {
		// Both rows need the bind info, so they do nothing until it has loaded.
		if (bandInfo == null) {
			return;
		}
		// Only the phone row uses this intent.
		Intent intent = new Intent();
		switch (id) {
		case R.id.rl_band_mobile_account_wechat: {
			// Bound accounts send the unbind request; unbound ones get a SendAuth request that
			// asks WeChat for the snsapi_userinfo scope.
			if (bandInfo.getIsBindWx() == 1) {
				ApiClient.logUserAction("SNS_APP_60-5");
				unbindWechat();
			} else {
				ApiClient.logUserAction("SNS_APP_60-4");
				IWXAPI api = WXAPIFactory.createWXAPI(
						BandMobileOrAccountActivity.this, APP_ID, true);
				api.registerApp(APP_ID);
				// This passes the activity's launch intent to the WeChat API, with this activity
				// as the event handler.
				api.handleIntent(getIntent(), this);
				SendAuth.Req req = new SendAuth.Req();
				req.scope = "snsapi_userinfo";
				api.sendReq(req);
			}
			break;
		}
		case R.id.rl_band_mobile_account_mobile: {
			// A bound number goes to ChangeBandMobileActivity with the current number as extra
			// "mobile"; with no number, ChangeBandMobileNextStepActivity starts with no extras.
			if (bandInfo.getIsBindMobile() == 1) {
				ApiClient.logUserAction("SNS_APP_60-3");
				intent
						.setClass(BandMobileOrAccountActivity.this,
								ChangeBandMobileActivity.class);
				intent.putExtra("mobile", bandInfo.getMobile());
				startActivity(intent);
			} else {
				ApiClient.logUserAction("SNS_APP_60-2");
				intent.setClass(BandMobileOrAccountActivity.this,
						ChangeBandMobileNextStepActivity.class);
				startActivity(intent);
			}

			break;
		}

		default:
			break;
		}

	}


	/**
	 * 获取绑定信息
	 */
	void loadBandInfo() {
		// The request carries no parameters.
		RequestParams params = new RequestParams();
		ApiService service = new ApiService(BandMobileOrAccountActivity.this);
		service.getBinds(params, new JsonResponseCallback() {

			@Override
			public void onSuccess(JSONObject response) {
				hideLoading();
				// A response that is not a success hides the loading indicator but changes nothing
				// else and shows no message.
				if (JsonUtil.isSuccess(response)) {
					bandInfo = JsonUtil.parseResult(response, BandInfo.class);
					handler.sendEmptyMessage(0);
				}
			}

			@Override
			public void failure(String message) {
				hideLoading();
				showNetworkError();
			}
		});
		showLoading();
	}

	/**
	 * Same request as loadBandInfo, but with no loading indicator and failures ignored, so
	 * returning to the screen updates it silently.
	 */
	void refreshBandInfo() {
		RequestParams params = new RequestParams();
		ApiService service = new ApiService(BandMobileOrAccountActivity.this);
		service.getBinds(params, new JsonResponseCallback() {

			@Override
			public void onSuccess(JSONObject response) {
				if (JsonUtil.isSuccess(response)) {
					bandInfo = JsonUtil.parseResult(response, BandInfo.class);
					handler.sendEmptyMessage(0);
				}
			}

			@Override
			public void failure(String message) {
			}
		});
	}

	void unbindWechat() {
		RequestParams params = new RequestParams();
		// Type 1 is the value this screen sends for WeChat, the only unbind it offers.
		params.put("type", 1);
		ApiService service = new ApiService(BandMobileOrAccountActivity.this);
		service.unBind(params, new JsonResponseCallback() {

			@Override
			public void onSuccess(JSONObject response) {
				hideLoading();
				if (JsonUtil.isSuccess(response)) {
					// Posting message 1 reloads bandInfo from the server with the loading
					// indicator, so the row reflects the server's state.
					handler.sendEmptyMessage(1);
				}
			}

			@Override
			public void failure(String message) {
				hideLoading();
				showNetworkError();
			}
		});
		showLoading();
	}

	@Override
	public void onReq(BaseReq arg0) {

	}

	@Override
	public void onResp(BaseResp arg0) {

	}



}
