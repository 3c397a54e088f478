/*
 * Shows the outcome of importing cars after a code login, built from the CodeLogin object passed
 * in under the "codeLogin" extra. onCreate closes the screen if that extra is missing; otherwise
 * initViews looks up the result panel and the plate-choice panel. bindResult fills and wires the
 * result panel, and up to three failed plates are copied onto the identify buttons. The identify
 * listener either switches to the plate-choice panel or goes straight to IdentifyCarActivity. Taps
 * routed to the activity itself land in handleClick, which closes the screen, dials, or reorders
 * the failed cars and opens identification.
 */
package com.landeza.paipaicar.ui.login;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landeza.paipaicar.BaseActivity;
import com.landeza.paipaicar.R;
import com.landeza.paipaicar.been.CodeLogin;
import com.landeza.paipaicar.ui.account.IdentifyCarActivity;

import java.util.Collections;

public class ImportCarResultActivity extends BaseActivity {
    /**
     * Set once in onCreate and read by every later step; handleClick may reorder its
     * addFailNoAuthCars list before passing the object on.
     */
    private CodeLogin codeLogin;

    private LinearLayout resultLayout;//结果页
    private ImageView resultIcon;
    private TextView resultDesc;
    private TextView failureDesc1;
    private TextView failureDesc2;
    private TextView failureDesc3;
    private TextView leftButton;
    private TextView rightButton;

    private LinearLayout nextLayout;//下一步
    private TextView identifyTitle;
    private TextView identifyHint;
    private TextView identifyBtn1;
    private TextView identifyBtn2;
    private TextView identifyBtn3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_import_car_result);
        // The cast means the extra must be a Serializable CodeLogin; without it no view would have
        // data, so the screen finishes before initViews runs.
        codeLogin = (CodeLogin) getIntent().getSerializableExtra("codeLogin");
        if(codeLogin == null){
            finish();
            return;
        }
        initViews();
    }

    private void initViews() {
        // The activity itself is the listener, so a tap here reaches handleClick's close case by
        // view id.
        findViewById(R.id.view_import_car_result_close).setOnClickListener(this);

        resultLayout = (LinearLayout) findViewById(R.id.ll_import_car_result);
        resultIcon = (ImageView) findViewById(R.id.iv_import_car_success_or_failure);
        resultDesc = (TextView) findViewById(R.id.tv_import_car_desc);
        failureDesc1 = (TextView) findViewById(R.id.tv_import_car_failure_desc_first);
        failureDesc2 = (TextView) findViewById(R.id.tv_import_car_failure_desc_second);
        failureDesc3 = (TextView) findViewById(R.id.tv_import_car_failure_desc_third);
        leftButton = (TextView) findViewById(R.id.tv_import_car_left_btn);
        rightButton = (TextView) findViewById(R.id.tv_import_car_right_btn);

        nextLayout = (LinearLayout) findViewById(R.id.ll_import_car_result_next);
        identifyTitle = (TextView) findViewById(R.id.tv_import_car_identify_car_title);
        identifyHint = (TextView) findViewById(R.id.tv_import_car_identify_car_which);
        identifyBtn1 = (TextView) findViewById(R.id.tv_import_car_identify_car_btn_first);
        identifyBtn2 = (TextView) findViewById(R.id.tv_import_car_identify_car_btn_second);
        identifyBtn3 = (TextView) findViewById(R.id.tv_import_car_identify_car_btn_third);

        bindResult();

        // The count decides how many plates are written, so the list must hold at least that many
        // entries, up to three. With a count of 2, buttons one and two get plates 0 and 1, and
        // button three keeps its layout text.
        if(codeLogin.addFailCarNum >= 1){
            identifyBtn1.setText(codeLogin.addFailNoAuthCars.get(0).plateno);
        }
        if(codeLogin.addFailCarNum >= 2){
            identifyBtn2.setText(codeLogin.addFailNoAuthCars.get(1).plateno);
        }
        if(codeLogin.addFailCarNum >= 3){
            identifyBtn3.setText(codeLogin.addFailNoAuthCars.get(2).plateno);
        }

    }

    /**
     * Every flag here is compared with 1, so any other value counts as off.
     */
    private void bindResult() {
        resultDesc.setText(codeLogin.resultTitle);
        // Full success shows only the right button, labelled finish, which logs an event and
        // closes the screen.
        if(codeLogin.isAllAddSuccess == 1){
            leftButton.setVisibility(View.GONE);
            rightButton.setVisibility(View.VISIBLE);
            rightButton.setText(R.string.achieve);
            rightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    com.landeza.paipaicar.analytics.ApiClient.logUserAction("SNS_APP_1-1");
                    finish();
                }
            });
        }else{
            // When everything failed, the failure icon is shown; a partial failure gets the prompt
            // icon instead.
            if(codeLogin.isAllAddFail == 1){
                resultIcon.setImageResource(R.mipmap.car_picture_fail_icon);
            }else{
                resultIcon.setImageResource(R.mipmap.car_picture_fail_prompt_icon);
            }
            // Up to three reason lines come from result. A list of five shows only its first
            // three, and a null or empty list leaves all three hidden as laid out.
            if(codeLogin.result != null && codeLogin.result.size()>0){
                failureDesc1.setVisibility(View.VISIBLE);
                failureDesc1.setText(codeLogin.result.get(0));
                if(1 < codeLogin.result.size()){
                    failureDesc2.setVisibility(View.VISIBLE);
                    failureDesc2.setText(codeLogin.result.get(1));
                }
                if(2 < codeLogin.result.size()){
                    failureDesc3.setVisibility(View.VISIBLE);
                    failureDesc3.setText(codeLogin.result.get(2));
                }
            }
            // With both flags set, the left button dials and the right one starts identification;
            // otherwise a single right button is used.
            if(codeLogin.isShowAuthBtn == 1 && codeLogin.isShowChatMyBtn == 1){
                leftButton.setVisibility(View.VISIBLE);
                rightButton.setVisibility(View.VISIBLE);
                leftButton.setText(R.string.contact_us);
                rightButton.setText(R.string.identify_car);
                leftButton.setOnClickListener(this);
                rightButton.setOnClickListener(authClickListener);
            }else{
                leftButton.setVisibility(View.GONE);
                rightButton.setVisibility(View.VISIBLE);
                // Only one of these two checks can pass here, because both being 1 took the branch
                // above. If neither is 1, the right button stays visible with no label or listener
                // set by this method.
                if(codeLogin.isShowAuthBtn == 1){
                    rightButton.setText(R.string.identify_car);
                    rightButton.setOnClickListener(authClickListener);
                }
                if(codeLogin.isShowChatMyBtn == 1){
                    rightButton.setText(R.string.contact_us);
                    rightButton.setOnClickListener(this);
                }
            }
        }
    }

    /**
     * Shared by both button layouts.
     */
    AuthButtonListener authClickListener = new AuthButtonListener();

    /**
     * With two or more failed cars, the result panel is swapped for the plate-choice panel so the
     * user picks a car. With fewer, codeLogin is passed unchanged to IdentifyCarActivity under the
     * "codelogin" extra and this screen closes.
     */
    class AuthButtonListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            com.landeza.paipaicar.analytics.ApiClient.logUserAction("SNS_APP_1-3");
            // The threshold is 2 because a single failed car needs no choice: an addFailCarNum of
            // 1 skips the panel entirely.
            if(codeLogin.addFailCarNum >= 2){
                nextLayout.setVisibility(View.VISIBLE);
                resultLayout.setVisibility(View.GONE);
                // The plate buttons go to the activity, whose handleClick opens identification.
                identifyBtn1.setOnClickListener(ImportCarResultActivity.this);
                identifyBtn2.setOnClickListener(ImportCarResultActivity.this);
                identifyBtn3.setOnClickListener(ImportCarResultActivity.this);
            }else{
                Intent intent = new Intent(ImportCarResultActivity.this, IdentifyCarActivity.class);
                intent.putExtra("codelogin", codeLogin);
                startActivity(intent);
                finish();
            }
        }
    }

    @Override
    public void handleClick(int viewId) {
        // Only views that registered the activity as their listener reach this switch: close,
        // whichever side button shows contact us, and the three plate buttons.
        switch (viewId){
            case R.id.view_import_car_result_close:
                finish();
                break;
            // Both side buttons share this case because either one can carry the contact label. A
            // button labelled identify has authClickListener instead, so it never arrives here.
            case R.id.tv_import_car_left_btn:
            case R.id.tv_import_car_right_btn:
                Uri uri = Uri.parse("tel:0000-00000000");
                Intent intent = new Intent(Intent.ACTION_DIAL,uri);
                // The new-task flag starts the dialer as its own task; the event is logged only
                // after the dial screen is launched.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                com.landeza.paipaicar.analytics.ApiClient.logUserAction("SNS_APP_1-2");
                break;
            // Any of the three plate buttons opens the same identification screen. It works on the
            // first failed car, so the tapped plate's car is moved to the front.
            case R.id.tv_import_car_identify_car_btn_first:
            case R.id.tv_import_car_identify_car_btn_second:
            case R.id.tv_import_car_identify_car_btn_third:
                com.landeza.paipaicar.analytics.ApiClient.logUserAction("SNS_APP_1-4");
                // Maps the tapped view to a list index: the second button is 1, the third is 2,
                // and the first is 0. Tapping the third with three failed cars swaps entries 0 and
                // 2; index 0 swaps with itself and changes nothing.
                int chosen = viewId == R.id.tv_import_car_identify_car_btn_second ? 1 : viewId == R.id.tv_import_car_identify_car_btn_third ? 2 : 0;
                // The size check skips the swap when the tapped button has no matching car, such
                // as the third button when the list holds two entries.
                if (chosen < codeLogin.addFailNoAuthCars.size()) {
                    Collections.swap(codeLogin.addFailNoAuthCars, 0, chosen);
                }
                Intent intent1 = new Intent(this, IdentifyCarActivity.class);
                intent1.putExtra("codelogin", codeLogin);
                startActivity(intent1);
                finish();
                break;
        }
    }

}
