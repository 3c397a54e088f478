/*
 * Fetches one car's likes with request type "2" in pages of 50 and shows them in a RecyclerView
 * inside an XRefreshView. Pull-down, setCar and resetCar put pageNumber back to 1, so the next
 * non-empty reply replaces the shared likes list. Pull-up and the tab becoming visible request the
 * current pageNumber, and its rows are appended. The network callbacks only change likes and
 * pageNumber, then post a what-code to handler, which hands the list to the adapter and picks the
 * status layout. A car must be set before any load, since loadLikes reads car.getCarId().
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
import com.landeza.paipaicar.ui.account.adapter.LaudAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Shows one car's likes list with type "2" requests; page one replaces the list, later pages are
 * appended, and the view switches between data, no-data and network-error states.
 */
public class ThreeFragment extends Fragment {
    /**
     * Assigned in onCreateView before initViews runs; initViews looks up its views through this
     * field.
     */
    private View rootView;
    RecyclerView recyclerView;
    XRefreshView refreshView;
    private LaudAdapter adapter;
    private RelativeLayout noDataLayout;
    private RelativeLayout netErrorLayout;
    private TextView netErrorText;
    private CarCommentsData commentsData ;
    /**
     * Static, so the Activity last passed to setActivity is shared by every ThreeFragment
     * instance.
     */
    public static Activity activity;
    MemberCar car;
    // 0: data loaded, 1: no data, 2: network error
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Both status layouts are hidden first so that at most one shows after any message; a
            // what value other than 0, 1 or 2 leaves both hidden.
            netErrorLayout.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.GONE);
            switch (msg.what){
                case 0: adapter.setLikes(likes);break;
                // On code 1 likes has just been cleared, so the adapter gets an empty list under
                // the no-data layout.
                case 1: adapter.setLikes(likes);noDataLayout.setVisibility(View.VISIBLE);break;
                case 2: netErrorLayout.setVisibility(View.VISIBLE);
                    // The listener is set again on each error. A tap retries the current
                    // pageNumber, so a failed page 3 is retried as page 3, and the rows loaded so
                    // far are kept.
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
     * The adapter is built on this same list object, and loads clear or extend it in place rather
     * than replacing it.
     */
    List<CarCommentsData.CarLikesBean> likes = new ArrayList<>();
    private int pageNumber = 1;
    private void initViews(View view) {
        noDataLayout = (RelativeLayout) rootView.findViewById(R.id.rl_no_data);
        netErrorLayout = (RelativeLayout) rootView.findViewById(R.id.rl_net_error);
        netErrorText = (TextView) rootView.findViewById(R.id.tv_net_error);
    }
    /**
     * Puts s into the arguments under "key", where the framework keeps it across fragment
     * recreation.
     */
    public static ThreeFragment newInstance(String s) {
        ThreeFragment newFragment = new ThreeFragment();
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
                // Resetting first makes the success branch clear likes and put page 1 in its
                // place.
                pageNumber = 1;
                loadLikes();
            }
            @Override
            public void onLoadMore(boolean isSilence) {
                // No reset here: pageNumber already points one past the last non-empty page, so
                // after pages 1 and 2 this asks for page 3.
                loadLikes();
            }
        });
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new LaudAdapter(getActivity(), likes);
        recyclerView.setAdapter(adapter);
        return rootView;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A load starts only when the tab becomes visible and a car has been set, because
        // loadLikes dereferences car.
        if(isVisibleToUser){
            if(car!=null){
                loadLikes();
            }
        }
    }
    public void setActivity(Activity activity) {
        ThreeFragment.activity = activity;
    }
    /**
     * Only stores the car; the request comes later from setUserVisibleHint or from resetCar's
     * startRefresh.
     */
    public void setCar(MemberCar car) {
        this.pageNumber = 1;
        this.car = car;
    }
    void loadLikes() {
        RequestParams params = new RequestParams();
        params.put("type","2");
        params.put("carMemberExtraId", App.getCurrentUserId());
        params.put("pageNumber",""+pageNumber);
        params.put("pageSize","50");
        // A null car throws here, before any request is sent.
        params.put("carId",car.getCarId());
        new ApiService(getActivity()).getMyCarLikes(params, new JsonResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                // Both indicators are stopped before isSuccess is checked, whichever gesture
                // started the request, so they also end on a rejected reply.
                refreshView.stopRefresh();
                refreshView.stopLoadMore();
                // A reply that fails isSuccess, or that parses to null, posts no message, so the
                // screen keeps its previous state.
                if(JsonUtil.isSuccess(response)) {
                    commentsData = JsonUtil.parseResult(response, CarCommentsData.class);
                    if (commentsData != null) {
                        // A non-empty page 1 replaces the list and a later page is appended; each
                        // moves pageNumber on. An empty page 1 clears the list and shows no data.
                        if (commentsData.getCarLikes() != null && commentsData.getCarLikes().size() > 0) {
                            if (pageNumber == 1) {
                                likes.clear();
                            }
                            likes.addAll(commentsData.getCarLikes());
                            // Advanced only after a non-empty page, so an empty reply is asked for
                            // again on the next pull-up.
                            pageNumber++;
                            handler.sendEmptyMessage(0);
                        } else if (likes.size() <= 0 || pageNumber == 1) {
                            // Example: with 100 likes loaded and pageNumber 3, an empty reply
                            // matches neither test, so the list stays and no message is sent.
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
                // likes and pageNumber are left untouched, so the rows already loaded stay in the
                // adapter.
                handler.sendEmptyMessage(2);
            }
        });
    }
    /**
     * Clears the list on screen before switching cars, then calls refreshView.startRefresh() on the widget to
     * start loading the new car.
     */
    public void resetCar(MemberCar car) {
        pageNumber = 1;
        likes.clear();
        adapter.setLikes(likes);
        setCar(car);
        refreshView.startRefresh();
    }
}
