/*
 * Fetches one car's likes with request type "1" in pages of 50 and shows them in a RecyclerView
 * under an XRefreshView, as a BaseFragment subclass. rootView, context, showLoading and
 * hideLoading are inherited, and initView, getLayoutId and loadData are the hooks it fills.
 * Pull-down resets pageNumber to 1 so the next non-empty reply replaces likes, while pull-up
 * appends the page at pageNumber. Callbacks update likes and pageNumber, then post a what-code to
 * handler, which sets the adapter's list and the status layouts. car has no setter here; it is
 * package-visible and must be assigned before any load.
 */
package com.landeza.paipaicar.ui.account.fragment;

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
import com.landeza.paipaicar.R;
import com.landeza.paipaicar.analytics.ApiService;
import com.landeza.paipaicar.callback.JsonResponseCallback;
import com.landeza.paipaicar.been.CarCommentsData;
import com.landeza.paipaicar.been.MemberCar;
import com.landeza.paipaicar.util.JsonUtil;
import com.landeza.paipaicar.ui.account.adapter.LaudAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class TreadFragment extends BaseFragment {
    RecyclerView recyclerView;
    XRefreshView refreshView;
    private LaudAdapter adapter;
    private RelativeLayout noDataLayout;
    private RelativeLayout netErrorLayout;
    private TextView netErrorText;

    private CarCommentsData commentsData ;
    MemberCar car;
    // 0: data loaded, 1: no data, 2: network error
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Both layouts are hidden first so a new result never leaves a stale error or no-data
            // view showing.
            netErrorLayout.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.GONE);
            switch (msg.what){
                case 0: adapter.setLikes(likes);break;
                case 1: adapter.setLikes(likes);noDataLayout.setVisibility(View.VISIBLE);break;
                case 2: netErrorLayout.setVisibility(View.VISIBLE);
                    // A tap retries with the current pageNumber and keeps the rows already loaded.
                    netErrorText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            loadLikes();
                        }
                    });
                    break;
            }
        }
    };
    /**
     * Handed to the adapter in initView and only cleared or extended in place afterwards.
     */
    private List<CarCommentsData.CarLikesBean> likes = new ArrayList<>();
    /**
     * Reads from the inherited rootView field rather than its parameter, so BaseFragment must have
     * set rootView first.
     */
    private void initViews(View view) {
        noDataLayout = (RelativeLayout) rootView.findViewById(R.id.rl_no_data);
        netErrorLayout = (RelativeLayout) rootView.findViewById(R.id.rl_net_error);
        netErrorText = (TextView) rootView.findViewById(R.id.tv_net_error);
    }

    @Override
    protected void initView(View rootView) {
        getArguments();
        initViews(rootView);
        refreshView = (XRefreshView) rootView.findViewById(R.id.xrefreshview);
        refreshView.setPinnedTime(1000);
        refreshView.setMoveForHorizontal(true);
        refreshView.setPullLoadEnable(true);
        refreshView.setAutoLoadMore(false);
        refreshView.enableReleaseToLoadMore(true);
        refreshView.enableRecyclerViewPullUp(true);
        refreshView.enablePullUpWhenLoadCompleted(true);
        refreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
                // Reset first so the success branch clears likes and fills it from page 1.
                pageNumber = 1;
                loadLikes();
            }
            @Override
            public void onLoadMore(boolean isSilence) {
                // Requests pageNumber as left by the last non-empty page; after pages 1 and 2 that
                // is page 3.
                loadLikes();
            }
        });
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        // context is inherited from BaseFragment.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new LaudAdapter(getActivity(), likes);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_list;
    }

    /**
     * Loading is driven by loadLikes from the refresh listener and the retry text, not from this
     * hook.
     */
    @Override
    public void loadData() {
    }

    /**
     * Each page that brings likes moves this on; only a pull-down resets it.
     */
    private int pageNumber = 1;
    /**
     * Throws if car is null. showLoading is called after the request is queued; either callback
     * hides it and stops the refresh and load-more indicators.
     */
    public void loadLikes() {
        RequestParams params = new RequestParams();
        params.put("type","1");
        params.put("carMemberExtraId", App.getCurrentUserId());
        params.put("pageNumber",""+pageNumber);
        params.put("pageSize","50");
        // A null car throws here, before the request is queued or showLoading runs.
        params.put("carId",car.getCarId());
        new ApiService(getActivity()).getMyCarLikes(params, new JsonResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                // Loading and both indicators are ended before the reply is checked, so a rejected
                // or unparsable reply still clears them.
                hideLoading();
                refreshView.stopRefresh();
                refreshView.stopLoadMore();
                // An unsuccessful reply or a null parse posts no message, leaving the list and
                // layouts as they were.
                if(JsonUtil.isSuccess(response)) {
                    commentsData = JsonUtil.parseResult(response, CarCommentsData.class);
                    if(commentsData!=null ){
                        if(commentsData.getCarLikes()!=null && commentsData.getCarLikes().size()>0){
                            // Page one replaces the list and a later page is appended.
                            if(pageNumber==1) {
                                likes.clear();
                            }
                            likes.addAll(commentsData.getCarLikes());
                            // Advanced only on a non-empty page, so an empty reply is requested
                            // again on the next pull-up.
                            pageNumber++;
                            handler.sendEmptyMessage(0);
                        }else if(likes.size()<=0 || pageNumber==1){
                            // Example: pageNumber 1 with 30 likes from an earlier load still
                            // clears the list. With pageNumber 2 and 50 loaded, the rows are kept
                            // and nothing is sent.
                            likes.clear();
                            handler.sendEmptyMessage(1);
                        }
                    }
                }
            }
            @Override
            public void failure(String error) {
                hideLoading();
                refreshView.stopRefresh();
                refreshView.stopLoadMore();
                // Only the error layout changes; likes and pageNumber stay as they were.
                handler.sendEmptyMessage(2);
            }
        });
        showLoading();
    }

}
