/*
 * Signs a user in or registers them with a mobile number and a verification code, then stores the
 * returned login and closes itself. Clicks arrive in handleClick: the code button calls
 * sendVerificationCode and the submit button calls submitRegist. Both post to ApiService and react
 * in JSON callbacks. The handler drives the code button's 60-second countdown and shows
 * ValidateCodePopup when the server asks for an extra check. Two text watchers keep the
 * mobileEmpty and codeEmpty flags in step with the fields, and both the click checks and the
 * button backgrounds read those flags.
 */
package com.landeza.paipaicar.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.landeza.paipaicar.App;
import com.landeza.paipaicar.BaseActivity;
import com.landeza.paipaicar.R;
import com.landeza.paipaicar.analytics.ApiClient;
import com.landeza.paipaicar.analytics.ApiService;
import com.landeza.paipaicar.callback.JsonResponseCallback;
import com.landeza.paipaicar.callback.SimpleCallback;
import com.landeza.paipaicar.been.CodeLogin;
import com.landeza.paipaicar.util.JsonUtil;
import com.landeza.paipaicar.popup.ValidateCodePopup;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册页面
 */

public class RegistActivity extends BaseActivity {

    private RelativeLayout backLayout;
    private EditText mobileEdit;
    private EditText codeEdit;
    private TextView codeButton;
    private TextView submitButton;
    /**
     * Built in onCreate with type "15", the same type sendVerificationCode sends. Its completion
     * callback starts the countdown through message 4.
     */
    ValidateCodePopup codePopup;
    /**
     * Set from result.server_time when the code request answers with error 111, then handed to the
     * popup by message 3.
     */
    private String serverTime;

    /**
     * Both flags start true to match the empty fields, and only the text watchers change them.
     * They test the untrimmed text, while submitRegist trims it before its own checks.
     */
    private boolean mobileEmpty = true;
    private boolean codeEmpty = true;
    /**
     * Seconds left before another code may be requested; 0 or less means idle. Message 4 sets it
     * to 60 and each message 0 takes one off.
     */
    private int countdown = 0;

    /**
     * Created on the activity's thread, so every case below runs there and may touch the views
     * directly.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // One tick, sent by startCountdown one second after it shows the number. When
                // countdown is 1 the decrement reaches 0, so the label goes back to the get-code
                // text. The background then follows mobileEmpty, because the mobile watcher leaves
                // it alone while the count runs.
                case 0:
                    countdown--;
                    if (countdown <= 0) {
                        codeButton.setText(R.string.get_verification_code);
                        if (mobileEmpty) {
                            codeButton.setBackgroundResource(R.drawable.circle_color6_radius3);
                        } else {
                            codeButton.setBackgroundResource(R.drawable.circle_color1_radius3);
                        }
                    } else {
                        startCountdown();
                    }
                    break;
                // Starts a countdown. From 60 the button reads "60s", then "59s" a second later,
                // down to "1s", and about 60 s after this message, message 0 restores it.
                // Meanwhile it keeps the color6 background, the same one used for an empty mobile
                // field.
                case 4:
                    countdown = 60;
                    codeButton.setBackgroundResource(R.drawable.circle_color6_radius3);
                    startCountdown();
                    break;
                // Sent when the server answers error 111. Shows the popup centred over the back
                // layout, with the trimmed mobile and the server time from that answer.
                case 3:
                    codePopup.setFocusable(true);
                    codePopup.showAtLocation(backLayout, Gravity.CENTER, 0, 0);
                    String mobile = mobileEdit.getText().toString().trim();
                    codePopup.showCodeFor(mobile, serverTime);
                    break;
            }
        }
        ;
    };

    CodeLogin codeLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist);
        backLayout = (RelativeLayout) findViewById(R.id.rl_regist_back);
        mobileEdit = (EditText) findViewById(R.id.et_regist_mobile);
        codeEdit = (EditText) findViewById(R.id.et_regist_verification_code);
        codeButton = (TextView) findViewById(R.id.tv_regist_get_verification_code);
        submitButton = (TextView) findViewById(R.id.tv_regist_btn);

        addTextWatchers();

        codeButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        backLayout.setOnClickListener(this);

        // Once the user completes the popup's check, the same countdown starts as after a direct
        // success.
        codePopup = new ValidateCodePopup(this, new SimpleCallback() {
            @Override
            public void onComplete() {
                handler.sendEmptyMessage(4);
            }
        }, "15");
    }

    @Override
    public void handleClick(int id) {
        switch (id) {
            case R.id.rl_regist_back:
                ApiClient.logUserAction("SNS_APP_5-1");
                finish();
                break;
            // A code is requested only when the mobile is non-empty, valid, and no countdown is
            // running. Taps during a countdown do nothing and show no message.
            case R.id.tv_regist_get_verification_code:
                if (mobileEmpty)
                    break;
                if (JsonUtil.isValidPhone(mobileEdit.getText().toString().trim())) {
                    if (countdown <= 0) {
                        sendVerificationCode();
                    }
                } else {
                    Toast.makeText(this, R.string.error_mobile_wrong_msg, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tv_regist_btn:
                ApiClient.logUserAction("SNS_APP_5-2");
                submitRegist();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ApiClient.logUserAction("SNS_APP_4-1");
    }

    /***
     * 提交注册
     */
    void submitRegist() {
        // Checks run in this order and stop at the first failure, each with its own toast: empty
        // mobile, invalid mobile, empty code. The code's format is not checked here.
        if (mobileEmpty) {
            Toast.makeText(this, R.string.error_mobile_empty_msg, Toast.LENGTH_SHORT).show();
            return;
        }

        String mobile = mobileEdit.getText().toString().trim();
        if (!JsonUtil.isValidPhone(mobile)) {
            Toast.makeText(this, R.string.error_mobile_wrong_msg, Toast.LENGTH_SHORT).show();
            return;
        }

        String code = codeEdit.getText().toString().trim();
        if (codeEmpty) {
            Toast.makeText(this, R.string.error_verification_code_msg, Toast.LENGTH_SHORT).show();
            return;
        }

        // deviceId is sent only when App.launchTag is non-empty; mobile and code go trimmed.
        ApiService apiService = new ApiService(this);
        RequestParams params = new RequestParams();
        if (!TextUtils.isEmpty(App.launchTag)) {
            params.put("deviceId", App.launchTag);
        }
        params.put("mobile", mobile);
        params.put("code", code);

        apiService.codeLogin(params, new JsonResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                hideLoading();
                // On success the session is set up in this order: App user data and token, the
                // token saved under "Token" in prefs, the chat login, then a broadcast of the
                // close-login action and finish. If the result does not parse, none of this
                // happens and the screen stays open with the loader hidden.
                if (JsonUtil.isSuccess(response)) {
                    codeLogin = JsonUtil.parseResult(response, CodeLogin.class);
                    if (codeLogin == null)
                        return;
                    App.userData = codeLogin.loginResult;
                    App.token = codeLogin.loginResult.getToken();
                    handler.sendEmptyMessage(1);
                    prefsEditor.putString("Token", App.token);
                    prefsEditor.commit();
                    App.loginChatServer();
                    Intent intent = new Intent();
                    intent.setAction("com_landeza_paipaicar_closeloginactivity");
                    sendBroadcast(intent);
                    finish();
                } else {
                    // A failed result with no "msg" field hides the loader and shows nothing.
                    if (response.has("msg")) {
                        try {
                            Toast.makeText(RegistActivity.this, response.getString("msg"), Toast.LENGTH_SHORT).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void failure(String msg) {
                hideLoading();
                showNetworkError();
            }
        });
        // The loader is shown after the request is issued; both callbacks hide it again.
        showLoading();
    }

    private void addTextWatchers() {
        mobileEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // The code button's background changes only when no countdown is running, so typing
            // during a countdown keeps the countdown look. The submit button gets the color1
            // background only when both fields are non-empty.
            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s.toString())) {
                    if (countdown <= 0) {
                        codeButton.setBackgroundResource(R.drawable.circle_color6_radius3);
                    }
                    mobileEmpty = true;
                } else {
                    if (countdown <= 0) {
                        codeButton.setBackgroundResource(R.drawable.circle_color1_radius3);
                    }
                    mobileEmpty = false;
                }
                if (mobileEmpty || codeEmpty) {
                    submitButton.setBackgroundResource(R.drawable.circle_color6_radius8);
                } else {
                    submitButton.setBackgroundResource(R.drawable.circle_color1_radius8);
                }
            }
        });

        codeEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Mirrors the mobile watcher for the code field, updating only codeEmpty and the
                // submit background.
                if (TextUtils.isEmpty(s.toString())) {
                    codeEmpty = true;
                } else {
                    codeEmpty = false;
                }
                if (mobileEmpty || codeEmpty) {
                    submitButton.setBackgroundResource(R.drawable.circle_color6_radius8);
                } else {
                    submitButton.setBackgroundResource(R.drawable.circle_color1_radius8);
                }
            }
        });
    }

    /***
     * 获取验证码
     */
    private void sendVerificationCode() {
        // Called only from handleClick after the mobile has passed isValidPhone. Type "15" is the
        // same value given to codePopup.
        String mobile = mobileEdit.getText().toString().trim();

        RequestParams params = new RequestParams();
        params.put("mobile", mobile);
        params.put("type", "15");
        params.put("verifCode", "1");

        ApiService apiService = new ApiService(this);
        apiService.sendVerifyCode(params, new JsonResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                hideLoading();
                try {
                    // Three outcomes. "s_ok" starts the countdown. error_code "111" with a
                    // server_time in result opens the popup, and the popup's completion starts the
                    // countdown instead. Any other error with a msg shows it. A missing "code" or
                    // "result" throws JSONException, which is only printed, so the user sees
                    // nothing.
                    if ("s_ok".equals(response.getString("code"))) {
                        handler.sendEmptyMessage(4);
                    } else {
                        if (response.has("error_code")) {
                            if (TextUtils.equals("111", response.getString("error_code"))) {
                                JSONObject result = response.getJSONObject("result");
                                if (response.getJSONObject("result") != null && result.has("server_time")) {
                                    serverTime = result.getString("server_time");
                                    handler.sendEmptyMessage(3);
                                }
                            } else {
                                if (response.has("msg")) {
                                    Toast.makeText(RegistActivity.this, "" + response.getString("msg"), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failure(String msg) {
                hideLoading();
                showNetworkError();
            }
        });
        showLoading();
    }

    /**
     * Shows the current count and schedules one tick a second later. That tick's message 0 calls
     * back here until the count runs out.
     */
    public void startCountdown() {
        codeButton.setText(countdown + "s");
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                handler.sendEmptyMessage(0);
            }
        }, 1000);
    }
}
