/*
 * Second step of changing the bound phone number: the user enters a new number, requests an SMS
 * code for it and submits both. Two text watchers keep the mobileEmpty and codeEmpty flags and the
 * button colours in step with the fields, and the countdown value decides whether the get-code
 * button may be recoloured. Requests go through ApiService and report back by posting message
 * codes to handler. The handler runs the countdown ticks, shows ValidateCodePopup when the server
 * replies with error_code 111, and finishes the screen once the new number is accepted with step
 * 1.
 */
package com.landeza.paipaicar.ui.account;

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

public class ChangeBandMobileNextStepActivity extends BaseActivity {
    TextView titleText;//标题文字
    View titleBottomLine;//标题下划线
    private EditText mobileInput;
    private EditText verificationCodeInput;
    private TextView getCodeButton;
    private TextView nextStepButton;
    ValidateCodePopup validateCodePopup;
    private String serverTime;

    /**
     * These flags track whether each field's raw text is empty, so spaces count as text here,
     * while the request methods trim before checking. Both start true to match the empty fields at
     * launch.
     */
    private boolean mobileEmpty = true;
    private boolean codeEmpty = true;
    /**
     * Seconds left in the resend countdown; while it is above 0 the get-code button stays grey and
     * its clicks do nothing.
     */
    private int countdownSeconds = 0;

    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Code 1 means the new number was accepted, and the screen simply closes.
                case 1:
                    finish();
                    break;
                // Code 0 is one countdown tick. When the count reaches 0, the label resets and the
                // colour follows the mobile field at that moment, so the button is grey if the
                // user cleared the number during the countdown.
                case 0:
                    countdownSeconds--;
                    if (countdownSeconds <= 0) {
                        getCodeButton.setText(R.string.get_verification_code);
                        if (mobileEmpty) {
                            getCodeButton.setBackgroundResource(R.drawable.circle_color6_radius3);
                        } else {
                            getCodeButton.setBackgroundResource(R.drawable.circle_color1_radius3);
                        }
                    } else {
                        startCountdown();
                    }
                    break;
                // The popup gets the number that is in the field at this moment, trimmed, together
                // with the server_time saved from the 111 reply.
                case 3:
                    validateCodePopup.setFocusable(true);
                    validateCodePopup.showAtLocation(titleBottomLine, Gravity.CENTER, 0, 0);
                    String phonenum = mobileInput.getText().toString().trim();
                    validateCodePopup.showCodeFor(phonenum, serverTime);
                    break;

                // Code 4 comes from s_ok or from the popup's onComplete; it closes the popup and
                // starts 60 one-second ticks with the button grey.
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
        setContentView(R.layout.acitivity_change_band_mobile_next_step);
        // initTitleBar runs first so that titleBottomLine, the popup's anchor for code 3, exists
        // before any request can be made.
        initTitleBar();

        //验证码弹窗
        validateCodePopup = new ValidateCodePopup(this, new SimpleCallback() {
            @Override
            public void onComplete() {
                handler.sendEmptyMessage(4);
            }
        }, "16");

        mobileInput = (EditText) findViewById(R.id.et_chang_mobile_next_step);
        verificationCodeInput = (EditText) findViewById(R.id.et_chang_mobile_verification_next_step);
        getCodeButton = (TextView) findViewById(R.id.tv_change_band_mobile_next_step_get_verification_code);
        nextStepButton = (TextView) findViewById(R.id.tv_chang_band_mobile_next_step);

        /** 手机号码输入框更改事件 */
        mobileInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // During a countdown the get-code background stays grey and only the flag changes;
                // the tick that ends the countdown picks the colour from mobileEmpty.
                if (TextUtils.isEmpty(s.toString())) {
                    if (countdownSeconds <= 0) {
                        getCodeButton.setBackgroundResource(R.drawable.circle_color6_radius3);
                    }
                    mobileEmpty = true;
                } else {
                    if (countdownSeconds <= 0) {
                        getCodeButton.setBackgroundResource(R.drawable.circle_color1_radius3);
                    }
                    mobileEmpty = false;
                }
                // The next-step button turns active only when both fields hold text; the code
                // watcher repeats this check because either field can be the last to change.
                if (mobileEmpty || codeEmpty) {
                    nextStepButton.setBackgroundResource(R.drawable.circle_color6_radius8);
                } else {
                    nextStepButton.setBackgroundResource(R.drawable.circle_color1_radius8);
                }
            }
        });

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
                // Updates only codeEmpty, since the get-code button does not depend on the code
                // field.
                if (TextUtils.isEmpty(s.toString())) {
                    codeEmpty = true;
                } else {
                    codeEmpty = false;
                }
                if (mobileEmpty || codeEmpty) {
                    nextStepButton.setBackgroundResource(R.drawable.circle_color6_radius8);
                } else {
                    nextStepButton.setBackgroundResource(R.drawable.circle_color1_radius8);
                }
            }
        });

        getCodeButton.setOnClickListener(this);
        nextStepButton.setOnClickListener(this);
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
        titleText = (TextView) findViewById(R.id.tv_title_txt);//标题
        titleBottomLine = findViewById(R.id.view_title_bar_bottom_line);
        titleText.setText(R.string.changebandmobile_page_title_txt);
    }

    /**
     * 事件处理（按钮点击等）
     */
    @Override
    public void handleClick(int rid) {
        // Next-step clicks are not gated by the flags; submitVerificationCode does its own checks.
        switch (rid) {
            case R.id.tv_chang_band_mobile_next_step://下一步
                submitVerificationCode();
                break;
            // With mobileEmpty set, the click does nothing; a number that passes isValidPhone
            // still has to wait until countdownSeconds is 0 or less.
            case R.id.tv_change_band_mobile_next_step_get_verification_code://获取验证码
                // isValidPhone is checked here and again in requestVerificationCode, so an invalid
                // number only shows a toast.
                if (!mobileEmpty) {
                    String mobile = mobileInput.getText().toString().trim();
                    if (!JsonUtil.isValidPhone(mobile)) {
                        Toast.makeText(this, R.string.error_mobile_wrong_msg, Toast.LENGTH_SHORT).show();
                    } else {
                        if (countdownSeconds <= 0) {
                            requestVerificationCode();
                        }
                    }
                }

                break;
        }
    }

    /**
     * 提交验证码
     */
    void submitVerificationCode() {
        // Nothing is sent unless both trimmed fields have text; a filled but invalid number shows
        // the wrong-number toast instead.
        final String verificationCode = verificationCodeInput.getText().toString().trim();
        if (!TextUtils.isEmpty(verificationCode)) {
            String mobile = mobileInput.getText().toString().trim();
            if (!TextUtils.isEmpty(mobile)) {
                if (!JsonUtil.isValidPhone(mobile)) {
                    Toast.makeText(this, R.string.error_mobile_wrong_msg, Toast.LENGTH_SHORT).show();
                } else {
                    RequestParams params = new RequestParams();
                    params.put("mobile", mobile);
                    params.put("code", verificationCode);
                    // Sends step 1 with the new number, where the first screen sends step 0 with
                    // the old one.
                    params.put("step", "1");
                    new ApiService(ChangeBandMobileNextStepActivity.this).updateMobile(params, new JsonResponseCallback() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            hideLoading();
                            // A rejection shows the server's msg if present and keeps the screen
                            // open so the user can try again.
                            if (JsonUtil.isSuccess(response)) {
                                handler.sendEmptyMessage(1);
                            } else {
                                if (response.has("msg")) {
                                    try {
                                        Toast.makeText(ChangeBandMobileNextStepActivity.this, response.getString("msg"), Toast.LENGTH_SHORT).show();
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
        }
    }

    /**
     * 请求短信验证码
     */
    private void requestVerificationCode() {
        // Trims and validates the field itself; with an empty field nothing is sent and no toast
        // appears.
        String mobile = mobileInput.getText().toString().trim();
        if (!TextUtils.isEmpty(mobile)) {
            if (!JsonUtil.isValidPhone(mobile)) {
                Toast.makeText(this, R.string.error_mobile_wrong_msg, Toast.LENGTH_SHORT).show();
            } else {
                RequestParams params = new RequestParams();
                params.put("mobile", mobile);
                params.put("type", "16");
                params.put("verifCode", "1");
                new ApiService(ChangeBandMobileNextStepActivity.this).sendVerifyCode(params, new JsonResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        hideLoading();

                        try {
                            // s_ok posts 4 to start the countdown, error_code 111 with
                            // result.server_time posts 3 for the popup, and other errors show msg.
                            // A missing field throws JSONException, which is only logged, so no
                            // message is posted.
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
                                            Toast.makeText(ChangeBandMobileNextStepActivity.this, "" + response.getString("msg"), Toast.LENGTH_SHORT).show();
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
                // The loading indicator is shown only when a request was actually sent, and it is
                // hidden in both callbacks.
                showLoading();
            }
        }
    }

    /**
     * Displays the remaining seconds and posts the next tick one second later. Handler case 0
     * calls back here until the count reaches 0, so a count of 60 gives labels from 60s down to
     * 1s.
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
