/*
 * Collects a licence plate, a car series and a purchase date, then sends the plate to the
 * plate-matching service and reacts to the returned match status. Plate entry goes through two
 * keyboard popups: the first fills a single leading character, and the second appends to the rest,
 * inserting a "·" after its first character. When the rest reaches 7 or 8 characters, the text
 * watcher looks the plate up automatically; the submit button repeats the lookup with series and
 * date. Network callbacks store the parsed AddCar in a shared field and post a message to
 * messageHandler, whose what code (0 submit, 1 lookup, 2 plate hint) picks the follow-up popup or
 * screen.
 */
package com.landeza.paipaicar.ui.account;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.addapp.pickers.picker.DatePicker;

import com.loopj.android.http.RequestParams;
import com.landeza.paipaicar.BaseActivity;
import com.landeza.paipaicar.R;
import com.landeza.paipaicar.analytics.ApiClient;
import com.landeza.paipaicar.analytics.ApiService;
import com.landeza.paipaicar.callback.JsonResponseCallback;
import com.landeza.paipaicar.callback.NotifyCallback;
import com.landeza.paipaicar.callback.StringActionCallback;
import com.landeza.paipaicar.callback.TextCallback;
import com.landeza.paipaicar.callback.ToggleCallback;
import com.landeza.paipaicar.been.AddCar;
import com.landeza.paipaicar.been.CarBrand;
import com.landeza.paipaicar.been.ScanCar;
import com.landeza.paipaicar.popup.IdentifyMobilePopup;
import com.landeza.paipaicar.popup.KeyWordFirstPopup;
import com.landeza.paipaicar.popup.KeyWordPopup;
import com.landeza.paipaicar.popup.PromptPopupFactory;
import com.landeza.paipaicar.util.JsonUtil;
import com.landeza.paipaicar.util.LogUtil;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：添加爱车页面
 */
public class AddCarActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_car);
        findViewById(R.id.rl_bottom_btn).setOnClickListener(this);
        initTitleBar();
        initViews();
        // Views must be bound before loadPlateHint runs, because its reply writes to
        // plateFirstText and plateRestText through messageHandler.
        loadPlateHint();
    }

    /**
     * Set to true when a lookup starts automatically and to false when the submit button sends the
     * plate.
     */
    boolean isQuerying;
    /** 标题栏相关 */
    TextView titleText;

    /**
     * Anchor under which every prompt and phone-verification popup in messageHandler is shown via
     * showAsDropDown.
     */
    View titleBarLine;

    void initTitleBar(){
        findViewById(R.id.rl_title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
                ApiClient.logUserAction("SNS_APP_32-1");
            }
        });
        titleBarLine = findViewById(R.id.view_title_bar_bottom_line);
        titleText = (TextView) findViewById(R.id.tv_title_txt);
        titleText.setText(R.string.add_car_page_title_txt);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ApiClient.logUserAction("SNS_APP_31-1");
    }

    private LinearLayout scanLayout;
    private LinearLayout plateOutsideLayout;
    private LinearLayout plateInsideLayout;
    private TextView plateFirstText;
    private TextView plateRestText;
    private RelativeLayout seriesLayout;
    private TextView seriesNameText;
    private TextView modelNameText;
    private TextView buyTimeText;
    private RelativeLayout bottomButtonLayout;
    private TextView identifyButton;

    /**
     * Binds the plate, series and date views, registers click handling and builds both plate
     * keyboards, which hand control back and forth between each other.
     */
    private void initViews() {
        scanLayout = (LinearLayout) findViewById(R.id.ll_scan);
        plateOutsideLayout = (LinearLayout) findViewById(R.id.ll_plantno_outside);
        plateInsideLayout = (LinearLayout) findViewById(R.id.ll_plantno_inside);
        plateFirstText = (TextView) findViewById(R.id.tv_add_car_plantno);
        plateRestText = (TextView) findViewById(R.id.tv_add_car_plantno_unfirst_all);
        seriesLayout = (RelativeLayout) findViewById(R.id.rl_add_car_series_name);
        seriesNameText = (TextView) findViewById(R.id.tv_add_car_series_name);
        modelNameText = (TextView) findViewById(R.id.tv_add_car_model_name);
        buyTimeText = (TextView) findViewById(R.id.tv_add_car_buy_time);
        bottomButtonLayout = (RelativeLayout) findViewById(R.id.rl_bottom_btn);
        identifyButton = (TextView) findViewById(R.id.tv_identify_car_btn);
        seriesLayout.setOnClickListener(this);
        buyTimeText.setOnClickListener(this);
        scanLayout.setOnClickListener(this);
        plateFirstText.setOnClickListener(this);
        plateRestText.setOnClickListener(this);
        identifyButton.setOnClickListener(this);

        firstKeyWordPopup = new KeyWordFirstPopup(this, new StringActionCallback() {
            @Override
            public void onText(String text) {
                // Picking the leading character closes this keyboard and opens the second one, so
                // entry continues straight into the rest of the plate.
                firstKeyWordPopup.dismiss();
                plateFirstText.setText(text);
                keyWordPopup.showAtLocation(bottomButtonLayout, Gravity.BOTTOM, 0, 0);
            }

            @Override
            public void onEmpty() {

            }
        });
        keyWordPopup = new KeyWordPopup(this, new StringActionCallback() {
            @Override
            public void onText(String text) {
                // Appends the key to the rest of the plate. From empty, "A" becomes "A·". If a
                // backspace left a single character such as "A", the next key "1" gives "A·1".
                // Otherwise keys are appended only while the text is shorter than 8, so the
                // longest rest is 8 characters, such as "A·123456".
                String restText = plateRestText.getText().toString().trim();
                if(TextUtils.isEmpty(restText)){
                    restText = restText + text ;
                    plateRestText.setText(restText + "·");
                }else if(restText.length() == 1){
                    restText = restText + "·" + text ;
                    plateRestText.setText(restText);
                }else if(!TextUtils.isEmpty(restText) && restText.length() < 8){
                    restText = restText + text ;
                    plateRestText.setText(restText);
                }
            }

            @Override
            public void onEmpty() {
                // Acts as backspace and removes the last character of the rest, which may be the
                // "·". Once the rest is empty, a further backspace clears the leading character
                // and switches back to the first keyboard.
                String restText = plateRestText.getText().toString().trim();
                //输入框有文字
                if(!TextUtils.isEmpty(restText)){
                    if(restText.length() > 1){
                        plateRestText.setText(restText.substring(0, restText.length() - 1));
                    }else {
                        plateRestText.setText("");
                    }
                //输入框没文字
                }else {
                    plateFirstText.setText("");
                    keyWordPopup.dismiss();
                    firstKeyWordPopup.showAtLocation(bottomButtonLayout, Gravity.BOTTOM, 0, 0);
                }

            }
        }, 1);

        plateRestText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Runs on every change, including text set from a scan result or the plate hint.
                String editString = plateRestText.getText().toString().trim();
                if(!TextUtils.isEmpty(editString)) {
                    // A rest of 8 characters, such as "A·123456", switches both plate frames to
                    // the color101 drawables, and any shorter non-empty rest restores color100. An
                    // empty rest leaves the frames as they were.
                    if (editString.length() >= 8) {
                        plateOutsideLayout.setBackgroundResource(R.drawable.circle_color101_radius2);
                        plateInsideLayout.setBackgroundResource(R.drawable.circle_color101_radius2_stroke7_1);
                    } else {
                        plateOutsideLayout.setBackgroundResource(R.drawable.circle_color100_radius2);
                        plateInsideLayout.setBackgroundResource(R.drawable.circle_color100_radius2_stroke7_1);
                    }
                }
                // Lengths 7 and 8 both start a lookup. Typing up to 8 characters therefore queries
                // once at 7 and again at 8, and a backspace from 8 to 7 queries again.
                if(editString.length() == 7 || editString.length() == 8){
                    queryCarByPlate();
                }
            }
        });
    }

    @Override
    public void handleClick(int resId) {
        // Request codes 10 and 11 must match the branches in onActivityResult.
        Intent intent = new Intent();
        switch (resId){
            case R.id.ll_scan:
                ApiClient.logUserAction("SNS_APP_32-2");
                intent.setClass(this,AddCarScanActivity.class);
                startActivityForResult(intent,11);
                break;
            case R.id.tv_add_car_plantno:
                ApiClient.logUserAction("SNS_APP_32-3");
                firstKeyWordPopup.showAtLocation(bottomButtonLayout, Gravity.BOTTOM,0, 0);
                break;
            // While the leading character is still empty, tapping the rest of the plate opens the
            // first keyboard, so the plate is filled in order.
            case R.id.tv_add_car_plantno_unfirst_all:
                ApiClient.logUserAction("SNS_APP_32-3");
                if(TextUtils.isEmpty(plateFirstText.getText().toString().trim())){
                    firstKeyWordPopup.showAtLocation(bottomButtonLayout, Gravity.BOTTOM,0, 0);
                }else {
                    keyWordPopup.showAtLocation(bottomButtonLayout, Gravity.BOTTOM,0, 0);
                }
                break;
            case R.id.rl_add_car_series_name:
                ApiClient.logUserAction("SNS_APP_32-4");
                intent.setClass(this,UpdateCarSeriesActivity.class);
                startActivityForResult(intent,10);
                break;
            case R.id.tv_add_car_buy_time:
                ApiClient.logUserAction("SNS_APP_32-5");
                showDatePicker();
                break;
            case R.id.tv_identify_car_btn:
                ApiClient.logUserAction("SNS_APP_32-6");
                submitAddCar();
                break;
            // Any other id, including the rl_bottom_btn container registered in onCreate, does
            // nothing here.
            default:
                break;
        }
    }

    /**
     * Checks the fields in order and stops at the first failure with a toast. Both plate parts
     * must be present, the rest must be 7 or 8 characters long (the "·" counts), a series must be
     * chosen and a purchase date must be chosen.
     */
    private void submitAddCar(){
        String plateFirstText = this.plateFirstText.getText().toString().trim();
        String plateRestText = this.plateRestText.getText().toString().trim();
        if(TextUtils.isEmpty(plateFirstText) || TextUtils.isEmpty(plateRestText)) {
            Toast.makeText(AddCarActivity.this,"请输入正确的车牌",Toast.LENGTH_SHORT).show();
            return;
        }
        if(plateRestText.length() != 7 && plateRestText.length() != 8){
            Toast.makeText(AddCarActivity.this,"请输入正确的车牌",Toast.LENGTH_SHORT).show();
            return;
        }
        if(TextUtils.isEmpty(seriesId)){
            Toast.makeText(AddCarActivity.this,"请选择爱车车型",Toast.LENGTH_SHORT).show();
            return;
        }
        String buyTime = buyTimeText.getText().toString().trim();
        if(TextUtils.isEmpty(buyTime)){
            Toast.makeText(AddCarActivity.this,"请选择购车日期",Toast.LENGTH_SHORT).show();
            return;
        }
        RequestParams params = new RequestParams();
        // The plate is sent as one string with "·" turned into "-": leading "X" and rest "A·12345"
        // become "XA-12345".
        params.put("platNo", plateFirstText + plateRestText.replaceAll("·", "-"));
        params.put("seryId", seriesId);
        params.put("buyTime", buyTime);
        isQuerying = false;
        submitCar(params);
    }

    /** 验证电话号码 */
    private void bindPhone(String phoneNum){
        // Relies on addCar from an earlier lookup, since the car id comes from its match result.
        // It is reached only from the phone popup shown for message 1.
        RequestParams params = new RequestParams();
        params.put("phone", phoneNum);
        params.put("carId",addCar.getMatchCarId());
        new ApiService(this).verifyPhone(params, new JsonResponseCallback() {

            @Override
            public void onSuccess(JSONObject response) {
                hideLoading();
                // A successful verification closes the page. Otherwise the server's msg, if
                // present, is shown and the page stays open.
                if(JsonUtil.isSuccess(response)){
                    Toast.makeText(AddCarActivity.this, "添加成功", Toast.LENGTH_SHORT).show();
                    finish();
                }else if(response.has("msg")){
                    try {
                        Toast.makeText(AddCarActivity.this, response.getString("msg"), Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void failure(String msg) {
                showNetworkError();
                hideLoading();
            }
        });
        // The loading indicator is shown after the request is issued, and both callbacks hide it.
        showLoading();
    }

    /** 根据车牌号查车 */
    private void queryCarByPlate() {
        isQuerying = true;
        String plateFirstText = this.plateFirstText.getText().toString().trim();
        String plateRestText = this.plateRestText.getText().toString().trim();
        RequestParams params = new RequestParams();
        // Uses the same plate format and endpoint as submitAddCar but posts message 1 instead of
        // 0, so only the phone-verification branch follows.
        params.put("platNo", plateFirstText + plateRestText.replaceAll("·", "-"));
        new ApiService(this).matchPlatNo(params, new JsonResponseCallback() {

            @Override
            public void onSuccess(JSONObject response) {
                hideLoading();
                if(JsonUtil.isSuccess(response)){
                    // A failed result or a null parse posts no message, so nothing follows apart
                    // from hiding the loading view.
                    addCar = JsonUtil.parseResult(response, AddCar.class);
                    if(addCar != null){
                        messageHandler.sendEmptyMessage(1);
                    }
                }
            }

            @Override
            public void failure(String msg) {
                hideLoading();
                showNetworkError();
            }
        });
    }

    /** 提交添加爱车 */
    private void submitCar(RequestParams params) {
        // Calls the same matchPlatNo endpoint as the automatic lookup. Here the params also carry
        // seryId and buyTime, and a parsed result is routed as message 0 so the page acts on its
        // match status.
        new ApiService(this).matchPlatNo(params, new JsonResponseCallback() {

            @Override
            public void onSuccess(JSONObject response) {
                hideLoading();
                if(JsonUtil.isSuccess(response)){
                    addCar = JsonUtil.parseResult(response, AddCar.class);
                    if(addCar != null){
                        messageHandler.sendEmptyMessage(0);
                    }
                }else if(response.has("msg")){
                    try {
                        Toast.makeText(AddCarActivity.this, "" + response.getString("msg"), Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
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
     * Set only by a series pick or a scan result in onActivityResult; submitAddCar refuses to send
     * while it is empty.
     */
    private String seriesId ;
    private String seriesName;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 10 comes from the series picker started in handleClick and carries a CarBrand under
        // "car".
        if(requestCode == 10){
            if(data != null) {
                CarBrand carSery = (CarBrand) data.getSerializableExtra("car");
                if (carSery != null) {
                    seriesId = carSery.id;
                    seriesName = carSery.name;
                    seriesNameText.setText(seriesName);
                }
            }
        }else if(requestCode == 11){
            if(data != null){
                // Any failure while reading the scan, such as a null result list or an empty one
                // for get(0), is caught and logged. In that case neither the series nor the plate
                // is applied.
                try {
                    ScanCar scanCar = (ScanCar)data.getSerializableExtra("car");
                    final ScanCar.CarResultBean carResultBean = scanCar.getCarResult().get(0);
                    if (carResultBean != null) {
                        seriesId = carResultBean.getSeryId();
                        seriesName = carResultBean.getSery();
                        seriesNameText.setText(seriesName);
                    }
                    // The plate must be longer than 2 characters before dashes are removed. For
                    // example, "XA-12345" becomes "XA12345" and is split into leading "X" and rest
                    // "A·12345". A rest of length 7 also triggers a lookup through the text
                    // watcher.
                    if(!TextUtils.isEmpty(scanCar.getPlateNo()) && scanCar.getPlateNo().length()>2){
                        String plateNo = scanCar.getPlateNo().replaceAll("-","");
                        this.plateFirstText.setText(plateNo.substring(0,1));
                        this.plateRestText.setText(plateNo.substring(1,2) + "·" + plateNo.substring(2,plateNo.length()));
                    }
                }catch(Exception e){
                    LogUtil.print("");
                }
            }

        }
    }


    /** 添加爱车键盘 */
    private KeyWordFirstPopup firstKeyWordPopup;
    /**
     * Built once in initViews. The first keyboard opens it after a pick, and it reopens the first
     * keyboard on backspace from an empty rest.
     */
    private KeyWordPopup keyWordPopup;

    /**
     * Latest parsed match result, overwritten by every lookup and submit reply; messageHandler and
     * bindPhone read it after the message is posted.
     */
    private AddCar addCar;

    /** 网络请求返回处理类 */
    private Handler messageHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                //添加爱车返回数据后逻辑处理
                case 0:
                    // Statuses -1, 0, 1, 4 and 5 end the page with result code 10 and the AddCar
                    // under "addcar". Status 2 asks the user to confirm and moves on to
                    // identification, status 3 offers a dial action, and any other status does
                    // nothing.
                    switch(addCar.getMatchStatus()){
                        case -1:
                        case 0:
                        case 5:
                        case 4:
                        case 1:
                            Intent intent = new Intent();
                            intent.putExtra("addcar",addCar);
                            setResult(10,intent);
                            finish();
                            break;
                        case 2:
                            popupWindow = PromptPopupFactory.getInstance().getPopupWindow(AddCarActivity.this,"",addCar.getMsg(),"确定","确定", new NotifyCallback() {
                                @Override
                                public void onNotify() {
                                    popupWindow.dismiss();
                                    ApiClient.logUserAction("SNS_APP_35-1");
                                    // Hands the collected data to IdentifyCarActivity: the matched
                                    // car id, the chosen series, the result's model id, the
                                    // purchase date and the plate in the same dash format as the
                                    // request.
                                    Intent intent = new Intent(AddCarActivity.this,IdentifyCarActivity.class);
                                    intent.putExtra("carId",addCar.getMatchCarId());
                                    intent.putExtra("serisId",seriesId);
                                    intent.putExtra("modleId",addCar.modelId);
                                    intent.putExtra("buyTime",buyTimeText.getText().toString().trim());
                                    intent.putExtra("plateNo",plateFirstText.getText().toString().trim() + plateRestText.getText().toString().trim().replaceAll("·", "-"));
                                    startActivity(intent);
                                    finish();
                                }
                            });
                            popupWindow.showAsDropDown(titleBarLine);
                            break;
                        case 3:
                            popupWindow = PromptPopupFactory.getInstance().getPopupWindow(AddCarActivity.this,"",addCar.getMsg(),"确定","联系小白", new ToggleCallback() {
                                @Override
                                public void onEnable() {
                                    ApiClient.logUserAction("SNS_APP_34-1");
                                    popupWindow.dismiss();
                                }

                                @Override
                                public void onDisable() {
                                    ApiClient.logUserAction("SNS_APP_34-2");
                                    // The dial action opens the dialer with the number filled in
                                    // rather than placing the call.
                                    Intent intent = new Intent("android.intent.action.DIAL", Uri.parse("tel:0000-00000000"));
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                }
                            });
                            popupWindow.showAsDropDown(titleBarLine);
                            break;
                        default:
                            break;
                    }
                    break;
                //验证手机通知到用户后续逻辑
                case 1:
                    // Only status 1 prompts for the phone number. The matched phone is masked by
                    // keeping characters 0–2 and 7–10, so it must be at least 11 characters long
                    // or substring throws.
                    if(addCar.getMatchStatus() == 1){
                        String matchPhoneHead = addCar.getMatchPhone().substring(0,3);
                        String matchPhoneLast = addCar.getMatchPhone().substring(7,11);
                        popupWindow = new IdentifyMobilePopup(AddCarActivity.this,addCar.getMsg(),
                                matchPhoneHead,
                                matchPhoneLast, new TextCallback() {
                            @Override
                            public void onTextResult(String phoneNum) {
                                // The number the user types is sent for verification together with
                                // the matched car id.
                                bindPhone(phoneNum);
                            }
                        });
                        popupWindow.showAsDropDown(titleBarLine);
                    }
                    break;
                case 2:
                    // Prefills the plate from the server's hint: the first character goes to the
                    // leading field, and the second, followed by "·", starts the rest. A rest such
                    // as "A·" has length 2, so no lookup starts.
                    String plate = (String) msg.obj;
                    if(plate.length() >= 1){
                        plateFirstText.setText(plate.substring(0, 1));
                    }
                    if(plate.length() >= 2){
                        plateRestText.setText(plate.substring(1, 2) + "·");
                    }
                    break;
            }

        }
    };

    /**
     * Shared by all prompts built in messageHandler. Their callbacks dismiss it through this
     * field, so a newer prompt replaces the reference to an older one.
     */
    private PopupWindow popupWindow;

    /**
     * Asks the edit-car endpoint for a plate hint in result.plate and forwards a non-empty one to
     * messageHandler as message 2. Failures and malformed replies leave the plate fields empty.
     */
    void loadPlateHint(){
        RequestParams params = new RequestParams();
        new ApiService(this).goEditCar(params, new JsonResponseCallback() {

            @Override
            public void onSuccess(JSONObject response) {
                if(JsonUtil.isSuccess(response)){
                    try {
                        String plate = response.getJSONObject("result").getString("plate");
                        if(!TextUtils.isEmpty(plate)){
                            Message msg = new Message();
                            msg.what = 2;
                            msg.obj = plate;
                            messageHandler.sendMessage(msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void failure(String msg) {

            }
        });
    }

    /**
     * Replaced each time the purchase-date picker opens; the wheel listeners read the current
     * selection through this field.
     */
    DatePicker datePicker = null;

    private void showDatePicker() {
        datePicker = new DatePicker(this);
        Calendar calendar = Calendar.getInstance();
        datePicker.setCanLoop(false);
        datePicker.setWheelModeEnable(true);
        datePicker.setTopPadding(15);
        // Dates from 1949-01-31 to today can be selected, and today is preselected. Calendar.MONTH
        // counts from 0, hence the +1: a date in March gives 2 + 1 = 3.
        datePicker.setRangeStart(1949, 1, 31);
        datePicker.setRangeEnd(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
        datePicker.setSelectedItem(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH)+1, calendar.get(Calendar.DAY_OF_MONTH));
        datePicker.setWeightEnable(true);

        datePicker.setOnDatePickListener(new DatePicker.OnYearMonthDayPickListener() {
            @Override
            public void onDatePicked(String year, String month, String day) {
                // The picked date is stored as year-month-day using the strings the picker
                // supplies. This text is what submitAddCar validates and sends as buyTime.
                buyTimeText.setText(year + "-" + month + "-" + day);
            }
        });

        datePicker.setOnWheelListener(new DatePicker.OnWheelListener() {

            @Override
            public void onYearWheeled(int index, String item) {//年选中之后
                // Each wheel change rewrites the title with the full current selection, taking the
                // changed part from item and the other parts from the picker.
                datePicker.setTitleText(item + "-" + datePicker.getSelectedMonth() + "-" + datePicker.getSelectedDay());
            }

            @Override
            public void onMonthWheeled(int index, String item) {//月选中之后
                datePicker.setTitleText(datePicker.getSelectedYear() + "-" + item + "-" + datePicker.getSelectedDay());
            }

            @Override
            public void onDayWheeled(int index, String item) {//日选中之后
                datePicker.setTitleText(datePicker.getSelectedYear() + "-" + datePicker.getSelectedMonth() + "-" + item);
            }
        });
        datePicker.show();
    }


}
