/*
 * Lists the likes on a member's car page by page, with pull-to-refresh and pull-up load more.
 * loadLikes sends a request with type "2", the user id, the car id, the page number and a page
 * size of 50. Its callback updates likes and pageNumber and posts a code to handler. handler hides
 * the error and empty layouts and then shows the refreshed list, the empty layout or the network
 * error layout. Likes arrive as CarLikesBean items from the getCarLikes part of the parsed
 * CarCommentsData.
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

public class LaudFragment extends BaseFragment {
    RecyclerView recyclerView;
    private RelativeLayout noDataLayout;
    private RelativeLayout netErrorLayout;
    private TextView netErrorText;
    XRefreshView refreshView;
    MemberCar memberCar;
    private LaudAdapter adapter;
    private CarCommentsData commentsData;
    /**
     * Code 0 hands the list to the adapter; 1 does the same and shows the empty layout; 2 shows
     * the network error layout. Every code first hides both layouts.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            netErrorLayout.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.GONE);
            switch (msg.what) {
                case 0:
                    adapter.setLikes(likes);
                    break;
                case 1:
                    adapter.setLikes(likes);
                    noDataLayout.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    netErrorLayout.setVisibility(View.VISIBLE);
                    // Retrying from the error text calls loadLikes with the unchanged pageNumber,
                    // so it asks again for the page that failed.
                    netErrorText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            loadLikes();
                        }
                    });
                    break;

                default:
                    break;
            }
        }
    };
    private List<CarCommentsData.CarLikesBean> likes = new ArrayList<>();
    /**
     * Page the next request asks for; a reply to page 1 replaces likes instead of adding to it.
     */
    private int pageNumber = 1;

    /**
     * Looks the views up through rootView, not the argument; BaseFragment sets rootView before
     * initView calls this.
     */
    private void findErrorViews(View view) {
        noDataLayout = (RelativeLayout) rootView.findViewById(R.id.rl_no_data);
        netErrorLayout = (RelativeLayout) rootView.findViewById(R.id.rl_net_error);
        netErrorText = (TextView) rootView.findViewById(R.id.tv_net_error);
    }

    @Override
    protected void initView(View view) {
        getArguments();

        findErrorViews(view);

        refreshView = (XRefreshView) view.findViewById(R.id.xrefreshview);
        refreshView.setPinnedTime(1000);
        refreshView.setMoveForHorizontal(true);
        refreshView.setPullLoadEnable(true);
        refreshView.setAutoLoadMore(false);
        refreshView.enableReleaseToLoadMore(true);
        refreshView.enableRecyclerViewPullUp(true);
        refreshView.enablePullUpWhenLoadCompleted(true);

        refreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean b) {
                // Refresh goes back to page 1, so the reply replaces the existing likes.
                pageNumber = 1;
                loadLikes();
            }

            @Override
            public void onLoadMore(boolean b) {
                // Requests the pageNumber left by the last non-empty page.
                loadLikes();
            }
        });

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        //将前面准备好的数据交给adapter
        adapter = new LaudAdapter(getActivity(), likes);
        //设置Adapter
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_list;
    }

    @Override
    public void loadData() {

    }

    /**
     * memberCar must be non-null here, because its car id goes into the request. The overlay shown
     * at the end is hidden again by onSuccess or failure.
     */
    public void loadLikes() {
        RequestParams params = new RequestParams();
        params.put("type", "2");
        params.put("carMemberExtraId", App.getCurrentUserId());
        params.put("pageNumber", pageNumber + "");
        params.put("pageSize", "50");
        params.put("carId", memberCar.getCarId());

        new ApiService(getActivity()).getMyCarLikes(params, new JsonResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                hideLoading();
                refreshView.stopRefresh();
                refreshView.stopLoadMore();
                if (JsonUtil.isSuccess(response)) {
                    commentsData = JsonUtil.parseResult(response, CarCommentsData.class);
                    // A null parse result returns without touching the list or any layout.
                    if (commentsData == null) return;
                    if (commentsData.getCarLikes() == null
                            || commentsData.getCarLikes().size() <= 0) {
                        /**
                         * 显示没有数据界面
                         */
                        if (likes.size() <= 0 || pageNumber == 1) {
                            likes.clear();
                            handler.sendEmptyMessage(1);
                        }
                        return;
                    }
                    // A first page replaces the list and a later page is appended; either moves
                    // pageNumber on for the next load more.
                    if (pageNumber == 1) {
                        likes.clear();
                    }
                    likes.addAll(commentsData.getCarLikes());
                    // Advanced only after a non-empty page; after an empty later page, the next
                    // load more repeats the same page number.
                    pageNumber++;
                    handler.sendEmptyMessage(0);
                    return;
                }
            }

            @Override
            public void failure(String errMsg) {
                hideLoading();
                refreshView.stopRefresh();
                refreshView.stopLoadMore();
                /**
                 * 显示失败界面
                 */
                handler.sendEmptyMessage(2);
            }
        });
        showLoading();
    }
}
