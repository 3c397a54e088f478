/*
 * Completes a WeChat login once WeChat returns to the app. onResp receives the auth result,
 * requestAccessToken trades its code for an access token and openid, and requestUserInfo fetches
 * the profile. A main-thread Handler then passes the profile to loginWithUser, which posts it to
 * the app's own login API. On success the token is stored in App and in shared preferences, and
 * the user is sent to MainActivity or RegistActivity depending on whether a mobile number is
 * bound; most failures just finish the activity.
 */
package com.landeza.paipaicar.wxapi;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import com.loopj.android.http.RequestParams;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.landeza.paipaicar.App;
import com.landeza.paipaicar.BaseActivity;
import com.landeza.paipaicar.analytics.ApiService;
import com.landeza.paipaicar.callback.JsonResponseCallback;
import com.landeza.paipaicar.been.WechatLogin;
import com.landeza.paipaicar.been.WxLogin;
import com.landeza.paipaicar.been.WxUser;
import com.landeza.paipaicar.util.JsonUtil;
import com.landeza.paipaicar.util.LogUtil;
import com.landeza.paipaicar.util.PrefsHelper;
import com.landeza.paipaicar.ui.login.RegistActivity;
import com.landeza.paipaicar.ui.main.MainActivity;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {
    /**
     * Set on an OkHttp thread in requestUserInfo and read on the main thread by messageHandler.
     */
    WxUser wxUser;
    private SharedPreferences prefs2;
    private SharedPreferences.Editor prefsEditor2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs2 = PrefsHelper.getPrefs();
        prefsEditor2 = prefs2.edit();
        // Passes the launching intent to the WeChat SDK, which calls onReq or onResp on this
        // activity.
        App.getWxApi().handleIntent(getIntent(), this);
    }

    @Override
    public void handleClick(int viewId) {

    }

    /**
     * Starts a fresh authorization through a separately created API instance, asking for the
     * snsapi_userinfo scope. It runs when the profile request fails.
     */
    public void sendAuthRequest() {
        IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        api.registerApp("YOUR_WECHAT_APP_ID");
        api.handleIntent(getIntent(), this);
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        api.sendReq(req);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        LogUtil.log("onReq__________________________________________________");
    }

    @Override
    public void onResp(BaseResp resp) {
        LogUtil.log("onResp__________________________________________________");
        // A null response is ignored, and the activity stays open.
        if (resp != null) {
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    // The cast assumes an auth response; any exception here, including a failed
                    // cast, closes the screen.
                    try {
                        requestAccessToken(((SendAuth.Resp) resp).code);
                    } catch (Exception e) {
                        LogUtil.log("onResp__________________________________________________error");
                        finish();
                    }
                    break;
                default:
                    // Cancelled or denied in WeChat: this screen has no view, so it closes.
                    finish();
                    break;
            }
        }
    }

    private void requestAccessToken(String code) {
        String url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WECHAT_APP_ID&secret=YOUR_WECHAT_APP_SECRET&code="
                + code + "&grant_type=authorization_code";
        OkHttpClient httpclient = new OkHttpClient();
        Request request = new Request.Builder().url(url).build();
        // enqueue runs these callbacks on an OkHttp worker thread, not the main thread.
        httpclient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                finish();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                WxLogin wxLogin = App.getGson().fromJson(response.body().string(), WxLogin.class);
                // The userinfo call needs both the token and the openid; if either is missing, the
                // flow ends.
                if (wxLogin != null && !TextUtils.isEmpty(wxLogin.access_token) && !TextUtils.isEmpty(wxLogin.openid)) {
                    requestUserInfo(wxLogin.access_token, wxLogin.openid);
                } else {
                    finish();
                }
            }
        });
    }

    private void requestUserInfo(String access_token, String openid) {
        String url = "https://api.weixin.qq.com/sns/userinfo?access_token=" + access_token + "&openid=" + openid;
        OkHttpClient httpclient = new OkHttpClient();
        Request request = new Request.Builder().url(url).build();
        httpclient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                sendAuthRequest();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                wxUser = App.getGson().fromJson(response.body().string(), WxUser.class);
                // Hands off to the main thread through messageHandler, because loginWithUser and
                // the screen changes that follow run there. A null profile leaves the screen open.
                if (wxUser != null) {
                    messageHandler.sendEmptyMessage(0);
                }
            }
        });
    }

    /**
     * Message 0 runs loginWithUser with wxUser. Messages 1 and 2 both log into the chat server,
     * open RegistActivity or MainActivity, broadcast the action that closes the login screen, and
     * finish. Built with no looper argument, it uses the looper of the thread that constructs the
     * activity.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Intent intent = new Intent();
            switch (msg.what) {
                case 0:
                    loginWithUser(wxUser);
                    break;
                case 1:
                    App.loginChatServer();
                    intent.setClass(WXEntryActivity.this, RegistActivity.class);
                    startActivity(intent);
                    Intent intent2 = new Intent();
                    intent2.setAction("com_landeza_paipaicar_closeloginactivity");
                    sendBroadcast(intent2);
                    finish();
                    break;
                case 2:
                    App.loginChatServer();
                    intent.setClass(WXEntryActivity.this, MainActivity.class);
                    startActivity(intent);
                    Intent intent21 = new Intent();
                    intent21.setAction("com_landeza_paipaicar_closeloginactivity");
                    sendBroadcast(intent21);
                    finish();
                    break;
            }
        }
    };


    private void loginWithUser(final WxUser user) {

        // Sends the WeChat profile fields, plus App.launchTag as deviceId.
        RequestParams params = new RequestParams();
        params.put("deviceId", App.launchTag);
        params.put("openid", user.openid);
        params.put("nickname", user.nickname);
        params.put("sex", user.sex);
        params.put("province", user.province);
        params.put("city", user.city);
        params.put("headimgurl", user.headimgurl);
        params.put("unionid", user.unionid);

        new ApiService(this).wxLogin(params, new JsonResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                if (JsonUtil.isSuccess(response)) {
                    WechatLogin wechatLogin = JsonUtil.parseResult(response, WechatLogin.class);
                    App.token = wechatLogin.getLoginResult().getToken();
                    App.userData = wechatLogin.getLoginResult();
                    // commit writes synchronously, so the token is saved before the next screen
                    // opens.
                    prefsEditor2.putString("Token", App.token);
                    prefsEditor2.commit();
                    // Chooses the next screen: message 2 when a mobile number is bound, message 1
                    // otherwise.
                    if (App.isMobileBound()) {
                        messageHandler.sendEmptyMessage(2);
                    } else {
                        messageHandler.sendEmptyMessage(1);
                    }

                } else {
                    // A failed login with no msg field leaves the activity open, and so does a
                    // failure to read msg.
                    if (response.has("msg")) {
                        try {
                            Toast.makeText(WXEntryActivity.this, response.getString("msg"), Toast.LENGTH_SHORT).show();
                            finish();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void failure(String error) {
                finish();
            }
        });
    }
}
