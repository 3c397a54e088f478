/*
 * Runs the mobile-number login: the user types a number and a verification code, requests the
 * code, then submits both to the server, and a WeChat authorization request is offered too.
 * timerHandler is the hub. Message 4 starts a 60-second resend countdown that message 0 ticks each
 * second, message 3 shows ValidateCodePopup after server error 111, message 1 follows a successful
 * login, and message 2 opens ImportCarResultActivity. A cooperation account sees a three-second
 * import animation before that screen; any other account just closes this one. A broadcast with a
 * fixed action also closes the screen.
 */
package com.landeza.paipaicar.ui.login;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.landeza.paipaicar.App;
import com.landeza.paipaicar.BaseActivity;
import com.landeza.paipaicar.R;
import com.landeza.paipaicar.analytics.ApiService;
import com.landeza.paipaicar.callback.JsonResponseCallback;
import com.landeza.paipaicar.callback.SimpleCallback;
import com.landeza.paipaicar.been.CodeLogin;
import com.landeza.paipaicar.popup.ValidateCodePopup;
import com.landeza.paipaicar.ui.main.WebViewActivity;
import com.landeza.paipaicar.util.JsonUtil;
import com.landeza.paipaicar.util.PrefsHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements IWXAPIEventHandler
{
    /**
     * Filled only by a successful login response; messages 1 and 2 read it, so they depend on it
     * being set first.
     */
    CodeLogin codeLogin;
    /**
     * Created in onCreate; its completion callback starts the same countdown as a successful code
     * request.
     */
    ValidateCodePopup validateCodePopup;

    private ImageView closeButton;
    private EditText mobileInput;
    private EditText codeInput;
    private TextView getCodeButton;
    private TextView loginButton;
    private ImageView wechatButton;
    private TextView rulesText;

    private LinearLayout importAnimPage;
    private TextView importSuccessText;
    private TextView importProgressText;
    private ProgressBar importProgressBar;
    private TextView importDescText;
    private ImageView importSuccessIcon;

    /**
     * mobileEmpty and codeEmpty start true to match the empty fields and are kept current by the
     * text watchers, so button colours and login checks need not reread the fields.
     */
    private boolean mobileEmpty = true;
    private boolean codeEmpty = true;
    /**
     * Taken from the result object of an error 111 reply and handed to the popup together with the
     * number.
     */
    private String serverTime;
    /**
     * Seconds left before another code may be requested; 0 or less means no countdown is running,
     * which the click handler and the mobile watcher both test.
     */
    private int countdownSeconds = 0;
    /**
     * Built without an explicit Looper, so it runs on the looper of the thread that creates the
     * activity. The network callbacks, the popup callback and the animator all reach the views by
     * sending it numbered messages.
     */
    private Handler timerHandler = new Handler(){
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what){
                case 0://倒计时
                    // Each tick removes one second. Starting from 60, the label shows 60s down to
                    // 1s, and the tick that reaches 0 restores the normal label. The enabled
                    // background returns only if a number is typed.
                    countdownSeconds--;
                    if(countdownSeconds <= 0){
                        getCodeButton.setText(R.string.get_verification_code);
                        if(mobileEmpty){
                            getCodeButton.setBackgroundResource(R.drawable.circle_color6_radius3);
                        }else{
                            getCodeButton.setBackgroundResource(R.drawable.circle_color1_radius3);
                        }
                    }else{
                        startCountdown();
                    }
                    break;
                case 1://登录动画
                    // The chat server login runs for every successful login, before the choice
                    // between the animation and closing.
                    App.loginChatServer();
                    if(codeLogin.isCooperation == 1){
                        importAnimPage.setVisibility(View.VISIBLE);
                        importDescText.setText(codeLogin.cooperationDesc);
                        // The animation counts 0 to 100 linearly over 3000 ms, about one point
                        // every 30 ms; the bar and percentage text move together, reading 50% at
                        // 1.5 s.
                        ValueAnimator animator = ValueAnimator.ofInt(0, 100);
                        animator.setInterpolator(new LinearInterpolator());
                        animator.setDuration(3000);
                        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                int value = (Integer) animation.getAnimatedValue();
                                importProgressBar.setProgress(value);
                                importProgressText.setText(value + "%");
                            }
                        });
                        // Both end and cancel send message 2, so the result screen opens either
                        // way. A cancelled ValueAnimator also reports an end, which can send two
                        // messages; the isFinishing check in case 2 drops the second.
                        animator.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                timerHandler.sendEmptyMessage(2);
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {
                                timerHandler.sendEmptyMessage(2);
                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {
                            }
                        });
                        animator.start();
                    }else{
                        finish();
                    }
                    break;
                case 2://到结果页
                    // A login screen the user already closed opens nothing.
                    if (isFinishing()) {
                        break;
                    }
                    Intent intent = new Intent(LoginActivity.this, ImportCarResultActivity.class);
                    intent.putExtra("codeLogin", codeLogin);
                    startActivity(intent);
                    finish();
                    break;
                case 3:
                    // The popup is made focusable before it is shown so its input can take the
                    // keyboard. It is centred on the window using closeButton as the anchor view,
                    // then given the trimmed number and serverTime.
                    validateCodePopup.setFocusable(true);
                    validateCodePopup.showAtLocation(closeButton, Gravity.CENTER, 0, 0);
                    String mobileNumber = mobileInput.getText().toString().trim();
                    validateCodePopup.showCodeFor(mobileNumber,serverTime);
                    break;
                case 4:
                    // Starts the countdown at 60 with the grey background; this message is sent
                    // after a successful code request or when the popup completes.
                    countdownSeconds = 60;
                    getCodeButton.setBackgroundResource(R.drawable.circle_color6_radius3);
                    startCountdown();
                    break;
            }
        }
    };

    /**
     * Finishes this screen when the close action registered in onCreate is broadcast; it is
     * unregistered in onDestroy.
     */
    BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // prefs and prefsEditor are inherited fields; login stores the token through this editor,
        // so they are set before any request can be made.
        prefs = PrefsHelper.getPrefs();
        prefsEditor = prefs.edit();

        closeButton = (ImageView) findViewById(R.id.iv_login_close);
        mobileInput = (EditText) findViewById(R.id.et_login_mobile);
        codeInput = (EditText) findViewById(R.id.et_login_input_verification_code);
        getCodeButton = (TextView) findViewById(R.id.tv_login_get_verification_code);
        loginButton = (TextView) findViewById(R.id.tv_login_btn);
        wechatButton = (ImageView) findViewById(R.id.iv_login_4_wechat);
        rulesText = (TextView) findViewById(R.id.tv_rules);

        importAnimPage = (LinearLayout) findViewById(R.id.ll_login_import_anim_page);
        importSuccessText = (TextView) findViewById(R.id.tv_import_car_dialog_success);
        importProgressText = (TextView) findViewById(R.id.tv_import_car_dialog_progress_value);
        importProgressBar = (ProgressBar) findViewById(R.id.pb_import_car_dialog_loading);
        importDescText = (TextView) findViewById(R.id.tv_import_car_dialog_desc);
        importSuccessIcon = (ImageView) findViewById(R.id.iv_import_car_dialog_success);

        rulesText.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        bindInputWatchers();
        getCodeButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        wechatButton.setOnClickListener(this);

        // When the popup's flow completes, message 4 starts the resend countdown, just as a direct
        // success does. Its "15" matches the type sent in requestVerificationCode.
        validateCodePopup = new ValidateCodePopup(this, new SimpleCallback()
        {
            @Override
            public void onComplete()
            {
                timerHandler.sendEmptyMessage(4);
            }
        }, "15");

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com_landeza_paipaicar_closeloginactivity");
        registerReceiver(closeReceiver, intentFilter);
    }

    /**
     * After every edit, the two watchers keep mobileEmpty and codeEmpty in step with the fields
     * and recolour the buttons. The login button gets the enabled background only when both fields
     * hold text.
     */
    private void bindInputWatchers()
    {
        mobileInput.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                if (TextUtils.isEmpty(s.toString()))
                {
                    // During a countdown the code button keeps its grey background whatever is
                    // typed; message 0 restores the colour when the countdown ends.
                    if (countdownSeconds <= 0)
                    {
                        getCodeButton.setBackgroundResource(R.drawable.circle_color6_radius3);
                    }
                    mobileEmpty = true;
                }
                else
                {
                    if (countdownSeconds <= 0)
                    {
                        getCodeButton.setBackgroundResource(R.drawable.circle_color1_radius3);
                    }
                    mobileEmpty = false;
                }

                if (mobileEmpty || codeEmpty)
                {
                    loginButton.setBackgroundResource(R.drawable.circle_color6_radius8);
                }
                else
                {
                    loginButton.setBackgroundResource(R.drawable.circle_color1_radius8);
                }
            }
        });
        codeInput.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                if (TextUtils.isEmpty(s.toString()))
                {
                    codeEmpty = true;
                }
                else
                {
                    codeEmpty = false;
                }

                if (mobileEmpty || codeEmpty)
                {
                    loginButton.setBackgroundResource(R.drawable.circle_color6_radius8);
                }
                else
                {
                    loginButton.setBackgroundResource(R.drawable.circle_color1_radius8);
                }
            }
        });
    }

    @Override
    public void handleClick(int viewId)
    {
        // Every branch except the code button logs an analytics event before acting.
        switch (viewId)
        {
            case R.id.tv_rules:
                com.landeza.paipaicar.analytics.ApiClient.logUserAction("SNS_APP_3-4");
                startActivity(new Intent(this, WebViewActivity.class));
                break;
            case R.id.iv_login_close:
                com.landeza.paipaicar.analytics.ApiClient.logUserAction("SNS_APP_3-1");
                finish();
                break;
            case R.id.tv_login_get_verification_code:
                // A code request needs a typed, valid number and no running countdown. An empty
                // field does nothing, an invalid number shows a toast, and a tap during the
                // countdown is ignored silently.
                if (!mobileEmpty)
                {
                    String mobileNumber = mobileInput.getText().toString().trim();
                    if (JsonUtil.isValidPhone(mobileNumber))
                    {
                        if (countdownSeconds <= 0)
                        {
                            requestVerificationCode();
                        }
                    }
                    else
                    {
                        Toast.makeText(this, R.string.error_mobile_wrong_msg, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.tv_login_btn:
                com.landeza.paipaicar.analytics.ApiClient.logUserAction("SNS_APP_3-3");
                login();
                break;
            case R.id.iv_login_4_wechat:
                com.landeza.paipaicar.analytics.ApiClient.logUserAction("SNS_APP_3-2");
                loginWithWechat();
                break;
        }
    }

    /**
     * 请求验证码
     */
    private void requestVerificationCode()
    {
        // Sends the number with fixed type and verifCode values. showLoading is called after
        // sendVerifyCode returns, and both callbacks hide it.
        String mobileNumber = mobileInput.getText().toString().trim();

        RequestParams params = new RequestParams();
        params.put("mobile", mobileNumber);
        params.put("type", "15");
        params.put("verifCode", "1");
        new ApiService(this).sendVerifyCode(params, new JsonResponseCallback()
        {
            @Override
            public void onSuccess(JSONObject response)
            {
                hideLoading();
                try
                {
                    // A code of s_ok starts the countdown, and error_code 111 with a server_time
                    // in result opens the popup through message 3. Any other error shows the
                    // server's msg when present, while a JSON error is only printed.
                    if ("s_ok".equals(response.getString("code")))
                    {
                        timerHandler.sendEmptyMessage(4);
                    }
                    else if (response.has("error_code"))
                    {
                        if (TextUtils.equals("111", response.getString("error_code")))
                        {
                            JSONObject resultJsonObject = response.getJSONObject("result");
                            if (response.getJSONObject("result") != null && resultJsonObject.has("server_time"))
                            {
                                serverTime = resultJsonObject.getString("server_time");
                                timerHandler.sendEmptyMessage(3);
                            }
                        }
                        else if (response.has("msg"))
                        {
                            Toast.makeText(LoginActivity.this, "" + response.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void failure(String error)
            {
                hideLoading();
                showNetworkError();
            }
        });
        showLoading();
    }

    /**
     * Creates a WeChat API object, registers the app id, passes this activity's launch intent to
     * it with this activity as event handler, and sends an authorization request for the
     * snsapi_userinfo scope.
     */
    private void loginWithWechat()
    {
        IWXAPI WXApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        WXApi.registerApp("YOUR_WECHAT_APP_ID");
        WXApi.handleIntent(getIntent(), this);
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        WXApi.sendReq(req);
    }

    @Override
    public void onReq(BaseReq req)
    {

    }

    @Override
    public void onResp(BaseResp resp)
    {

    }

    /**
     * 登录
     */
    private void login()
    {
        // The checks run in order and stop at the first failure, each with its own toast: empty
        // number, invalid number, then empty code.
        if (mobileEmpty)
        {
            Toast.makeText(this, R.string.error_mobile_empty_msg, Toast.LENGTH_SHORT).show();
            return;
        }
        String mobile = mobileInput.getText().toString().trim();
        if (!JsonUtil.isValidPhone(mobile))
        {
            Toast.makeText(this, R.string.error_mobile_wrong_msg, Toast.LENGTH_SHORT).show();
            return;
        }

        String verificationCode = codeInput.getText().toString().trim();
        if (codeEmpty)
        {
            Toast.makeText(this, R.string.error_verification_code_msg, Toast.LENGTH_SHORT).show();
            return;
        }

        ApiService api = new ApiService(this);
        RequestParams params = new RequestParams();
        // deviceId is added only when App.launchTag holds text.
        if (!TextUtils.isEmpty(App.launchTag))
        {
            params.put("deviceId", App.launchTag);
        }
        params.put("mobile", mobile);
        params.put("code", verificationCode);
        api.codeLogin(params, new JsonResponseCallback()
        {
            @Override
            public void onSuccess(JSONObject response)
            {
                hideLoading();
                // On success, the parsed CodeLogin becomes the app's user data and token, message
                // 1 starts the post-login flow, and the token is saved under "Token". A null parse
                // result does nothing further, leaving the screen as it is.
                if (JsonUtil.isSuccess(response))
                {
                    codeLogin = JsonUtil.parseResult(response, CodeLogin.class);
                    if (codeLogin != null)
                    {
                        App.userData = codeLogin.loginResult;
                        App.token = codeLogin.loginResult.getToken();
                        timerHandler.sendEmptyMessage(1);
                        prefsEditor.putString("Token", App.token);
                        prefsEditor.commit();
                    }
                }
                else
                {
                    if (response.has("msg"))
                    {
                        try
                        {
                            Toast.makeText(LoginActivity.this, "" + response.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void failure(String error)
            {
                hideLoading();
                showNetworkError();
            }
        });
        showLoading();
    }

    /**
     * Each call shows the current seconds and schedules exactly one tick a second later; message 0
     * calls back here while seconds remain, which forms the one-second loop.
     */
    public void startCountdown()
    {
        getCodeButton.setText(countdownSeconds + "s");
        timerHandler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                timerHandler.sendEmptyMessage(0);
            }
        }, 1000);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Removing every pending callback and message stops a queued countdown tick or
        // result-screen message from touching views after destruction; the receiver registered in
        // onCreate is released next.
        timerHandler.removeCallbacksAndMessages(null);
        unregisterReceiver(closeReceiver);
    }

}
