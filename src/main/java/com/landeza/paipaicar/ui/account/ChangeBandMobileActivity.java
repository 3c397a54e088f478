/*
 * First step of changing the bound phone number: the user confirms the current number, passed in
 * as the mobile extra, with an SMS code. requestVerificationCode asks the server to send a code. A
 * direct success starts a 60-second resend countdown, while error_code 111 with a server_time
 * opens ValidateCodePopup, whose completion callback starts the same countdown.
 * submitVerificationCode sends the typed code with step 0 and, on success, replaces this screen
 * with ChangeBandMobileNextStepActivity. UI changes from network callbacks and timer ticks go
 * through handler message codes, and countdownSeconds is shared between the tick loop and the
 * get-code button guard.
 */
package com.landeza.paipaicar.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.landeza.paipaicar.BaseActivity;
import com.landeza.paipaicar.R;
import com.landeza.paipaicar.analytics.ApiService;
import com.landeza.paipaicar.callback.JsonResponseCallback;
import com.landeza.paipaicar.callback.SimpleCallback;
import com.landeza.paipaicar.util.JsonUtil;
import com.landeza.paipaicar.popup.ValidateCodePopup;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定手机
 */
public class ChangeBandMobileActivity extends BaseActivity {

    private String mobile;
    TextView titleText;//标题文字
    View titleBottomLine;//标题下划线
    TextView mobileNumText;//手机号
    EditText verificationCodeInput;//输入验证码
    TextView getCodeButton;//获取验证码
    TextView nextStepButton;//下一步
    ValidateCodePopup validateCodePopup;
    /**
     * Holds the server_time from the 111 error response; it is handed to the popup together with
     * mobile when message 3 is handled.
     */
    private String serverTime;

    /**
     * Seconds left before another code may be requested; 0 or less means the get-code button is
     * active.
     */
    private int countdownSeconds = 0;

    private Handler handler = new Handler() {//处理事件
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Code 1 means step 0 was accepted: the next screen is opened and this one
                // finishes, so back does not return to it.
                case 1:
                    Intent intent = new Intent(ChangeBandMobileActivity.this, ChangeBandMobileNextStepActivity.class);
                    startActivity(intent);
                    finish();
                    break;
                // Code 0 is one countdown tick. Starting from 60, the tick that brings the value
                // to 0 restores the button label and colour, and any other tick schedules the next
                // one, so the label runs 60s, 59s ... 1s.
                case 0:
                    countdownSeconds--;
                    if (countdownSeconds <= 0) {
                        getCodeButton.setText(R.string.get_verification_code);
                        getCodeButton.setBackgroundResource(R.drawable.circle_color1_radius3);
                    } else {
                        startCountdown();
                    }
                    break;

                // The popup anchors on the title bar's bottom line, so initTitleBar must have run
                // before code 3 arrives.
                case 3: //弹出验证码框
                    validateCodePopup.setFocusable(true);
                    validateCodePopup.showAtLocation(titleBottomLine, Gravity.CENTER, 0, 0);
                    validateCodePopup.showCodeFor(mobile, serverTime);
                    break;

                // Code 4 comes from either a direct s_ok reply or the popup's onComplete; it
                // closes the popup if it is open and starts a 60-second countdown with the button
                // greyed.
                case 4:
                    if (validateCodePopup.isShowing()) {
                        validateCodePopup.dismiss();
                    }

                    countdownSeconds = 60;
                    startCountdown();
                    getCodeButton.setBackgroundResource(R.drawable.circle_color6_radius3);
                    break;
            }
        }
    };


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acitivity_change_band_mobile);
        mobile = this.getIntent().getStringExtra("mobile");

        //验证码弹窗
        validateCodePopup = new ValidateCodePopup(this, new SimpleCallback() {
            @Override
            public void onComplete() {
                handler.sendEmptyMessage(4);
            }
        }, "16");


        mobileNumText = (TextView) this.findViewById(R.id.tv_chang_band_mobile_num);
        getCodeButton = (TextView) this.findViewById(R.id.tv_change_band_mobile_get_verification_code);
        verificationCodeInput = (EditText) this.findViewById(R.id.et_chang_band_mobile_input_verification_code);
        nextStepButton = (TextView) this.findViewById(R.id.tv_chang_band_mobile_next_step);
        getCodeButton.setOnClickListener(this);
        nextStepButton.setOnClickListener(this);

        // Without a mobile extra the screen closes at once; this check runs after the click
        // listeners are set but before any text is derived from mobile.
        if (TextUtils.isEmpty(mobile)) {
            finish();
            return;
        }
        // Masks the middle digits, keeping the first three characters and everything from index 7
        // on: 12345678901 shows as 123****8901. The number must have at least seven characters.
        mobileNumText.setText(mobile.substring(0, 3) + "****" + mobile.substring(7, mobile.length()));
        initTitleBar();

        /** 验证码输入框更改事件 */
        verificationCodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only recolours the next-step button; clicks on it are handled whatever its
                // colour.
                String verificationCode = verificationCodeInput.getText().toString().trim();
                if (TextUtils.isEmpty(verificationCode)) {
                    nextStepButton.setBackgroundResource(R.drawable.circle_color6_radius8);
                } else {
                    nextStepButton.setBackgroundResource(R.drawable.circle_color1_radius8);
                }

            }
        });

    }

    /**
     * 初始化标题
     */
    void initTitleBar() {
        findViewById(R.id.rl_title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        titleText = (TextView) findViewById(R.id.tv_title_txt);
        titleBottomLine = findViewById(R.id.view_title_bar_bottom_line);
        titleText.setText(R.string.changebandmobile_page_title_txt);
    }

    /**
     * 事件处理（按钮点击等）
     */
    @Override
    public void handleClick(int rid) {
        switch (rid) {

            // submitVerificationCode sends nothing when the trimmed code is blank, so the toast
            // that follows tells the user why nothing happened.
            case R.id.tv_chang_band_mobile_next_step://下一步按钮
                String verificationCode = verificationCodeInput.getText().toString().trim();
                submitVerificationCode();
                if (TextUtils.isEmpty(verificationCode)) {
                    Toast.makeText(this, R.string.error_verification_code_msg, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tv_change_band_mobile_get_verification_code://获取验证码
                // Clicks during the countdown are ignored, so no second request is sent while a
                // tick loop is running.
                if (countdownSeconds <= 0) {
                    requestVerificationCode();
                }
                break;
        }
    }

    /**
     * 提交验证码
     */
    void submitVerificationCode() {
        String verificationCode = verificationCodeInput.getText().toString().trim();
        if (!TextUtils.isEmpty(verificationCode)) {
            RequestParams params = new RequestParams();
            params.put("mobile", mobile);
            params.put("code", verificationCode);
            // This screen sends step 0 with the current number; the next screen sends step 1 with
            // the new one.
            params.put("step", "0");
            new ApiService(ChangeBandMobileActivity.this).updateMobile(params, new JsonResponseCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    hideLoading();
                    // On a rejection, the server's msg text is shown if present; otherwise nothing
                    // is shown.
                    if (JsonUtil.isSuccess(response)) {
                        handler.sendEmptyMessage(1);
                    } else {
                        if (response.has("msg")) {
                            try {
                                Toast.makeText(ChangeBandMobileActivity.this, response.getString("msg"), Toast.LENGTH_SHORT).show();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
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
    }

    /**
     * 请求短信验证码
     */
    private void requestVerificationCode() {
        RequestParams params = new RequestParams();
        params.put("mobile", mobile);
        params.put("type", "16");
        params.put("verifCode", "1");
        new ApiService(ChangeBandMobileActivity.this).sendVerifyCode(params, new JsonResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                hideLoading();

                try {
                    // There are three outcomes: s_ok posts code 4, error_code 111 with a result
                    // holding server_time posts code 3 for the popup, and any other error_code
                    // shows msg. A missing code or result field throws JSONException, which is
                    // only logged.
                    if ("s_ok".equals(response.getString("code"))) {
                        handler.sendEmptyMessage(4);
                    } else {
                        if (response.has("error_code")) {
                            if (TextUtils.equals("111", response.getString("error_code"))) {
                                JSONObject json = response.getJSONObject("result");
                                if (response.getJSONObject("result") != null && json.has("server_time")) {
                                    serverTime = json.getString("server_time");
                                    handler.sendEmptyMessage(3);
                                }
                            } else {
                                if (response.has("msg")) {
                                    Toast.makeText(ChangeBandMobileActivity.this, "" + response.getString("msg"), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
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
     * 获取验证码，60秒倒计时
     */
    public void startCountdown() {
        getCodeButton.setText(countdownSeconds + "s");
        handler.postDelayed(new Runnable() {
            public void run() {
                handler.sendEmptyMessage(0);
            }
        }, 1000);
    }

    @Override
    protected void onDestroy() {
        // Ends the countdown's pending ticks with the screen.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
