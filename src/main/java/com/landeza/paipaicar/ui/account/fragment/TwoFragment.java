/*
 * Fetches one car's likes with request type "1" in pages of 50 and lists them through TreapAdapter
 * in a RecyclerView wrapped by an XRefreshView. setCar, resetCar and pull-down set pageNumber back
 * to 1, so the next non-empty reply replaces the shared likes list. Pull-up and the tab becoming
 * visible ask for the current page and append it. Callbacks change only likes and pageNumber and
 * post a what-code to handler, which passes the list to the adapter and shows at most one status
 * layout. The car has to be set first because loadLikes reads its id.
 */
package com.landeza.paipaicar.ui.account.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.landeza.paipaicar.ui.account.adapter.TreapAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class TwoFragment extends Fragment {
    /**
     * Set in onCreateView before initViews, which finds its views through it.
     */
    private View rootView;
    RecyclerView recyclerView;
    XRefreshView refreshView;
    private TreapAdapter adapter;
    private RelativeLayout noDataLayout;
    private RelativeLayout netErrorLayout;
    private TextView netErrorText;
    private CarCommentsData commentsData ;
    /**
     * Static: one Activity reference shared by all TwoFragment instances and replaced by each
     * setActivity call.
     */
    public static Activity activity;
    MemberCar car;
    // 0: data loaded, 1: no data, 2: network error
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            netErrorLayout.setVisibility(View.GONE);
            // Hiding both layouts first means only the one picked by the switch is visible
            // afterwards.
            noDataLayout.setVisibility(View.GONE);
            switch (msg.what){
                // Code 0 follows a non-empty page; the adapter receives the same list it was built
                // on, now extended or replaced.
                case 0: adapter.setLikes(likes);break;
                case 1: adapter.setLikes(likes);noDataLayout.setVisibility(View.VISIBLE);break;
                case 2: netErrorLayout.setVisibility(View.VISIBLE);
                    // Reinstalled on every error; a tap reloads the current pageNumber without
                    // clearing the list.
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
     * Shared with TreapAdapter; loads change this object in place and never swap it out.
     */
    List<CarCommentsData.CarLikesBean> likes = new ArrayList<>();
    private int pageNumber = 1;
    private void initViews(View view) {
        noDataLayout = (RelativeLayout) rootView.findViewById(R.id.rl_no_data);
        netErrorLayout = (RelativeLayout) rootView.findViewById(R.id.rl_net_error);
        netErrorText = (TextView) rootView.findViewById(R.id.tv_net_error);
    }
    public static TwoFragment newInstance(String s) {
        TwoFragment newFragment = new TwoFragment();
        Bundle bundle = new Bundle();
        bundle.putString("key", s);
        newFragment.setArguments(bundle);
        return newFragment;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_list, container, false);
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
                // Reset first so the reply replaces the list with page 1.
                pageNumber = 1;
                loadLikes();
            }
            @Override
            public void onLoadMore(boolean isSilence) {
                // pageNumber already points past the last non-empty page, so after pages 1 and 2
                // this fetches page 3.
                loadLikes();
            }
        });
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new TreapAdapter(getActivity(), likes);
        recyclerView.setAdapter(adapter);
        return rootView;
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser){
            // Loads only once a car is set, because loadLikes reads the car's id.
            if(car!=null){
                loadLikes();
            }
        }
    }
    public void setActivity(Activity activity) {
        TwoFragment.activity = activity;
    }
    /**
     * Resetting the page makes the next successful load replace the list instead of being appended.
     */
    public void setCar(MemberCar car) {
        this.pageNumber = 1;
        this.car = car;
    }
    void loadLikes() {
        RequestParams params = new RequestParams();
        params.put("type","1");
        params.put("carMemberExtraId", App.getCurrentUserId());
        params.put("pageNumber",""+pageNumber);
        params.put("pageSize","50");
        // Throws on a null car before the request goes out.
        params.put("carId",car.getCarId());
        new ApiService(getActivity()).getMyCarLikes(params, new JsonResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                // Indicators stop before the reply is inspected, so they end even when the reply
                // is rejected or unparsable.
                refreshView.stopRefresh();
                refreshView.stopLoadMore();
                // A rejected reply or a null parse sends no message, so the screen is left
                // unchanged.
                if(JsonUtil.isSuccess(response)) {
                    commentsData = JsonUtil.parseResult(response, CarCommentsData.class);
                    if (commentsData != null) {
                        // An empty or missing first page clears the list and shows no data; an empty
                        // later page keeps the items already loaded.
                        if (commentsData.getCarLikes() != null && commentsData.getCarLikes().size() > 0) {
                            if (pageNumber == 1) {
                                likes.clear();
                            }
                            likes.addAll(commentsData.getCarLikes());
                            // Moves on only after a page with items; for example, after page 1
                            // returns 50 likes, the next pull-up asks for page 2.
                            pageNumber++;
                            handler.sendEmptyMessage(0);
                        } else if (likes.size() <= 0 || pageNumber == 1) {
                            // Example: with 50 likes loaded and pageNumber 2, an empty reply skips
                            // this branch and the 50 rows stay.
                            likes.clear();
                            handler.sendEmptyMessage(1);
                        }
                    }
                }
            }
            @Override
            public void failure(String error) {
                refreshView.stopRefresh();
                refreshView.stopLoadMore();
                // Only the error layout is shown; likes and pageNumber are untouched, so a retry
                // asks for the same page.
                handler.sendEmptyMessage(2);
            }
        });
    }
    /**
     * Empties the adapter right away so the previous car's likes are not shown while the new car
     * loads through refreshView.startRefresh().
     */
    public void resetCar(MemberCar car) {
        pageNumber = 1;
        likes.clear();
        adapter.setLikes(likes);
        setCar(car);
        refreshView.startRefresh();
    }
}
