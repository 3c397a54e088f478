/*
 * Shows a paged list of chat entries fetched from getChatListByToId for the current user, 50 per
 * page. Results accumulate in newsList, the same list given to the adapter. The network callback
 * posts a code to the handler, which refreshes the adapter or shows the no-data or network-error
 * view. Loads start from onResume, pull-to-refresh, pull-up load more, a refresh broadcast and the
 * retry text. All but load more first reset pageNumber to 1, and pageNumber advances only after a
 * page that returned items.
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
import com.landeza.paipaicar.been.GangUpNewsData;
import com.landeza.paipaicar.util.JsonUtil;
import com.landeza.paipaicar.ui.news.adapter.GangUpNewsAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GangUpNewsActivity extends BaseActivity{

    TextView titleText;
    private RecyclerView recyclerView;
    private GangUpNewsAdapter adapter;
    private List<GangUpNewsData.DetailsBean> newsList = new ArrayList<>();

    private XRefreshView refreshView;
    /**
     * Starts at 0 until onResume sets it to 1; sent as the page to load, and page 1 clears the
     * list.
     */
    private int pageNumber;
    private RelativeLayout netErrorLayout;
    private RelativeLayout noDataLayout;
    private TextView netErrorText;
    private GangUpNewsData newsData;

    /**
     * Created with the activity on the main thread, so codes posted from the callbacks are handled
     * there: 0 shows the list, 1 means no items came back, 2 means the request failed.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0://获取数据成功
                    adapter.setData(newsList);
                    noDataLayout.setVisibility(View.GONE);
                    netErrorLayout.setVisibility(View.GONE);
                    break;
                case 1://没有更多数据
                    // The empty view appears only when nothing is loaded; if earlier pages are on
                    // screen, an empty next page leaves them as they are.
                    if(newsList.size()<=0){
                        noDataLayout.setVisibility(View.VISIBLE);
                    }
                    break;
                case 2://获取数据失败
                    // The error view and its retry are set up only when the list is empty. Retry
                    // calls loadNews with the current pageNumber.
                    if (newsList.size() <= 0) {
                        netErrorLayout.setVisibility(View.VISIBLE);
                        netErrorText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                loadNews();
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
        setContentView(R.layout.activity_gang_up_news);
        initTitleBar();
        netErrorLayout = (RelativeLayout) findViewById(R.id.rl_net_error);
        noDataLayout = (RelativeLayout) findViewById(R.id.rl_no_data);
        netErrorText = (TextView) findViewById(R.id.tv_net_error);
        refreshView = (XRefreshView) findViewById(R.id.xrefreshview);
        refreshView.setPinnedTime(1000);
        refreshView.setMoveForHorizontal(true);
        refreshView.setPullLoadEnable(true);
        // Auto load more is off, so onLoadMore runs only when the user pulls up and releases at
        // the end of the list.
        refreshView.setAutoLoadMore(false);
        refreshView.enableReleaseToLoadMore(true);
        refreshView.enableRecyclerViewPullUp(true);
        refreshView.enablePullUpWhenLoadCompleted(true);
        refreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isSilence) {//refresh
                // Resetting to 1 makes the reply clear newsList before adding, so a refresh
                // replaces the list instead of appending to it.
                pageNumber = 1;
                loadNews();
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                // Leaves pageNumber as set by the last non-empty reply, so this asks for the next
                // page.
                loadNews();
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.gang_up_news_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new GangUpNewsAdapter(this, newsList);
        recyclerView.setAdapter(adapter);
        registerRefreshReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to the screen reloads from the first page, which also covers the first load
        // after onCreate.
        pageNumber = 1;
        loadNews();
    }

    @Override
    public void handleClick(int viewId) {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ApiClient.logUserAction("SNS_APP_14-1");
    }

    void initTitleBar() {
        findViewById(R.id.rl_title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApiClient.logUserAction("SNS_APP_15-1");
                onBackPressed();
            }
        });
        titleText = (TextView) findViewById(R.id.tv_title_txt);
        titleText.setText(R.string.gang_up_news_title_txt);
    }

    private void loadNews(){
        // The page this request asks for: replies to two loads in flight must not both append.
        final int page = pageNumber;
        RequestParams params=new RequestParams();
        params.put("myselfId",App.getCurrentUserId());
        params.put("pageNumber", page + "");
        params.put("pageSize", "50");
        new ApiService(this).getChatListByToId(params, new JsonResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                // Both callbacks stop the refresh and load-more animations and the loading
                // indicator before the handler is told the outcome.
                hideLoading();
                refreshView.stopLoadMore();
                refreshView.stopRefresh();
                if(JsonUtil.isSuccess(response)){
                    newsData=JsonUtil.parseResult(response,GangUpNewsData.class);
                    // The clear happens even when page 1 comes back empty. The list then has no
                    // items, and code 1 shows the no-data view.
                    if(page==1){
                        newsList.clear();
                    }
                    if(newsData !=null && newsData.getDetails()!=null && newsData.getDetails().size()>0){
                        newsList.addAll(newsData.getDetails());
                        // Example: a reply to page 1 with items sets pageNumber to 2, so the next
                        // load more asks for page 2. An empty reply leaves pageNumber unchanged,
                        // so the same page is requested again.
                        pageNumber = page + 1;
                        handler.sendEmptyMessage(0);
                    }else{
                        handler.sendEmptyMessage(1);
                    }
                }else{
                    // A reply that JsonUtil does not treat as successful is handled like an empty
                    // page, not as a network failure.
                    handler.sendEmptyMessage(1);
                }
            }

            @Override
            public void failure(String error) {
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
            loadNews();
        }
    };

    /**
     * Registered in onCreate and removed in onDestroy, so the receiver is live for the whole life
     * of the activity.
     */
    public void registerRefreshReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com_landeza_paipaicar_refresh_gangupnewsactivitydata");
        registerReceiver(refreshReceiver, intentFilter);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(refreshReceiver);
    }
}
