/*
 * Lets the user send a suggestion with a contact number. The bottom button reaches handleClick,
 * which calls submitOpinion. That method checks both fields, posts them as content and mobile
 * through ApiService.addSuggest, and shows the loading view. A successful answer goes to
 * messageHandler, which toasts and closes the screen. A refused answer toasts the server's msg,
 * and a failed request shows the network error; both clear the loading view and leave the screen
 * open.
 */
package com.landeza.paipaicar.ui.account;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.landeza.paipaicar.BaseActivity;
import com.landeza.paipaicar.R;
import com.landeza.paipaicar.analytics.ApiClient;
import com.landeza.paipaicar.analytics.ApiService;
import com.landeza.paipaicar.callback.JsonResponseCallback;
import com.landeza.paipaicar.util.JsonUtil;

import org.json.JSONObject;

/**
 * @Description:意见建议界面
 */

public class OpinionAdviceActivity extends BaseActivity {

    /**
     * 标题
     */
    TextView titleView;
    /**
     * 按钮
     */
    private RelativeLayout bottomButton;
    /**
     * 意见edit
     */
    private EditText opinionEdit;

    /**
     * 手机号edit
     */
    private EditText mobileEdit;


    /**
     * Callbacks from the request are routed through this main-thread handler, so the toast and
     * finish() run on the UI thread; what 0 means is that the submission went through.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Sent only for an s_ok answer; a refusal or a failed request keeps the screen
                // and its text so that the user can submit again.
                case 0:
                    Toast.makeText(OpinionAdviceActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_opinion_advice);
        // The button registers the activity itself as its click listener; the clicked view's id is
        // then matched in handleClick.
        bottomButton = (RelativeLayout) findViewById(R.id.rl_bottom_btn);
        opinionEdit = (EditText) findViewById(R.id.et_opinion_advice);
        mobileEdit = (EditText) findViewById(R.id.et_opinion_advice_mobile);
        bottomButton.setOnClickListener(this);
        initTitleBar();
    }


    /**
     * 标题栏设置
     */
    void initTitleBar() {
        findViewById(R.id.rl_title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This action is logged before onBackPressed, which logs one more, so one tap on
                // the arrow records two actions.
                ApiClient.logUserAction("SNS_APP_62-1");//意见建议_返回按钮点击统计
                onBackPressed();
            }
        });
        titleView = (TextView) findViewById(R.id.tv_title_txt);
        titleView.setText(R.string.opinio_advice_page_title_txt);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ApiClient.logUserAction("SNS_APP_61-1");//关于拍拍_返回按钮点击统计
    }

    @Override
    public void handleClick(int v) {
        switch (v) {
            case R.id.rl_bottom_btn:
                // The click is logged before validation, so it is recorded even when a field is
                // empty and nothing is sent.
                ApiClient.logUserAction("SNS_APP_62-2");//意见建议_提交按钮点击统计
                submitOpinion();
                break;
        }
    }

    /**
     * 提交方案
     */
    private void submitOpinion() {
        RequestParams params = new RequestParams();
        // Neither value is trimmed, so text made only of spaces passes the emptiness checks below.
        String content = opinionEdit.getText().toString();
        String mobile = mobileEdit.getText().toString();
        // Content is checked before mobile, so with both fields empty only the opinion prompt is
        // shown.
        if (TextUtils.isEmpty(content)) {
            Toast.makeText(this, "请留下您的宝贵意见", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(mobile)) {
            Toast.makeText(this, "请留下您的联系号码", Toast.LENGTH_SHORT).show();
        } else {
            // The params are filled only after both checks pass; until then the RequestParams
            // object is simply dropped.
            params.put("content", content);
            params.put("mobile", mobile);
            ApiService apiService = new ApiService(this);
            apiService.addSuggest(params, new JsonResponseCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    if (JsonUtil.isSuccess(response)) {
                        // The success path does not hide the loading view here; it posts message 0
                        // so the toast and finish() happen in the handler.
                        messageHandler.sendEmptyMessage(0);
                    } else {
                        hideLoading();
                        // optString returns an empty string when the answer has no msg, so the
                        // toast can be blank.
                        Toast.makeText(OpinionAdviceActivity.this, response.optString("msg"), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void failure(String error) {
                    // A failed request clears the loading view before the error is shown, and both
                    // fields keep their text for another try.
                    hideLoading();
                    showNetworkError();
                }
            });
            // Called after the request is queued; on success the loading view stays until
            // finish().
            showLoading();
        }
    }
}
