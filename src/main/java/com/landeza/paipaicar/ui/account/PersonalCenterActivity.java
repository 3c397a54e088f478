/*
 * Shows a user's profile: the signed-in user's own, or another user's chosen by the userId extra,
 * with an optional carId extra sent along. loadPersonalInfo requests the member info from onCreate
 * and again from every onResume. A parsed answer is stored in personalInfo, and bindPersonalInfo
 * is run through messageHandler to fill the views. initAppBar fades the toolbar colour and title
 * in as the collapsing header scrolls. The edit button and gold area are hidden unless the target
 * is the signed-in user; for that user, the loaded name and logo are also copied into
 * App.userData.
 */
package com.landeza.paipaicar.ui.account;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.landeza.paipaicar.App;
import com.landeza.paipaicar.BaseActivity;
import com.landeza.paipaicar.R;
import com.landeza.paipaicar.analytics.ApiClient;
import com.landeza.paipaicar.analytics.ApiService;
import com.landeza.paipaicar.callback.JsonResponseCallback;
import com.landeza.paipaicar.been.PersonalInfo;
import com.landeza.paipaicar.util.ImageOptions;
import com.landeza.paipaicar.util.JsonUtil;
import com.landeza.paipaicar.util.LogUtil;

import org.json.JSONObject;

/**
 * @Description:个人中心
 */

public class PersonalCenterActivity extends BaseActivity {

    /**
     * titlebar
     */
    Toolbar toolbar;
    /**
     * The vertical offset of this bar drives the toolbar and title fade set up in initAppBar.
     */
    AppBarLayout appBarLayout;
    private TextView titleText;
    /**
     * 目标用户ID
     */
    private String targetUserId;

    /**
     * Null until a parsed answer arrives. It is replaced on every successful answer, including by
     * null when parsing fails, and is passed to the edit screen when present.
     */
    private PersonalInfo personalInfo;

    /**
     * 车辆ID
     */
    private String carId;

    /**
     * 头像
     */
    private ImageView avatarImage;
    /**
     * 背景图
     */
    private ImageView bgImage;
    /**
     * 性别图标
     */
    private ImageView sexIcon;
    /**
     * 昵称
     */
    private TextView nicknameText;
    /**
     * 地址标识
     */
    private ImageView addressIcon;
    /**
     * 地址
     */
    private TextView addressText;
    /**
     * 年龄标识
     */
    private ImageView ageIcon;
    /**
     * 年龄
     */
    private TextView ageText;
    /**
     * 金币标识
     */
    private ImageView goldIcon;
    /**
     * 金币
     */
    private TextView goldText;
    /**
     * 编辑按钮
     */
    private ImageView editButton;
    /**
     * 魅力值
     */
    private TextView charismaText;
    /**
     * 星座
     */
    private TextView constellationText;
    /**
     * 行业
     */
    private TextView professionText;
    /**
     * 职业
     */
    private TextView jobText;
    /**
     * 收入
     */
    private TextView incomeText;
    /**
     * 出没场所
     */
    private TextView hauntText;
    /**
     * 个性签名
     */
    private TextView signText;
    /**
     * 差评比例视图
     */
    private View bedView;
    /**
     * like视图
     */
    private View likeView;

    /**
     * 金币区域
     */
    private LinearLayout goldLayout;


    /**
     * 消息
     */
    private Handler messageHandler = new Handler() {
        // Message 0 is posted only after personalInfo has been set to a non-null value, so
        // bindPersonalInfo can read it without a null check.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    bindPersonalInfo();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_center);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        titleText = (TextView) findViewById(R.id.tv_title_txt);
        // Either extra may be absent. A null userId matches in TextUtils.equals only when
        // App.getCurrentUserId() is null too; otherwise the screen treats the target as another
        // user.
        targetUserId = getIntent().getStringExtra("userId");
        carId = getIntent().getStringExtra("carId");
        // The back arrow uses the activity as its listener, so its clicks arrive in handleClick
        // under rl_title_back.
        findViewById(R.id.rl_title_back).setOnClickListener(this);
        avatarImage = (ImageView) findViewById(R.id.iv_personal_center_account_icon);
        bgImage = (ImageView) findViewById(R.id.iv_personal_center_bg);
        sexIcon = (ImageView) findViewById(R.id.iv_personal_center_account_sex_icon);
        nicknameText = (TextView) findViewById(R.id.tv_personal_center_nickname);
        addressIcon = (ImageView) findViewById(R.id.iv_personal_center_account_add);
        addressText = (TextView) findViewById(R.id.tv_personal_center_account_add);
        ageIcon = (ImageView) findViewById(R.id.iv_personal_center_account_age);
        ageText = (TextView) findViewById(R.id.tv_personal_center_account_age);
        goldIcon = (ImageView) findViewById(R.id.iv_personal_center_account_gold);
        goldText = (TextView) findViewById(R.id.tv_personal_center_account_gold);
        editButton = (ImageView) findViewById(R.id.iv_personal_center_edit_btn);
        charismaText = (TextView) findViewById(R.id.tv_personal_center_account_charisma);
        constellationText = (TextView) findViewById(R.id.tv_personal_center_constellation);
        professionText = (TextView) findViewById(R.id.tv_personal_center_profession);
        jobText = (TextView) findViewById(R.id.tv_personal_center_job);
        incomeText = (TextView) findViewById(R.id.tv_personal_center_income);
        hauntText = (TextView) findViewById(R.id.tv_personal_center_goto);
        signText = (TextView) findViewById(R.id.tv_personal_center_sign);
        bedView = findViewById(R.id.view_personal_center_bed);
        likeView = findViewById(R.id.view_personal_center_like);
        goldLayout = (LinearLayout) findViewById(R.id.ll_personal_center_gold);
        // The edit button becomes INVISIBLE and keeps its space, while the gold area becomes GONE
        // and leaves no gap.
        if (!TextUtils.equals(targetUserId, App.getCurrentUserId())) {
            editButton.setVisibility(View.INVISIBLE);
            goldLayout.setVisibility(View.GONE);
        }
        // The app bar is set up before the first request, so the offset listener is in place
        // before any data is bound.
        initAppBar();
        loadPersonalInfo();
    }


    private void initAppBar() {
        // The title starts fully transparent to match the expanded header; it only shows once the
        // bar scrolls.
        titleText.setAlpha(0.0f);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // An offset of 0 means the header is fully expanded, so the toolbar gets a fully
                // transparent tint.
                if (verticalOffset == 0) {
                    LogUtil.log("展开状态");
                    titleText.setAlpha(0.0f);
                    toolbar.setBackgroundColor(getTintWithAlpha(0.0f));
                } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {

                    // Offsets are zero or negative, so their absolute value is compared with the
                    // scroll range. At or past the full range, the toolbar takes the opaque color7
                    // and the title becomes fully visible.
                    LogUtil.log("折叠状态________" + appBarLayout.getTotalScrollRange());
                    toolbar.setBackgroundColor(getResources().getColor(R.color.color7));
                    titleText.setAlpha(1.0f);
                } else {
                    // The fraction is scrolled distance over total range. For example, range 400
                    // and offset -100 give 100/400 = 0.25 for both the toolbar tint and the title
                    // alpha.
                    float alpha = Math.abs(verticalOffset * 1.0f) / appBarLayout.getTotalScrollRange();
                    toolbar.setBackgroundColor(getTintWithAlpha(alpha));
                    titleText.setAlpha(alpha);
                }
            }
        });
        // The edit button is wired here even when it is invisible; an invisible view receives no
        // clicks.
        editButton.setOnClickListener(this);
    }

    /**
     * 绑定获取到的个人信息
     */
    private void bindPersonalInfo() {
        // When the answer has no memberInfo, nothing is rebound, so the views keep their previous
        // or layout values.
        if (personalInfo.getMemberInfo() != null) {
            //头像
            PersonalInfo.MemberInfoBean memberInfoBean = personalInfo.getMemberInfo();
            // Any sex value other than 男, including null, takes the female placeholder avatar and
            // icon.
            if (TextUtils.equals(memberInfoBean.getSex(), "男")) {//赋值性别
                ImageLoader.getInstance().displayImage(memberInfoBean.getHeadLogo(), avatarImage, ImageOptions.getRoundedImageOptions(R.mipmap.car_picture_user_boy_img));
                sexIcon.setImageResource(R.mipmap.car_picture_user_man_icon);
            } else {
                ImageLoader.getInstance().displayImage(memberInfoBean.getHeadLogo(), avatarImage, ImageOptions.getRoundedImageOptions(R.mipmap.car_picture_user_girl_img));
                sexIcon.setImageResource(R.mipmap.car_picture_user_woman_icon);

            }
            //背景图
            ImageLoader.getInstance().displayImage(memberInfoBean.getBackgroundImg(), bgImage, ImageOptions.getImageOptions(R.mipmap.car_picture_user_bg_img));
            // For the own profile, the app-wide user data is updated with the name and logo just
            // loaded, so other screens read the current values.
            if (TextUtils.equals(targetUserId, App.getCurrentUserId())) {//更新
                App.userData.getUser().setLogo(memberInfoBean.getHeadLogo());
                App.userData.getUser().setUserName(memberInfoBean.getUserName());
            }
            //昵称
            nicknameText.setText(personalInfo.getMemberInfo().getUserName());
            // The same name fills the toolbar title, which the offset listener fades in as the
            // header collapses.
            titleText.setText(personalInfo.getMemberInfo().getUserName());
            //年龄
            if (!TextUtils.isEmpty(memberInfoBean.ages)) {
                ageIcon.setImageResource(R.mipmap.car_picture_user_age_icon);
                ageText.setText(memberInfoBean.ages);
            } else {
                ageIcon.setImageResource(R.mipmap.car_picture_user_not_age_icon);
                ageText.setText("神秘年龄");
            }
            //地址
            if (!TextUtils.isEmpty(memberInfoBean.getCity())) {
                addressIcon.setImageResource(R.mipmap.car_picture_user_address_icon);
                addressText.setText(memberInfoBean.getCity());
            } else {
                addressIcon.setImageResource(R.mipmap.car_picture_user_not_address_icon);
                addressText.setText("隐居地球");
            }
            //金币
            goldText.setText(memberInfoBean.getCoin());
            //魅力值
            if (!TextUtils.isEmpty(memberInfoBean.getChatedNumStr())) {
                charismaText.setText(memberInfoBean.getChatedNumStr());
            } else {
                charismaText.setText("没人勾搭的小透明");
            }
            //星座
            if (!TextUtils.isEmpty(memberInfoBean.getConstellation())) {
                constellationText.setText("星座：" + memberInfoBean.getConstellation());
            } else {
                constellationText.setText("星座：未知");
            }
            //行业
            if (!TextUtils.isEmpty(memberInfoBean.getVocation())) {
                professionText.setText("行业：" + memberInfoBean.getVocation());
            } else {
                professionText.setText("行业：未知");
            }
            if (!TextUtils.isEmpty(memberInfoBean.getIncome())) {
                incomeText.setText("收入：" + memberInfoBean.getIncome());
            } else {
                incomeText.setText("收入：未知");

            }
            //出没归处
            if (!TextUtils.isEmpty(memberInfoBean.getHaunt())) {
                hauntText.setText("常出没地：" + memberInfoBean.getHaunt());
            } else {
                hauntText.setText("常出没地：未知");
            }
            //个性签名
            signText.setText("个性签名：" + memberInfoBean.getSignature());


            //差评比例
            if (memberInfoBean.getSumCarBadNums() > 0) {
                // Only reached with at least one bad rating, so the divisor below is at least
                // badNums and never zero.
                int badNums = memberInfoBean.getSumCarBadNums();
                // The bad share is bad / (good + bad). For example, 3 bad and 9 good give 3/12 =
                // 0.25.
                float radioNums = (float) badNums / (memberInfoBean.getSumCarGoodsNums() + badNums);
                // The share is used as the view's layout weight. With no bad ratings, the view
                // keeps the layout params it already had.
                bedView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, radioNums));
            }
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ApiClient.logUserAction("SNS_APP_18-1");//个人信息_返回按钮点击统计
        ApiClient.logUserAction("SNS_APP_54-1");//个人中心_返回按钮点击统计
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate. Loading here makes the profile refresh each
        // time the screen returns to the front, for example after the edit screen closes.
        loadPersonalInfo();
    }

    /**
     * 请求获取个人数据信息
     */
    void loadPersonalInfo() {
        RequestParams params = new RequestParams();
        // seeExtraId carries the target user id; carId is added only when that extra was given.
        params.put("seeExtraId", targetUserId);
        if (!TextUtils.isEmpty(carId)) {
            params.put("carId", carId);
        }
        ApiService apiService = new ApiService(this);
        apiService.getMemberInfo(params, new JsonResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                // The loading view is cleared before the answer is checked, so an unsuccessful
                // answer leaves the screen unchanged with no message.
                hideLoading();
                if (JsonUtil.isSuccess(response)) {
                    personalInfo = JsonUtil.parseResult(response, PersonalInfo.class);
                    if (personalInfo != null) {
                        messageHandler.sendEmptyMessage(0);
                    }
                }
            }

            @Override
            public void failure(String error) {
                hideLoading();
                showNetworkError();
            }
        });
        // showLoading is called after the request is queued; both callback paths clear it again.
        showLoading();
    }

    @Override
    public void handleClick(int v) {
        // A new Intent is built for every click but is used only by the edit branch.
        Intent intent = new Intent();
        switch (v) {
            case R.id.rl_title_back://点击返回按钮

                // onBackPressed below logs its own two actions, so a tap on the arrow records four
                // in total.
                ApiClient.logUserAction("SNS_APP_19-1");//个人信息_返回按钮点击统计
                ApiClient.logUserAction("SNS_APP_54-1");//个人中心_返回按钮点击统计
                onBackPressed();
                break;
            case R.id.iv_personal_center_edit_btn://点击编辑按钮
                ApiClient.logUserAction("SNS_APP_19-2");//个人信息_编辑按钮点击统计
                intent.setClass(this, EditPersonalInfoActivity.class);
                // Before any profile has loaded, the edit screen starts with no personalInfo
                // extra.
                if (personalInfo != null) {
                    intent.putExtra("personalInfo", personalInfo);
                }
                startActivity(intent);
                break;
        }
    }


    /**
     * Rebuilds color7 with its own alpha scaled by the fraction and its RGB unchanged. For
     * example, alpha 255 and fraction 0.5 give (int) 127.5 = 127.
     */
    public int getTintWithAlpha(float alpha) {
        int _color = getResources().getColor(R.color.color7);
        int red = Color.red(_color);
        int green = Color.green(_color);
        int blue = Color.blue(_color);
        int fadeAlpha = Color.alpha(getResources().getColor(R.color.color7));
        return Color.argb((int) (fadeAlpha * alpha), red, green, blue);
    }
}
