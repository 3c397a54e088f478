/*
 * Shows the signed-in member's garage of cars and, for the car picked, three paged lists fetched
 * from the server: 被评论 (type 0), 被踩 (type 1) and 被赞 (type 2). onCreate wires a horizontal car
 * carousel and a three-page ViewPager, and setupViewPager then requests the garage. The server
 * reply, a car returned by AddCarActivity, or a carousel swipe sets selectedCar and restarts all
 * three lists at page 1. Network callbacks reach the views through Handlers: mainHandler shows or
 * reloads the garage, and each list has one Handler that shows rows, a no-data layout or a retry
 * layout. selectedCar must be set before any list is loaded, because every load request reads its
 * car id.
 */
package com.landeza.paipaicar.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.landeza.paipaicar.App;
import com.landeza.paipaicar.BaseActivity;
import com.landeza.paipaicar.R;
import com.landeza.paipaicar.analytics.ApiService;
import com.landeza.paipaicar.callback.CarCommentCallback;
import com.landeza.paipaicar.callback.JsonResponseCallback;
import com.landeza.paipaicar.callback.MemberCarCallback;
import com.landeza.paipaicar.been.AddCar;
import com.landeza.paipaicar.been.CarCommentsBean;
import com.landeza.paipaicar.been.CarCommentsData;
import com.landeza.paipaicar.been.MemberCar;
import com.landeza.paipaicar.ui.account.adapter.CarPageAdatper;
import com.landeza.paipaicar.ui.account.adapter.LaudAdapter;
import com.landeza.paipaicar.ui.account.adapter.MoreCommentsAdapter;
import com.landeza.paipaicar.ui.account.adapter.MyCarGarageAdapter;
import com.landeza.paipaicar.ui.widget.defined_recycleview_horizontal.RecyclerViewPager;
import com.landeza.paipaicar.util.ImageOptions;
import com.landeza.paipaicar.util.JsonUtil;
import com.landeza.paipaicar.util.KeyboardUtil;
import com.landeza.paipaicar.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的车库
 */
public class MyCarActivity extends BaseActivity {

    Toolbar toolbar;
    /**
     * The car whose three lists are requested. showGarage sets it to the first garage car, and
     * carousel page changes set it to the car now in view.
     */
    MemberCar selectedCar;

    //标题栏

    TextView titleText;
    /**
     * Found by initTitleBar. showGarage turns it into an add-car button while the garage has fewer
     * than three cars.
     */
    TextView rightText;
    ImageView backImage;
    ImageView leftImage;
    View titleBottomLine;

    /*车库轮播*/
    private RecyclerViewPager carPager;
    /**
     * The views from here to plateNoText make up the single-car card. Only showGarage fills them,
     * and only when the garage holds exactly one car whose isReal is 1.
     */
    private ImageView carBgImage;//背景
    private ImageView deleteImage;//删除按钮
    private ImageView brandLogoImage; //品牌logo
    private ImageView identifyImage;//认证图标
    private TextView carNameText;//车名
    private TextView plateNoText;//车牌号

    /**
     * hasCarLayout holds that single card. addCarLayout, which is also the add-car click target,
     * takes its place when the only car's isReal is not 1. showGarage hides both when it shows the
     * carousel for two or more cars.
     */
    private RelativeLayout hasCarLayout;
    private LinearLayout addCarLayout;

    /*车库适配器*/
    private MyCarGarageAdapter garageAdapter;

    /*viewpager*/
    List<View> pageViews;
    /**
     * Holds the three list pages in pageViews order: comments, type 1, type 2. The TabLayout is
     * bound to it in setupViewPager.
     */
    ViewPager pageViewPager;

    String tabTitles[] = new String[]{"被评论", "被踩", "被赞"};


    /*page listView*/
    RecyclerView commentsRecycler;
    XRefreshView commentsRefresh;
    private RelativeLayout commentsNoDataLayout;
    private RelativeLayout commentsErrorLayout;
    private TextView commentsRetryText;
    private MoreCommentsAdapter commentsAdapter;
    private View commentsPage;
    /**
     * The last parsed reply for the comments list. Each successful request overwrites it, and only
     * its comment rows are copied into comments.
     */
    private CarCommentsData commentsData;


    RecyclerView likesRecycler;
    XRefreshView likesRefresh;
    private RelativeLayout likesNoDataLayout;
    private RelativeLayout likesErrorLayout;
    private TextView likesRetryText;
    private LaudAdapter likesAdapter;
    private View likesPage;
    private CarCommentsData likesData;

    RecyclerView otherLikesRecycler;
    XRefreshView otherLikesRefresh;
    private RelativeLayout otherNoDataLayout;
    private RelativeLayout otherErrorLayout;
    private TextView otherRetryText;
    private LaudAdapter otherLikesAdapter;
    private View otherPage;
    private CarCommentsData otherData;

    //处理轮播图
    private Handler mainHandler = new Handler() {
        // The Handler is created with the activity on the main thread, so the no-argument
        // constructor ties it to the main looper. Messages sent from network callbacks therefore
        // run showGarage and loadGarageCars on the UI thread.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // what 0 shows garageCars as they stand, and it needs at least one car. what 1 fetches
            // the garage again, which deleteCar requests once the server confirms a delete.
            switch (msg.what) {
                case 0:
                    showGarage();
                    break;
                case 1:
                    loadGarageCars();
                    break;
            }
        }
    };
    /**
     * The cars in carousel order, so a carousel position indexes straight into this list.
     * loadGarageCars replaces the list object, and onActivityResult refills it in place.
     */
    private List<MemberCar> garageCars = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The steps after this fetch the single-car views and the carousel from this layout, so
        // every later findViewById depends on it.
        setContentView(R.layout.activity_my_car_garage);


        // The add-car layout sends its click to handleClick, which starts AddCarActivity for a
        // result with request code 10.
        findViewById(R.id.rl_my_car_garage_add_car).setOnClickListener(this);
        pageViewPager = (ViewPager) findViewById(R.id.viewpager);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        carPager = (RecyclerViewPager) findViewById(R.id.my_car_garage_recycleview);
        carBgImage = (ImageView) findViewById(R.id.iv_adapter_my_car_garage_bg);
        deleteImage = (ImageView) findViewById(R.id.iv_adapter_my_car_garage_del);
        brandLogoImage = (ImageView) findViewById(R.id.iv_my_garage_car_icon);
        identifyImage = (ImageView) findViewById(R.id.iv_my_garage_car_is_idenfiy);
        carNameText = (TextView) findViewById(R.id.tv_my_garage_car_name);
        plateNoText = (TextView) findViewById(R.id.tv_my_garage_car_plantNo);
        hasCarLayout = (RelativeLayout) findViewById(R.id.rl_has_one_car);
        addCarLayout = (LinearLayout) findViewById(R.id.rl_my_car_garage_add_car);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // The horizontal layout, with no reversal, puts carousel position 0 at the left. Both
        // page-change listeners rely on this when they index garageCars.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        carPager.setLayoutManager(layoutManager);
        // The adapter starts with the same list object as garageCars. showGarage passes the
        // current list again through setCars, because loadGarageCars swaps the reference.
        garageAdapter = new MyCarGarageAdapter(this,
                garageCars, new MemberCarCallback() {
            @Override
            public void onDeleteClicked(MemberCar car) {
                Intent intent = new Intent(MyCarActivity.this, IdentifyCarActivity.class);
                startActivity(intent);
            }

            @Override
            public void onIdentifyClicked(MemberCar car) {
                deleteCar(car);
            }
        });


        // Adds the scale-on-scroll and layout listeners before the adapter is set, so the first
        // layout pass already runs the layout listener.
        setupCarPagerListeners();
        carPager.setAdapter(garageAdapter);

        // Only records the car now in view. The next listener does the reloading.
        carPager.addOnPageChangedListener(new RecyclerViewPager.OnPageChangedListener() {
            @Override
            public void onPageChanged(int oldPosition, int newPosition) {
                MemberCar car = garageCars.get(newPosition);
                chooseCar(car);
            }
        });

        carPager.addOnPageChangedListener(new RecyclerViewPager.OnPageChangedListener() {
            @Override
            public void onPageChanged(int oldPosition, int newPosition) {
                // Both branches set the same 35 dp side padding, which lets the neighbouring cars
                // show at the edges.
                int position = carPager.getCurrentPosition();
                if (position >= 1) {
                    carPager.setPadding(KeyboardUtil.dpToPx(35.0F), 0, KeyboardUtil.dpToPx(35.0F), 0);
                }
                if (position == 0) {
                    carPager.setPadding(KeyboardUtil.dpToPx(35.0F), 0, KeyboardUtil.dpToPx(35.0F), 0);
                }
                // The new car becomes selectedCar and all three lists restart at page 1. Their
                // next replies then clear the previous car's rows before adding the new ones.
                selectedCar = garageCars.get(newPosition);
                likesPageNumber = 1;
                otherLikesPageNumber = 1;
                commentsPageNumber = 1;
                loadLikes();
                loadComments();
                loadOtherLikes();
            }
        });

        // setupViewPager builds the list pages before it starts the garage request, so the list
        // views exist by the time a reply loads lists. initTitleBar finds rightText, which
        // showGarage uses, so the garage must not be shown before it has run.
        setupViewPager();
        initTitleBar();
    }

    @Override
    public void handleClick(int resId) {
        Intent intent = new Intent();
        switch (resId) {
            case R.id.iv_my_garage_car_is_idenfiy:
                intent.setClass(this, IdentifyCarActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_my_car_garage_add_car:
                intent.setClass(this, AddCarActivity.class);
                // Request code 10 is the code onActivityResult checks for an added car.
                startActivityForResult(intent, 10);
                break;
            case R.id.iv_title_left:
                onBackPressed();
                break;
        }
    }

    /**
     * Only sets selectedCar. Unlike the carousel listener, it starts no list loads and resets no
     * page numbers.
     */
    void selectCar(MemberCar car) {
        selectedCar = car;
    }

    /**
     * Has the same effect as selectCar and is called from the first carousel page listener.
     */
    void chooseCar(MemberCar car) {
        selectedCar = car;
    }

    /**
     * Each init method inflates its page and its adapter, and the pages are added in the order
     * comments, type 1, type 2. The same order decides which page the TabLayout shows under each
     * tab position.
     */
    private void setupViewPager() {
        pageViews = new ArrayList<>();
        initCommentsPage();
        initLikesPage();
        initOtherLikesPage();

        pageViews.add(commentsPage);
        pageViews.add(likesPage);
        pageViews.add(otherPage);


        CarPageAdatper adatper = new CarPageAdatper(pageViews);
        pageViewPager.setAdapter(adatper);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(pageViewPager);
        // Starts the garage request. Its reply leads to showGarage, which loads the three lists
        // for the first car.
        loadGarageCars();

        pageViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                LogUtil.log("onPageScrolled" + position);
            }

            @Override
            public void onPageSelected(int position) {
                // No page-specific work is done here. The method only returns early while no car
                // has been chosen.
                if (selectedCar == null) {
                    return;
                }
                switch (position) {
                    default:
                        break;
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                LogUtil.log("onPageScrollStateChanged" + state);
            }
        });
    }


    /**
     * The left title image sends its click to handleClick, which calls onBackPressed. The title
     * text is fixed to the garage title string.
     */
    void initTitleBar() {
        titleBottomLine = findViewById(R.id.view_title_bar_bottom_line);
        titleText = (TextView) findViewById(R.id.tv_title_txt);
        leftImage = (ImageView) findViewById(R.id.iv_title_left);
        backImage = (ImageView) findViewById(R.id.iv_title_back);
        rightText = (TextView) findViewById(R.id.tv_title_right);
        leftImage.setOnClickListener(this);
        titleText.setText(R.string.my_garage_title_txt);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10) {
            if (data != null) {
                AddCar addCar = (AddCar) data.getSerializableExtra("addcar");
                if (addCar != null && addCar.getMemberCars() != null && addCar.getMemberCars().size() > 0) {
                    // The list is cleared and refilled in place, so the adapter keeps the list
                    // object it already holds.
                    garageCars.clear();
                    garageCars.addAll(addCar.getMemberCars());
                    mainHandler.sendEmptyMessage(0);
                }
            } else {
                loadGarageCars();
            }
        }
    }

    /**
     * 显示车库
     */
    private void showGarage() {
        // Needs garageCars to be non-empty because it reads index 0, and both callers check the
        // size before sending what 0. With 3 or more cars the add-car text is hidden, so the title
        // offers adding a car only while the garage holds 1 or 2.
        if (garageCars.size() >= 3) {
            rightText.setVisibility(View.INVISIBLE);
        } else {
            rightText.setText(R.string.add_car);
            rightText.setVisibility(View.VISIBLE);
            rightText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MyCarActivity.this, AddCarActivity.class);
                    startActivityForResult(intent, 10);
                }
            });
        }
        // The first car becomes selectedCar, and all three page numbers go back to 1 before the
        // lists are requested. For example, after a garage reload, comments start again from page
        // 1 instead of where the old car left off.
        selectedCar = garageCars.get(0);
        likesPageNumber = 1;
        otherLikesPageNumber = 1;
        commentsPageNumber = 1;
        loadLikes();
        loadComments();
        loadOtherLikes();
        // Two or more cars go into the carousel, and both single-car layouts are hidden. A single
        // car uses the static card below instead, so the carousel is not made visible by this
        // branch.
        if (garageCars.size() >= 2) {
            garageAdapter.setCars(garageCars);
            hasCarLayout.setVisibility(View.GONE);
            addCarLayout.setVisibility(View.GONE);
            carPager.setVisibility(View.VISIBLE);
        } else {
            //单张展示车库
            final MemberCar car = garageCars.get(0);
            // Only a car with isReal 1 gets the filled card. Any other value shows the add-car
            // layout instead.
            if (car.getIsReal() == 1) {
                hasCarLayout.setVisibility(View.VISIBLE);
                addCarLayout.setVisibility(View.GONE);
                ImageLoader.getInstance().displayImage(car.getCarImg(), carBgImage, ImageOptions.getImageOptions(0));
                ImageLoader.getInstance().displayImage(car.getBrandLogo(), brandLogoImage, ImageOptions.getRoundedImageOptions(0));
                carNameText.setText(car.getSery());
                plateNoText.setText(car.getPlateNo());
                // isAuth 2 and 1 each get their own icon. Any other value gets a third icon that
                // is also made clickable, and its click reaches handleClick, which opens
                // IdentifyCarActivity.
                if (car.getIsAuth() == 2) {
                    identifyImage.setImageResource(R.mipmap.car_picture_user_adopt_icon);
                } else if (car.getIsAuth() == 1) {
                    identifyImage.setImageResource(R.mipmap.car_picture_user_process_icon);
                } else {
                    identifyImage.setImageResource(R.mipmap.car_picture_user_pass_icon);
                    identifyImage.setOnClickListener(this);
                }

                // The delete icon is bound to this exact car, so after the garage is reloaded the
                // listener is set again for the new single car.
                deleteImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteCar(car);
                    }
                });
            } else {
                hasCarLayout.setVisibility(View.GONE);
                addCarLayout.setVisibility(View.VISIBLE);
            }
        }
        // selectedCar was already set to this car above. This call reassigns the same car.
        selectCar(garageCars.get(0));
    }

    /**
     * Asks for the garage of App.getCurrentUserId(), sent as seeMemberExtraId. The "result" string
     * is parsed with Gson into a list of MemberCar.
     */
    void loadGarageCars() {
        ApiService apiService = new ApiService(this);
        RequestParams params = new RequestParams();
        params.put("seeMemberExtraId", App.getCurrentUserId());
        apiService.getMyCarNums(params, new JsonResponseCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                if (JsonUtil.isSuccess(json)) {
                    try {
                        // Assigns a new list object instead of filling the old one. The carousel
                        // adapter sees it only through the setCars call in showGarage.
                        garageCars = App.getGson().fromJson(json.getString("result")
                                , new TypeToken<List<MemberCar>>() {
                                }.getType());
                        // A null or empty result sends no message, so the screen keeps whatever it
                        // showed before. That includes the case where the last car was just
                        // deleted.
                        if (garageCars != null && garageCars.size() > 0) {
                            mainHandler.sendEmptyMessage(0);
                        }
                    } catch (
                            JSONException e
                            )

                    {
                        e.printStackTrace();
                    }

                }
            }

            // A failed request leaves the garage and its views as they were.
            @Override
            public void failure(String error) {

            }
        });
    }


    //删除车
    void deleteCar(MemberCar car) {
        // Sends only the car's id. On a successful reply, mainHandler what 1 reloads the whole
        // garage from the server instead of removing the car locally.
        RequestParams params = new RequestParams();
        params.put("carId", car.getCarId());
        ApiService apiService = new ApiService(this);
        apiService.deleteCar(params, new JsonResponseCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                if (JsonUtil.isSuccess(json)) {
                    mainHandler.sendEmptyMessage(1);
                }
            }

            @Override
            public void failure(String error) {

            }
        });
    }


    /*****************************************************
     * 我的车辆被评论
     *******************************************************/

    List<CarCommentsBean> comments = new ArrayList<>();
    /**
     * Runs on the main thread and first hides both overlays, so each message leaves at most one of
     * them visible.
     */
    Handler commentsHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            commentsNoDataLayout.setVisibility(View.GONE);
            commentsErrorLayout.setVisibility(View.GONE);
            // what 0 hands the accumulated list to the adapter. what 1 shows the no-data layout.
            // what 2 shows the network-error layout with a retry.
            switch (msg.what) {
                case 0:
                    commentsAdapter.setComments(comments);
                    break;
                case 1:
                    commentsNoDataLayout.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    commentsErrorLayout.setVisibility(View.VISIBLE);
                    // Retry calls loadComments with the current page number, so a failed first
                    // page is asked for again as page 1. The listener is set again on each error
                    // message, which replaces the previous one.
                    commentsRetryText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadComments();
                        }
                    });
                    break;
            }
        }
    };
    /**
     * Page numbers start at 1. The number goes up after each page that brought entries.
     */
    int commentsPageNumber = 1;

    /**
     * Inflates the shared fragment_list layout for the comments page. The adapter is given the
     * comments list object, and loadComments later fills that same list.
     */
    public void initCommentsPage() {
        commentsPage = View.inflate(this, R.layout.fragment_list, null);
        commentsRecycler = (RecyclerView) commentsPage.findViewById(R.id.recyclerView);
        commentsAdapter = new MoreCommentsAdapter(this, comments,
                new CarCommentCallback() {
                    @Override
                    public void onCommentClicked(CarCommentsBean bean, int position) {

                    }
                });
        commentsRecycler.setAdapter(commentsAdapter);
        commentsRefresh = (XRefreshView) commentsPage.findViewById(R.id.xrefreshview);
        commentsNoDataLayout = (RelativeLayout) commentsPage.findViewById(R.id.rl_no_data);
        commentsErrorLayout = (RelativeLayout) commentsPage.findViewById(R.id.rl_net_error);
        commentsRetryText = (TextView) commentsPage.findViewById(R.id.tv_net_error);
        //设置刷新完成以后，headerview固定的时间
        commentsRefresh.setPinnedTime(1000);
        // Load-more is turned on but not automatic: it runs on a pull up, and pull up stays
        // enabled after a load completes. The same settings are repeated for the other two pages.
        commentsRefresh.setMoveForHorizontal(true);
        commentsRefresh.setPullLoadEnable(true);
        commentsRefresh.setAutoLoadMore(false);
        commentsRefresh.enableReleaseToLoadMore(true);
        commentsRefresh.enableRecyclerViewPullUp(true);
        commentsRefresh.enablePullUpWhenLoadCompleted(true);
        // onRefresh runs on a pull down and resets to page 1 before loading. onLoadMore runs on a
        // pull up and loads the current page number.
        commentsRefresh.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
                commentsPageNumber = 1;
                loadComments();
            }

            @Override
            public void onLoadMore(boolean isPullUp) {
                loadComments();
            }

        });
    }

    /**
     * Requests page commentsPageNumber, 50 rows per page, of type 0 for selectedCar on behalf of
     * the current user. It reads selectedCar.getCarId(), so selectedCar must be set first. Both
     * callbacks stop the refresh and load-more animations and call hideLoading, which balances the
     * showLoading call at the end.
     */
    void loadComments() {
        RequestParams params = new RequestParams();
        params.put("type", "0");
        params.put("carMemberExtraId", App.getCurrentUserId());
        params.put("pageNumber", commentsPageNumber + "");
        params.put("pageSize", "50");
        params.put("carId", selectedCar.getCarId());
        ApiService apiService = new ApiService(this);
        apiService.getMyCarLikes(params, new JsonResponseCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                commentsRefresh.stopRefresh();
                commentsRefresh.stopLoadMore();
                hideLoading();
                // A reply that fails JsonUtil.isSuccess, or that parses to null, only ends the
                // animations. It sends no Handler message, so the page keeps its current state.
                if (JsonUtil.isSuccess(json)) {
                    commentsData = JsonUtil.parseResult(json, CarCommentsData.class);
                    if (commentsData != null) {
                        if (commentsData.getComments() != null && commentsData.getComments().size() > 0) {
                            // Only a page-1 result replaces the list, which clears out entries for
                            // a car that was shown before. Later pages append to it.
                            if (commentsPageNumber == 1) {
                                comments.clear();
                            }
                            comments.addAll(commentsData.getComments());
                            // The number moves on only after a page that returned rows. For
                            // example, once pages 1 and 2 have both brought rows, the next pull up
                            // asks for page 3.
                            commentsPageNumber++;
                            commentsHandler.sendEmptyMessage(0);
                        } else {
                            // An empty page shows the no-data layout only if nothing is listed
                            // yet. Running past the last page on a pull up therefore keeps the
                            // rows already shown.
                            if (comments.size() <= 0) {
                                commentsHandler.sendEmptyMessage(1);
                            }
                        }
                    }
                }
            }

            @Override
            public void failure(String error) {
                commentsRefresh.stopRefresh();
                commentsRefresh.stopLoadMore();
                hideLoading();
                // The page number is not changed on failure, so the retry asks for the same page.
                commentsHandler.sendEmptyMessage(2);
            }
        });
        // Called after the request is handed to ApiService. The callbacks call hideLoading, and
        // with three loads started together, each one calls showLoading and hideLoading once.
        showLoading();
    }

    /*****************************************************
     * 我的车辆被踩
     *******************************************************/
    public void initLikesPage() {
        // Builds the type 1 page from the same fragment_list layout as the comments page.
        likesPage = View.inflate(this, R.layout.fragment_list, null);
        likesRecycler = (RecyclerView) likesPage.findViewById(R.id.recyclerView);
        // likes is declared further down, but field initializers run when the activity is
        // constructed, before onCreate. The list therefore already exists when it is handed to the
        // adapter here.
        likesAdapter = new LaudAdapter(this, likes);
        likesRefresh = (XRefreshView) likesPage.findViewById(R.id.xrefreshview);
        likesNoDataLayout = (RelativeLayout) likesPage.findViewById(R.id.rl_no_data);
        likesErrorLayout = (RelativeLayout) likesPage.findViewById(R.id.rl_net_error);
        likesRetryText = (TextView) likesPage.findViewById(R.id.tv_net_error);
        //设置刷新完成以后，headerview固定的时间
        likesRefresh.setPinnedTime(1000);
        likesRefresh.setMoveForHorizontal(true);
        likesRefresh.setPullLoadEnable(true);
        likesRefresh.setAutoLoadMore(false);
        likesRefresh.enableReleaseToLoadMore(true);
        likesRefresh.enableRecyclerViewPullUp(true);
        likesRefresh.enablePullUpWhenLoadCompleted(true);
        likesRecycler.setAdapter(likesAdapter);
        likesRefresh.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
                // A pull down restarts at page 1, so the next reply replaces the list instead of
                // appending to it.
                likesPageNumber = 1;
                loadLikes();
            }

            @Override
            public void onLoadMore(boolean isPullUp) {
                loadLikes();
            }

        });
    }

    /**
     * 被踩
     */
    int likesPageNumber = 1;
    /**
     * Shared with likesAdapter. It is cleared only when a page-1 reply brings rows, and later
     * pages are appended to it.
     */
    List<CarCommentsData.CarLikesBean> likes = new ArrayList<>();

    /**
     * Follows the same message codes as commentsHandler: 0 shows rows, 1 shows no data, and 2
     * shows the error layout with a retry that calls loadLikes.
     */
    Handler likesHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            likesNoDataLayout.setVisibility(View.GONE);
            likesErrorLayout.setVisibility(View.GONE);
            switch (msg.what) {
                case 0:
                    likesAdapter.setLikes(likes);
                    break;
                case 1:
                    likesNoDataLayout.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    likesErrorLayout.setVisibility(View.VISIBLE);
                    likesRetryText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadLikes();
                        }
                    });
                    break;
            }
        }
    };

    /**
     * Loads one page of 50 steps (type 1) for selectedCar. selectedCar must not be null when
     * this is called.
     */
    void loadLikes() {
        RequestParams params = new RequestParams();
        params.put("type", "1");
        params.put("carMemberExtraId", App.getCurrentUserId());
        params.put("pageNumber", likesPageNumber + "");
        params.put("pageSize", "50");
        params.put("carId", selectedCar.getCarId());
        ApiService apiService = new ApiService(this);
        apiService.getMyCarLikes(params, new JsonResponseCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                likesRefresh.stopRefresh();
                likesRefresh.stopLoadMore();
                hideLoading();
                if (JsonUtil.isSuccess(json)) {
                    likesData = JsonUtil.parseResult(json, CarCommentsData.class);
                    if (likesData != null) {
                        // Type 1 rows are read from getCarLikes, not getComments. The type 2 list
                        // reads the same field.
                        if (likesData.getCarLikes() != null && likesData.getCarLikes().size() > 0) {
                            if (likesPageNumber == 1) {
                                likes.clear();
                            }
                            likes.addAll(likesData.getCarLikes());
                            // The page number advances only when rows arrived, so an empty page is
                            // requested again on the next pull up.
                            likesPageNumber++;
                            likesHandler.sendEmptyMessage(0);
                        } else {
                            // As with comments, the no-data layout appears only while the list is
                            // empty.
                            if (likes.size() <= 0) {
                                likesHandler.sendEmptyMessage(1);
                            }
                        }
                    }
                }
            }

            @Override
            public void failure(String error) {
                likesRefresh.stopRefresh();
                likesRefresh.stopLoadMore();
                hideLoading();
                // A failure keeps likesPageNumber, so the retry requests the same page again.
                likesHandler.sendEmptyMessage(2);
            }
        });
        showLoading();
    }

    public void initOtherLikesPage() {
        // Builds the type 2 page from the same layout. Its rows use the same LaudAdapter class as
        // the type 1 page but a separate list.
        otherPage = View.inflate(this, R.layout.fragment_list, null);
        otherLikesRecycler = (RecyclerView) otherPage.findViewById(R.id.recyclerView);
        // otherLikes comes from a field initializer that runs before onCreate, so it is not null
        // here.
        otherLikesAdapter = new LaudAdapter(this, otherLikes);
        otherLikesRefresh = (XRefreshView) otherPage.findViewById(R.id.xrefreshview);
        otherNoDataLayout = (RelativeLayout) otherPage.findViewById(R.id.rl_no_data);
        otherErrorLayout = (RelativeLayout) otherPage.findViewById(R.id.rl_net_error);
        otherRetryText = (TextView) otherPage.findViewById(R.id.tv_net_error);

        //设置刷新完成以后，headerview固定的时间
        otherLikesRefresh.setPinnedTime(1000);
        otherLikesRefresh.setMoveForHorizontal(true);
        otherLikesRefresh.setPullLoadEnable(true);
        otherLikesRefresh.setAutoLoadMore(false);
        otherLikesRefresh.enableReleaseToLoadMore(true);
        otherLikesRefresh.enableRecyclerViewPullUp(true);
        otherLikesRefresh.enablePullUpWhenLoadCompleted(true);
        otherLikesRefresh.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
                // A pull down restarts at page 1 before the request is made.
                otherLikesPageNumber = 1;
                loadOtherLikes();
            }

            @Override
            public void onLoadMore(boolean isPullUp) {
                loadOtherLikes();
            }

        });
    }

    /**
     * 被点赞
     */
    int otherLikesPageNumber = 1;
    /**
     * Shared with otherLikesAdapter. It is cleared only by a page-1 reply that brings rows, and
     * later pages are appended.
     */
    List<CarCommentsData.CarLikesBean> otherLikes = new ArrayList<>();

    Handler otherLikesHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Hides both overlays before handling what 0, 1 or 2, the same codes the other two
            // list handlers use.
            otherErrorLayout.setVisibility(View.GONE);
            otherNoDataLayout.setVisibility(View.GONE);
            switch (msg.what) {
                case 0:
                    otherLikesAdapter.setLikes(otherLikes);
                    break;
                case 1:
                    otherNoDataLayout.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    otherErrorLayout.setVisibility(View.VISIBLE);
                    otherRetryText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadOtherLikes();
                        }
                    });
                    break;
            }
        }
    };

    /**
     * Loads one page of 50 likes (type 2) for selectedCar. selectedCar must not be null when
     * this is called.
     */
    void loadOtherLikes() {
        // Sends the same parameters as loadLikes but with type 2 and this list's own page number.
        // selectedCar must be set before this call.
        RequestParams params = new RequestParams();
        params.put("type", "2");
        params.put("carMemberExtraId", App.getCurrentUserId());
        params.put("pageNumber", otherLikesPageNumber + "");
        params.put("pageSize", "50");
        params.put("carId", selectedCar.getCarId());
        ApiService apiService = new ApiService(this);
        apiService.getMyCarLikes(params, new JsonResponseCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                otherLikesRefresh.stopRefresh();
                otherLikesRefresh.stopLoadMore();
                hideLoading();
                if (JsonUtil.isSuccess(json)) {
                    otherData = JsonUtil.parseResult(json, CarCommentsData.class);
                    if (otherData != null) {
                        // As with type 1, the rows come from getCarLikes. For example, a page-1
                        // reply with 50 rows clears the list, adds the 50 rows and moves the page
                        // number to 2.
                        if (otherData.getCarLikes() != null && otherData.getCarLikes().size() > 0) {
                            if (otherLikesPageNumber == 1) {
                                otherLikes.clear();
                            }
                            otherLikes.addAll(otherData.getCarLikes());
                            otherLikesPageNumber++;
                            otherLikesHandler.sendEmptyMessage(0);
                        } else {
                            // An empty reply shows the no-data layout only when no rows are listed
                            // yet.
                            if (otherLikes.size() <= 0) {
                                otherLikesHandler.sendEmptyMessage(1);
                            }
                        }
                    }
                }
            }

            @Override
            public void failure(String error) {
                otherLikesRefresh.stopRefresh();
                otherLikesRefresh.stopLoadMore();
                hideLoading();
                // On failure the page number stays the same, and the handler shows the error
                // layout with a retry.
                otherLikesHandler.sendEmptyMessage(2);
            }
        });
        showLoading();
    }

    /**
     * Sets up how the carousel scales its cards on scroll and after each layout, so the card in
     * the middle is full height and its neighbours are shrunk to 0.9.
     */
    private void setupCarPagerListeners() {
        carPager.setHasFixedSize(true);
        carPager.setLongClickable(true);
        carPager.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

            }

            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                // padding is the gap that would centre one card. With a pager 500 wide and cards
                // 300 wide, padding is 100, so a card whose left edge is at 100 is centred. The
                // method reads child 0, so it relies on at least one card being laid out while
                // scrolling.
                final int childCount = carPager.getChildCount();
                final int width = carPager.getChildAt(0).getWidth();
                final int padding = (carPager.getWidth() - width) / 2;

                for (int i = 0; i < childCount; i++) {
                    View v = view.getChildAt(i);
                    // A card left of centre shrinks by 0.1 over one card width. For example, left
                    // 40 gives 1 - 60/300*0.1 = 0.98, and left -200 gives 0.9. A card further left
                    // stays at 0.9.
                    if (v.getLeft() <= padding) {
                        if (v.getLeft() >= padding - v.getWidth()) {
                            v.setScaleY(1 - (padding - v.getLeft()) * 1.0f / v.getWidth() * 0.1f);
                        } else {
                            v.setScaleY(0.9f);
                        }
                    } else {
                        // A card right of centre grows from 0.9 as its left edge nears the centre.
                        // For example, with pager width 500 and padding 100, left 250 gives 0.9 +
                        // 150/300*0.1 = 0.95, left 400 gives 0.9, and a card beyond that stays at
                        // 0.9.
                        if (v.getLeft() <= (view.getWidth() - padding)) {
                            v.setScaleY(0.9f + (view.getWidth() - padding - v.getLeft()) * 1.0f / v.getWidth() * 0.1f);
                        } else {
                            v.setScaleY(0.9f);
                        }
                    }
                }
            }
        });

        /**
         * 轮播图，正中间的缩放大些
         */
        carPager.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

            }

            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                // Applies the same scale rule to the same children on each scroll, from a second
                // listener.
                final int childCount = carPager.getChildCount();
                final int width = carPager.getChildAt(0).getWidth();
                final int padding = (carPager.getWidth() - width) / 2;

                for (int i = 0; i < childCount; i++) {
                    View v = view.getChildAt(i);
                    if (v.getLeft() <= padding) {
                        if (v.getLeft() >= padding - v.getWidth()) {
                            v.setScaleY(1 - (padding - v.getLeft()) * 1.0f / v.getWidth() * 0.1f);
                        } else {
                            v.setScaleY(0.9f);
                        }
                    } else {
                        if (v.getLeft() <= (view.getWidth() - padding)) {
                            v.setScaleY(0.9f + (view.getWidth() - padding - v.getLeft()) * 1.0f / v.getWidth() * 0.1f);
                        } else {
                            v.setScaleY(0.9f);
                        }
                    }
                }
            }
        });

        carPager.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                LogUtil.log("onLayoutChange");
                // With fewer than 3 children, the one that is not at the current position is
                // shrunk: child 1 when position 0 is current, and child 0 otherwise. With 3 or
                // more, the outer children 0 and 2 are shrunk, and the middle card keeps its
                // scale.
                if (carPager.getChildCount() < 3) {
                    if (carPager.getChildAt(1) != null) {
                        if (carPager.getCurrentPosition() == 0) {
                            carPager.getChildAt(1).setScaleY(0.9f);
                        } else {
                            carPager.getChildAt(0).setScaleY(0.9f);
                        }
                    }
                } else {
                    if (carPager.getChildAt(0) != null) {
                        carPager.getChildAt(0).setScaleY(0.9f);
                    }
                    if (carPager.getChildAt(2) != null) {
                        carPager.getChildAt(2).setScaleY(0.9f);
                    }
                }
            }
        });
    }
}
