/*
 * Shows a paged list of comments on one car and lets the user post, like, unlike and delete
 * comments. Every network call goes through ApiService with a JsonResponseCallback. Successful
 * results mostly reach the views as message codes sent to the shared handler, which redraws from
 * commentList. commentList and pageNumber are the shared state: page 1 replaces the list, later
 * pages append to it, and each non-empty page advances pageNumber. Pull-to-refresh, load-more,
 * error retry and a successful delete all reuse loadComments, and posting needs a bound mobile
 * number.
 */
package com.landeza.paipaicar.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.andview.refreshview.XRefreshView;
import com.loopj.android.http.RequestParams;
import com.landeza.paipaicar.App;
import com.landeza.paipaicar.BaseActivity;
import com.landeza.paipaicar.R;
import com.landeza.paipaicar.analytics.ApiClient;
import com.landeza.paipaicar.analytics.ApiService;
import com.landeza.paipaicar.callback.CarCommentCallback;
import com.landeza.paipaicar.callback.JsonResponseCallback;
import com.landeza.paipaicar.been.CarCommentsBean;
import com.landeza.paipaicar.been.MoreComments;
import com.landeza.paipaicar.been.OtherGarageData;
import com.landeza.paipaicar.util.JsonUtil;
import com.landeza.paipaicar.util.KeyboardUtil;
import com.landeza.paipaicar.popup.CommentItemPopup;
import com.landeza.paipaicar.ui.account.adapter.MoreCommentsAdapter;
import com.landeza.paipaicar.ui.login.LoginActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MoreCommentsActivity extends BaseActivity {

    private RecyclerView recyclerView;

    private EditText commentInput;
    private Button sendButton;
    private XRefreshView refreshView;
    private MoreCommentsAdapter adapter;

    private RelativeLayout noDataLayout;
    private RelativeLayout netErrorLayout;
    private TextView netErrorText;

    /**
     * Message codes: 0 redraws the list, 1 prepends a newly posted comment from msg.obj, 2 shows
     * the empty view, 3 shows the error view only while the list is empty, and 4 restarts from
     * page 1 and reloads. Both overlays are hidden first on every message, so a later success
     * clears an earlier error or empty view.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            netErrorLayout.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.GONE);
            switch (msg.what) {
                case 0:
                    adapter.setComments(commentList);
                    break;
                case 1:
                    CarCommentsBean commentsBean = (CarCommentsBean) msg.obj;
                    // Added at index 0 so the new comment comes first. The scroll to position 0
                    // then brings it into view, and the input is cleared only after a successful
                    // post.
                    commentList.add(0, commentsBean);
                    adapter.setComments(commentList);
                    recyclerView.scrollToPosition(0);
                    commentInput.setText("");
                    KeyboardUtil.hideKeyboard(MoreCommentsActivity.this);
                    break;
                case 2:
                    noDataLayout.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    if (commentList.size() <= 0) {
                        netErrorLayout.setVisibility(View.VISIBLE);
                        // Retry reuses the current pageNumber rather than resetting it.
                        netErrorText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                loadComments();
                            }
                        });
                    }
                    break;
                case 4:
                    pageNumber = 1;
                    loadComments();
                    break;
            }

        }
    };

    /**
     * Owned by this activity and given to the adapter; each handler case that changes it hands it
     * to the adapter again.
     */
    List<CarCommentsBean> commentList = new ArrayList<>();
    MoreComments comments;
    TextView titleText;
    private View titleBarBottomLine;
    private OtherGarageData otherGarage;
    /**
     * Starts from the carId extra and is replaced by the car of otherGarage when that extra is
     * present; sent with load and post requests.
     */
    private String carId;
    /**
     * Optional; when non-empty it is added to every load request.
     */
    private String commentId;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_comments);
        noDataLayout = (RelativeLayout) findViewById(R.id.rl_no_data);
        netErrorLayout = (RelativeLayout) findViewById(R.id.rl_net_error);
        netErrorText = (TextView) findViewById(R.id.tv_net_error);
        refreshView = (XRefreshView) findViewById(R.id.xrefreshview);
        otherGarage = (OtherGarageData) getIntent().getSerializableExtra("otherGarage");
        carId = getIntent().getStringExtra("carId");
        commentId = getIntent().getStringExtra("commentID");
        if (otherGarage != null) {
            carId = otherGarage.getCarCommentIndexView().getMemberCar().getCarId();
        }
        initTitleBar();
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView_more_comments);
        commentInput = (EditText) findViewById(R.id.et_more_comments);
        sendButton = (Button) findViewById(R.id.btn_more_comments_send);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapter = new MoreCommentsAdapter(this, commentList, new CarCommentCallback() {
            @Override
            public void onCommentClicked(final CarCommentsBean comment, int index) {
                // index picks the action reported by the adapter: 0 opens the commenter's personal
                // center, 1 toggles the like, 2 opens the item popup anchored below the title bar
                // line.
                if (index == 0) {
                    ApiClient.logUserAction("SNS_APP_47-9");
                    JsonUtil.openPersonalCenter(MoreCommentsActivity.this, comment.getMemberExtraId(), carId);

                }

                if (index == 1) {
                    //点赞
                    ApiClient.logUserAction("SNS_APP_47-2");
                    ApiClient.logUserAction("SNS_APP_47-3");
                    toggleLike(comment);
                }

                if (index == 2) {
                    // The popup's callback deletes the comment whatever index it reports.
                    new CommentItemPopup(MoreCommentsActivity.this, comment, new CarCommentCallback() {
                        @Override
                        public void onCommentClicked(CarCommentsBean comment, int index) {
                            deleteComment(comment);
                        }
                    }).showAsDropDown(titleBarBottomLine);
                }
            }
        });
        recyclerView.setAdapter(adapter);
        sendButton.setOnClickListener(this);
        loadComments();

        // Load-more runs only on release after a pull-up, not automatically when the list end is
        // reached.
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
                // Pull-down restarts at page 1. Load-more (onLoadMore) keeps the current pageNumber.
                pageNumber = 1;
                loadComments();
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                loadComments();
            }
        });
    }

    private void toggleLike(final CarCommentsBean comment) {
        RequestParams params = new RequestParams();
        // type 1 asks to remove an existing like and 0 to add one, chosen from the comment's state
        // before the request.
        if (comment.getIsMyLike() == 1) {
            //已点赞，取消
            params.put("type", "1");
        } else {
            //未点赞，点赞
            params.put("type", "0");
        }
        params.put("commentId", comment.getCommentId());
        new ApiService(this).likeComment(params, new JsonResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                hideLoading();
                if (JsonUtil.isSuccess(response)) {
                    // Only the first list entry with the same commentId is changed. Example: a
                    // liked comment with goodNum 5 becomes unliked with goodNum 4, then message 0
                    // redraws the list.
                    for (CarCommentsBean carCommentsBean : commentList) {
                        if (TextUtils.equals(comment.getCommentId(), carCommentsBean.getCommentId())) {
                            if (comment.getIsMyLike() == 1) {
                                carCommentsBean.setIsMyLike(0);
                                carCommentsBean.goodNum--;
                            } else {
                                carCommentsBean.setIsMyLike(1);
                                carCommentsBean.goodNum++;
                            }
                            handler.sendEmptyMessage(0);
                            break;
                        }
                    }

                }
            }

            @Override
            public void failure(String error) {
                hideLoading();
                showNetworkError();
            }
        });
        // The loading indicator is shown after the request is dispatched; both callbacks hide it.
        showLoading();
    }

    void initTitleBar() {
        findViewById(R.id.rl_title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApiClient.logUserAction("SNS_APP_47-1");
                onBackPressed();
            }
        });
        titleBarBottomLine = findViewById(R.id.view_title_bar_bottom_line);
        titleText = (TextView) findViewById(R.id.tv_title_txt);
        titleText.setText(R.string.more_comments_page_title_txt);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ApiClient.logUserAction("SNS_APP_46-1 ");
        KeyboardUtil.hideKeyboard(this);
    }

    @Override
    public void handleClick(int id) {

        switch (id) {
            case R.id.btn_more_comments_send:
                ApiClient.logUserAction("SNS_APP_47-4");
                // Without a bound mobile number the login screen opens and nothing is posted.
                if (App.isMobileBound()) {
                    sendComment();
                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                }
                break;

            default:
                break;
        }

    }

    private void sendComment() {
        String commentContent = commentInput.getText().toString().trim();
        // Input is trimmed first, so whitespace-only text counts as empty and no request is made.
        if (TextUtils.isEmpty(commentContent)) {
            Toast.makeText(this, R.string.error_comment_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        RequestParams params = new RequestParams();
        params.put("carId", carId);
        params.put("commenerCtx", commentContent);

        new ApiService(this).addComment(params, new JsonResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                hideLoading();
                if (JsonUtil.isSuccess(response)) {
                    // The comment parsed from the response travels in msg.obj to message 1, which
                    // prepends it.
                    CarCommentsBean commentsBean = JsonUtil.parseResult(response, CarCommentsBean.class);
                    Message message = new Message();
                    message.what = 1;
                    message.obj = commentsBean;
                    handler.sendMessage(message);
                } else {
                    // An unsuccessful reply shows the server's msg text when present; otherwise
                    // nothing is shown.
                    if (response.has("msg")) {
                        try {
                            Toast.makeText(MoreCommentsActivity.this, response.getString("msg"), Toast.LENGTH_SHORT).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void failure(String error) {
                hideLoading();
                showNetworkError();
            }
        });
        showLoading();
    }

    /**
     * Page to request next. Reset to 1 by pull-down refresh and by message 4, and advanced only
     * after a non-empty page arrives.
     */
    int pageNumber = 1;

    private void loadComments() {
        RequestParams params = new RequestParams();
        params.put("carId", carId);
        params.put("pageNumber", "" + pageNumber);
        params.put("pageSize", "50");
        if (!TextUtils.isEmpty(commentId)) {
            params.put("commentId", commentId);
        }
        new ApiService(this).getMoreComments(params, new JsonResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                hideLoading();
                // Refresh and load-more indicators stop 300 ms later, on success and on failure
                // alike.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshView.stopRefresh();
                        refreshView.stopLoadMore();
                    }
                }, 300);
                if (JsonUtil.isSuccess(response)) {
                    comments = JsonUtil.parseResult(response, MoreComments.class);
                    // Page 1 replaces the list, so a refresh or a reload after a delete drops old
                    // entries before the new ones are added.
                    if (pageNumber == 1) {
                        commentList.clear();
                    }
                    if (comments != null && comments.getCarComments() != null && comments.getCarComments().size() > 0) {
                        // The next request asks for the page after the one just loaded. pageCount
                        // is the number of pages, not the page served.
                        commentList.addAll(comments.getCarComments());
                        handler.sendEmptyMessage(0);
                        pageNumber++;
                    } else {
                        // An empty page with items already shown means the end was reached: a
                        // toast appears and pageNumber stays put. With nothing shown the empty
                        // view appears instead. Example: page 1 returns 50 items and pageNumber
                        // becomes 2; page 2 returns none, the toast shows, and the next load-more
                        // asks for page 2 again.
                        if (commentList.size() > 0) {
                            Toast.makeText(MoreCommentsActivity.this, R.string.no_more, Toast.LENGTH_SHORT).show();
                        } else {
                            handler.sendEmptyMessage(2);
                        }
                    }
                }
            }

            @Override
            public void failure(String error) {
                hideLoading();
                showNetworkError();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshView.stopRefresh();
                        refreshView.stopLoadMore();
                    }
                }, 300);
                // Message 3 shows the error view only when no comments are listed, so a failed
                // load-more keeps the existing list on screen.
                handler.sendEmptyMessage(3);
            }
        });
        showLoading();
    }

    void deleteComment(CarCommentsBean comment) {
        RequestParams params = new RequestParams();
        params.put("commentId", comment.getCommentId());
        new ApiService(this).deleteComment(params, new JsonResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                hideLoading();
                if (JsonUtil.isSuccess(response)) {
                    // A successful delete reloads from page 1 instead of removing the item
                    // locally; an unsuccessful reply changes nothing.
                    handler.sendEmptyMessage(4);
                }
            }

            @Override
            public void failure(String error) {
                hideLoading();
                showNetworkError();
            }
        });
        showLoading();
    }

}
