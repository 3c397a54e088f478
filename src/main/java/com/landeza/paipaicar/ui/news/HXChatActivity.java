/*
 * Hosts the chat screen by placing a ChatFragment in the container and passing it the launching
 * intent's extras. onCreate reads "userName" and "userId", records the instance in currentInstance
 * and calls App.loginChatServer; onDestroy clears that field. A new intent for another userId
 * closes this screen and relaunches with that intent. Back presses are logged and passed to the
 * fragment.
 */
package com.landeza.paipaicar.ui.news;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.hyphenate.easeui.ui.EaseBaseActivity;
import com.hyphenate.easeui.ui.EaseChatFragment;
import com.hyphenate.util.PathUtil;
import com.landeza.paipaicar.App;
import com.landeza.paipaicar.R;
import com.landeza.paipaicar.analytics.ApiClient;
import com.landeza.paipaicar.ui.news.fragment.ChatFragment;

/**
 * 消息聊天
 */
public class HXChatActivity extends EaseBaseActivity{
    private EaseChatFragment chatFragment;
    String userName;
    String userId;
    /**
     * Static handle to the most recently created instance; onCreate sets it and onDestroy sets it
     * to null.
     */
    public static HXChatActivity currentInstance = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hx_chat);

        PathUtil.getInstance().initDirs("PaiPaiCar", "", HXChatActivity.this);
        currentInstance = this;
        userName=getIntent().getStringExtra("userName");
        userId=getIntent().getStringExtra("userId");

        chatFragment = new ChatFragment();
        // All extras, userName and userId among them, reach the fragment as its arguments.
        chatFragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().add(R.id.container, chatFragment).commit();
        App.loginChatServer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        currentInstance = null;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The same conversation (same "userId") keeps the screen as it is.
        String newUserId = intent.getStringExtra("userId");
        // TextUtils.equals also treats two null ids as the same conversation.
        if (TextUtils.equals(userId, newUserId)) {
            super.onNewIntent(intent);
        } else {
            // For a different user the screen closes and the intent starts a fresh activity, so a
            // new fragment is built with the new extras.
            finish();
            startActivity(intent);
        }

    }

    @Override
    public void onBackPressed() {
        ApiClient.logUserAction("SNS_APP_51-1");
        // super is not called, so whether the screen closes is left to the fragment.
        chatFragment.onBackPressed();
    }



    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }
}
