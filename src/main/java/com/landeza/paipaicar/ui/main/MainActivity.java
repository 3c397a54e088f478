/*
 * Runs the home screen: it makes sure a session exists, loads the user's home data and walks
 * through car verification results one popup at a time. On create, if App has no user,
 * loginWithToken tries a saved "Token"; otherwise fetchGuestToken logs in as a guest. Each success
 * sends handler message 0, which calls loadMainData. Loaded data resets authIndex and sends
 * message 1, and handling each result re-sends message 1 to reach the next. onResume reloads the
 * data and shows first-run masks, and a broadcast receiver toggles the news red point.
 */
package com.landeza.paipaicar.ui.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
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
import com.landeza.paipaicar.callback.NotifyCallback;
import com.landeza.paipaicar.callback.ToggleCallback;
import com.landeza.paipaicar.been.AuthResults;
import com.landeza.paipaicar.been.MainData;
import com.landeza.paipaicar.been.UserData;
import com.landeza.paipaicar.util.LogUtil;
import com.landeza.paipaicar.util.PrefsHelper;
import com.landeza.paipaicar.util.JsonUtil;
import com.landeza.paipaicar.popup.PromptPopupFactory;
import com.landeza.paipaicar.ui.account.IdentifyCarActivity;
import com.landeza.paipaicar.ui.account.MyCarGarageActivity;
import com.landeza.paipaicar.ui.login.LoginActivity;
import com.landeza.paipaicar.ui.news.NewsActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {

    private ImageView userIcon;
    private TextView newsRedPoint;
    private TextView garagePoint;

    private RelativeLayout maskLayout;
    private RelativeLayout takePhotoMask;
    private RelativeLayout garageMask;

    /**
     * Replaced on each successful loadMainData and read by message 1; it keeps its old value if a
     * load fails.
     */
    MainData mainData;

    /**
     * Holds only the popup currently shown, so its callbacks and dismiss listener can close it.
     */
    PopupWindow promptPopup;
    /**
     * Position in mainData.authResults of the next result to show; it starts again at each load.
     */
    int authIndex = 0;

    /**
     * Shown until the garage has been opened once, which is recorded by the "mian_garage_icon"
     * preference.
     */
    private ImageView newCommentsIcon;

    /**
     * Reports one verification result as read by its applyAuthId and carId. Both callbacks are
     * empty, so the answer and any failure are ignored.
     */
    void markAuthResultRead(String applyAuthId, String carId) {

        RequestParams params = new RequestParams();
        params.put("applyAuthId", applyAuthId);
        params.put("carId", carId);

        ApiService apiService = new ApiService(this);
        apiService.updateIsRead(params, new JsonResponseCallback() {

            @Override
            public void onSuccess(JSONObject response) {

            }

            @Override
            public void failure(String msg) {

            }

        });
    }

    /**
     * Created on the activity's thread. Message 0 loads data after a login, 1 shows the next
     * verification result, and 2 retries the guest login.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // Reached after a successful token or guest login, once App.userData has been
                    // set.
                    LogUtil.print("***************************jpush regist __" + App.userData.getUser().getExtraId());
                    loadMainData();
                    break;

                case 1:
                    if (mainData != null && mainData.share != null) {
                        App.shareTitle = mainData.share.shareTitle;
                    }
                    // A result that is null, or whose status is neither 2 nor 3, is skipped by
                    // moving authIndex on and re-sending message 1. Status 2 or 3 shows a popup
                    // and the walk goes on when it is dismissed.
                    if (mainData != null && mainData.authResults != null && mainData.authResults.size() > 0) {
                        // This loop runs on every handling of message 1, so each result is
                        // reported read again each time the walk moves on.
                        for (int i = 0; i < mainData.authResults.size(); i++) {
                            markAuthResultRead(mainData.authResults.get(i).getId(), mainData.authResults.get(i).getCarId());
                        }
                        // authIndex is reset when data loads (the server sends unread results only).
                        if (authIndex < mainData.authResults.size()) {

                            if (mainData.authResults.get(authIndex) == null) {
                                authIndex++;
                                handler.sendEmptyMessage(1);

                            } else {

                                final AuthResults authResult = mainData.authResults.get(authIndex);
                                // authResult is final so the popup callbacks can read it. The
                                // status 2 popup has no dismiss listener, so onNotify both closes
                                // it and advances the walk.
                                if (authResult.getStatus() == 2) {
                                    promptPopup = PromptPopupFactory.getInstance().getPopupWindow(MainActivity.this, "车辆认证成功", authResult.getReason(), "确定", "确定", new NotifyCallback() {

                                        @Override
                                        public void onNotify() {
                                            promptPopup.dismiss();
                                            authIndex++;
                                            handler.sendEmptyMessage(1);
                                        }
                                    });
                                    promptPopup.showAsDropDown(userIcon);

                                } else if (authResult.getStatus() == 3) {
                                    // The first button opens IdentifyCarActivity with this
                                    // result's car, series, model, buy time and plate as extras,
                                    // under the keys as written. Both buttons dismiss the popup,
                                    // which fires the listener set below.
                                    promptPopup = PromptPopupFactory.getInstance().getPopupWindow(MainActivity.this, "车辆认证失败", authResult.getReason(), "重新验证", "关闭", new ToggleCallback() {

                                        @Override
                                        public void onEnable() {
                                            ApiClient.logUserAction("SNS_APP_7-2");
                                            Intent intent = new Intent(MainActivity.this, IdentifyCarActivity.class);
                                            intent.putExtra("carId", authResult.getCarId());
                                            intent.putExtra("serisId", authResult.getSeryId());
                                            intent.putExtra("modleId", authResult.getModelId());
                                            intent.putExtra("buyTime", authResult.getBuyTime());
                                            intent.putExtra("plateNo", authResult.getPlateNo());
                                            startActivity(intent);
                                            promptPopup.dismiss();
                                        }

                                        @Override
                                        public void onDisable() {
                                            promptPopup.dismiss();
                                            ApiClient.logUserAction("SNS_APP_7-3");
                                        }
                                    });
                                    promptPopup.showAsDropDown(userIcon);
                                    // This listener is set only on the failure popup, so
                                    // dismissing it logs SNS_APP_7-1 along with the button's own
                                    // event, and moves on to the next result.
                                    promptPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

                                        @Override
                                        public void onDismiss() {
                                            ApiClient.logUserAction("SNS_APP_7-1");
                                            authIndex++;
                                            handler.sendEmptyMessage(1);
                                        }
                                    });

                                } else {
                                    authIndex++;
                                    handler.sendEmptyMessage(1);
                                }
                            }
                        }
                    }

                    break;

                case 2:
                    fetchGuestToken();
                    break;
            }
        }

        ;
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        findViewById(R.id.tv_clear_token).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        handler.sendEmptyMessage(3);

        newCommentsIcon = (ImageView) findViewById(R.id.iv_main_new_comments);
        findViewById(R.id.main_iv_garage).setOnClickListener(this);
        findViewById(R.id.main_iv_news).setOnClickListener(this);
        findViewById(R.id.main_iv_take_photo).setOnClickListener(this);
        userIcon = (ImageView) findViewById(R.id.main_iv_user_icon);
        userIcon.setOnClickListener(this);
        maskLayout = (RelativeLayout) findViewById(R.id.rl_main_mask);
        takePhotoMask = (RelativeLayout) findViewById(R.id.rl_main_mask_take_photo_icon);
        garageMask = (RelativeLayout) findViewById(R.id.rl_main_mask_my_garage_icon);
        newsRedPoint = (TextView) findViewById(R.id.tv_main_news_red_point);
        garagePoint = (TextView) findViewById(R.id.tv_main_news_garage_point);

        // prefs and prefsEditor are set here, before onResume and the login callbacks read or
        // write them.
        prefs = PrefsHelper.getPrefs();
        prefsEditor = prefs.edit();

        // Only when App holds no user yet: a saved token is tried first, otherwise a guest login.
        // Both reach loadMainData through message 0 on success.
        if (App.userData == null) {
            if (TextUtils.isEmpty(prefs.getString("Token", ""))) {
                fetchGuestToken();
            } else {
                loginWithToken();
            }
        }

        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the activity.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com_landeza_paipaicar_refresh_mainactivitynewpointdata");
        registerReceiver(redPointReceiver, intentFilter);
    }

    @Override
    public void handleClick(int id) {
        // One Intent serves every case; each case sets its target class before starting it.
        Intent intent = new Intent();
        switch (id) {
            case R.id.main_iv_take_photo:
                // 拍照识车
                ApiClient.logUserAction("SNS_APP_6-1");
                // Without App.userData the tapped screen is replaced by LoginActivity. The news
                // and garage cases return early then, so their badges stay as they are.
                if (App.userData == null) {
                    intent.setClass(MainActivity.this, LoginActivity.class);
                    startActivity(intent);
                } else {
                    intent.setClass(MainActivity.this, ScanCarActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.main_iv_news:
                ApiClient.logUserAction("SNS_APP_6-2");
                // 动态流
                if (App.userData == null) {
                    intent.setClass(MainActivity.this, LoginActivity.class);
                    startActivity(intent);
                    return;
                }
                newsRedPoint.setVisibility(View.GONE);
                intent.setClass(MainActivity.this, NewsActivity.class);
                startActivity(intent);
                break;
            case R.id.main_iv_garage:
                ApiClient.logUserAction("SNS_APP_6-4");
                if (App.userData == null) {
                    intent.setClass(MainActivity.this, LoginActivity.class);
                    startActivity(intent);
                    return;
                }
                // Opening the garage hides both garage badges and stores the "mian_garage_icon"
                // preference, so onResume keeps the new-comments icon hidden from then on.
                garagePoint.setVisibility(View.INVISIBLE);
                // 我的车库
                intent.setClass(MainActivity.this, MyCarGarageActivity.class);
                startActivity(intent);
                newCommentsIcon.setVisibility(View.GONE);
                prefsEditor.putString("mian_garage_icon", "mian_garage_icon");
                prefsEditor.commit();
                break;
            // The login test here is App.isMobileBound(), not the userData null check the other
            // buttons use.
            case R.id.main_iv_user_icon:
                // 个人中心
                ApiClient.logUserAction("SNS_APP_6-3");
                // 如果没有登录。启动登录Activity
                if (!App.isMobileBound()) {
                    intent.setClass(MainActivity.this, LoginActivity.class);
                    startActivity(intent);
                } else {
                    JsonUtil.openPersonalCenter(MainActivity.this, App.getCurrentUserId(), "");
                }
                break;
            // A tap closes the mask; onResume sets this listener only when it shows a mask.
            case R.id.rl_main_mask:
                maskLayout.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first one after onCreate. If no login has finished
        // yet, loadMainData returns at once. Later resumes refresh the results after the user
        // returns from other screens.
        loadMainData();
        // 蒙版
        if (TextUtils.isEmpty(prefs.getString("Main_Mask_Camera", ""))) {
            // At most one mask shows per resume. The first resume with no flags shows the camera
            // mask and saves its flag, the next shows the garage mask, and after that neither
            // shows. Only whether a flag is non-empty matters.
            maskLayout.setOnClickListener(this);
            maskLayout.setVisibility(View.VISIBLE);
            takePhotoMask.setVisibility(View.VISIBLE);
            garageMask.setVisibility(View.GONE);
            prefsEditor.putString("Main_Mask_Camera", "Main_Mask_Camera");
            prefsEditor.commit();
        } else if (TextUtils.isEmpty(prefs.getString("Main_Mask_Garage", ""))) {
            maskLayout.setOnClickListener(this);
            maskLayout.setVisibility(View.VISIBLE);
            garageMask.setVisibility(View.VISIBLE);
            takePhotoMask.setVisibility(View.GONE);
            prefsEditor.putString("Main_Mask_Garage", "Main_Mask_Garage");
            prefsEditor.commit();
        }

        if (TextUtils.isEmpty(prefs.getString("mian_garage_icon", ""))) {
            newCommentsIcon.setVisibility(View.VISIBLE);
        } else {
            newCommentsIcon.setVisibility(View.GONE);
        }
    }

    void loadMainData() {

        // Without App.userData or its user, nothing is requested and mainData keeps its value.
        if (App.userData == null)
            return;

        if (App.userData.getUser() == null)
            return;


        ApiService apiService = new ApiService(this);
        RequestParams params = new RequestParams();

        apiService.getUserData(params, new JsonResponseCallback() {

            @Override
            public void onSuccess(JSONObject response) {

                // Only a successful response replaces mainData. authIndex goes back to 0 so the
                // walk starts from the first result of the new list. A failed response, a failed
                // request or a JSONException leaves everything as it was.
                if (JsonUtil.isSuccess(response)) {
                    try {
                        mainData = App.getGson().fromJson(response.getString("result"), MainData.class);
                        authIndex = 0;
                        handler.sendEmptyMessage(1);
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
     * Time of the first back press of a pending exit, or 0 when no exit is pending.
     */
    private long lastBackPressTime = 0;

    @Override
    public void onBackPressed() {
        // Example: a press at 0 ms stores the time and shows the toast. A second press 1500 ms
        // later finishes the activity, while one 2500 ms later only clears the time and shows no
        // toast, so the next press starts over. super is not called, so a single press never
        // closes the screen.
        if (lastBackPressTime == 0) {
            lastBackPressTime = System.currentTimeMillis();
            Toast.makeText(this, "再按一次返回键退出应用", Toast.LENGTH_SHORT).show();
        } else {
            if (System.currentTimeMillis() - lastBackPressTime < 2000) {
                finish();
            } else {
                lastBackPressTime = 0;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Ends the chat session and releases the receiver registered in onCreate.
        super.onDestroy();
        App.logoutChat();
        unregisterReceiver(redPointReceiver);
    }

    /**
     * Sends the saved token, plus deviceId when App.launchTag is non-empty, to log the stored user
     * back in.
     */
    private void loginWithToken() {
        ApiService apiService = new ApiService(this);
        RequestParams params = new RequestParams();
        if (!TextUtils.isEmpty(App.launchTag)) {
            params.put("deviceId", App.launchTag);
        }
        params.put("token", prefs.getString("Token", ""));

        apiService.login(params, new JsonResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                if (JsonUtil.isSuccess(response)) {
                    try {
                        UserData userData = App.getGson().fromJson(response.getString("result"), UserData.class);
                        // On success the returned token replaces App.token and the saved one, the
                        // chat login starts, and message 0 loads the home data.
                        App.token = userData.getToken();
                        App.userData = userData;
                        App.loginChatServer();
                        handler.sendEmptyMessage(0);
                        prefsEditor.putString("Token", App.token);
                        prefsEditor.commit();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // An invalid token or a network failure falls back to guest login through
                    // message 2. A guest login that fails sends message 2 again 3 s later, with no
                    // limit.
                    handler.sendEmptyMessage(2);
                }
            }

            @Override
            public void failure(String msg) {
                handler.sendEmptyMessage(2);
            }
        });
    }

    /**
     * Requests a guest session, sending only the optional deviceId.
     */
    private void fetchGuestToken() {
        ApiService apiService = new ApiService(this);
        RequestParams params = new RequestParams();
        if (!TextUtils.isEmpty(App.launchTag)) {
            params.put("deviceId", App.launchTag);
        }
        apiService.touristLogin(params, new JsonResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                if (JsonUtil.isSuccess(response)) {
                    try {
                        UserData userData = App.getGson().fromJson(response.getString("result"), UserData.class);
                        // The guest token is saved under the same "Token" key, so a later onCreate
                        // with no App user goes through loginWithToken instead.
                        App.token = userData.getToken();
                        App.userData = userData;
                        handler.sendEmptyMessage(0);
                        prefsEditor.putString("Token", App.token);
                        prefsEditor.commit();
                        App.loginChatServer();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    handler.sendEmptyMessageDelayed(2, 3000);
                }
            }

            @Override
            public void failure(String msg) {
                handler.sendEmptyMessageDelayed(2, 3000);
            }
        });
    }

    /**
     * Reads the int extra "show": 1 shows the news red point, and any other value or a missing
     * extra hides it. A null intent changes nothing.
     */
    BroadcastReceiver redPointReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                int showPoint = intent.getIntExtra("show", 0);
                if (showPoint == 1) {
                    newsRedPoint.setVisibility(View.VISIBLE);
                } else {
                    newsRedPoint.setVisibility(View.GONE);
                }
            }
        }
    };
}
