/*
 * Shows the message overview screen, a single unpaged NewsData fetched with getMsgList for the
 * current user. onCreate builds the list and sends three broadcasts, each with extra "show" set to
 * 0, then sets App.hasRedDot to false. Data is fetched on every onResume and on each refresh
 * broadcast. A successful parse posts code 0 to the handler, which passes the object to the
 * adapter. A failed request is ignored, so the screen keeps what it last showed.
 */
package com.landeza.paipaicar.ui.news;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.landeza.paipaicar.App;
import com.landeza.paipaicar.BaseActivity;
import com.landeza.paipaicar.R;
import com.landeza.paipaicar.analytics.ApiClient;
import com.landeza.paipaicar.analytics.ApiService;
import com.landeza.paipaicar.callback.JsonResponseCallback;
import com.landeza.paipaicar.been.NewsData;
import com.landeza.paipaicar.util.JsonUtil;
import com.landeza.paipaicar.ui.news.adapter.NewsAdapter;

import org.json.JSONObject;

public class NewsActivity extends BaseActivity{

    TextView titleText;
    private RecyclerView recyclerView;
    NewsAdapter adapter;
    NewsData newsData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);
        App.loginChatServer();
        initTitleBar();
        recyclerView = (RecyclerView) findViewById(R.id.news_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // newsData is still null here; the adapter first gets real data through setData once
        // loadNews succeeds.
        adapter = new NewsAdapter(this, newsData);
        recyclerView.setAdapter(adapter);
        registerRefreshReceiver();

        // One Intent serves all three sends: setAction replaces the action and putExtra overwrites
        // the same "show" key, so each broadcast carries one action and show 0.
        Intent intent=new Intent();
        intent.setAction("com_landeza_paipaicar_refresh_mainactivitynewpointdata");
        intent.putExtra("show",0);
        sendBroadcast(intent);

        intent.setAction("com_landeza_paipaicar_ScanInfoActivity_Right_Title_Red_Piont");
        intent.putExtra("show",0);
        sendBroadcast(intent);

        intent.setAction("com_landeza_paipaicar_OtherGargeActivity_Right_Title_Red_Piont");
        intent.putExtra("show",0);
        sendBroadcast(intent);

        App.hasRedDot=false;
    }

    void initTitleBar(){
        findViewById(R.id.rl_title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApiClient.logUserAction("SNS_APP_12-1");
                onBackPressed();
            }
        });
        titleText=(TextView)findViewById(R.id.tv_title_txt);
        titleText.setText(R.string.news_title_txt);
    }

    @Override
    public void handleClick(int viewId) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on each return to the screen, which also covers the first load after onCreate.
        loadNews();
    }

    private void loadNews(){
        RequestParams params=new RequestParams();
        params.put("myselfId",App.getCurrentUserId());
        new ApiService(this).getMsgList(params, new JsonResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                // Only a successful reply that parses to a non-null object reaches the adapter;
                // anything else leaves the current data in place.
                if(JsonUtil.isSuccess(response)){
                    newsData=JsonUtil.parseResult(response,NewsData.class);
                    if(newsData!=null){
                        handler.sendEmptyMessage(0);
                    }
                }
            }

            @Override
            public void failure(String error) {

            }
        });
    }

    /**
     * Created on the main thread with the activity, so adapter updates posted from the callback
     * run there; only code 0 is handled.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0://获取数据成功
                    adapter.setData(newsData);
                    break;
            }
        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ApiClient.logUserAction("SNS_APP_11-1");
    }

    /**
     * 消息会话 Receiver
     */
    BroadcastReceiver refreshReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            loadNews();
        }
    };

    /**
     * Registered in onCreate and removed in onDestroy, so the receiver lives as long as the
     * activity.
     */
    public void registerRefreshReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com_landeza_paipaicar_refresh_newsactivity_data");
        registerReceiver(refreshReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(refreshReceiver);
    }
}
