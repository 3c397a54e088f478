/*
 * Application subclass that holds process-wide static state (current user, token, device strings,
 * launch count, red-dot flag) and starts the third-party SDKs when the process starts. onCreate
 * sets the static context first, then initializes the SDK helper, HTTP, WeChat and the chat
 * client, prepares directories and the image loader, records device strings and bumps a persisted
 * launch counter. The chat listener registered during startup turns command messages into local
 * broadcasts that screens listen for. The static share and chat-login helpers depend on state set
 * in onCreate and on userData being filled elsewhere.
 */
package com.landeza.paipaicar;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import okhttp3.OkHttpClient;

import com.google.gson.Gson;
import com.hyphenate.EMCallBack;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMOptions;
import com.hyphenate.easeui.EaseUI;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.landeza.paipaicar.been.HistoryMsgListBean;
import com.landeza.paipaicar.been.UserData;
import com.landeza.paipaicar.contants.EnumContants;
import com.landeza.paipaicar.util.FileUploader;
import com.landeza.paipaicar.util.ImageOptions;
import com.landeza.paipaicar.util.LogUtil;
import com.landeza.paipaicar.util.PrefsHelper;
import com.landeza.paipaicar.util.SdkInitializer;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class App extends Application {
    /**
     * Set in onCreate; getAppContext, getWxApi and sendRedDotBroadcasts read it, so they return or
     * use null if reached before the Application is created.
     */
    static Context appContext;
    /**
     * Source of the current user for getCurrentUserId, isMobileBound and loginChatServer; assigned
     * outside this class.
     */
    public static UserData userData;
    /**
     * ApiClient adds this as the token parameter to each request when it is non-empty.
     */
    public static String token;
    /**
     * Used as both title and description of the WeChat shares; a null value is passed through as
     * is.
     */
    public static String shareTitle;
    /**
     * Launch number read from preferences in onCreate; it is 1 on the first launch.
     */
    public static int openCount = 1;

    /**
     * appVersion, osVersion and phoneModel are filled in onCreate and sent by ApiClient as request
     * headers.
     */
    public static String appVersion = "";
    public static String osVersion = "";
    public static String phoneModel = "";
    public static String launchTag = "";

    /**
     * Set to true only by sendRedDotBroadcasts; nothing in this class clears it.
     */
    public static boolean hasRedDot = false;

    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before any initializer runs so that static helpers reached during
        // initialization already see a context.
        appContext = this;

        SdkInitializer.getInstance().init(getApplicationContext());

        //网络请求初始化
        initHttp();

        //注册微信
        initWeChat();

        //环信的初始化
        initChat();

        FileUploader.ensureDirectories();

        ImageOptions.initImageLoader(this);

        //应用版本
        appVersion = getResources().getString(R.string.version);
        //手机操作系统信息
        osVersion = "android-" + Build.VERSION.SDK_INT;
        //获取手机型号名称
        phoneModel = Build.MANUFACTURER + "-" + Build.MODEL;

        prefs = PrefsHelper.getPrefs();
        // One editor is kept per Application instance; commit writes synchronously on the calling
        // thread.
        prefsEditor = prefs.edit();
        //app打开的次数统计
        openCount = prefs.getInt("App_Open_Times", 1);
        // The stored value is the next launch number: the first launch reads the default 1 and
        // stores 2. The launch that reads 99999 stores 100000, and from then on the test fails, so
        // the counter stays at 100000.
        if (openCount <= 99999) {
            prefsEditor.putInt("App_Open_Times", openCount + 1);
            prefsEditor.commit();
        }
    }

    private void initHttp() {
        // 构建带10秒超时的网络客户端
        new OkHttpClient().newBuilder().connectTimeout(EnumContants.NetConnectTimeOut, TimeUnit.SECONDS).readTimeout(EnumContants.NetReadTimeOut, TimeUnit.SECONDS).build();
    }

    /**
     * 初始化聊天
     */
    private void initChat() {
        // setAcceptInvitationAlways(false) leaves invitations for the app to answer instead of
        // accepting them automatically.
        EMOptions options = new EMOptions();
        /*选项是否自动同意接受邀请*/
        options.setAcceptInvitationAlways(false);
        //initialize EaseUI
        EaseUI.getInstance().init(this, options);
        //调试日志
        EMClient.getInstance().setDebugMode(true);
        // 设置全局监听。其实就是messageListener
        EMClient.getInstance().chatManager().addMessageListener(messageListener);
    }

    /**
     * Requires userData and its user to be set; the user's extraId is both username and password.
     * Any existing session is logged out first and exceptions from that are ignored, so a repeated
     * call replaces the current login.
     */
    public static void loginChatServer() {
        try {
            EMClient.getInstance().logout(true);
        } catch (Exception e) {
        }
        EMClient.getInstance().login(userData.getUser().getExtraId(), userData.getUser().getExtraId(), new EMCallBack() {
            @Override
            public void onSuccess() {
                // Groups and conversations are loaded into the SDK's memory only after login
                // succeeds, so chat screens then see local history.
                EMClient.getInstance().groupManager().loadAllGroups();
                EMClient.getInstance().chatManager().loadAllConversations();
                LogUtil.log("Application", "登录聊天服务器成功！");
            }

            @Override
            public void onProgress(int progress, String status) {
            }

            @Override
            public void onError(int code, String message) {
                // Failure is only logged; callers are not told and no retry happens.
                LogUtil.log("Application", "登录聊天服务器失败！");
            }
        });
    }

    /**
     * Registered with the chat manager in initChat, so it lives as long as the Application.
     */
    EMMessageListener messageListener = new EMMessageListener() {
        @Override
        public void onMessageReceived(List<EMMessage> messages) {
            // 获取到消息
            if (messages != null) {
                String content = messages.get(0).getBody().toString();
                if (TextUtils.isEmpty(content)) {
                }
            }
        }

        @Override
        public void onCmdMessageReceived(List<EMMessage> messages) {
            // Each command message with an ext map is routed by its numeric extMsgType. Types 1 to
            // 4 also raise the red dot, 5 and 6 do nothing, and 7 only updates the main screen
            // marker.
            if (messages != null && messages.size() > 0) {
                for (EMMessage m : messages) {
                    Map<String, Object> msgExt = m.ext();
                    if (msgExt != null) {
                        Intent intent = new Intent();
                        // The ext map must carry extMsgType as a Long; a missing key or another
                        // number type fails the unboxing cast.
                        long extMsgType = (Long) msgExt.get("extMsgType");

                        if (extMsgType == 1) {
                            sendRedDotBroadcasts();
                            // msgView holds a JSON string. Gson returns null for null input, and
                            // in that case only the red-dot broadcasts go out.
                            HistoryMsgListBean historyMsgListBean = getGson().fromJson((String) msgExt.get("msgView"), HistoryMsgListBean.class);
                            if (historyMsgListBean != null) {
                                intent.putExtra("chatMessage", historyMsgListBean);
                                intent.setAction("com_landeza_paipaicar_chatmessagereceiver");
                                sendBroadcast(intent);
                            }
                        } else if (extMsgType == 2) {
                            sendRedDotBroadcasts();
                            // One Intent is reused: the action is changed after each send, so the
                            // two sendBroadcast calls go out with different actions.
                            intent.setAction("com_landeza_paipaicar_refresh_newsactivity_data");
                            sendBroadcast(intent);
                            intent.setAction("com_landeza_paipaicar_refresh_gangupnewsactivitydata");
                            sendBroadcast(intent);
                        } else if (extMsgType == 3) {
                            sendRedDotBroadcasts();
                            intent.setAction("com_landeza_paipaicar_refresh_newsactivity_data");
                            sendBroadcast(intent);
                            intent.setAction("com_landeza_paipaicar_refresh_interactionnewsactivitydata");
                            sendBroadcast(intent);
                        } else if (extMsgType == 4) {
                            sendRedDotBroadcasts();
                            intent.setAction("com_landeza_paipaicar_refresh_newsactivity_data");
                            sendBroadcast(intent);
                        } else if (extMsgType == 5) {

                        } else if (extMsgType == 6) {

                        } else if (extMsgType == 7) {
                            intent.setAction("com_landeza_paipaicar_refresh_mainactivitynewpointdata");
                            // hasNewHomepageMsg must also be a Long. Only the value 1 sends the
                            // broadcast; no broadcast is sent to hide the marker.
                            long hasNewMsg = (Long) msgExt.get("hasNewHomepageMsg");
                            if (hasNewMsg == 1) {
                                intent.putExtra("show", 1);
                                sendBroadcast(intent);
                            }
                        }
                    }

                }
            }
        }

        @Override
        public void onMessageRead(List<EMMessage> messages) {
        }

        @Override
        public void onMessageDelivered(List<EMMessage> messages) {
        }

        @Override
        public void onMessageRecalled(List<EMMessage> messages) {
        }

        @Override
        public void onMessageChanged(EMMessage message, Object change) {
        }
    };

    /**
     * Sets the shared flag first so screens opened later can read it. It then sends three
     * broadcasts from one Intent, swapping the action each time, and every one carries show=1. It
     * is static and uses the application context, so any caller can use it once onCreate has run.
     */
    static void sendRedDotBroadcasts() {
        Intent intent = new Intent();
        App.hasRedDot = true;
        intent.setAction("com_landeza_paipaicar_ScanInfoActivity_Right_Title_Red_Piont");
        intent.putExtra("show", 1);
        App.getAppContext().sendBroadcast(intent);

        intent.setAction("com_landeza_paipaicar_OtherGargeActivity_Right_Title_Red_Piont");
        intent.putExtra("show", 1);
        App.getAppContext().sendBroadcast(intent);

        intent.setAction("com_landeza_paipaicar_refresh_mainactivitynewpointdata");
        intent.putExtra("show", 1);
        App.getAppContext().sendBroadcast(intent);
    }

    /**
     * 微信分享
     */

    // IWXAPI 是第三方app和微信通信的openapi接口
    private static IWXAPI wxApi;

    private void initWeChat() {
        // The third argument turns on signature checking; registerApp must follow so WeChat
        // accepts requests from this app.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
    }

    /**
     * Returns the instance made in initWeChat. Only if that has not run yet does it create one
     * from appContext, and that one is not registered.
     */
    public static IWXAPI getWxApi() {
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(appContext, "YOUR_WECHAT_APP_ID", true);
        }
        return wxApi;
    }

    public static Context getAppContext() {
        return appContext;
    }

    private static Gson gson;

    /**
     * Created lazily on first use and then shared by every caller, including the command message
     * parser.
     */
    public static Gson getGson() {
        if (gson == null) {
            gson = new Gson();
        }
        return gson;
    }

    /**
     * Returns "" when no user is loaded, so share links then carry an empty userId.
     */
    public static String getCurrentUserId() {
        if (userData != null && userData.getUser() != null) {
            return userData.getUser().getExtraId();
        }
        return "";

    }

    /**
     * True only when a user is loaded and its mobile field is non-empty.
     */
    public static boolean isMobileBound() {
        if (userData != null && userData.getUser() != null && !TextUtils.isEmpty(userData.getUser().getMobile())) {
            return true;
        }
        return false;
    }

    /**
     * 分享
     */
    public static void shareToTimeline(String carId) {
        // Builds a web page share whose query carries the current user id and the given car id. It
        // uses wxApi directly, so initWeChat must have run.
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = "http://ar.service.example/h5_ar/share.html?userId=" + App.getCurrentUserId() + "&carId=" + carId;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = App.shareTitle;
        msg.description = App.shareTitle;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction id is the current time in milliseconds followed by webpage, so a clock
        // of 1234 gives 1234webpage; it lets the WeChat response be matched to this request.
        req.transaction = System.currentTimeMillis() + "webpage";
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneTimeline;    // 表示分享到朋友圈
        // 调用api接口，发送数据到微信
        wxApi.sendReq(req);
    }

    /**
     * 分享
     */
    public static void shareToSession(String carId) {
        // Same as shareToTimeline except the scene, which sends the page to a single chat instead
        // of the timeline.
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = "http://ar.service.example/h5_ar/share.html?userId=" + App.getCurrentUserId() + "&carId=" + carId;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = App.shareTitle;
        msg.description = App.shareTitle;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = System.currentTimeMillis() + "webpage";
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;  // 表示发送给朋友
        // 调用api接口，发送数据到微信
        wxApi.sendReq(req);
    }

    /**
     * Ends the chat session; the chat login must be redone through loginChatServer afterwards.
     */
    public static void logoutChat() {
        EMClient.getInstance().logout(true);
    }
}
