/*
 * Lets the user report a comment passed in as the commentItem extra. Six check boxes act as a
 * single choice: each tap clears the others and stores that box's string resource in reason. The
 * confirm button sends commentId, the reason and, when filled, the trimmed description through
 * ApiService.reportComment. A successful answer toasts and closes the screen, and a failed request
 * shows the network error; nothing is sent until a reason has been picked.
 */
package com.landeza.paipaicar.ui.account;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.landeza.paipaicar.BaseActivity;
import com.landeza.paipaicar.R;
import com.landeza.paipaicar.analytics.ApiClient;
import com.landeza.paipaicar.analytics.ApiService;
import com.landeza.paipaicar.been.CarCommentsBean;
import com.landeza.paipaicar.callback.JsonResponseCallback;
import com.landeza.paipaicar.util.JsonUtil;

import org.json.JSONObject;

/**
 * @Description:举报评论
 */

public class ReportActivity extends BaseActivity {


    /**
     * 释义
     */
    private EditText descriptionEdit;
    /**
     * 标题text
     */
    TextView titleText;
    /**
     * 举报评论
     */
    private CarCommentsBean comment;

    /**
     * 举报原因
     */
    private String reason;
    /**
     * 确认按钮
     */
    private TextView identifyButton;

    /**
     * These six boxes are kept mutually exclusive by handleClick and clearReasonChecks rather than
     * by a group view.
     */
    private CheckBox reasonCheckBox1;
    private CheckBox reasonCheckBox2;
    private CheckBox reasonCheckBox3;
    private CheckBox reasonCheckBox4;
    private CheckBox reasonCheckBox5;
    private CheckBox reasonCheckBox6;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        descriptionEdit = (EditText) findViewById(R.id.editText);
        // The reported comment comes in as a serialized extra; its id is the only part sent.
        comment = (CarCommentsBean) getIntent().getSerializableExtra("commentItem");
        identifyButton = (TextView) findViewById(R.id.tv_identify_car_btn);
        reasonCheckBox1 = (CheckBox) findViewById(R.id.cb_check_1);
        reasonCheckBox2 = (CheckBox) findViewById(R.id.cb_check_2);
        reasonCheckBox3 = (CheckBox) findViewById(R.id.cb_check_3);
        reasonCheckBox4 = (CheckBox) findViewById(R.id.cb_check_4);
        reasonCheckBox5 = (CheckBox) findViewById(R.id.cb_check_5);
        reasonCheckBox6 = (CheckBox) findViewById(R.id.cb_check_6);
        // Each box uses the activity as its listener, so taps reach handleClick under the box's
        // id.
        reasonCheckBox1.setOnClickListener(this);
        reasonCheckBox2.setOnClickListener(this);
        reasonCheckBox3.setOnClickListener(this);
        reasonCheckBox4.setOnClickListener(this);
        reasonCheckBox5.setOnClickListener(this);
        reasonCheckBox6.setOnClickListener(this);
        identifyButton.setOnClickListener(this);
        initTitleBar();
    }


    /**
     * 标题栏设置
     */
    void initTitleBar() {
        findViewById(R.id.rl_title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApiClient.logUserAction("NS_APP_49-1");//举报页面_返回按钮点击统计
                onBackPressed();
            }
        });
        titleText = (TextView) findViewById(R.id.tv_title_txt);
        titleText.setText(R.string.report_page_title_txt);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ApiClient.logUserAction("SNS_APP_48-1");//评论页面_返回按钮点击统计
    }

    @Override
    public void handleClick(int v) {
        switch (v) {
            case R.id.tv_identify_car_btn:
                ApiClient.logUserAction("SNS_APP_49-3");//举报页面_确认按钮点击统计
                submitReport();
                break;
            case R.id.cb_check_1:
                // All boxes are cleared and then the tapped one is set checked. Tapping an already
                // checked box therefore leaves it checked, so a reason can be changed but not
                // removed.
                clearReasonChecks();
                reasonCheckBox1.setChecked(true);
                // reason stores the displayed text of the chosen item, read from resources, and is
                // sent as is.
                reason = getResources().getString(R.string.report_reason_item1);
                break;
            case R.id.cb_check_2:
                clearReasonChecks();
                reasonCheckBox2.setChecked(true);
                reason = getResources().getString(R.string.report_reason_item2);
                break;
            case R.id.cb_check_3:
                clearReasonChecks();
                reasonCheckBox3.setChecked(true);
                reason = getResources().getString(R.string.report_reason_item3);
                break;
            case R.id.cb_check_4:
                clearReasonChecks();
                reasonCheckBox4.setChecked(true);
                reason = getResources().getString(R.string.report_reason_item4);
                break;
            case R.id.cb_check_5:
                clearReasonChecks();
                reasonCheckBox5.setChecked(true);
                reason = getResources().getString(R.string.report_reason_item5);
                break;
            case R.id.cb_check_6:
                clearReasonChecks();
                reasonCheckBox6.setChecked(true);
                reason = getResources().getString(R.string.report_reason_item6);
                break;
        }
    }

    /**
     * 上传举报内容
     */
    private void submitReport() {
        RequestParams params = new RequestParams();
        // commentId is added before the reason check; if no reason is chosen, these params are
        // discarded.
        params.put("commentId", comment.getCommentId());//要举报的评论ID
        if (TextUtils.isEmpty(reason)) {
            Toast.makeText(ReportActivity.this, "请选择举报原因", Toast.LENGTH_SHORT).show();
        } else {
            params.put("reason", reason);
            // The description is trimmed, so text made only of spaces is left out of the request.
            String description = descriptionEdit.getText().toString().trim();
            if (!TextUtils.isEmpty(description)) {
                params.put("reportCtx", description);//举报释义
            }
            ApiService apiService = new ApiService(ReportActivity.this);
            apiService.reportComment(params, new JsonResponseCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    hideLoading();
                    // An unsuccessful answer only clears the loading view; the page stays open
                    // with no message.
                    if (JsonUtil.isSuccess(response)) {
                        Toast.makeText(ReportActivity.this, "举报成功", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }

                @Override
                public void failure(String error) {
                    hideLoading();
                    showNetworkError();
                }
            });
            // The loading view is shown after the request is queued; both callback paths hide it.
            showLoading();
        }
    }

    /**
     * Besides clearing the boxes, this logs the reason-tap action, so each reason tap records one
     * action.
     */
    void clearReasonChecks() {
        ApiClient.logUserAction("SNS_APP_49-2");//举报页面_举报原因点击统计
        reasonCheckBox1.setChecked(false);
        reasonCheckBox2.setChecked(false);
        reasonCheckBox3.setChecked(false);
        reasonCheckBox4.setChecked(false);
        reasonCheckBox5.setChecked(false);
        reasonCheckBox6.setChecked(false);
    }
}
