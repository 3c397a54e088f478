/*
 * Shows a paged list of comments on a member's car, builds its own views without BaseFragment, and
 * adds like toggling and click handling for each comment. The host creates it with newInstance,
 * gives it the activity through setActivity, and gives it the car through setMemberCar or
 * refreshData. Loads then start when the fragment becomes visible, or on pull-to-refresh and load
 * more. loadComments requests type "0" pages of 50 and updates comments and pageNumber, and
 * handler turns message codes into the list, empty or network error layout. toggleLike sends a
 * like or unlike for one comment; on success it flips that comment's like flag and count in the
 * list and redraws it.
 */
package com.landeza.paipaicar.ui.account.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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

public class OneFragment extends Fragment {
    private View rootView;
    RecyclerView recyclerView;
    private RelativeLayout noDataLayout;
    private RelativeLayout netErrorLayout;
    private TextView netErrorText;
    private View bottomLine;
    XRefreshView refreshView;
    /**
     * Outer listener that receives a comment with position 0 when the adapter reports position 2;
     * it may be null.
     */
    CarCommentCallback commentCallback;
    MemberCar memberCar;
    /**
     * Static, so every instance of this class shares it; it is assigned through setActivity and
     * read only by showLoading to attach the overlay.
     */
    public static Activity activity;
    private MoreCommentsAdapter adapter;
    private CarCommentsData commentsData;
    private View loadingView;
    /**
     * Messages: 0 redraws the list, 1 redraws it and shows the empty layout, 2 shows the network
     * error layout; each first hides both layouts.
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
                    // Retrying from the error text requests the current pageNumber again.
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
    private int pageNumber = 1;

    /**
     * Uses rootView, not its argument; onCreateView assigns rootView before calling this.
     */
    private void findErrorViews(View view) {
        noDataLayout = (RelativeLayout) rootView.findViewById(R.id.rl_no_data);
        netErrorLayout = (RelativeLayout) rootView.findViewById(R.id.rl_net_error);
        netErrorText = (TextView) rootView.findViewById(R.id.tv_net_error);
    }

    public OneFragment() {
    }

    /**
     * Stores key in the arguments bundle; nothing in this class reads it back.
     */
    public static OneFragment newInstance(String key) {
        OneFragment fragment = new OneFragment();
        Bundle bundle = new Bundle();
        bundle.putString("key", key);
        fragment.setArguments(bundle);
        return fragment;
    }

    public void setCarCommentsBeanCallBack(CarCommentCallback commentCallback) {
        this.commentCallback = commentCallback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated against container without attaching it, so the root element's layout params are
        // resolved for that container.
        rootView = inflater.inflate(R.layout.fragment_list, container, false);

        findErrorViews(rootView);
        bottomLine = rootView.findViewById(R.id.view_bottom_line);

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
            public void onRefresh(boolean b) {
                // Refresh restarts at page 1, so the reply replaces the list.
                pageNumber = 1;
                loadComments();
            }

            @Override
            public void onLoadMore(boolean b) {
                loadComments();
            }
        });

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        //将前面准备好的数据交给adapter
        adapter = new MoreCommentsAdapter(getContext(), comments, new CarCommentCallback() {
            @Override
            public void onCommentClicked(CarCommentsBean comment, int pos) {
                if (pos == 0) {
                    JsonUtil.openPersonalCenter(getActivity(), comment.getMemberExtraId(), memberCar.getCarId());
                }
                if (pos == 1) {
                    toggleLike(comment);
                }
                if (pos == 2 && commentCallback != null) {
                    commentCallback.onCommentClicked(comment, 0);
                }
            }


        });
        //设置Adapter
        recyclerView.setAdapter(adapter);
        return rootView;
    }

    /**
     * Loads every time the fragment becomes visible once memberCar is set, not only the first
     * time. When pageNumber is above 1, that load appends the next page.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && memberCar != null) {//相当于Fragment的onResume
            loadComments();
        }
    }

    /**
     * Writes the static field, so the last call on any instance decides which activity the overlay
     * attaches to.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;

    }

    /**
     * Resets the page to 1 but keeps the current comments; the next successful load clears them
     * because pageNumber is 1.
     */
    public void setMemberCar(MemberCar memberCar) {
        pageNumber = 1;
        this.memberCar = memberCar;
    }

    /**
     * memberCar must be set, because its car id goes into the request. Unlike toggleLike, this
     * does not show the loading overlay.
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
                refreshView.stopRefresh();
                refreshView.stopLoadMore();
                if (JsonUtil.isSuccess(response)) {
                    commentsData = JsonUtil.parseResult(response, CarCommentsData.class);
                    // A null parse result leaves the list, the page number and the layouts
                    // unchanged.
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
                    // Page 1 replaces the list and a later page is appended; either moves
                    // pageNumber on.
                    if (pageNumber == 1) {
                        comments.clear();
                    }
                    comments.addAll(commentsData.getComments());
                    // An empty later page does not advance pageNumber, so the next load more asks
                    // for it again.
                    pageNumber++;
                    handler.sendEmptyMessage(0);
                    return;
                }
            }

            @Override
            public void failure(String errMsg) {
                refreshView.stopRefresh();
                refreshView.stopLoadMore();
                /**
                 * 显示失败界面
                 */
                handler.sendEmptyMessage(2);
            }
        });
    }

    /**
     * Needs the static activity set through setActivity first. It builds the overlay once and
     * afterwards only makes it visible.
     */
    public void showLoading() {
        if (loadingView == null) {
            loadingView = LayoutInflater.from(activity).inflate(R.layout.loading_car_view_full, null);
            ViewGroup mDecorView = (ViewGroup) activity.getWindow().getDecorView();
            mDecorView.addView(loadingView);
            ImageView ivWheel = (ImageView) loadingView.findViewById(R.id.ivCarWheel);
            Animation operatingAnim = AnimationUtils.loadAnimation(activity, R.anim.rotate);
            LinearInterpolator lin = new LinearInterpolator();
            operatingAnim.setInterpolator(lin);
            ivWheel.setAnimation(operatingAnim);
        }
        if (loadingView.getVisibility() != View.VISIBLE) {
            loadingView.setVisibility(View.VISIBLE);//显示加载框
        }
    }

    /**
     * Has no effect until showLoading has built the overlay.
     */
    public void hideLoading() {
        try {
            if (loadingView != null && View.GONE != loadingView.getVisibility()) {
                loadingView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Switches to another car: it empties the list on screen at once, sets the new car with page
     * 1, and then starts the refresh view's refresh, whose onRefresh listener here loads page 1.
     */
    public void refreshData(MemberCar memberCar) {
        pageNumber = 1;
        comments.clear();
        // Hands the emptied list to the adapter, so the old car's comments disappear before the
        // new load returns.
        adapter.setComments(comments);
        setMemberCar(memberCar);
        refreshView.startRefresh();
    }

    private void toggleLike(final CarCommentsBean comment) {
        RequestParams params = new RequestParams();
        // Sends type "1" when getIsMyLike() is 1 and "0" otherwise, so the request follows the
        // like state as it was when the tap happened.
        if (comment.getIsMyLike() == 1) {
            params.put("type", "1");
        } else {
            params.put("type", "0");
        }
        params.put("commentId", comment.getCommentId());

        new ApiService(getActivity()).likeComment(params, new JsonResponseCallback() {

            @Override
            public void onSuccess(JSONObject response) {
                hideLoading();
                if (JsonUtil.isSuccess(response)) {
                    // Finds the list entry with the same comment id and flips its state, changing
                    // the count goodNum by one. Example: a liked comment with goodNum 5 becomes
                    // unliked with goodNum 4.
                    for(CarCommentsBean c : comments){
                        if(TextUtils.equals(comment.getCommentId(), c.getCommentId())){
                            // Branches on the tapped comment's flag, not on c's; the two are
                            // matched by id and may be the same object.
                            if(comment.getIsMyLike() == 1){
                                c.setIsMyLike(0);
                                c.goodNum--;
                            }else{
                                c.setIsMyLike(1);
                                c.goodNum++;
                            }
                            // Posts code 0 so the adapter redraws. If no entry matches, for
                            // example after the list was refreshed, nothing changes.
                            OneFragment.this.handler.sendEmptyMessage(0);
                            break;
                        }
                    }
                }
            }

            @Override
            public void failure(String errMsg) {
                hideLoading();
                Toast.makeText(getActivity(), R.string.error_net_failure, Toast.LENGTH_SHORT)
                        .show();
            }
        });
        // Shown after the request is sent and hidden again in both callbacks.
        showLoading();
    }
}
