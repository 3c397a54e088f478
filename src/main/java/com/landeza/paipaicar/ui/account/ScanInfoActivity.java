/*
 * Shows another member's car, reached either from a scanned plate (the "scanInfo" extra) or from a
 * like entry (the "CarCommentsDataCarLikesBean" extra), and lets the viewer send a like or a step
 * that plays a randomly chosen animation. onCreate resolves carId and memberExtraId, then
 * loadCarInfo fetches the car data into trampleLike, and a handler bound to the main looper
 * renders it. Every registered click goes through handleClick. A like or step starts an animation
 * and a server request together, and both post SHOW_LIKE_STEP_RESULT, whose case shows the result
 * popup only once the reply is stored and the animating flag is clear. The left drawer menu is
 * refilled by loadLeftMenuInfo on every resume, and a broadcast receiver toggles the red point on
 * the title's news icon.
 */
package com.landeza.paipaicar.ui.account;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.landeza.paipaicar.App;
import com.landeza.paipaicar.BaseActivity;
import com.landeza.paipaicar.R;
import com.landeza.paipaicar.analytics.ApiClient;
import com.landeza.paipaicar.analytics.ApiService;
import com.landeza.paipaicar.callback.DualActionCallback;
import com.landeza.paipaicar.callback.JsonResponseCallback;
import com.landeza.paipaicar.callback.ToggleCallback;
import com.landeza.paipaicar.been.CarCommentsData;
import com.landeza.paipaicar.been.LeftMenuInfo;
import com.landeza.paipaicar.been.LikeOrStep;
import com.landeza.paipaicar.been.MemberCar;
import com.landeza.paipaicar.been.ScanCarPlantNo;
import com.landeza.paipaicar.been.TrampleLike;
import com.landeza.paipaicar.util.ImageOptions;
import com.landeza.paipaicar.util.JsonUtil;
import com.landeza.paipaicar.util.LogUtil;
import com.landeza.paipaicar.util.PrefsHelper;
import com.landeza.paipaicar.popup.GarageInfoPopup;
import com.landeza.paipaicar.popup.GaragePopup;
import com.landeza.paipaicar.popup.SharePopup;
import com.landeza.paipaicar.ui.login.LoginActivity;
import com.landeza.paipaicar.ui.main.MainActivity;
import com.landeza.paipaicar.ui.main.ScanCarActivity;
import com.landeza.paipaicar.ui.news.NewsActivity;
import com.landeza.paipaicar.ui.widget.ExpandLayout;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class ScanInfoActivity extends BaseActivity
{
    /**
     * Car data for the page, parsed from the like-index reply. It is null until loadCarInfo
     * succeeds, so the click cases that read it check it first, while the result popup's callbacks
     * read it directly.
     */
    TrampleLike trampleLike;
    private ExpandLayout bottomLayout;
    private ImageView badView;
    private ImageView heartView;
    /**动画*/
    private LottieAnimationView animationView;
    /**动画状态*/
    private boolean animating = false;
    /**车的图片*/
    private ImageView carBgView;
    /**年龄*/
    private TextView ageText;
    /**
     * Shows the car's expense text (carExpenseStr), filled by showCarInfo.
     */
    private TextView carSeriesValueText;
    /**性别*/
    private TextView sexText;
    /**地址*/
    private TextView addressText;
    /**车系名称*/
    private TextView seriesNameText;
    /**车的图标*/
    private ImageView carIconView;
    /**账号图标*/
    private ImageView accountIconView;
    /**
     * Shown once when the car data loads, and only when that data lists at least one send
     * animation.
     */
    private GaragePopup garagePopup;
    /**点击赞，踩返回后popup*/
    private GarageInfoPopup garageInfoPopup;
    /**
     * Entry from a scanned plate; when it is absent, carLikesBean supplies the car id and member
     * id instead.
     */
    private ScanCarPlantNo scanInfo;
    /**跳转自身类型*/
    private String fromSource;
    /**车辆id*/
    private String carId;
    /**评论人id*/
    private String memberExtraId;
    /**赞， 踩实体*/
    LikeOrStep likeOrStep;
    /** 显示赞，踩结果 */
    private static final int SHOW_LIKE_STEP_RESULT = 1;
    /** 显示信息 */
    private static final int SHOW_CAR_COMMENT_RESULT = 0;
    /**
     * Posted after the left-menu reply is parsed, so showLeftMenuInfo updates the drawer views
     * from handleMessage.
     */
    private static final int SHOW_LEFTMENU_INFO = 2;
    /**
     * Coach overlay shown only while the ScanInfoMask preference is empty; a tap on it hides it.
     */
    private RelativeLayout maskLayout;
    /**显示火焰*/
    private ImageView fireView;
    /**
     * Index of the last fire frame drawn. It starts at 0 and keeps its value between runs, so the
     * image changes only when the animated value moves off it; on the first run, frame 0 is
     * whatever fireView already shows.
     */
    private int fireFrameIndex = 0;
    /**
     * Fifteen frames indexed 0 to 14, matching the ofInt(0, 14) range of the step animation, so
     * the animated value always stays inside the array.
     */
    private int[] fireFrames = new int[]{
            R.mipmap.fire_1,
            R.mipmap.fire_2,
            R.mipmap.fire_3,
            R.mipmap.fire_4,
            R.mipmap.fire_5,
            R.mipmap.fire_6,
            R.mipmap.fire_7,
            R.mipmap.fire_8,
            R.mipmap.fire_9,
            R.mipmap.fire_10,
            R.mipmap.fire_11,
            R.mipmap.fire_12,
            R.mipmap.fire_13,
            R.mipmap.fire_14,
            R.mipmap.fire_15};

    /**
     * Binds the car page's views and wires the like and step buttons. The Lottie listener attached
     * here ends every like run, and the diu.json step run, by clearing animating and posting the
     * result message.
     */
    private void initMainViews()
    {
        initTitleBar();
        //点踩
        badView = (ImageView) findViewById(R.id.iv_scan_info_bad);
        //爱心
        heartView = (ImageView) findViewById(R.id.iv_scan_info_heart);
        bottomLayout = (ExpandLayout) findViewById(R.id.rl_scaninfo_bottom);
        maskLayout = (RelativeLayout) findViewById(R.id.rl_sacninfo_mask);
        //车的图片
        carBgView = (ImageView) findViewById(R.id.iv_scan_info_car_bg);
        //年龄
        ageText = (TextView) findViewById(R.id.tv_scan_info_accout_age);
        carSeriesValueText = (TextView) findViewById(R.id.tv_scan_info_car_seris_value);
        //性别
        sexText = (TextView) findViewById(R.id.tv_scan_info_accout_sex);
        //地址
        addressText = (TextView) findViewById(R.id.tv_scan_info_account_add);
        //车系名称
        seriesNameText = (TextView) findViewById(R.id.tv_scan_info_car_seris_name);
        //车的图标
        carIconView = (ImageView) findViewById(R.id.iv_scan_info_car_icon);
        //账号图标
        accountIconView = (ImageView) findViewById(R.id.iv_scan_info_accout_icon);

        bottomLayout.initExpand(true);
        // Tapping the whole user row logs an event and then falls through, in handleClick, to the
        // same personal-center case as the avatar.
        findViewById(R.id.rl_sacn_info_user_info_item).setOnClickListener(this);

        animationView = (LottieAnimationView) findViewById(R.id.animation_view);
        // Lottie loads the images referenced by the JSON animations from this assets folder.
        animationView.setImageAssetsFolder("airbnb_loader/");
        // Each like or step plays once; handleClick sets the file and the loop flag again before
        // every play.
        animationView.loop(false);
        animationView.addAnimatorListener(new Animator.AnimatorListener()
        {
            @Override public void onAnimationStart(Animator animation)
            {
                // Restores full opacity, because the previous run ended with a fade to 0 and the
                // view kept that alpha.
                animationView.setAlpha(1);
                animating = true;
            }
            @Override public void onAnimationEnd(Animator animation)
            {
                // The flag is cleared before posting, because the handler shows the result popup
                // only when animating is false. It also needs likeOrStep; if the reply is still
                // pending, the reply's own post brings up the popup later.
                animating = false;
                handler.sendEmptyMessage(SHOW_LIKE_STEP_RESULT);
                // Fades the finished animation out over 500 ms rather than hiding it, so the view
                // stays VISIBLE at alpha 0 until the next start.
                ObjectAnimator ani = ObjectAnimator.ofFloat(animationView, View.ALPHA, 1.0f, 0.0f);
                ani.setInterpolator(new LinearInterpolator());
                ani.setDuration(500);
                ani.start();

                ani.addListener(new Animator.AnimatorListener()
                {
                    @Override public void onAnimationStart(Animator animation)
                    {

                    }

                    @Override public void onAnimationEnd(Animator animation)
                    {

                    }

                    @Override public void onAnimationCancel(Animator animation)
                    {

                    }

                    @Override public void onAnimationRepeat(Animator animation)
                    {

                    }
                });
            }
            @Override public void onAnimationCancel(Animator animation)
            {
                // A cancelled or repeated run also unblocks clicks and tries to show the result,
                // so the page isn't left with animating set.
                animating = false;
                handler.sendEmptyMessage(SHOW_LIKE_STEP_RESULT);
            }
            @Override public void onAnimationRepeat(Animator animation)
            {
                animating = false;
                handler.sendEmptyMessage(SHOW_LIKE_STEP_RESULT);
            }
        });

        badView.setOnClickListener(this);
        heartView.setOnClickListener(this);
    }

    /**
     * 返回时执行
     */
    @Override
    public void onBackPressed()
    {
        // The parent handles the back press first; the event is logged afterwards.
        super.onBackPressed();
        ApiClient.logUserAction("SNS_APP_40-1");
        LogUtil.log("________ScanInfoActivity baskpressed");
    }


    /**
     * Entry from a like list, read only when scanInfo is absent; its like member id is used as
     * memberExtraId.
     */
    CarCommentsData.CarLikesBean carLikesBean;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scaninfo);
        // The entry source, read again below. loadCarInfo sends page 1 when it is present and page
        // 0 when it is missing or empty.
        fromSource =  getIntent().getStringExtra("from");
        IntentFilter filter = new IntentFilter();
        filter.addAction("com_landeza_paipaicar_ScanInfoActivity_Right_Title_Red_Piont");
        // Receives red-point updates for the title's news icon; it is unregistered in onDestroy.
        registerReceiver(receiver, filter);

        // Both init methods must run before the code below, which uses maskLayout and
        // drawerLayout; the popups later anchor on titleBottomLine, which initTitleBar binds.
        initMainViews();
        initLeftMenuViews();

        scanInfo = (ScanCarPlantNo) getIntent().getSerializableExtra("scanInfo");
        carLikesBean =(CarCommentsData.CarLikesBean) getIntent().getSerializableExtra("CarCommentsDataCarLikesBean");
        fromSource =  getIntent().getStringExtra("from");
        garagePopup = new GaragePopup(this);

        // Result popup shown after a like or step. Its enable action opens the car owner's garage
        // and closes this page. Its disable action first offers sharing the car, and closing the
        // share popup then opens the same garage, whichever target was picked, even if none was.
        garageInfoPopup = new GarageInfoPopup(this, new ToggleCallback()
        {
            @Override
            public void onEnable()
            {
                garageInfoPopup.dismiss();
                Intent intent = new Intent(ScanInfoActivity.this, OtherGarageActivity.class);
                intent.putExtra("mTcm", trampleLike.getCarLikeIndexView().getMemberCar());
                startActivity(intent);
                finish();
            }

            @Override
            public void onDisable()
            {
                garageInfoPopup.dismiss();
                trampleLike.getCarLikeIndexView().getMemberCar().getCarId();
                SharePopup sharePopup = new SharePopup(ScanInfoActivity.this, new DualActionCallback()
                {

                    @Override
                    public void onPrimary()
                    {
                        // Both share targets pass the viewed car's id, not the viewer's.
                        App.shareToTimeline(trampleLike.getCarLikeIndexView().getMemberCar().getCarId());
                    }

                    @Override
                    public void onSecondary()
                    {
                        App.shareToSession(trampleLike.getCarLikeIndexView().getMemberCar().getCarId());

                    }
                });
                sharePopup.showAsDropDown(titleBottomLine);
                sharePopup.setOnDismissListener(new PopupWindow.OnDismissListener()
                {
                    @Override
                    public void onDismiss()
                    {
                        Intent intent = new Intent(ScanInfoActivity.this, OtherGarageActivity.class);
                        intent.putExtra("mTcm", trampleLike.getCarLikeIndexView().getMemberCar());
                        startActivity(intent);
                        finish();
                    }
                });
            }
        });
        // The mask shows only while the preference is empty. The flag is written at once, so later
        // visits skip the overlay even if the user leaves this visit without tapping it.
        prefs = PrefsHelper.getPrefs();
        String maskFlag = prefs.getString("ScanInfoMask", "");
        if (TextUtils.isEmpty(maskFlag))
        {
            prefsEditor = prefs.edit();
            maskLayout.setVisibility(View.VISIBLE);
            maskLayout.setOnClickListener(this);
            prefsEditor.putString("ScanInfoMask", "ScanInfoMask");
            prefsEditor.commit();
        }

        // Expects the intent to carry either scanInfo or the like entry; scanInfo takes precedence
        // when both are present.
        if (scanInfo != null)
        {
            carId = scanInfo.getCarId();
            memberExtraId = scanInfo.getMemberExtraId();
        }
        else
        {
            carId = carLikesBean.getCarId();
            memberExtraId = carLikesBean.getLikeMemberId();
        }
        // Starts the asynchronous fetch; the page fills in only when the reply's message reaches
        // the handler.
        loadCarInfo();

        // Of the drawer events, only its closing is logged.
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener()
        {
            @Override public void onDrawerSlide(View drawerView, float slideOffset)
            {

            }

            @Override public void onDrawerOpened(View drawerView)
            {

            }

            @Override public void onDrawerClosed(View drawerView)
            {
                ApiClient.logUserAction("SNS_APP_56-1");
            }

            @Override public void onDrawerStateChanged(int newState)
            {

            }
        });

        // An empty listener still makes the panel clickable, so taps on it are consumed instead of
        // reaching the views behind it.
        findViewById(R.id.rl_left).setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View v)
            {

            }
        });
    }



    TextView titleText;
    ImageView titleRightIcon;
    ImageView titleBackIcon;
    ImageView titleLeftIcon;
    private View titleBottomLine;
    private TextView titleRedPoint;
    /**
     * Binds the title bar and wires both icon clicks. The back icon is hidden, and the text stays
     * empty until showCarInfo writes the garage name. The red point starts visible only when
     * App.hasRedDot is set; after that, the broadcast receiver and the news click change it.
     */
    void initTitleBar()
    {
        titleBottomLine = findViewById(R.id.view_title_bar_bottom_line);
        titleText = (TextView) findViewById(R.id.tv_title_txt);
        titleRedPoint = (TextView) findViewById(R.id.tv_title_right_icon_red_point);
        titleRightIcon = (ImageView) findViewById(R.id.iv_title_right);
        titleBackIcon = (ImageView) findViewById(R.id.iv_title_back);
        titleLeftIcon = (ImageView) findViewById(R.id.iv_title_left);

        titleBackIcon.setVisibility(View.GONE);
        titleLeftIcon.setOnClickListener(this);
        titleRightIcon.setOnClickListener(this);

        titleText.setText("");
        titleLeftIcon.setImageResource(R.mipmap.car_picture_navigation_icon);
        titleRightIcon.setImageResource(R.mipmap.car_picture_garage_news_icon);
        if (App.hasRedDot){
            titleRedPoint.setVisibility(View.VISIBLE);
        }
    }
    LeftMenuInfo leftMenuInfo;
    private DrawerLayout drawerLayout;
    private LinearLayout mainPageLayout;
    private LinearLayout setLayout;
    private ImageView menuAccountIcon;
    private TextView menuUsernameText;
    private TextView menuCheckEditText;
    private LinearLayout recognitionLayout;
    private LinearLayout garageLayout;
    private LinearLayout receiveReviewLayout;
    private LinearLayout guideLayout;
    private LinearLayout inviteLayout;
    private ImageView myCarDescIcon;
    private TextView carRedPoint;
    /**
     * Binds the drawer menu and its click targets. When a user is cached in App.userData, it fills
     * the avatar and name from there, and loadLeftMenuInfo later overwrites both with server
     * values. It also binds fireView, which the step animation needs.
     */
    private void initLeftMenuViews()
    {
        drawerLayout = (DrawerLayout) findViewById(R.id.dl_left_menu);
        mainPageLayout = (LinearLayout) findViewById(R.id.ll_left_menu_main_page);
        setLayout = (LinearLayout) findViewById(R.id.ll_left_menu_set);
        menuAccountIcon = (ImageView) findViewById(R.id.iv_left_menu_account_icon);
        fireView = (ImageView) findViewById(R.id.iv_scan_info_fire);
        menuUsernameText = (TextView) findViewById(R.id.tv_left_menu_username);
        menuCheckEditText = (TextView) findViewById(R.id.tv_left_menu_check_edit);
        recognitionLayout = (LinearLayout) findViewById(R.id.ll_left_menu_recognition_car);
        garageLayout = (LinearLayout) findViewById(R.id.ll_left_menu_my_garage);
        receiveReviewLayout = (LinearLayout) findViewById(R.id.ll_left_menu_receive_review);
        guideLayout = (LinearLayout) findViewById(R.id.ll_left_menu_guide);
        inviteLayout = (LinearLayout) findViewById(R.id.ll_left_menu_invite_friends);
        carRedPoint = (TextView) findViewById(R.id.tv_left_menu_car_red_point);
        myCarDescIcon = (ImageView) findViewById(R.id.iv_left_menu_my_car_desc);

        mainPageLayout.setOnClickListener(this);
        setLayout.setOnClickListener(this);
        menuAccountIcon.setOnClickListener(this);
        menuUsernameText.setOnClickListener(this);
        menuCheckEditText.setOnClickListener(this);
        recognitionLayout.setOnClickListener(this);
        garageLayout.setOnClickListener(this);
        receiveReviewLayout.setOnClickListener(this);
        guideLayout.setOnClickListener(this);
        inviteLayout.setOnClickListener(this);

        // Sets the scrim drawn over the page content while the drawer is open.
        drawerLayout.setScrimColor(Color.parseColor("#B8242424"));
        // Locked closed, the drawer can't be opened by swiping; the title's left icon opens it
        // from code.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        if (App.userData != null)
        {
            ImageLoader.getInstance().displayImage(App.userData.getUser().getLogo(), menuAccountIcon, ImageOptions.getRoundedImageOptions(R.mipmap.car_picture_user_boy_img));
            menuUsernameText.setText(App.userData.getUser().getUserName());
        }
    }

    /**
     * Handles clicks by view id; an id with no case does nothing. While a like or step animation
     * runs, every click, drawer entries included, is ignored.
     */
    @Override
    public void handleClick(int id)
    {
        //动画期间屏蔽点击事件
        if (animating){
            return;
        }
        // One Intent serves every case that starts an activity; each case sets its own target
        // class.
        Intent intent = new Intent();
        switch (id)
        {
            case R.id.iv_title_left:
                //左侧划出
                ApiClient.logUserAction("SNS_APP_41-5");
                drawerLayout.openDrawer(Gravity.LEFT);
            break;
            case R.id.iv_title_right:
                ApiClient.logUserAction("SNS_APP_41-4");
                titleRedPoint.setVisibility(View.GONE);
                intent.setClass(this, NewsActivity.class);
                startActivity(intent);
            break;
            // There is no break here: after logging, the row tap falls through to the avatar case
            // and opens the same personal center.
            case R.id.rl_sacn_info_user_info_item://用户信息点击
                ApiClient.logUserAction("SNS_APP_41-1");
            case R.id.iv_scan_info_accout_icon:
                // Needs trampleLike to be loaded. A tap before loadCarInfo succeeds does nothing.
                if (trampleLike != null) {
                    JsonUtil.openPersonalCenter(this, trampleLike.getCarLikeIndexView().getMemberCar().getMemberExtraId(), trampleLike.getCarLikeIndexView().getMemberCar().getCarId());
                }
            break;
            case R.id.iv_scan_info_bad:
                ApiClient.logUserAction("SNS_APP_41-3");
                LogUtil.log("iv_scan_info_bad click");
                // A like hides the result popup's share button; a step shows it again.
                garageInfoPopup.setShow();
                bottomLayout.toggleExpand(1000L);
                // nextInt(10) returns 0 to 9, so each outcome covers five values. An even draw
                // such as 4 sends animation id 2 and plays the fire frames; an odd draw such as 7
                // sends id 1 and plays diu.json.
                int random = new Random().nextInt(10);
                // Set before the request goes out, so a reply that arrives first can't show the
                // popup; the animation's end clears the flag.
                animating = true;
                if (random % 2 == 0)
                {
                    requestLikeOrStep("2");
                    // With a linear curve over 2000 ms, the integer value moves through 0 to 14,
                    // about 143 ms per value, and 14 is reached only at the very end.
                    ValueAnimator fireAnimator = ValueAnimator.ofInt(0, 14);
                    fireAnimator.setInterpolator(new LinearInterpolator());
                    fireAnimator.setDuration(2000);
                    fireAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
                    {
                        @Override public void onAnimationUpdate(ValueAnimator animation)
                        {
                            int animatedValue = (int) animation.getAnimatedValue();
                            // Sets the image only when the value changes, which skips the many
                            // updates that fall within one frame.
                            if (fireFrameIndex != animatedValue)
                            {
                                fireFrameIndex = animatedValue;
                                fireView.setImageResource(fireFrames[fireFrameIndex]);
                            }
                        }
                    });
                    fireAnimator.addListener(new Animator.AnimatorListener()
                    {
                        @Override public void onAnimationStart(Animator animation)
                        {
                            fireView.setVisibility(View.VISIBLE);
                            // The tap has already set animating; it is set again as the run
                            // begins.
                            animating = true;
                        }

                        @Override public void onAnimationEnd(Animator animation)
                        {
                            // At the end the fire view is hidden outright, unlike the Lottie view,
                            // which fades out.
                            fireView.setVisibility(View.GONE);
                            animating = false;
                            // Same handoff as the Lottie end: the popup appears now if the reply
                            // has arrived; otherwise the reply's own message shows it.
                            handler.sendEmptyMessage(SHOW_LIKE_STEP_RESULT);
                        }

                        @Override public void onAnimationCancel(Animator animation)
                        {
                            animating = false;
                            handler.sendEmptyMessage(SHOW_LIKE_STEP_RESULT);
                        }

                        @Override public void onAnimationRepeat(Animator animation)
                        {
                            animating = false;
                            handler.sendEmptyMessage(SHOW_LIKE_STEP_RESULT);
                        }
                    });
                    fireAnimator.start();
                }
                else
                {
                    requestLikeOrStep("1");
                    // The Lottie listener from initMainViews ends this run, clears animating and
                    // posts the result.
                    animationView.setAnimation("diu.json");
                    animationView.loop(false);
                    animationView.setVisibility(View.VISIBLE);
                    animationView.playAnimation();
                }
            break;
            case R.id.iv_scan_info_heart:
                ApiClient.logUserAction("SNS_APP_41-2");
                garageInfoPopup.setHide();
                animating = true;
                bottomLayout.toggleExpand(1000L);
                // Same draw as for a step: an even value sends id 4 with qian.json and an odd one
                // sends id 3 with xinxin.json. Steps therefore use ids 1 and 2, and likes use ids
                // 3 and 4.
                random = new Random().nextInt(10);
                if (random % 2 == 0)
                {
                    requestLikeOrStep("4");
                    animationView.setAnimation("qian.json");
                }
                else
                {
                    requestLikeOrStep("3");
                    animationView.setAnimation("xinxin.json");
                }
                // Both like branches share the playback below.
                animationView.loop(false);
                animationView.setVisibility(View.VISIBLE);
                animationView.playAnimation();
            break;
            case R.id.rl_sacninfo_mask:
                // The overlay only hides here; the preference was already written in onCreate.
                maskLayout.setVisibility(View.GONE);
            break;
            case R.id.ll_left_menu_main_page:
                ApiClient.logUserAction("SNS_APP_56-7");
                intent.setClass(this, MainActivity.class);
                startActivity(intent);
                // Closes this page after starting the main page.
                finish();
                break;
            case R.id.ll_left_menu_set:
                ApiClient.logUserAction("SNS_APP_56-6");
                intent.setClass(this, SetActivity.class);
                startActivity(intent);
                break;
            case R.id.iv_left_menu_account_icon:
                ApiClient.logUserAction("SNS_APP_56-8");
                // With a bound mobile number, this opens the viewer's own personal center with no
                // car id; otherwise the login page opens.
                if (App.isMobileBound()){
                    JsonUtil.openPersonalCenter(this, App.getCurrentUserId(), "");
                } else {
                    intent.setClass(this, LoginActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.tv_left_menu_check_edit:
                // Same action and same event code as tapping the menu avatar.
                ApiClient.logUserAction("SNS_APP_56-8");
                if (App.isMobileBound()){
                    JsonUtil.openPersonalCenter(this, App.getCurrentUserId(), "");
                }else {
                    intent.setClass(this, LoginActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.ll_left_menu_recognition_car:
                ApiClient.logUserAction("SNS_APP_56-2");
                intent.setClass(this, ScanCarActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_left_menu_my_garage:
                ApiClient.logUserAction("SNS_APP_56-3");
                intent.setClass(this, MyCarGarageActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_left_menu_guide:
                ApiClient.logUserAction("SNS_APP_56-4");
                // Resets the stored preferences, then returns to the main page and closes this
                // one.
                PrefsHelper.resetPreferences();
                intent.setClass(this, MainActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.ll_left_menu_invite_friends:
                ApiClient.logUserAction("SNS_APP_56-5");
                // The car's page is what is shared, so nothing is offered before it has loaded.
                if (trampleLike == null) {
                    break;
                }
                trampleLike.getCarLikeIndexView().getMemberCar().getCarId();
                // Shares the viewed car, the same way the result popup's share action does.
                SharePopup sharePopup = new SharePopup(this, new DualActionCallback()
                {

                    @Override
                    public void onPrimary()
                    {
                        App.shareToTimeline(trampleLike.getCarLikeIndexView().getMemberCar().getCarId());
                    }

                    @Override
                    public void onSecondary()
                    {
                        App.shareToSession(trampleLike.getCarLikeIndexView().getMemberCar().getCarId());
                    }
                });
                sharePopup.showAsDropDown(titleBottomLine);
                break;
            // end switch
        }
    }

    /**
     * Shows the title red point when the broadcast's show extra is 1 and hides it for any other
     * value, including a missing extra, which reads as 0.
     */
    BroadcastReceiver receiver = new BroadcastReceiver()
    {

        @Override public void onReceive(Context context, Intent intent)
        {
            if (intent != null)
            {
                int show = intent.getIntExtra("show", 0);
                if (show == 1)
                {
                    titleRedPoint.setVisibility(View.VISIBLE);
                }
                else
                {
                    titleRedPoint.setVisibility(View.GONE);
                }
            }
        }
    };

    /**
     * Created during construction on the main thread, so it runs on the main looper. The network
     * and animation callbacks post a what code, and the views are updated here.
     */
    private Handler handler = new Handler()
    {

        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
                // Shows the garage popup only when the car data lists at least one send animation,
                // then fills the page from trampleLike.
                case SHOW_CAR_COMMENT_RESULT:
                    if (trampleLike != null){
                        if (trampleLike.getCarLikeIndexView() != null
                                && trampleLike.getCarLikeIndexView().getSendAnimations() != null
                                && trampleLike.getCarLikeIndexView().getSendAnimations().size() > 0){
                            garagePopup.showAsDropDown(titleBottomLine);
                        }
                    }
                    showCarInfo();
                    break;
                // 赞 、踩结果访问;
                case SHOW_LIKE_STEP_RESULT:
                    // Both conditions must hold: the reply has been parsed and no animation is
                    // running. Each tap posts this code from its reply and again from its
                    // animation's end; the earlier post fails one of the two checks, so the popup
                    // comes from whichever post arrives last.
                    if (likeOrStep != null && !animating){
                        // When the reply grants coins, a toast shows the amount before the popup;
                        // for example, sendCoin 5 gives 金币+5.
                        if (likeOrStep.getIsSendCoin() == 1){
                            Toast.makeText(ScanInfoActivity.this, "金币+" + likeOrStep.getSendCoin(), Toast.LENGTH_SHORT).show();

                            try
                            {
                                Thread.sleep(1000);
                            }
                            catch (InterruptedException e)
                            {
                                e.printStackTrace();
                            }
                        }
                        // The popup is filled from the stored reply before it drops below the
                        // title line.
                        garageInfoPopup.setViewValue(likeOrStep);
                        garageInfoPopup.showAsDropDown(titleBottomLine);
                    }
                    break;
                case SHOW_LEFTMENU_INFO:
                    showLeftMenuInfo();
                    break;
            }
        }
    };



    /** 显示车辆信息 */
    void showCarInfo()
    {
        // Runs from the handler once trampleLike is set. A car with isReal equal to 1 loads its
        // photo and brand logo from the reply's URLs; any other value uses the bundled placeholder
        // images.
        MemberCar memberCar = trampleLike.getCarLikeIndexView().getMemberCar();
        if (trampleLike.getCarLikeIndexView().getMemberCar().getIsReal() == 1){
            ImageLoader.getInstance().displayImage(memberCar.getCarImg(), carBgView, ImageOptions.getImageOptions(0));
        } else{
            carBgView.setImageResource(R.mipmap.car_picture_bike_icon);
        }
        ageText.setText(memberCar.ages);
        carSeriesValueText.setText(memberCar.carExpenseStr);
        sexText.setText(memberCar.getSex());
        addressText.setText(memberCar.getAddress());
        seriesNameText.setText(memberCar.getSery());
        if (trampleLike.getCarLikeIndexView().getMemberCar().getIsReal() == 1) {
            ImageLoader.getInstance().displayImage(memberCar.getBrandLogo(), carIconView, ImageOptions.getImageOptions(0));
        } else {
            carIconView.setImageResource(R.mipmap.car_picture_default_logo_img);
        }
        // The owner's avatar is always loaded, rounded, with a default image while it loads or if
        // it fails.
        ImageLoader.getInstance().displayImage(memberCar.getHeadLogo(), accountIconView, ImageOptions.getRoundedImageOptions(R.mipmap.car_picture_user_boy_img));
        titleText.setText(memberCar.getUserName()+"的车库");
        // The avatar's click is attached only here, after the data it opens has loaded.
        accountIconView.setOnClickListener(this);
    }

    /** 获取详细信息 */
    void loadCarInfo()
    {
        // Requests the car's like index with the carId and memberExtraId resolved in onCreate.
        // page is 0 without a from extra and 1 with one.
        RequestParams params = new RequestParams();
        params.put("carId", carId);
        params.put("carMemberExtraId", memberExtraId);
        if (TextUtils.isEmpty(fromSource)) {
            params.put("page", "0");
        } else {
            params.put("page", "1");
        }
        ApiService api = new ApiService(ScanInfoActivity.this);
        api.getLikeIndex(params, new JsonResponseCallback()
        {
            @Override
            public void onSuccess(JSONObject response)
            {
                // The loading indicator is hidden on every reply, including one that fails the
                // success check or the parse.
                hideLoading();
                if (JsonUtil.isSuccess(response))
                {// if success
                    try
                    {
                        // Gson parses the string in the result field. A missing field throws
                        // JSONException, which is only printed, so trampleLike stays null and the
                        // page stays empty.
                        trampleLike = App.getGson().fromJson(response.getString("result"), TrampleLike.class);
                        if (trampleLike != null)
                        {
                            handler.sendEmptyMessage(SHOW_CAR_COMMENT_RESULT);
                        }
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }// if success
            }

            @Override
            public void failure(String error)
            {
                hideLoading();
                showNetworkError();
            }
        });

        // The loading indicator is shown after the request is sent; both callback paths hide it.
        showLoading();
    }

    /**
     * Fills the drawer from leftMenuInfo, which the reply stores just before posting
     * SHOW_LEFTMENU_INFO.
     */
    void showLeftMenuInfo()
    {
        ImageLoader.getInstance().displayImage(leftMenuInfo.getHeadLogo(), menuAccountIcon, ImageOptions.getRoundedImageOptions(R.mipmap.car_picture_user_boy_img));
        menuUsernameText.setText(leftMenuInfo.getUserName());
        if (leftMenuInfo.getIsCarRed() == 1){
            carRedPoint.setVisibility(View.VISIBLE);
        } else {
            carRedPoint.setVisibility(View.GONE);
        }
        // The hint icon is hidden first, and each flag may show it again. When both isShowCar and
        // isShowAuth are 1, the auth image is set last and is the one shown.
        myCarDescIcon.setVisibility(View.GONE);
        if (leftMenuInfo.getIsShowCar() == 1){
            myCarDescIcon.setImageResource(R.mipmap.prompt_label_add);
            myCarDescIcon.setVisibility(View.VISIBLE);
        }
        if (leftMenuInfo.getIsShowAuth() == 1){
            myCarDescIcon.setImageResource(R.mipmap.prompt_label_adopt);
            myCarDescIcon.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Reloads the drawer each time the page returns to the foreground.
        loadLeftMenuInfo();
    }

    void loadLeftMenuInfo()
    {
        RequestParams params = new RequestParams();

        ApiService api = new ApiService(ScanInfoActivity.this);
        // Sends no parameters; a failed request leaves the drawer as it was.
        api.getLeftInfo(params, new JsonResponseCallback()
        {
            @Override
            public void onSuccess(JSONObject response)
            {
                if (JsonUtil.isSuccess(response))
                {// if success
                    // A null parse posts nothing, so the drawer keeps its previous values.
                    leftMenuInfo = JsonUtil.parseResult(response, LeftMenuInfo.class);
                    if (leftMenuInfo != null)
                    {
                        handler.sendEmptyMessage(SHOW_LEFTMENU_INFO);
                    }
                }// if success
            }

            @Override
            public void failure(String error)
            {

            }
        });
    }

    // 把赞踩接口调用起来
    void requestLikeOrStep(String animationId)
    {
        // Sends the animation id (1 or 2 for a step, 3 or 4 for a like) together with the viewed
        // carId.
        RequestParams params = new RequestParams();
        params.put("animationId", animationId);
        params.put("carId", carId);
        // The previous reply is dropped, so the animation's end waits for this one.
        likeOrStep = null;
        ApiService api = new ApiService(ScanInfoActivity.this);
        api.likeOrStep(params, new JsonResponseCallback()
        {
            @Override
            public void onSuccess(JSONObject response)
            {
                if (JsonUtil.isSuccess(response))
                {// if success
                    likeOrStep = JsonUtil.parseResult(response, LikeOrStep.class);
                    if (likeOrStep != null)
                    {
                        handler.sendEmptyMessage(SHOW_LIKE_STEP_RESULT);
                    }
                }// if success
            }

            // On failure likeOrStep stays null, so the animation's end shows no popup for that
            // tap.
            @Override
            public void failure(String error)
            {

            }
        });
    }


    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(receiver);
    }
}
