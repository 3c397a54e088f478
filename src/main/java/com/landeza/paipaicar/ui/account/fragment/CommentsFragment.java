/*
 * Shows a paged list of comments on a member's car, with pull-to-refresh and pull-up load more in
 * an XRefreshView. loadComments sends a request with type "0", the current user id, the car id,
 * the page number and a page size of 50. Its callback updates the shared comments list and
 * pageNumber, then posts a message code to handler. handler hides both error layouts and then
 * shows the list, the empty layout or the network error layout, depending on the code. The adapter
 * is built over the same comments list and is given it again through setComments after each
 * change.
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
import com.landeza.paipaicar.callback.CarCommentCallback;
import com.landeza.paipaicar.callback.JsonResponseCallback;
import com.landeza.paipaicar.been.CarCommentsBean;
import com.landeza.paipaicar.been.CarCommentsData;
import com.landeza.paipaicar.been.MemberCar;
import com.landeza.paipaicar.util.JsonUtil;
import com.landeza.paipaicar.ui.account.adapter.MoreCommentsAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CommentsFragment extends BaseFragment {
    RecyclerView recyclerView;
    private RelativeLayout noDataLayout;
    private RelativeLayout netErrorLayout;
    private TextView netErrorText;
    XRefreshView refreshView;
    MemberCar memberCar;
    private MoreCommentsAdapter adapter;
    private CarCommentsData commentsData;
    /**
     * Message codes: 0 shows the current list, 1 shows it and also the empty layout, 2 shows the
     * network error layout. Each message first hides both layouts, so at most one of them is
     * visible at a time.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            netErrorLayout.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.GONE);
            switch (msg.what) {
                case 0:
                    adapter.setComments(comments);
                    break;
                case 1:
                    adapter.setComments(comments);
                    noDataLayout.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    netErrorLayout.setVisibility(View.VISIBLE);
                    // The listener is set again each time code 2 arrives; tapping the error text
                    // retries with the current pageNumber.
                    netErrorText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            loadComments();
                        }
                    });
                    break;

                default:
                    break;
            }
        }
    };
    List<CarCommentsBean> comments = new ArrayList<>();
    /**
     * Next page to request, starting at 1; pull-to-refresh resets it, and it only moves on after a
     * page that brings comments.
     */
    private int pageNumber = 1;

    /**
     * Reads the views from rootView instead of the parameter; this works because BaseFragment
     * assigns rootView before it calls initView.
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
        // Load more runs when a pull-up is released, not automatically at the end of the list, and
        // pull-up stays possible after a load has completed.
        refreshView.setAutoLoadMore(false);
        refreshView.enableReleaseToLoadMore(true);
        refreshView.enableRecyclerViewPullUp(true);
        refreshView.enablePullUpWhenLoadCompleted(true);

        refreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean b) {
                // Refresh restarts at page 1, so the success handler clears the list before it
                // adds the new page.
                pageNumber = 1;
                loadComments();
            }

            @Override
            public void onLoadMore(boolean b) {
                // Loading more keeps the current pageNumber, which is advanced after each page
                // that brings comments.
                loadComments();
            }
        });

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        //将前面准备好的数据交给adapter
        adapter = new MoreCommentsAdapter(context, comments, new CarCommentCallback() {
            @Override
            public void onCommentClicked(CarCommentsBean comment, int pos) {

            }
        });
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
     * Sends one request for page pageNumber. It reads memberCar.getCarId(), so memberCar must be
     * set before the first load. The loading overlay is shown after the request is queued and is
     * hidden by either callback.
     */
    void loadComments() {
        RequestParams params = new RequestParams();
        params.put("type", "0");
        params.put("carMemberExtraId", App.getCurrentUserId());
        params.put("pageNumber", pageNumber + "");
        params.put("pageSize", "50");
        params.put("carId", memberCar.getCarId());

        new ApiService(getActivity()).getMyCarLikes(params, new JsonResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                hideLoading();
                // Both refresh and load-more states are stopped on every reply, which ends
                // whichever gesture started this request.
                refreshView.stopRefresh();
                refreshView.stopLoadMore();
                if (JsonUtil.isSuccess(response)) {
                    commentsData = JsonUtil.parseResult(response, CarCommentsData.class);
                    // A successful reply that parses to null leaves the list, the page number and
                    // the layouts unchanged.
                    if (commentsData == null) return;
                    if (commentsData.getComments() == null
                            || commentsData.getComments().size() <= 0) {
                        /**
                         * 显示没有数据界面
                         */
                        if (comments.size() <= 0 || pageNumber == 1) {
                            comments.clear();
                            handler.sendEmptyMessage(1);
                        }
                        return;
                    }
                    // A first page replaces the whole list and a later page is appended; either
                    // moves pageNumber on for the next load more.
                    if (pageNumber == 1) {
                        comments.clear();
                    }
                    comments.addAll(commentsData.getComments());
                    // pageNumber only moves on when comments arrived, so an empty later page is
                    // requested again on the next load more.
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
