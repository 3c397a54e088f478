// Stand-in for the Hyphenate EaseUI library, written from the app's callers.
package com.hyphenate.easeui.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.widget.EaseChatInputMenu;
import com.hyphenate.easeui.widget.EaseTitleBar;
import com.hyphenate.easeui.widget.chatrow.EaseCustomChatRowProvider;

/**
 * The one-to-one chat screen, built in code (no layout resources): title bar, a header about the
 * other user (avatar, car name, car value, chat success rate, car logo), the message list and the
 * input menu. The other user comes from the arguments "userId" and "userName".
 * The list gets no adapter here: the subclass sets its own. The extend-menu items and their
 * actions (camera, picture, gift) are the subclass's.
 */
public class EaseChatFragment extends Fragment {

    public interface EaseChatFragmentHelper {
        void onSetMessageAttributes(EMMessage message);

        void onEnterToChatDetails();

        void onAvatarClick(String username);

        void onAvatarLongClick(String username);

        boolean onMessageBubbleClick(EMMessage message);

        void onMessageBubbleLongClick(EMMessage message);

        boolean onExtendMenuItemClick(int itemId, View view);

        EaseCustomChatRowProvider onSetCustomChatRowProvider();
    }

    protected EaseTitleBar titleBar;
    protected String toChatUserId;
    protected String toChatUsername;
    protected ListView listView;
    protected EaseChatInputMenu inputMenu;
    protected int[] itemIds = {1, 2, 3, 4};
    protected EaseChatFragmentHelper chatFragmentHelper;

    protected View ll_chat_message_title_desc;
    protected ImageView iv_chat_icon;
    protected ImageView iv_chat_car_icon;
    protected TextView iv_chat_car_seris_name;
    protected TextView iv_chat_car_seris_value;
    protected TextView iv_chat_car_talk_probability;

    private LinearLayout rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = new LinearLayout(getActivity());
        rootView.setOrientation(LinearLayout.VERTICAL);
        rootView.setBackgroundColor(Color.WHITE);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            toChatUserId = args.getString("userId");
            toChatUsername = args.getString("userName");
        }
        initView();
        setUpView();
    }

    /**
     * Builds the views and registers the extend-menu items.
     */
    protected void initView() {
        titleBar = new EaseTitleBar(getActivity());
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        rootView.addView(titleBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        LinearLayout header = new LinearLayout(getActivity());
        header.setOrientation(LinearLayout.HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);
        int pad = dp(10);
        header.setPadding(pad, pad, pad, pad);
        iv_chat_icon = new ImageView(getActivity());
        iv_chat_icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        header.addView(iv_chat_icon, new LinearLayout.LayoutParams(dp(48), dp(48)));
        LinearLayout carInfo = new LinearLayout(getActivity());
        carInfo.setOrientation(LinearLayout.VERTICAL);
        carInfo.setPadding(pad, 0, pad, 0);
        iv_chat_car_seris_name = new TextView(getActivity());
        carInfo.addView(iv_chat_car_seris_name, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        iv_chat_car_seris_value = new TextView(getActivity());
        iv_chat_car_seris_value.setGravity(Gravity.CENTER);
        carInfo.addView(iv_chat_car_seris_value, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        iv_chat_car_talk_probability = new TextView(getActivity());
        carInfo.addView(iv_chat_car_talk_probability, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        header.addView(carInfo, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        iv_chat_car_icon = new ImageView(getActivity());
        iv_chat_car_icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        header.addView(iv_chat_car_icon, new LinearLayout.LayoutParams(dp(40), dp(40)));
        ll_chat_message_title_desc = header;
        rootView.addView(header, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        listView = new ListView(getActivity());
        listView.setDivider(null);
        listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
        rootView.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        inputMenu = new EaseChatInputMenu(getActivity());
        rootView.addView(inputMenu, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        registerExtendMenuItem();
    }

    /**
     * Shows the other user's name in the title bar.
     */
    protected void setUpView() {
        titleBar.setTitle(toChatUsername);
    }

    /**
     * Hook for the subclass to register its extend-menu items (ids from itemIds).
     */
    protected void registerExtendMenuItem() {
    }

    /**
     * Hook for the subclass: take a picture to send.
     */
    protected void startCamear() {
    }

    /**
     * Hook for the subclass: pick a picture to send.
     */
    protected void selectPic() {
    }

    /**
     * Hook for the subclass: send a gift card (count = 1 or 2, the card kind).
     */
    protected void selectGif(int count) {
    }

    /**
     * Closes the extend menu if it is open, else closes the screen.
     */
    public void onBackPressed() {
        if (inputMenu != null && inputMenu.hideExtendMenu()) {
            return;
        }
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
