/*
 * Shows another member's garage: the car, the owner's details and a layer of scrolling danmaku
 * comments over the car, plus a left drawer menu and a comment box. Intent extras supply the car
 * and member ids, which loadGarageData sends to the server, and messageHandler then fills the
 * views through updateGarageInfo. loadDanmuData appends pages of scroll comments to commentList. A
 * Timer posts one of them every 800 ms to the handler, which turns it into a danmu through
 * showDanmuComment and addDanmu, but only after checkDanmuMask has cleared danmuPaused. Network
 * replies and timer ticks are mostly passed to messageHandler under what codes 0 to 4, so views
 * change on the handler's thread.
 */
package com.landeza.paipaicar.ui.account;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.landeza.paipaicar.App;
import com.landeza.paipaicar.R;
import com.landeza.paipaicar.analytics.ApiClient;
import com.landeza.paipaicar.analytics.ApiService;
import com.landeza.paipaicar.been.CarCommentsBean;
import com.landeza.paipaicar.been.CarCommentsData;
import com.landeza.paipaicar.been.DanmuData;
import com.landeza.paipaicar.been.LeftMenuInfo;
import com.landeza.paipaicar.been.MemberCar;
import com.landeza.paipaicar.been.OtherGarageData;
import com.landeza.paipaicar.callback.DualActionCallback;
import com.landeza.paipaicar.callback.JsonResponseCallback;
import com.landeza.paipaicar.callback.SoftKeyboardWatcher;
import com.landeza.paipaicar.callback.TextCallback;
import com.landeza.paipaicar.popup.GarageMomentsPopup;
import com.landeza.paipaicar.popup.SharePopup;
import com.landeza.paipaicar.ui.danmaku.DanmuParser;
import com.landeza.paipaicar.ui.danmaku.DefaultDanmakuFactory;
import com.landeza.paipaicar.ui.danmaku.NullDisplayer;
import com.landeza.paipaicar.ui.login.LoginActivity;
import com.landeza.paipaicar.ui.main.MainActivity;
import com.landeza.paipaicar.ui.main.ScanCarActivity;
import com.landeza.paipaicar.ui.news.HXChatActivity;
import com.landeza.paipaicar.ui.news.NewsActivity;
import com.landeza.paipaicar.ui.widget.DanmuCacheStuffer;
import com.landeza.paipaicar.util.ImageOptions;
import com.landeza.paipaicar.util.JsonUtil;
import com.landeza.paipaicar.util.KeyboardUtil;
import com.landeza.paipaicar.util.LogUtil;
import com.landeza.paipaicar.util.PrefsHelper;
import com.landeza.paipaicar.util.SpanUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.loader.ILoader;
import master.flame.danmaku.danmaku.loader.IllegalDataException;
import master.flame.danmaku.danmaku.loader.android.DanmakuLoaderFactory;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.android.BaseCacheStuffer;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;
import master.flame.danmaku.ui.widget.DanmakuView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing OnClickListener lets the activity itself be registered on many views; onClick
 * forwards each view id to handleClick, which switches on it.
 */
public class OtherGarageActivity extends Activity implements OnClickListener{


    RelativeLayout userInfoLayout; //用户信息栏目
    TextView sendCommentText;      //发送按钮
    EditText commentInput;         //评论输入框
    private ImageView carBgIcon,brandIcon,accountIcon,moreCommentsIcon;
    private TextView sexText, ageText, seriesText, expenseText, addressText, newNumText; //性别，年龄，车系名，车价，地址，评论条数部分view
    private MemberCar memberCar;   // 传入的车库车辆数据
    CarCommentsData.CarLikesBean carLike; // 传入的点赞车辆数据
    private String fromSource;  // 来源，决定请求车库信息时的 page 参数
    private String carId;  // carId 用于 条形弹幕读取，和加载车库信息
    private String memberExtraId; // 加载车库信息
    /**
     * Set in onCreate before initDanmaku, which configures it. addDanmu, message code 3 and the
     * timer-driven comments all read its current time to schedule new danmus.
     */
    public DanmakuView mDanmakuView;
    private DanmakuContext mDanmakuContext;
    private BaseDanmakuParser mParser;

    /**
     * Created with the activity and scheduled once in onCreate. onDestroy cancels it so no more
     * ticks post to messageHandler after the activity is gone.
     */
    private Timer timer = new Timer();
    /**
     * Position in commentList of the next comment to show. It advances only once a danmu for that
     * comment has been queued. Nothing here moves it back, so once it reaches commentList.size()
     * the timer posts nothing until loadDanmuData appends another page.
     */
    private int commentIndex = 0;

    /**
     * Last parsed scroll-comment page. It is kept only so its comment list can be appended to
     * commentList.
     */
    private DanmuData danmuData;
    /**
     * Null until the first successful getCommentIndex reply. The chat, personal-centre and
     * send-comment paths check it and do nothing while it is null, and updateGarageInfo falls back
     * to the intent's memberCar.
     */
    private OtherGarageData garageData;
    /**
     * Filled by loadLeftMenuInfo and read only by refreshLeftMenu, which the handler runs after a
     * non-null parse.
     */
    LeftMenuInfo leftMenuInfo;

    /**
     * Holds the guide-overlay flag under the key Other_Garage_Danmu_Mask. The editor is created
     * once and reused, and each write uses commit, so it is stored before the next line runs.
     */
    private SharedPreferences preferences;
    private SharedPreferences.Editor preferencesEditor;

    private GarageMomentsPopup momentsPopup;

    private View loadingView;

    TextView titleView,titleRedPoint;
    ImageView titleRightIcon,titleBackIcon,titleLeftIcon;
    View titleBottomLine;

    /**
     * Starts true, so timer ticks post nothing until checkDanmuMask clears it, either at once for
     * a returning user or after the last guide overlay is tapped away.
     */
    private boolean danmuPaused = true;
    private String carImgUrl;

    /**
     * Created on the main thread while the activity is constructed, so every case below runs on
     * the UI thread. Background timer ticks and network callbacks post here to touch views.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Codes: 0 shows one timed comment, 1 applies garage data, 2 adds a prepared danmu, 3
            // handles a posted comment and 4 fills the left menu.
            switch (msg.what) {
                case 0://滚动评论以及弹幕评论
                    showDanmuComment((CarCommentsBean) msg.obj);
                    break;
                case 1: //加载用户车库信息
                    // The car image URL is captured from the first successful load only. Later
                    // refreshes, such as after posting a comment, keep the same background image.
                    // onDestroy resets it to empty. A reply without a member car leaves it empty.
                    if(TextUtils.isEmpty(carImgUrl) && garageData != null && garageData.getCarCommentIndexView() != null
                            && garageData.getCarCommentIndexView().getMemberCar() != null) {
                        carImgUrl = garageData.getCarCommentIndexView().getMemberCar().getCarImg();
                    }
                    updateGarageInfo();
                    break;
                case 2: //信息发弹幕
                    // The danmu arrives fully built by addDanmu, so this case only hands it to the
                    // view.
                    mDanmakuView.addDanmaku((BaseDanmaku) msg.obj);
                    break;
                case 3: //评论信息发送成功
                    // The keyboard is hidden and the input cleared first. The garage data is then
                    // reloaded so the comment count updates, even when the reply could not be
                    // parsed into a bean.
                    KeyboardUtil.hideKeyboard(OtherGarageActivity.this);
                    commentInput.setText("");
                    commentInput.setCursorVisible(false);
                    loadGarageData(); //刷新车库信息（更新左侧的评论数）
                    CarCommentsBean result = (CarCommentsBean) msg.obj;
                    if (result == null) {
                        break;
                    }
                    // Styled like addDanmu's danmus but with the teal span and the default avatar.
                    // It is added to the view directly instead of going through message code 2,
                    // because this code already runs on the handler.
                    BaseDanmaku danmu = danmakuFactory.createDanmaku(BaseDanmaku.TYPE_SCROLL_RL, mDanmakuContext); //弹幕样式
                    Drawable imgIcon=getResources().getDrawable(R.mipmap.car_picture_user_boy_img);
                    imgIcon.setBounds(0, 0, KeyboardUtil.dpToPx(26), KeyboardUtil.dpToPx(26));
                    danmu.text = SpanUtil.buildTealSpan(imgIcon,result.getCommentCtx());
                    danmu.padding = 2;
                    danmu.priority = 1;
                    danmu.isLive = false;
                    // Timing it 1200 ms after the view's current time makes it enter the screen
                    // about a second later, matching the delay addDanmu uses.
                    danmu.setTime(mDanmakuView.getCurrentTime() + 1200);
                    danmu.textSize = KeyboardUtil.dpToPx(12);
                    danmu.textColor = Color.RED;
                    danmu.textShadowColor = 0;
                    danmu.layout(new NullDisplayer(), 0, 0);
                    mDanmakuView.addDanmaku(danmu);  //发送弹幕
                    LogUtil.log("评论成功，添加弹幕");
                    break;
                case 4: //初始化左侧栏数据
                    refreshLeftMenu();
                    break;
            }
        }
    };

    /**
     * Static, so one factory serves every instance of this activity, both here and in addDanmu.
     */
    public static final DefaultDanmakuFactory danmakuFactory = DefaultDanmakuFactory.create();
    private LinearLayout danmuMaskLayout;
    private RelativeLayout goudaMaskLayout;
    private RelativeLayout maskLayout;
    private ImageView menuLeftMaskIcon;
    /**
     * Passed with DanmuCacheStuffer to setCacheStuffer in initDanmaku. Both callbacks are empty,
     * so nothing extra is prepared before drawing or released afterwards.
     */
    private BaseCacheStuffer.Proxy danmakuEventListener = new BaseCacheStuffer.Proxy() {
        @Override
        public void prepareDrawing(BaseDanmaku danmu, boolean fromWorkerThread) {

        }

        @Override
        public void releaseResource(BaseDanmaku danmu) {

        }
    };
    /**
     * 1-based page number for the next getScrollComments request. loadDanmuData advances it only
     * when a page brings at least one comment.
     */
    private int danmuPage = 1;
    /**
     * Grows by whole pages from loadDanmuData and is never cleared. The timer and showDanmuComment
     * read it by commentIndex.
     */
    private List<CarCommentsBean> commentList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window pans instead of resizing when the keyboard opens, and the keyboard stays
        // hidden when the page first opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_other_garage);
        // The receiver is registered here and unregistered in onDestroy. The pair must stay
        // matched, or the unregister call fails or the receiver outlives the activity.
        IntentFilter redPointFilter = new IntentFilter();
        redPointFilter.addAction("com_landeza_paipaicar_OtherGargeActivity_Right_Title_Red_Piont");
        registerReceiver(redPointReceiver, redPointFilter);


        userInfoLayout = (RelativeLayout) findViewById(R.id.rl_other_garage_user_info_item);
        sendCommentText = (TextView) findViewById(R.id.tv_send_comment);
        sendCommentText.setOnClickListener(this);
        userInfoLayout.setOnClickListener(this);
        // Either extra may be missing. carId and memberExtraId come from whichever is present, and
        // both stay null when neither is.
        memberCar = (MemberCar) getIntent().getSerializableExtra("mTcm");
        carLike = (CarCommentsData.CarLikesBean) getIntent().getSerializableExtra("CarCommentsDataCarLikesBean");
        fromSource = getIntent().getStringExtra("from");
        if(memberCar != null) {
            carId = memberCar.getCarId();
            memberExtraId = memberCar.getMemberExtraId();
        }
        // Runs after the memberCar block, so when both extras are present the liked-car ids win.
        // For example memberCar carId 5 and carLike carId 9 give carId 9.
        if(carLike != null) {
            carId = carLike.getCarId();
            memberExtraId = carLike.getLikeMemberId();
        }
        preferences = PrefsHelper.getPrefs();
        preferencesEditor = preferences.edit();
        maskLayout = (RelativeLayout) findViewById(R.id.rl_other_garage_mask);
        maskLayout.setOnClickListener(this);
        danmuMaskLayout = (LinearLayout) findViewById(R.id.ll_other_garage_danmu_mask);
        menuLeftMaskIcon = (ImageView) findViewById(R.id.iv_other_garage_menu_left_mask);
        goudaMaskLayout = (RelativeLayout) findViewById(R.id.rl_other_garage_gouda_mask);
        // The popup's text callback sends the comment only for a mobile-bound account. Otherwise
        // it opens the login screen, and the text is not kept.
        momentsPopup = new GarageMomentsPopup(this, new TextCallback() {
            @Override
            public void onTextResult(String value) {
                ApiClient.logUserAction("SNS_APP_45-3");
                if (App.isMobileBound()) {
                    sendComment(value);
                } else {
                    Intent loginIntent = new Intent(OtherGarageActivity.this,LoginActivity.class);
                    startActivity(loginIntent);
                }
            }
        });
        commentInput = (EditText) findViewById(R.id.tv_ohter_garage_input);
        moreCommentsIcon = (ImageView) findViewById(R.id.iv_other_garage_more_comments);
        moreCommentsIcon.setOnClickListener(this);
        findViewById(R.id.iv_other_garage_gouda_icon).setOnClickListener(this);
        mDanmakuView = (DanmakuView) findViewById(R.id.sv_danmaku);
        // initTitleBar must run before initUserViews, because updateGarageInfo sets titleView's
        // text from the fallback memberCar.
        initTitleBar(); //初始化顶部状态栏
        initUserViews();//初始化车信息等
        initDrawer();  //初始化左侧状态栏
        // Needs mDanmakuView, assigned just above. It starts preparing the danmaku view, which
        // begins playing from its prepared callback.
        initDanmaku();
        // While the keyboard is up, the send button replaces the comment count and the
        // more-comments icon, and the input gets the outlined background. Hiding the keyboard
        // restores them.
        SoftKeyboardWatcher.attach(this, new SoftKeyboardWatcher.OnKeyboardChangeListener() {
            @Override
            public void onKeyboardShown(int height) {
                commentInput.setBackgroundResource(R.drawable.circle_color7_radius6_stroke6_1);
                commentInput.setCursorVisible(true);
                moreCommentsIcon.setVisibility(View.GONE);
                newNumText.setVisibility(View.GONE);
                sendCommentText.setVisibility(View.VISIBLE);
            }

            @Override
            public void onKeyboardHidden(int height) {
                moreCommentsIcon.setVisibility(View.VISIBLE);
                newNumText.setVisibility(View.VISIBLE);
                commentInput.setBackgroundResource(R.drawable.circle_color7_bgalpha8point_radius50);
                commentInput.setCursorVisible(false);
                sendCommentText.setVisibility(View.GONE);
            }
        });

        // Runs on the Timer's own thread, first after 3000 ms and then every 800 ms. It only reads
        // state and posts message code 0; the bounds check keeps get from running past the list.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if(!danmuPaused) {
                    Message message = new Message();
                    message.what = 0;
                    if(commentIndex<commentList.size()) {
                        message.obj = commentList.get(commentIndex);
                        messageHandler.sendMessage(message);
                    }
                }
            }
        }, 3000, 800); //滚动评论/弹幕显示频率以及时间


        /**
         * 读取车库数据和 弹幕 评论
         */
        loadGarageData(); //加载车库数据
        // Both requests share one loading overlay, so whichever reply arrives first hides it.
        loadDanmuData(); //加载弹幕数据
        // Only the close event is used, to log a user action. The other drawer callbacks are
        // empty.
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View view, float v) {

            }

            @Override
            public void onDrawerOpened(View view) {

            }

            @Override
            public void onDrawerClosed(View view) {
                ApiClient.logUserAction("SNS_APP_56-1");
            }

            @Override
            public void onDrawerStateChanged(int i) {

            }
        });
        // Setting a listener makes the drawer panel clickable, so taps on its empty areas are
        // consumed by it instead of reaching views behind it.
        findViewById(R.id.rl_left).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops further ticks, so no timer message is posted to the handler after
        // destruction.
        timer.cancel();
        unregisterReceiver(redPointReceiver);
        // After this reset, a later garage load would take the image URL from the reply again.
        carImgUrl = "";
    }

    /**
     * Binds the car and owner views. It then draws them once from the intent data, because
     * garageData is still null at this point.
     */
    void initUserViews() {
        carBgIcon = (ImageView) findViewById(R.id.iv_other_garage_car_bg);
        newNumText = (TextView) findViewById(R.id.tv_other_garage_new_num);
        accountIcon = (ImageView) findViewById(R.id.iv_other_garage_accout_icon);
        brandIcon = (ImageView) findViewById(R.id.iv_other_garage_car_icon);
        addressText = (TextView) findViewById(R.id.tv_other_garage_account_add);
        seriesText = (TextView) findViewById(R.id.tv_other_garage_car_seris_name);
        expenseText = (TextView) findViewById(R.id.tv_other_garage_car_seris_value);
        sexText = (TextView) findViewById(R.id.tv_other_garage_accout_sex);
        ageText = (TextView) findViewById(R.id.tv_other_garage_accout_age);
        accountIcon.setOnClickListener(this);
        updateGarageInfo();
        // Does the same as the iv_other_garage_gouda_icon case in handleClick: it marks the guide
        // as seen, then opens the chat or the login screen.
        findViewById(R.id.view_other_garage_gouda).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                preferencesEditor.putString("Other_Garage_Danmu_Mask", "Other_Garage_Danmu_Mask");
                preferencesEditor.commit();
                Intent chatIntent = new Intent();
                if (App.isMobileBound()) {
                    // Without loaded garage data the chat target's ids are unknown, so the tap is
                    // ignored for a bound account.
                    if (garageData == null) {
                        return;
                    }
                    chatIntent.setClass(OtherGarageActivity.this, HXChatActivity.class);
                    chatIntent.putExtra("userId", garageData.getCarCommentIndexView().getMemberCar().getMemberExtraId());
                    chatIntent.putExtra("userName", garageData.getCarCommentIndexView().getMemberCar().getUserName());
                    chatIntent.putExtra("chatType","1");
                    startActivity(chatIntent);
                } else {
                    chatIntent.setClass(OtherGarageActivity.this, LoginActivity.class);
                    startActivity(chatIntent);
                }
            }
        });
    }

    /**
     * Prefers the server's garage data and returns early once it has a member car. Only when the
     * data or its member car is missing does it draw from the intent's memberCar. With neither,
     * the views keep their current contents.
     */
    void updateGarageInfo() {
        if (garageData != null && garageData.getCarCommentIndexView() != null) {
            // An empty count leaves the text and visibility as they were.
            if (!TextUtils.isEmpty(garageData.getCarCommentIndexView().getCommentNum())) {
                newNumText.setText(garageData.getCarCommentIndexView().getCommentNum());
                newNumText.setVisibility(View.VISIBLE);
            }

            if (garageData.getCarCommentIndexView().getMemberCar() != null) {
                MemberCar memberCar = garageData.getCarCommentIndexView().getMemberCar();
                ImageLoader.getInstance().displayImage(memberCar.getHeadLogo(), accountIcon, ImageOptions.getRoundedImageOptions(R.mipmap.car_picture_user_boy_img));
                ImageLoader.getInstance().displayImage(memberCar.getBrandLogo(), brandIcon, ImageOptions.getImageOptions(0));
                // Cars flagged isReal == 0 get the default car and brand images. Setting the brand
                // resource here replaces what the brandIcon load above was asked to show.
                if(garageData.getCarCommentIndexView().getMemberCar().getIsReal() == 0) { //该车为非真实品牌车的时候加载默认图片
                    carBgIcon.setImageResource(R.mipmap.car_picture_bike_icon);
                    brandIcon.setImageResource(R.mipmap.car_picture_default_logo_img);
                } else {
                    // carImgUrl is the image captured by the handler on the first load. Until it
                    // is set, the current reply's image is used.
                    if (TextUtils.isEmpty(carImgUrl)) {
                        ImageLoader.getInstance().displayImage(memberCar.getCarImg(), carBgIcon, ImageOptions.getImageOptions(0));
                    } else{
                        ImageLoader.getInstance().displayImage(carImgUrl, carBgIcon, ImageOptions.getImageOptions(0));
                    }
                }
                // ages and carExpenseStr are read as fields, while the fallback below builds the
                // price text itself from getCarExpense.
                ageText.setText(memberCar.ages);
                sexText.setText(memberCar.getSex());
                seriesText.setText(memberCar.getSery());
                expenseText.setText(memberCar.carExpenseStr);
                addressText.setText(memberCar.getAddress()); //地址显示
                titleView.setText(memberCar.getUserName()+"的车库"); //标题
                return;
            }
        }
        // The intent car has no isReal check, so its car image is always loaded.
        if (memberCar != null) {//数据获取失败的时候进行点展示
            ImageLoader.getInstance().displayImage(memberCar.getHeadLogo(), accountIcon, ImageOptions.getRoundedImageOptions(R.mipmap.car_picture_user_boy_img));
            ImageLoader.getInstance().displayImage(memberCar.getBrandLogo(), brandIcon, ImageOptions.getImageOptions(0));
            ImageLoader.getInstance().displayImage(memberCar.getCarImg(), carBgIcon, ImageOptions.getImageOptions(0));

            ageText.setText(memberCar.ages);
            sexText.setText(memberCar.getSex());
            seriesText.setText(memberCar.getSery());
            // The raw expense is wrapped in a prefix and the unit character, for example expense
            // 12 gives the prefix followed by 12万.
            expenseText.setText("\uffe5" + memberCar.getCarExpense() + "万");
            addressText.setText(memberCar.getAddress());

            titleView.setText(memberCar.getUserName()+"的车库");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the page. After the first visit the stored flag makes
        // checkDanmuMask unpause the danmus at once. The garage and left menu are reloaded so
        // counts and red dots stay current.
        checkDanmuMask();
        loadLeftMenuInfo();
        loadGarageData();
    }

    /**
     * Shows a three-step guide overlay the first time: the danmu hint, then the chat hint, then
     * the menu hint. A fourth tap hides the mask and unpauses the danmus.
     */
    private void checkDanmuMask() {
        String isPreview = preferences.getString("Other_Garage_Danmu_Mask", "");
        // A missing value or 0 means the guide has not been seen. Every path in this class that
        // writes the key stores a value other than 0.
        if (TextUtils.isEmpty(isPreview) || TextUtils.equals("0", isPreview)) {
            maskLayout.setVisibility(View.VISIBLE);
            danmuMaskLayout.setVisibility(View.VISIBLE);
            // The flag is stored as soon as the guide appears, so leaving the page mid-guide still
            // counts it as seen.
            preferencesEditor.putString("Other_Garage_Danmu_Mask", "Other_Garage_Danmu_Mask");
            preferencesEditor.commit();
            // Replaces the maskLayout listener set in onCreate, so during the guide taps step
            // through the overlays instead of reaching handleClick.
            maskLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    danmuMaskLayout.setVisibility(View.GONE);
                    maskLayout.setVisibility(View.VISIBLE);
                    goudaMaskLayout.setVisibility(View.VISIBLE);
                    preferencesEditor.putString("Other_Garage_Danmu_Mask", "Other_Garage_Danmu_Mask");
                    preferencesEditor.commit();
                    goudaMaskLayout.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            goudaMaskLayout.setVisibility(View.GONE);
                            maskLayout.setVisibility(View.VISIBLE);
                            menuLeftMaskIcon.setVisibility(View.VISIBLE);
                            preferencesEditor.putString("Other_Garage_Danmu_Mask", "Other_Garage_Danmu_Mask");
                            preferencesEditor.commit();
                            maskLayout.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Only this final step unpauses the danmus during a first
                                    // visit, so the timer posts nothing while the guide is on
                                    // screen.
                                    maskLayout.setVisibility(View.GONE);
                                    danmuPaused = false;
                                }
                            });
                        }
                    });
                }
            });
        } else {

            // Returning users skip the guide, so timed comments start right away.
            danmuPaused = false;
        }


    }

    /**
     * Hides the back icon, turns the left icon into the drawer button and the right icon into the
     * news button, and starts with an empty title until updateGarageInfo sets it.
     */
    void initTitleBar() {
        titleBottomLine = findViewById(R.id.view_title_bar_bottom_line);
        titleView = (TextView) findViewById(R.id.tv_title_txt);
        titleRedPoint = (TextView) findViewById(R.id.tv_title_right_icon_red_point);
        titleRightIcon = (ImageView) findViewById(R.id.iv_title_right);
        titleBackIcon = (ImageView) findViewById(R.id.iv_title_back);
        titleLeftIcon = (ImageView) findViewById(R.id.iv_title_left);
        // Though hidden, this view is still the target view for showDanmuComment's avatar loads.
        titleBackIcon.setVisibility(View.GONE);
        titleLeftIcon.setOnClickListener(this);
        titleRightIcon.setOnClickListener(this);
        titleView.setText("");
        titleLeftIcon.setImageResource(R.mipmap.car_picture_navigation_icon);
        titleRightIcon.setImageResource(R.mipmap.car_picture_garage_news_icon);

        // Shows the news red dot at start from App's flag. redPointReceiver can change it later.
        if (App.hasRedDot) {
            titleRedPoint.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only the comment at commentIndex is handled, and the index advances after its danmu is
     * queued. Without a head logo the default icon is used at once. Otherwise the image
     * loader is asked to load it, and any of its outcomes queues the danmu with either the loaded
     * bitmap or the default icon.
     */
    void showDanmuComment(CarCommentsBean bean) {
        // The text comes from bean, the same item the timer took from commentList at commentIndex,
        // while the head logo is read from the list at that index.
        final String content = bean.getCommentCtx();
        if (commentIndex < commentList.size()) {
            if (TextUtils.isEmpty(commentList.get(commentIndex).getHeadLogo())) {
                Drawable imgIcon = getResources().getDrawable(R.mipmap.car_picture_user_boy_img);
                imgIcon.setBounds(0, 0, KeyboardUtil.dpToPx(26), KeyboardUtil.dpToPx(26));
                SpannableStringBuilder spannableString = SpanUtil.buildDarkSpan(imgIcon, content);
                addDanmu(spannableString);
                commentIndex++;
            } else {
                // The hidden back icon is given to the loader as its target view. Only the
                // listener's bitmap is used, and each outcome sizes its icon to 26 dp.
                ImageLoader.getInstance().displayImage(commentList.get(commentIndex).getHeadLogo(), titleBackIcon, ImageOptions.getRoundedImageOptions(R.mipmap.car_picture_user_boy_img),
                        new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String s, View view) {

                            }

                            @Override
                            public void onLoadingFailed(String s, View view, FailReason failReason) {
                                LogUtil.log("danmu head icon onLoadingFailed");
                                Drawable imgIcon = getResources().getDrawable(R.mipmap.car_picture_user_boy_img);
                                imgIcon.setBounds(0, 0, KeyboardUtil.dpToPx(26), KeyboardUtil.dpToPx(26));
                                SpannableStringBuilder spannableString = SpanUtil.buildDarkSpan(imgIcon, content);
                                addDanmu(spannableString);
                                commentIndex++;
                            }

                            @Override
                            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                LogUtil.log("danmu head icon onLoadingComplete");
                                Drawable imgIcon = new BitmapDrawable(getResources(), bitmap);
                                imgIcon.setBounds(0, 0, KeyboardUtil.dpToPx(26), KeyboardUtil.dpToPx(26));
                                SpannableStringBuilder spannableString = SpanUtil.buildDarkSpan(imgIcon, content);
                                addDanmu(spannableString);
                                commentIndex++;
                            }

                            @Override
                            public void onLoadingCancelled(String s, View view) {
                                LogUtil.log("danmu head icon onLoadingCancelled");
                                Drawable imgIcon = getResources().getDrawable(R.mipmap.car_picture_user_boy_img);
                                imgIcon.setBounds(0, 0, KeyboardUtil.dpToPx(26), KeyboardUtil.dpToPx(26));
                                SpannableStringBuilder spannableString = SpanUtil.buildDarkSpan(imgIcon, content);
                                addDanmu(spannableString);
                                commentIndex++;
                            }
                        });
            }

        }


    }

    /**
     * Builds a right-to-left scrolling danmu from the given span, due 1200 ms after the view's
     * current time, in 12 dp red text with no shadow. It posts it as message code 2, so the view
     * receives it on the handler.
     */
    void addDanmu(SpannableStringBuilder stringStyleBuilder) {
        BaseDanmaku danmu = danmakuFactory.createDanmaku(BaseDanmaku.TYPE_SCROLL_RL, mDanmakuContext); //弹幕样式
        danmu.text = stringStyleBuilder;
        danmu.padding = 2;
        danmu.priority = 1;
        danmu.isLive = false;
        danmu.setTime(mDanmakuView.getCurrentTime() + 1200);
        danmu.textSize = KeyboardUtil.dpToPx(12);
        danmu.textColor = Color.RED;
        danmu.textShadowColor = 0;
        danmu.layout(new NullDisplayer(), 0, 0);
        Message message = new Message();
        message.what = 2;
        message.obj = danmu;
        messageHandler.sendMessage(message); //发送弹幕

    }

    /**
     * Sets up the danmaku context and click handling, then calls prepare last. Playback starts
     * only from the prepared callback.
     */
    void initDanmaku() {

        HashMap<Integer, Integer> maxLinesPair = new HashMap<>();
        // Scrolling danmus may use at most 3 lines. Beyond that, the library decides how extra
        // items are handled.
        maxLinesPair.put(BaseDanmaku.TYPE_SCROLL_RL, 3); // 滚动弹幕最大显示3行
        // 设置是否禁止重叠
        HashMap<Integer, Boolean> overlappingEnablePair = new HashMap<>();
        overlappingEnablePair.put(BaseDanmaku.TYPE_SCROLL_RL, true);
        overlappingEnablePair.put(BaseDanmaku.TYPE_FIX_TOP, false);

        mDanmakuContext = DanmakuContext.create();
        // The chained setScrollSpeedFactor(1.2f) on the next line runs later, so 1.2 is the factor
        // that takes effect.
        mDanmakuContext.setScrollSpeedFactor(1.5f);
        mDanmakuContext.setDanmakuStyle(2, new float[]{3.0f}).setDuplicateMergingEnabled(false).setScrollSpeedFactor(1.2f).setScaleTextSize(1.2f)
                .setCacheStuffer(new DanmuCacheStuffer(), danmakuEventListener)
                .setMaximumLines(maxLinesPair)

                .preventOverlapping(overlappingEnablePair).setDanmakuMargin(40);
        // Opens a raw resource as the parser's source. The timed comments are added on top of
        // whatever it supplies.
        mParser = parseDanmuStream(getResources().openRawResource(R.raw.comments));
        mDanmakuView.setCallback(new DrawHandler.Callback() {
            @Override
            public void updateTimer(DanmakuTimer danmakuTimer) {

            }

            @Override
            public void drawingFinished() {

            }

            @Override
            public void danmakuShown(BaseDanmaku danmaku) {

            }

            // Called after prepare finishes, so start must not be called before prepare.
            @Override
            public void prepared() {
                mDanmakuView.start(); //开始弹幕
            }
        });


        // Any danmu click opens the more-comments screen with the current garageData, which may
        // still be null. The return value only reports whether a last danmu was found.
        mDanmakuView.setOnDanmakuClickListener(new IDanmakuView.OnDanmakuClickListener() {
            @Override
            public boolean onDanmakuClick(IDanmakus danmakus) {
                Log.d("DFM", "onDanmakuClick: danmakus size:" + danmakus.size());
                BaseDanmaku latest = danmakus.last();
                ApiClient.logUserAction("SNS_APP_45-2");
                Intent commentIntent = new Intent(OtherGarageActivity.this, MoreCommentsActivity.class);
                commentIntent.putExtra("otherGarage", garageData);
                startActivity(commentIntent);

                if (latest != null) {
                    Log.d("DFM", "onDanmakuClick: text of latest danmaku:" + latest.text);
                    return true;
                }
                return false;
            }

            @Override
            public boolean onDanmakuLongClick(IDanmakus danmakus) {
                return false;
            }

            @Override
            public boolean onViewClick(IDanmakuView view) {
                return false;
            }
        });
        // Must follow setting the callback above, so the prepared callback is in place before
        // preparation completes.
        mDanmakuView.prepare(mParser, mDanmakuContext);
        mDanmakuView.showFPS(false);
        mDanmakuView.enableDanmakuDrawingCache(true);
    }

    /**
     * Returns a parser over the given stream. A null stream yields a parser that produces an empty
     * Danmakus, so prepare still gets a valid parser.
     */
    private BaseDanmakuParser parseDanmuStream(InputStream stream) {
        BaseDanmakuParser loader = null;

        if (stream == null) {
            loader = new BaseDanmakuParser() {

                @Override
                protected IDanmakus parse() {
                    return createDanmakus();
                }


                /**
                 * 创建存储弹幕数据的容器
                 */
                protected Danmakus createDanmakus() {
                    return new Danmakus();
                }

            };
        } else {
            // The stream is read with the library loader registered under TAG_BILI, and its data
            // source is then fed to DanmuParser.
            ILoader l = DanmakuLoaderFactory.create(DanmakuLoaderFactory.TAG_BILI);
            try {
                l.load(stream);
            } catch (IllegalDataException e2) {
                e2.printStackTrace();
            }
            loader = new DanmuParser();
            loader.load(l.getDataSource());
        }

        return loader;
    }

    private LinearLayout mainPageLayout, setLayout, myGarageLayout, receiveReviewLayout, guideLayout, inviteFriendsLayout;
    private ImageView myCarDescIcon;
    private TextView carRedPoint, usernameText, checkEditText;
    private LinearLayout recognitionCarLayout;
    private DrawerLayout drawerLayout;
    private ImageView menuAccountIcon;

    /**
     * Binds the drawer menu rows to this activity's click handler. Locking the drawer closed
     * disables the swipe gesture, so it opens through the title's left icon, which calls
     * openDrawer.
     */
    private void initDrawer() {
        drawerLayout = (DrawerLayout) findViewById(R.id.dl_left_menu);
        mainPageLayout = (LinearLayout) findViewById(R.id.ll_left_menu_main_page);
        setLayout = (LinearLayout) findViewById(R.id.ll_left_menu_set);
        menuAccountIcon = (ImageView) findViewById(R.id.iv_left_menu_account_icon);
        usernameText = (TextView) findViewById(R.id.tv_left_menu_username);
        checkEditText = (TextView) findViewById(R.id.tv_left_menu_check_edit);
        recognitionCarLayout = (LinearLayout) findViewById(R.id.ll_left_menu_recognition_car);
        myGarageLayout = (LinearLayout) findViewById(R.id.ll_left_menu_my_garage);
        receiveReviewLayout = (LinearLayout) findViewById(R.id.ll_left_menu_receive_review);
        guideLayout = (LinearLayout) findViewById(R.id.ll_left_menu_guide);
        inviteFriendsLayout = (LinearLayout) findViewById(R.id.ll_left_menu_invite_friends);
        carRedPoint = (TextView) findViewById(R.id.tv_left_menu_car_red_point);
        myCarDescIcon = (ImageView) findViewById(R.id.iv_left_menu_my_car_desc);

        mainPageLayout.setOnClickListener(this);
        setLayout.setOnClickListener(this);
        menuAccountIcon.setOnClickListener(this);
        usernameText.setOnClickListener(this);
        checkEditText.setOnClickListener(this);
        recognitionCarLayout.setOnClickListener(this);
        myGarageLayout.setOnClickListener(this);
        receiveReviewLayout.setOnClickListener(this);
        guideLayout.setOnClickListener(this);
        inviteFriendsLayout.setOnClickListener(this);
        drawerLayout.setScrimColor(Color.parseColor("#B8242424"));
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

    }

    /**
     * Requires leftMenuInfo to be non-null, which loadLeftMenuInfo checks before posting message
     * code 4.
     */
    void refreshLeftMenu() {
        ImageLoader.getInstance().displayImage(leftMenuInfo.getHeadLogo(), menuAccountIcon, ImageOptions.getRoundedImageOptions(R.mipmap.car_picture_user_boy_img));
        usernameText.setText(leftMenuInfo.getUserName());
        if (leftMenuInfo.getIsCarRed() == 1) {
            carRedPoint.setVisibility(View.VISIBLE);
        } else {
            carRedPoint.setVisibility(View.GONE);
        }
        // Hidden first so a stale label disappears. If both flags are 1, the auth label set last
        // is the one shown. For example isShowCar 1 with isShowAuth 0 shows the add label.
        myCarDescIcon.setVisibility(View.GONE);
        if (leftMenuInfo.getIsShowCar() == 1) {
            myCarDescIcon.setImageResource(R.mipmap.prompt_label_add);
            myCarDescIcon.setVisibility(View.VISIBLE);
        }
        if (leftMenuInfo.getIsShowAuth() == 1) {
            myCarDescIcon.setImageResource(R.mipmap.prompt_label_adopt);
            myCarDescIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sends an empty parameter set. A failed request is ignored and the menu keeps its previous
     * contents.
     */
    void loadLeftMenuInfo() {
        RequestParams requestParams = new RequestParams();
        new ApiService(this).getLeftInfo(requestParams, new JsonResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                if (JsonUtil.isSuccess(response)) {
                    leftMenuInfo = JsonUtil.parseResult(response, LeftMenuInfo.class);
                    if (leftMenuInfo != null)
                        messageHandler.sendEmptyMessage(4); //初始化左侧栏信息
                }
            }

            @Override
            public void failure(String error) {

            }
        });
    }

    /**
     * One switch serves the views registered with this activity as listener. Most branches log an
     * action and start another screen. Several also write the guide flag so the overlay does not
     * reappear.
     */
    public void handleClick(int id) {
        Intent intent = new Intent();
        switch (id) {
            case R.id.iv_other_garage_more_comments:
                ApiClient.logUserAction("SNS_APP_45-5");
                intent.setClass(this, MoreCommentsActivity.class);
                intent.putExtra("otherGarage", garageData);
                startActivity(intent);
                break;
            case R.id.tv_send_comment:
                // An unbound account is sent to login instead, and the typed text stays in the
                // box.
                if (App.isMobileBound()) {
                    String comment = commentInput.getText().toString().trim();
                    if (TextUtils.isEmpty(comment)) {
                        Toast.makeText(this, "请输入评论内容", Toast.LENGTH_SHORT).show();
                    } else {
                        sendComment(comment);
                    }
                }else {
                    intent.setClass(this, LoginActivity.class);
                    startActivity(intent);
                }


                break;
            case R.id.rl_other_garage_user_info_item://用户信息栏
                ApiClient.logUserAction("SNS_APP_45-1");
                // Like sendComment, a tap before the garage data has loaded does nothing.
                if (garageData != null) {
                    JsonUtil.openPersonalCenter(this, garageData.getCarCommentIndexView().getMemberCar().getMemberExtraId(),garageData.getCarCommentIndexView().getMemberCar().getCarId());
                }
                break;
            case R.id.iv_other_garage_accout_icon:
                if (garageData != null) {
                    JsonUtil.openPersonalCenter(this, garageData.getCarCommentIndexView().getMemberCar().getMemberExtraId(),garageData.getCarCommentIndexView().getMemberCar().getCarId());
                }
                break;
            // The flag is written before the login check, so even an unbound tap marks the guide
            // as seen.
            case R.id.iv_other_garage_gouda_icon:
                ApiClient.logUserAction("SNS_APP_45-4");
                preferencesEditor.putString("Other_Garage_Danmu_Mask", "Other_Garage_Danmu_Mask");
                preferencesEditor.commit();
                if (App.isMobileBound()) {
                    if (garageData == null) {
                        break;
                    }
                    intent.setClass(OtherGarageActivity.this, HXChatActivity.class);
                    intent.putExtra("userId", garageData.getCarCommentIndexView().getMemberCar().getMemberExtraId());
                    intent.putExtra("userName", garageData.getCarCommentIndexView().getMemberCar().getUserName());
                    intent.putExtra("chatType","1");
                    startActivity(intent);
                } else {
                    intent.setClass(OtherGarageActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
                break;
            // Outside the guide, a tap on the mask only hides it. When the guide was already seen,
            // the danmus were unpaused by checkDanmuMask.
            case R.id.rl_other_garage_mask:
                maskLayout.setVisibility(View.GONE);
                break;

            // Opening the menu also marks the guide as seen.
            case R.id.iv_title_left: //侧边栏
                preferencesEditor.putString("Other_Garage_Danmu_Mask", "Other_Garage_Danmu_Mask");
                preferencesEditor.commit();
                ApiClient.logUserAction("SNS_APP_45-7");
                drawerLayout.openDrawer(Gravity.LEFT);
                break;
            case R.id.iv_title_right: //右上角消息页面
                ApiClient.logUserAction("SNS_APP_45-6");
                intent.setClass(this, NewsActivity.class);
                startActivity(intent);
                break;
            // finish closes this page, so back does not return here from the main screen.
            case R.id.ll_left_menu_main_page:
                ApiClient.logUserAction("SNS_APP_56-7");
                intent.setClass(this, MainActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.ll_left_menu_set:
                ApiClient.logUserAction("SNS_APP_56-6");
                intent.setClass(this, SetActivity.class);
                startActivity(intent);
                break;
            case R.id.iv_left_menu_account_icon:
                ApiClient.logUserAction("SNS_APP_56-8");
                if (App.isMobileBound()) {
                    JsonUtil.openPersonalCenter(this, App.getCurrentUserId(), "");
                } else {
                    intent.setClass(this, LoginActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.tv_left_menu_check_edit:
                ApiClient.logUserAction("SNS_APP_56-8");
                if (App.isMobileBound()) {
                    JsonUtil.openPersonalCenter(this, App.getCurrentUserId(), "");
                } else {
                    intent.setClass(this, LoginActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.ll_left_menu_recognition_car:
                ApiClient.logUserAction("SNS_APP_56-2");
                intent.setClass(this, ScanCarActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_left_menu_my_garage://车库数据加载
                ApiClient.logUserAction("SNS_APP_56-3");
                intent.setClass(this, MyCarGarageActivity.class);
                startActivity(intent);
                break;
            // Resets the stored preferences and then restarts the main screen, closing this page.
            case R.id.ll_left_menu_guide:
                ApiClient.logUserAction("SNS_APP_56-4");
                PrefsHelper.resetPreferences();
                intent.setClass(this, MainActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.ll_left_menu_invite_friends:
                ApiClient.logUserAction("SNS_APP_56-5");
                // Each share callback shares every car id it has. When both extras were given,
                // both ids are shared one after the other.
                SharePopup mSharePopup = new SharePopup(this, new DualActionCallback() {
                    @Override
                    public void onPrimary() {
                        if (memberCar != null) {
                            App.shareToTimeline(memberCar.getCarId());
                        }

                        if (carLike != null) {
                            App.shareToTimeline(carLike.getCarId());
                        }
                    }

                    @Override
                    public void onSecondary() {
                        if (memberCar != null) {
                            App.shareToSession(memberCar.getCarId());
                        }

                        if (carLike != null) {
                            App.shareToSession(carLike.getCarId());
                        }
                    }
                });

                // The popup is anchored below the title bar's bottom line.
                mSharePopup.showAsDropDown(titleBottomLine);

        }
    }

    @Override
    public void onClick(View view) {
        // Delegates by id, so a view must be registered with this activity and have a case in
        // handleClick for a tap to do anything.
        handleClick(view.getId());
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ApiClient.logUserAction("SNS_APP_44-1");
    }

    /**
     * Toggles the news red dot: extra show 1 shows it, and any other value or a missing extra
     * hides it.
     */
    BroadcastReceiver redPointReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                int show = intent.getIntExtra("show", 0);
                if (show == 1) {
                    titleRedPoint.setVisibility(View.VISIBLE);
                } else {
                    titleRedPoint.setVisibility(View.GONE);
                }
            }
        }
    };

    /**
     * Requests the garage for carId and memberExtraId, with page 0 when no from extra was given
     * and 1 otherwise. A successful reply is parsed and handed to the handler as code 1.
     */
    void loadGarageData() {
        RequestParams requestParams = new RequestParams();
        requestParams.put("carId", carId);
        requestParams.put("carMemberExtraId", memberExtraId);
        if (TextUtils.isEmpty(fromSource)) {
            requestParams.put("page", "0");
        } else {
            requestParams.put("page", "1");
        }
        new ApiService(this).getCommentIndex(requestParams, new JsonResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                hideLoading();
                if (JsonUtil.isSuccess(response)) {
                    garageData = JsonUtil.parseResult(response, OtherGarageData.class);
                    messageHandler.sendEmptyMessage(1); //更新用户车辆信息
                }
            }

            @Override
            public void failure(String error) {
                hideLoading();
                showNetError();
            }
        });
        // Called after the request is issued. The reply arrives later through the callback, which
        // hides the overlay again.
        showLoading();
    }

    /**
     * Requests 50 scroll comments of page danmuPage for the current car and appends them to
     * commentList, where the timer picks them up by index.
     */
    void loadDanmuData() {
        RequestParams requestParams = new RequestParams();
        requestParams.put("carId", carId);
        requestParams.put("pageNumber", "" + danmuPage);
        requestParams.put("pageSize", "50");
        new ApiService(this).getScrollComments(requestParams, new JsonResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                hideLoading();
                if (JsonUtil.isSuccess(response)) {
                    danmuData = JsonUtil.parseResult(response, DanmuData.class);
                    // Only a non-empty page moves danmuPage forward, so the next call asks for the
                    // same page again after an empty reply.
                    if(danmuData != null && danmuData.getCarComments() !=null && danmuData.getCarComments().size() > 0) {
                        danmuPage++;
                        commentList.addAll(danmuData.getCarComments());
                    } else {
                        // The no-more toast appears only if earlier pages brought comments. An
                        // empty first page shows nothing.
                        if(commentList.size() > 0) {
                            Toast.makeText(OtherGarageActivity.this,R.string.no_more,Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }

            @Override
            public void failure(String error) {
                hideLoading();
                showNetError();
            }
        });
        showLoading();
    }


    /**
     * 发送评论
     */
    private void sendComment(String text) {
        // Posts the comment only when garageData is loaded. Before that a non-empty text does
        // nothing, and no loading overlay is shown.
        if (TextUtils.isEmpty(text)) {
            Toast.makeText(this, R.string.error_comment_empty, Toast.LENGTH_SHORT).show();
        } else {
            if (garageData != null) {
                RequestParams params = new RequestParams();
                params.put("carId", garageData.getCarCommentIndexView().getMemberCar().getCarId());
                // The car id comes from the loaded garage data, not from the intent.
                params.put("commenerCtx", text);
                new ApiService(this).addComment(params, new JsonResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        hideLoading();
                        if (JsonUtil.isSuccess(response)) {
                            CarCommentsBean commentsBean = JsonUtil.parseResult(response, CarCommentsBean.class);
                            Message message = new Message();
                            // Code 3 clears the input, reloads the garage and adds the comment as
                            // a danmu when the bean was parsed.
                            message.what = 3;
                            message.obj = commentsBean;
                            messageHandler.sendMessage(message);
                        }else {
                            // A rejected comment shows the server's msg text if there is one.
                            // Otherwise it fails silently.
                            if(response.has("msg")) {
                                try {
                                    Toast.makeText(OtherGarageActivity.this,response.getString("msg"),Toast.LENGTH_SHORT).show();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                    @Override
                    public void failure(String error) {
                        hideLoading();
                        showNetError();
                    }
                });
                showLoading();
            }
        }

    }

    /**
     * Inflates the full-screen loading overlay once into the window's decor view, with its wheel
     * spinning on a linear rotation, and reuses it afterwards.
     */
    public void showLoading() {
        if(loadingView == null) {
            loadingView = LayoutInflater.from(this).inflate(R.layout.loading_car_view_full,null);
            ViewGroup viewGroup = (ViewGroup) getWindow().getDecorView();
            viewGroup.addView(loadingView);
            ImageView ivCarWheel = (ImageView) loadingView.findViewById(R.id.ivCarWheel);
            Animation mRotateAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate);
            mRotateAnimation.setInterpolator(new LinearInterpolator());
            ivCarWheel.setAnimation(mRotateAnimation);
        }
        if(loadingView.getVisibility() != View.VISIBLE) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Does nothing before the first showLoading, since loadingView is still null.
     */
    public void hideLoading() {
        try {
            if(null != loadingView && View.GONE != loadingView.getVisibility()) {
                loadingView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared by the failure callbacks of the garage, danmu and comment requests.
     */
    public void showNetError() {
        Toast.makeText(this,R.string.error_net_failure,Toast.LENGTH_SHORT).show();
    }


}
