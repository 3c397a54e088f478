/*
 * Shows a paged list of interaction messages fetched from getInteractiveMsgList for the current
 * user, 50 per page. Items collect in the messages list handed to the adapter. The callback posts
 * a code to the handler, which refreshes the adapter or shows the no-data or network-error view.
 * The first load runs in onCreate with pageNumber at its initial 1. Pull-to-refresh and the
 * refresh broadcast reset it to 1, while load more and the retry text reuse the current value.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;
import com.loopj.android.http.RequestParams;
import com.landeza.paipaicar.App;
import com.landeza.paipaicar.BaseActivity;
import com.landeza.paipaicar.R;
import com.landeza.paipaicar.analytics.ApiClient;
import com.landeza.paipaicar.analytics.ApiService;
import com.landeza.paipaicar.callback.JsonResponseCallback;
import com.landeza.paipaicar.callback.MarkerInterface;
import com.landeza.paipaicar.been.InteractionNewsData;
import com.landeza.paipaicar.util.JsonUtil;
import com.landeza.paipaicar.ui.news.adapter.InteractionNewsAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class InteractionNewsActivity extends BaseActivity{

    TextView titleText;
    private RecyclerView recyclerView;
    private InteractionNewsAdapter adapter;
    private List<InteractionNewsData.MessagesBean> messages = new ArrayList<>();

    private XRefreshView refreshView;
    InteractionNewsData newsData;
    private RelativeLayout netErrorLayout;
    private RelativeLayout noDataLayout;
    private TextView netErrorText;

    /**
     * Created with the activity on the main thread, so codes from the network callbacks are
     * handled there: 0 shows the list, 1 means no items came back, 2 means the request failed.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0://获取数据成功
                    adapter.setMessages(messages);
                    noDataLayout.setVisibility(View.GONE);
                    netErrorLayout.setVisibility(View.GONE);
                    break;
                case 1://没有更多数据
                    // The empty view appears only when no messages are held; an empty extra page
                    // leaves the shown items as they are.
                    if(messages.size()<=0){
                        noDataLayout.setVisibility(View.VISIBLE);
                    }
                    break;
                case 2://获取数据失败
                    // Error view and retry appear only with an empty list; retry calls
                    // loadMessages with whatever pageNumber holds.
                    if (messages.size() <= 0) {
                        netErrorLayout.setVisibility(View.VISIBLE);
                        netErrorText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                loadMessages();
                            }
                        });
                    }
                    break;
            }
        }
    };



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.loginChatServer();
        setContentView(R.layout.activity_interaction_news);
        initTitleBar();
        netErrorLayout = (RelativeLayout) findViewById(R.id.rl_net_error);
        noDataLayout = (RelativeLayout) findViewById(R.id.rl_no_data);
        netErrorText = (TextView) findViewById(R.id.tv_net_error);
        recyclerView = (RecyclerView) findViewById(R.id.interaction_news_recyclerview);
        refreshView = (XRefreshView) findViewById(R.id.xrefreshview);
        refreshView.setPinnedTime(1000);
        refreshView.setMoveForHorizontal(true);
        refreshView.setPullLoadEnable(true);
        // Auto load more is off, so onLoadMore runs only on a pull-up released by the user.
        refreshView.setAutoLoadMore(false);
        refreshView.enableReleaseToLoadMore(true);
        refreshView.enableRecyclerViewPullUp(true);
        refreshView.enablePullUpWhenLoadCompleted(true);
        refreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isSilence) {//refresh
                // Resetting to 1 lets the next non-empty reply replace the list rather than append
                // to it.
                pageNumber = 1;
                loadMessages();
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                loadMessages();
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new InteractionNewsAdapter(this, messages, new MarkerInterface() {
        });
        recyclerView.setAdapter(adapter);
        // Loaded once here; unlike the other list screens nothing reloads in onResume, so
        // returning to this screen keeps the last data.
        loadMessages();
        registerRefreshReceiver();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ApiClient.logUserAction("SNS_APP_16-1");
    }

    void initTitleBar(){
        findViewById(R.id.rl_title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApiClient.logUserAction("SNS_APP_17-1");
                onBackPressed();
            }
        });
        titleText=(TextView)findViewById(R.id.tv_title_txt);
        titleText.setText(R.string.interaction_news_title_txt);
    }


    @Override
    public void handleClick(int viewId) {

    }

    /**
     * Starts at 1 so the load in onCreate asks for the first page; it then holds the next page to
     * request.
     */
    int pageNumber=1;
    void loadMessages(){
        // The page this request asks for: replies to two loads in flight must not both append.
        final int page = pageNumber;
        RequestParams params=new RequestParams();
        params.put("myselfId", App.getCurrentUserId());
        params.put("pageNumber", pageNumber + "");
        params.put("pageSize", "50");
        new ApiService(this).getInteractiveMsgList(params, new JsonResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                hideLoading();
                refreshView.stopLoadMore();
                refreshView.stopRefresh();
                if(JsonUtil.isSuccess(response)){
                    newsData=JsonUtil.parseResult(response,InteractionNewsData.class);
                    if(newsData!=null && newsData.getMessages()!=null && newsData.getMessages().size()>0){
                        // The clear sits inside the non-empty branch, so a refresh that returns no
                        // messages keeps the old list on screen.
                        if(page==1){
                            messages.clear();
                        }
                        messages.addAll(newsData.getMessages());
                        // Example: a reply to page 2 with items sets pageNumber to 3. An empty
                        // reply leaves it unchanged, so the next load more requests the same page
                        // again.
                        pageNumber = page + 1;
                        handler.sendEmptyMessage(0);
                    }else{
                        handler.sendEmptyMessage(1);
                    }
                }else{
                    // A reply JsonUtil does not count as successful is handled like an empty page,
                    // not as a failure.
                    handler.sendEmptyMessage(1);
                }
            }

            @Override
            public void failure(String error) {
                // Failure stops the same animations and indicator as success before code 2 is
                // posted.
                refreshView.stopLoadMore();
                refreshView.stopRefresh();
                hideLoading();
                handler.sendEmptyMessage(2);
            }
        });
        showLoading();
    }

    /**
     * 刷新数据 Receiver
     */
    BroadcastReceiver refreshReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            pageNumber = 1;
            loadMessages();
        }
    };

    /**
     * Paired with the unregister in onDestroy, so the receiver lives as long as the activity.
     */
    public void registerRefreshReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com_landeza_paipaicar_refresh_interactionnewsactivitydata");
        registerReceiver(refreshReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(refreshReceiver);
    }
}
