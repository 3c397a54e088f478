/*
 * Runs a one-to-one chat screen on top of the EaseUI chat fragment, with its own server-backed
 * message list. It loads the peer's profile and car details and the paged message history through
 * ApiService, and it sends text, images and gift cards. Confirmed messages live in `messages`.
 * Each send first shows `displayMessages`, a copy of `messages` with one pending bubble appended.
 * Network callbacks post `what` codes to a Handler that fills the header, refreshes the list,
 * shows gift tips and drives image uploads. A broadcast receiver registered in initView and
 * unregistered in onDestroy adds pushed messages or reloads the history.
 */
package com.landeza.paipaicar.ui.news.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.domain.EaseEmojicon;
import com.hyphenate.easeui.ui.EaseChatFragment;
import com.hyphenate.easeui.widget.EaseChatExtendMenu;
import com.hyphenate.easeui.widget.EaseChatInputMenu;
import com.hyphenate.easeui.widget.chatrow.EaseCustomChatRowProvider;
import com.lling.photopicker.PhotoPickerActivity;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.landeza.paipaicar.App;
import com.landeza.paipaicar.R;
import com.landeza.paipaicar.analytics.ApiClient;
import com.landeza.paipaicar.analytics.ApiService;
import com.landeza.paipaicar.callback.GiftCardCallback;
import com.landeza.paipaicar.callback.HistoryMsgCallback;
import com.landeza.paipaicar.callback.JsonResponseCallback;
import com.landeza.paipaicar.been.BaseMessages;
import com.landeza.paipaicar.been.GetFileName;
import com.landeza.paipaicar.been.HistoryMsgListBean;
import com.landeza.paipaicar.popup.GiftPopup;
import com.landeza.paipaicar.ui.news.adapter.ChatMessageAdapter;
import com.landeza.paipaicar.util.FileUploader;
import com.landeza.paipaicar.util.ImageOptions;
import com.landeza.paipaicar.util.JsonUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements EaseChatFragmentHelper, but every helper callback here is a no-op or returns false or
 * null, so the superclass's default handling runs.
 */
public class ChatFragment extends EaseChatFragment implements EaseChatFragment.EaseChatFragmentHelper {
    /**
     * File Uri handed to the camera as its output target. It points at a fixed file, so each
     * capture overwrites the previous one.
     */
    private Uri cameraUri;
    private View loadingView;
    /**
     * Stays null until loadChatDetail succeeds, and is reassigned on every reload. selectGif does
     * nothing while it is null.
     */
    BaseMessages chatDetail;
    /**
     * Confirmed messages from history pages, server-echoed sends and broadcasts. The adapter shows
     * this list again whenever code 1 is handled.
     */
    private List<HistoryMsgListBean> messages = new ArrayList<>();
    /**
     * Scratch list for optimistic sends. Each send clears it and rebuilds it as messages plus
     * exactly one pending entry, so at most one pending bubble is shown at a time.
     */
    private List<HistoryMsgListBean> displayMessages = new ArrayList<>();
    ChatMessageAdapter adapter;
    /**
     * Only the first list refresh jumps to the bottom. Later refreshes keep the user's scroll
     * position.
     */
    private boolean firstLoad = true;
    GiftPopup giftPopup;
    /**
     * Central dispatcher for results from the network and the uploader. Callbacks post a code here
     * instead of touching views themselves.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Fills the header from chatDetail and gives the adapter the peer's avatar. The
                // title changes from the username set in setUpView to the nickname.
                case 0:
                    if (chatDetail != null) {
                        adapter.setOtherAvatar(chatDetail.getHeadLogo());
                        ImageLoader.getInstance().displayImage(chatDetail.getHeadLogo(), iv_chat_icon, ImageOptions.getRoundedImageOptions(R.mipmap.car_picture_user_boy_img));

                        ImageLoader.getInstance().displayImage(chatDetail.getCarLogo(), iv_chat_car_icon, ImageOptions.getRoundedImageOptions(R.mipmap.car_picture_default_logo_img));
                        if (!TextUtils.isEmpty(chatDetail.getCarModel())) {

                            iv_chat_car_seris_name.setText(chatDetail.getCarModel());
                        } else {
                            // A fixed placeholder text is shown when the server sends no car
                            // model.
                            iv_chat_car_seris_name.setText("无");

                        }
                        iv_chat_car_seris_value.setText(chatDetail.getCarPrice());
                        iv_chat_car_seris_value.setBackgroundResource(R.mipmap.car_picture_value_label);
                        iv_chat_car_talk_probability.setText("平均勾搭成功率：" + chatDetail.getAvgChatSuccessRate());
                        titleBar.setTitle(chatDetail.getNickname());
                    }
                    break;
                // Points the adapter back at messages, which drops any pending bubble now replaced
                // by the server's copy. Code 1 is only posted after messages gained at least one
                // item, so size minus one is never negative; for example, a first page of 50
                // selects index 49.
                case 1:
                    adapter.setMessages(messages);
                    if (firstLoad) {
                        firstLoad = false;
                        listView.setSelection(messages.size() - 1);
                    }
                    break;
                // Gift result: shows the server's tip if there is one, closes the popup, and
                // reloads the chat detail so the header and gift data reflect the new state.
                case 2:
                    String message = (String) msg.obj;
                    if (!TextUtils.isEmpty(message)) {
                        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                    }
                    if (giftPopup != null && giftPopup.isShowing()) {
                        giftPopup.dismiss();
                    }
                    loadChatDetail();
                    break;
                // requestUploadToken and uploadFile both receive this same handler. Codes 50 to 53
                // are the steps of that upload chain as handled here.
                case 50:
                    GetFileName getFileName = (GetFileName) msg.obj;
                    FileUploader.uploadFile(getFileName, handler);
                    break;
                case 51:
                    // upload finished, send the image message
                    String url = (String) msg.obj;
                    // The uploaded image's URL goes through the same send path as text, with type
                    // "img".
                    ChatFragment.this.sendMessage("img", url);
                    break;
                // Upload failed: hides the loading view and marks the pending bubble as no longer
                // sending. The reason is null, so the generic network-error toast is shown.
                case 52:
                    hideLoading();
                    sendFailed(null);
                    break;
                case 53:
                    showNetError();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * One listener instance serves all four extend-menu items and dispatches on item id.
     */
    ExtendMenuItemListener extendMenuListener = new ExtendMenuItemListener();

    @Override
    public void onBackPressed() {
        // Logs the action before delegating, so the log entry is kept even though the screen
        // closes.
        ApiClient.logUserAction("SNS_APP_52-1");
        super.onBackPressed();

    }

    @Override
    protected void setUpView() {
        super.setUpView();
        titleBar.setTitle(toChatUsername);
        titleBar.setLeftImageResource(R.mipmap.navigation_back_icon_default);
    }

    @Override
    protected void initView() {
        super.initView();
        IntentFilter intentFilter = new IntentFilter();
        // Action name matched by whoever broadcasts new chat messages. The receiver stays
        // registered until onDestroy.
        intentFilter.addAction("com_landeza_paipaicar_chatmessagereceiver");
        // From API 33 a flag can be passed. RECEIVER_NOT_EXPORTED limits delivery to broadcasts
        // from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(messageReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(messageReceiver, intentFilter);
        }
        // A null bean means the avatar area was tapped and opens the peer's profile. A non-null
        // bean is a chat-card message to claim.
        adapter = new ChatMessageAdapter(getActivity(), messages, new HistoryMsgCallback() {
            @Override
            public void onHistoryMsg(HistoryMsgListBean historyMsgListBean) {
                if (historyMsgListBean == null) {
                    JsonUtil.openPersonalCenter(getActivity(), toChatUserId, "");
                } else {
                    openChatCard(historyMsgListBean);
                }
            }
        });
        listView.setAdapter(adapter);
        inputMenu.setChatInputMenuListener(new EaseChatInputMenu.ChatInputMenuListener() {
            @Override
            public void onSendMessage(String content) {
                // Builds a local echo with isSending true and isSuccess false so the bubble shows
                // progress until the server's copy arrives.
                HistoryMsgListBean historyMsgListBean = new HistoryMsgListBean();
                historyMsgListBean.setMsg(content);
                historyMsgListBean.setDirection(1);
                historyMsgListBean.setIsSystemMsg(0);
                historyMsgListBean.setType("txt");
                historyMsgListBean.isSending = true;
                historyMsgListBean.isSuccess = false;
                // Rebuilt from messages each time instead of appended, so an earlier failed bubble
                // disappears when a new message is sent.
                displayMessages.clear();
                displayMessages.addAll(messages);
                displayMessages.add(historyMsgListBean);
                adapter.setMessages(displayMessages);
                sendMessage("txt", content);
            }

            @Override
            public boolean onPressToSpeakBtnTouch(View v, MotionEvent event) {
                // Returns false so the touch is not consumed here.
                return false;
            }

            @Override
            public void onBigExpressionClicked(EaseEmojicon emojicon) {

            }
        });
        // Tapping the header description logs an action and opens the peer's profile.
        ll_chat_message_title_desc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApiClient.logUserAction("SNS_APP_52-2");
                JsonUtil.openPersonalCenter(getActivity(), toChatUserId, "");
            }
        });
        // The two requests are independent and post different codes, so the header and the list
        // may fill in either order.
        loadChatDetail();
        loadHistory();
    }


    @Override
    protected void registerExtendMenuItem() {
        // Labels and images are paired by index. The loop also reads itemIds at the same index,
        // and ExtendMenuItemListener maps those ids to actions.
        String[] itemStrings = new String[]{"相册", "拍照", "勾搭一人卡", "勾搭十人卡"};
        int[] itemImages = new int[]{R.mipmap.car_picture_simplify_icon, R.mipmap.car_picture_simplify_camera_icon, R.mipmap.car_picture_gift_simplify_one, R.mipmap.car_picture_gift_simplify_ten};
        for (int i = 0; i < itemStrings.length; i++) {
            inputMenu.registerExtendMenuItem(itemStrings[i], itemImages[i], itemIds[i], extendMenuListener);
        }
    }

    /**
     * Posts the message to the server. On success the stored message returned by the server is
     * added to messages and code 1 swaps the display back to that list. Any failure goes to
     * sendFailed.
     */
    private void sendMessage(String type, String content) {
        ApiClient.logUserAction("SNS_APP_52-4");
        RequestParams params = new RequestParams();
        params.put("anotherId", toChatUserId);
        params.put("myselfId", App.getCurrentUserId());
        params.put("msg", content);
        params.put("type", type);
        new ApiService(getActivity()).sendMessage(params, new JsonResponseCallback() {

            @Override
            public void failure(String errorEvent) {
                // Transport failure: the null reason selects the generic network toast.
                sendFailed(null);
            }

            @Override
            public void onSuccess(JSONObject response) {
                if (JsonUtil.isSuccess(response)) {
                    HistoryMsgListBean historyMsgListBean = JsonUtil.parseResult(response, HistoryMsgListBean.class);
                    // A success response whose result does not parse leaves the pending bubble
                    // spinning, because nothing posts code 1.
                    if (historyMsgListBean != null) {
                        messages.add(historyMsgListBean);
                        handler.sendEmptyMessage(1);
                    }
                } else {
                    // The server rejected the send, so its "msg" text is shown as the reason.
                    sendFailed(response.optString("msg"));
                }
            }
        });

    }

    /** A send that failed: the pending bubble stops spinning and the server's reason is shown. */
    private void sendFailed(String reason) {
        // Clears the flag on every entry in displayMessages, but only the pending one can be set.
        // The bubble stays visible with isSuccess false until the next rebuild.
        for (HistoryMsgListBean m : displayMessages) {
            m.isSending = false;
        }
        adapter.notifyDataSetChanged();
        if (TextUtils.isEmpty(reason)) {
            showNetError();
        } else {
            Toast.makeText(getActivity(), reason, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Message attributes are left unchanged, so messages are sent as the superclass builds them.
     */
    @Override
    public void onSetMessageAttributes(EMMessage message) {

    }

    @Override
    public void onEnterToChatDetails() {

    }

    @Override
    public void onAvatarClick(String username) {

    }

    @Override
    public void onAvatarLongClick(String username) {

    }

    /**
     * Returning false leaves bubble taps to the default handling.
     */
    @Override
    public boolean onMessageBubbleClick(EMMessage message) {
        return false;
    }

    @Override
    public void onMessageBubbleLongClick(EMMessage message) {

    }

    /**
     * Returning false lets ExtendMenuItemListener go on to its own switch.
     */
    @Override
    public boolean onExtendMenuItemClick(int itemId, View view) {
        return false;
    }

    /**
     * Null keeps the default chat row types.
     */
    @Override
    public EaseCustomChatRowProvider onSetCustomChatRowProvider() {
        return null;
    }


    /**
     * Next history page to request, starting at 1. It goes up by one only after a non-empty page.
     * Claiming a card or a broadcast without a message sets it back to 1, which makes the next
     * non-empty load replace messages.
     */
    private int pageNumber = 1;

    @Override
    protected void startCamear() {
        File file = new File(FileUploader.cameraDir, "chat.jpg");
        // Any exception while building or launching the capture intent ends with a toast, and no
        // capture starts.
        try {
            cameraUri = Uri.fromFile(file);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
            // Request code 100 is matched in onActivityResult.
            startActivityForResult(intent, 100);
        } catch (Exception e) {
            Toast.makeText(getActivity(), "未授权", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    protected void selectPic() {
        // Configures the picker for one image without a camera tile. Its result arrives under
        // request code 2.
        Intent intent = new Intent(getActivity(), PhotoPickerActivity.class);
        intent.putExtra("is_show_camera", false);
        intent.putExtra("select_mode", 0);
        intent.putExtra("max_num", 1);
        startActivityForResult(intent, 2);
    }

    @Override
    protected void selectGif(int count) {
        // Needs a loaded chatDetail with at least one gift card. Otherwise the menu tap does
        // nothing.
        if (chatDetail == null || chatDetail.getGift() == null || chatDetail.getGift().getCards() == null || chatDetail.getGift().getCards().size() <= 0) {
            return;
        }
        // count 1 uses card index 0. Any other count uses index 1, and only if the list has two or
        // more cards; for example, with a single card and count 2 no popup opens.
        if (count == 1) {
            giftPopup = new GiftPopup(getActivity(), chatDetail.getGift().getCards().get(0), chatDetail.getGift().getCoins(), new GiftCardCallback() {
                @Override
                public void onCardToOther(BaseMessages.GiftBean.CardsBean cardsBean, int count) {
                    sendGift(cardsBean, toChatUserId, count);
                    ApiClient.logUserAction("SNS_APP_52-12");
                }

                @Override
                public void onCardForMyself(BaseMessages.GiftBean.CardsBean cardsBean, int count) {
                    ApiClient.logUserAction("SNS_APP_52-13");
                    sendGift(cardsBean, "", count);
                }
            });
            giftPopup.showAsDropDown(titleBar);
        } else {
            // This second popup sends gifts the same way but logs no user actions.
            if (chatDetail.getGift().getCards().size() >= 2) {
                giftPopup = new GiftPopup(getActivity(), chatDetail.getGift().getCards().get(1), chatDetail.getGift().getCoins(), new GiftCardCallback() {
                    @Override
                    public void onCardToOther(BaseMessages.GiftBean.CardsBean cardsBean, int count) {
                        sendGift(cardsBean, toChatUserId, count);
                    }

                    @Override
                    public void onCardForMyself(BaseMessages.GiftBean.CardsBean cardsBean, int count) {
                        sendGift(cardsBean, "", count);
                    }
                });
                giftPopup.showAsDropDown(titleBar);
            }

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Camera result: shows the captured file as a pending image bubble, then starts the
        // upload. Codes 50 and 51 on the handler finish the send.
        if (requestCode == 100) {
            if (resultCode == Activity.RESULT_OK) {
                HistoryMsgListBean historyMsgListBean = new HistoryMsgListBean();
                historyMsgListBean.setMsg(FileUploader.cameraDir + "chat.jpg");
                historyMsgListBean.setDirection(1);
                historyMsgListBean.setIsSystemMsg(0);
                historyMsgListBean.setType("img");
                historyMsgListBean.isSending = true;
                historyMsgListBean.isSuccess = false;
                displayMessages.clear();
                displayMessages.addAll(messages);
                displayMessages.add(historyMsgListBean);
                adapter.setMessages(displayMessages);
                FileUploader.requestUploadToken(FileUploader.cameraDir + "chat.jpg", handler);
            }
        } else if (requestCode == 2) {
            // Picker result: only the first returned path is used, and an empty path is ignored.
            if (data != null) {
                if (resultCode == Activity.RESULT_OK) {
                    ArrayList<String> photos = data.getStringArrayListExtra("picker_result");
                    if (resultCode == Activity.RESULT_OK) {
                        if (photos != null && photos.size() > 0) {
                            if (!TextUtils.isEmpty(photos.get(0))) {
                                HistoryMsgListBean historyMsgListBean = new HistoryMsgListBean();
                                historyMsgListBean.setMsg(photos.get(0));
                                historyMsgListBean.setDirection(1);
                                historyMsgListBean.setIsSystemMsg(0);
                                historyMsgListBean.setType("img");
                                historyMsgListBean.isSending = true;
                                historyMsgListBean.isSuccess = false;
                                displayMessages.clear();
                                displayMessages.addAll(messages);
                                displayMessages.add(historyMsgListBean);
                                adapter.setMessages(displayMessages);
                                FileUploader.requestUploadToken(photos.get(0), handler);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Fetches the peer's profile, car and gift data. Failures are ignored, so the header keeps
     * whatever it showed before.
     */
    public void loadChatDetail() {
        RequestParams params = new RequestParams();
        params.put("anotherId", toChatUserId);
        params.put("myselfId", App.getCurrentUserId());
        new ApiService(getActivity()).getBasicDataPaging(params, new JsonResponseCallback() {

            @Override
            public void failure(String errorEvent) {

            }

            @Override
            public void onSuccess(JSONObject response) {
                if (JsonUtil.isSuccess(response)) {
                    // A parse result of null replaces any earlier detail with null, and no header
                    // update is posted.
                    chatDetail = JsonUtil.parseResult(response, BaseMessages.class);
                    if (chatDetail != null) {
                        handler.sendEmptyMessage(0);
                    }
                }
            }
        });

    }

    /**
     * Requests one page of 50 messages. Page 1 clears messages before adding, so a reload replaces
     * the list; later pages append. An empty page changes nothing, including pageNumber. For
     * example, pageNumber 3 reset to 1 with a 10-message reply ends with 10 messages and
     * pageNumber 2.
     */
    public void loadHistory() {
        RequestParams params = new RequestParams();
        params.put("anotherId", toChatUserId);
        params.put("myselfId", App.getCurrentUserId());
        params.put("pageNumber", pageNumber + "");
        params.put("pageSize", "50");
        new ApiService(getActivity()).getHistoryMsgList(params, new JsonResponseCallback() {

            @Override
            public void failure(String errorEvent) {

            }

            @Override
            public void onSuccess(JSONObject response) {
                if (JsonUtil.isSuccess(response)) {
                    try {
                        // "result" must be a JSON array string. If the key is missing, the
                        // JSONException is caught and the list is left as it was.
                        List<HistoryMsgListBean> historyMsgListBeans = App.getGson().fromJson(response.getString("result"), new TypeToken<List<HistoryMsgListBean>>() {
                        }.getType());
                        if (historyMsgListBeans != null && historyMsgListBeans.size() > 0) {
                            if (pageNumber == 1) {
                                messages.clear();
                            }
                            messages.addAll(historyMsgListBeans);
                            pageNumber++;
                            handler.sendEmptyMessage(1);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();

                    }
                }

            }


        });

    }

    /**
     * Only the emptiness of id is checked. Any non-empty id sends to toChatUserId, not to id
     * itself. The loading view is shown after the request starts, and both callbacks hide it.
     */
    public void sendGift(BaseMessages.GiftBean.CardsBean cardsBean, String id, int giftNum) {

        RequestParams params = new RequestParams();
        params.put("myselfId", App.getCurrentUserId());
        // an empty id sends the gift to oneself
        if (TextUtils.isEmpty(id)) {
            params.put("anotherId", App.getCurrentUserId());
        } else {
            params.put("anotherId", toChatUserId);
        }
        params.put("giftId", cardsBean.getId());
        params.put("giftNum", giftNum + "");
        new ApiService(getActivity()).sendGift(params, new JsonResponseCallback() {

            @Override
            public void failure(String errorEvent) {
                hideLoading();
                showNetError();
            }

            @Override
            public void onSuccess(JSONObject response) {
                hideLoading();
                if (JsonUtil.isSuccess(response)) {
                    try {
                        // Code 2, with its popup dismissal and detail reload, happens only when
                        // the result carries "tipText". Without it the popup stays open.
                        if (response.getJSONObject("result").has("tipText")) {
                            Message msg = new Message();
                            msg.what = 2;
                            msg.obj = response.getJSONObject("result").getString("tipText");
                            handler.sendMessage(msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        });
        showLoading();
    }

    /**
     * Claims the gift card named by the message's history id. On success it reloads the history
     * from page 1 so the claimed state is drawn again. Failures are ignored.
     */
    void openChatCard(HistoryMsgListBean historyMsgListBean) {
        RequestParams params = new RequestParams();
        params.put("historyId", historyMsgListBean.getChatCardMsg().getHistoryId());
        params.put("myselfId", App.getCurrentUserId());
        new ApiService(getActivity()).receiveGift(params, new JsonResponseCallback() {

            @Override
            public void failure(String errorEvent) {
            }

            @Override
            public void onSuccess(JSONObject response) {
                if (JsonUtil.isSuccess(response)) {
                    pageNumber = 1;
                    loadHistory();
                }

            }
        });

    }

    class ExtendMenuItemListener implements EaseChatExtendMenu.EaseChatExtendMenuItemClickListener {

        @Override
        public void onClick(int itemId, View view) {
            // The helper from the superclass gets the first chance to handle the tap. It is
            // skipped when null.
            if (chatFragmentHelper != null) {
                if (chatFragmentHelper.onExtendMenuItemClick(itemId, view)) {
                    return;
                }
            }
            // Each known item logs an action before acting. Unknown ids are ignored.
            switch (itemId) {
                case 2:
                    ApiClient.logUserAction("SNS_APP_52-5");
                    startCamear();
                    break;
                case 1:
                    ApiClient.logUserAction("SNS_APP_52-6");
                    selectPic();
                    break;
                case 3:
                    ApiClient.logUserAction("SNS_APP_52-8");
                    selectGif(1);
                    break;
                case 4:
                    ApiClient.logUserAction("SNS_APP_52-9");
                    selectGif(2);
                    break;
            }
        }
    }

    public void showNetError() {
        Toast.makeText(getActivity(), R.string.error_net_failure, Toast.LENGTH_SHORT).show();
    }

    /**
     * The overlay is inflated and added to the window's decor view only on the first call. Later
     * calls just make it visible again.
     */
    public void showLoading() {
        if (loadingView == null) {
            loadingView = LayoutInflater.from(getActivity()).inflate(R.layout.loading_car_view_full, null);
            ((ViewGroup) getActivity().getWindow().getDecorView()).addView(loadingView);
            ImageView ivCarWheel = (ImageView) loadingView.findViewById(R.id.ivCarWheel);
            Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate);
            LinearInterpolator lin = new LinearInterpolator();
            animation.setInterpolator(lin);
            ivCarWheel.setAnimation(animation);
        }
        if (loadingView.getVisibility() != View.VISIBLE) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Any exception while hiding is printed and swallowed, so callers in network callbacks never
     * fail here.
     */
    public void hideLoading() {
        try {
            if (loadingView != null && View.GONE != loadingView.getVisibility()) {
                loadingView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the registration made in initView.
        getActivity().unregisterReceiver(messageReceiver);
    }


    /**
     * Receives chat pushes. A message carried under "chatMessage" is appended and shown directly,
     * without the scroll to bottom. A push without one triggers a reload of the history from the
     * first page.
     */
    BroadcastReceiver messageReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            HistoryMsgListBean historyMsgListBean = (HistoryMsgListBean) intent
                    .getSerializableExtra("chatMessage");
            if (historyMsgListBean != null) {
                messages.add(historyMsgListBean);
                adapter.setMessages(messages);
            } else {
                // no message attached: reload history from the first page
                pageNumber = 1;
                loadHistory();
            }
        }
    };
}
