/*
 * Shows the signed-in member's garage: a list of cars fetched from the server, plus three tabbed
 * fragments that show data for whichever car is current. loadCarList and onActivityResult fill
 * carList and post message 0, which runs refreshCarViews to pick a layout by car count and push
 * the first car into the fragments. Swiping the car pager or switching tabs calls setCurrentCar,
 * which keeps the three fragments on the same car. Delete confirmations call deleteCar, whose
 * success posts message 1 to reload the list. A preference flag makes the first-visit mask overlay
 * appear only until the user dismisses it, leaves the screen or has enough cars.
 */
package com.landeza.paipaicar.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.landeza.paipaicar.App;
import com.landeza.paipaicar.BaseActivity;
import com.landeza.paipaicar.R;
import com.landeza.paipaicar.analytics.ApiClient;
import com.landeza.paipaicar.analytics.ApiService;
import com.landeza.paipaicar.callback.CarCommentCallback;
import com.landeza.paipaicar.callback.JsonResponseCallback;
import com.landeza.paipaicar.callback.MemberCarCallback;
import com.landeza.paipaicar.callback.ToggleCallback;
import com.landeza.paipaicar.been.AddCar;
import com.landeza.paipaicar.been.CarCommentsBean;
import com.landeza.paipaicar.been.MemberCar;
import com.landeza.paipaicar.util.ImageOptions;
import com.landeza.paipaicar.util.JsonUtil;
import com.landeza.paipaicar.util.LogUtil;
import com.landeza.paipaicar.util.PrefsHelper;
import com.landeza.paipaicar.popup.CommentItemPopup;
import com.landeza.paipaicar.popup.PromptPopupFactory;
import com.landeza.paipaicar.ui.account.adapter.BaseFragmentAdapter;
import com.landeza.paipaicar.ui.account.adapter.MyCarGarageAdapter;
import com.landeza.paipaicar.ui.account.adapter.ViewPageCarListAdapter;
import com.landeza.paipaicar.ui.account.fragment.OneFragment;
import com.landeza.paipaicar.ui.account.fragment.ThreeFragment;
import com.landeza.paipaicar.ui.account.fragment.TwoFragment;
import com.landeza.paipaicar.ui.login.LoginActivity;
import com.landeza.paipaicar.ui.widget.recycleview.PagingScrollHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for the member's own cars; clicks on views registered with this activity as listener are
 * routed by id in handleClick.
 */
public class MyCarGarageActivity extends BaseActivity {

	private ImageView carDeleteIcon;
	private TextView carNameText;
	private TextView carPlateNoText;
	private ImageView carBrandIcon;
	private ImageView carIdentifyIcon;
	private LinearLayout hasMoreCarLayout;

	private MyCarGarageAdapter garageAdapter;

	private ImageView dotImageView0;
	private ImageView dotImageView1;
	private ImageView dotImageView2;

	/**
	 * Shared by every delete prompt; each confirm or cancel callback dismisses whichever popup
	 * this field holds at that moment.
	 */
	private PopupWindow promptPopup;

	ViewPager mainViewPager;
	List<Fragment> fragments;

	Toolbar toolbar;
	ViewPager carViewPager;
	ViewPageCarListAdapter carListAdapter;
	MemberCar currentCar;
	CommentItemPopup commentPopup;

	OneFragment oneFragment;
	TwoFragment twoFragment;
	ThreeFragment threeFragment;

	TextView titleText, titleRightText;
	ImageView titleBackIcon, titleLeftIcon;
	View titleBottomLine;
	private LinearLayout addCarLayout;
	private TextView addCarText;
	private RelativeLayout hasOneCarLayout;

	private RelativeLayout maskLayout;

	private ImageView carBgImage;

	PagingScrollHelper scrollHelper = new PagingScrollHelper();

	/**
	 * Index order matches the fragments built in initMainViewPager: 0 for OneFragment, 1 for
	 * TwoFragment, 2 for ThreeFragment.
	 */
	String[] tabTitles = new String[] { "被评论", "被踩", "被赞" };

	private int currentPosition;

	/**
	 * Built on the activity's thread, so both messages run on the UI thread even when they are
	 * posted from network callbacks; what 0 redraws from carList, what 1 refetches the list.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				refreshCarViews();
				break;
			case 1:
				loadCarList();
				break;
			}
		}
	};

	/**
	 * Set to true before each add-car or login launch and never reset in this class, so once set,
	 * every later onResume refetches the list.
	 */
	public boolean reloadOnResume = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_car_garage);

		findViewById(R.id.rl_my_car_garage_add_car).setOnClickListener(this);

		carViewPager = (ViewPager) findViewById(R.id.viewpager_car_list);
		hasMoreCarLayout = (LinearLayout) findViewById(R.id.ll_hasmore_car);

		carListAdapter = new ViewPageCarListAdapter(this, carList, new MemberCarCallback() {
			@Override
			public void onDeleteClicked(final MemberCar car) {

				String promptMsg = getResources().getString(R.string.delete_prompt_msg_1);
				// An auth state of 2 swaps in the second delete warning; any other state keeps the
				// first.
				if (car.getIsAuth() == 2) {
					promptMsg = getResources().getString(R.string.delete_prompt_msg_2);
				}

				// The two button labels map to onEnable, which confirms the delete, and onDisable,
				// which cancels it.
				promptPopup = PromptPopupFactory.getInstance().getPopupWindow(MyCarGarageActivity.this,
						"", promptMsg, "执意删除", "不删了", new ToggleCallback() {
							@Override
							public void onEnable() {
								// The popup is dismissed before deleteCar is called; a successful
								// delete then triggers a full reload through message 1.
								ApiClient.logUserAction("SNS_APP_27-2");
								promptPopup.dismiss();
								deleteCar(car);
							}

							@Override
							public void onDisable() {
								ApiClient.logUserAction("SNS_APP_27-1");
								promptPopup.dismiss();
							}
						});
				promptPopup.showAsDropDown(titleBottomLine);
				ApiClient.logUserAction("SNS_APP_26-3");
			}

			@Override
			public void onIdentifyClicked(MemberCar car) {
				ApiClient.logUserAction("SNS_APP_26-4");
				Intent intent = new Intent(MyCarGarageActivity.this, IdentifyCarActivity.class);
				intent.putExtra("memberCar", car);
				startActivity(intent);
			}
		});

		carViewPager.setAdapter(carListAdapter);

		dotImageView0 = (ImageView) findViewById(R.id.imageview0);
		dotImageView1 = (ImageView) findViewById(R.id.imageview1);
		dotImageView2 = (ImageView) findViewById(R.id.imageview2);

		dotImageView0.setVisibility(View.GONE);
		dotImageView1.setVisibility(View.GONE);
		dotImageView2.setVisibility(View.GONE);

		// The editor is kept for the whole activity and commits the mask flag from several places.
		prefs = PrefsHelper.getPrefs();
		prefsEditor = prefs.edit();

		mainViewPager = (ViewPager) findViewById(R.id.viewpager);

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		// Starting tab index from the caller, defaulting to 0; it is overwritten on each tab
		// change.
		currentPosition = getIntent().getIntExtra("position", 0);

		carBgImage = (ImageView) findViewById(R.id.iv_adapter_my_car_garage_bg);
		carDeleteIcon = (ImageView) findViewById(R.id.iv_adapter_my_car_garage_del);
		carBrandIcon = (ImageView) findViewById(R.id.iv_my_garage_car_icon);
		carIdentifyIcon = (ImageView) findViewById(R.id.iv_my_garage_car_is_idenfiy);
		carNameText = (TextView) findViewById(R.id.tv_my_garage_car_name);
		carPlateNoText = (TextView) findViewById(R.id.tv_my_garage_car_plantNo);
		hasOneCarLayout = (RelativeLayout) findViewById(R.id.rl_has_one_car);

		maskLayout = (RelativeLayout) findViewById(R.id.rl_my_car_garage_mask);

		addCarLayout = (LinearLayout) findViewById(R.id.rl_my_car_garage_add_car);
		addCarText = (TextView) findViewById(R.id.tv_my_garage_car_add_car);
		// Uses startActivity rather than a result request, so a new car shows up only through the
		// onResume reload enabled by reloadOnResume.
		addCarText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				ApiClient.logUserAction("SNS_APP_26-2");
				// A member without a bound mobile number is sent to login instead; the flag is
				// still set so the list reloads on return.
				if (App.isMobileBound()) {
					reloadOnResume = true;
					Intent intent = new Intent(MyCarGarageActivity.this, AddCarActivity.class);
					startActivity(intent);

				} else {
					reloadOnResume = true;
					Intent intent = new Intent(MyCarGarageActivity.this, LoginActivity.class);
					startActivity(intent);
				}
			}
		});

		maskLayout.setOnClickListener(this);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(false);

		// Same delete and identify behaviour as the car pager adapter; it receives the list
		// through setCars when there are two or more cars.
		garageAdapter = new MyCarGarageAdapter(this, carList, new MemberCarCallback() {
			@Override
			public void onDeleteClicked(final MemberCar car) {

				String promptMsg = getResources().getString(R.string.delete_prompt_msg_1);
				if (car.getIsAuth() == 2) {
					promptMsg = getResources().getString(R.string.delete_prompt_msg_2);
				}

				promptPopup = PromptPopupFactory.getInstance().getPopupWindow(MyCarGarageActivity.this,
						"", promptMsg, "执意删除", "不删了", new ToggleCallback() {
							@Override
							public void onEnable() {
								ApiClient.logUserAction("SNS_APP_27-2");
								promptPopup.dismiss();
								deleteCar(car);
							}

							@Override
							public void onDisable() {
								ApiClient.logUserAction("SNS_APP_27-1");
								promptPopup.dismiss();
							}
						});
				promptPopup.showAsDropDown(titleBottomLine);
				ApiClient.logUserAction("SNS_APP_26-3");
			}

			@Override
			public void onIdentifyClicked(MemberCar car) {
				ApiClient.logUserAction("SNS_APP_26-4");
				Intent intent = new Intent(MyCarGarageActivity.this, IdentifyCarActivity.class);
				intent.putExtra("memberCar", car);
				startActivity(intent);
			}
		});

		// The page position indexes carList directly, so the pager must hold the same cars in the
		// same order as carList.
		carViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				LogUtil.log("_____" + position);
			}

			@Override
			public void onPageSelected(int position) {
				LogUtil.log("onPageSelected_____" + position);
				setCurrentCar(carList.get(position));
				oneFragment.refreshData(carList.get(position));

				twoFragment.resetCar(carList.get(position));
				threeFragment.resetCar(carList.get(position));

				// Only positions 0 to 2 light a dot; at position 3 or later all three dots stay
				// unlit.
				resetDotIndicators();

				switch (position) {
				case 0:
					dotImageView0.setImageResource(R.mipmap.car_picture_dot_light_icon);
					break;
				case 1:
					dotImageView1.setImageResource(R.mipmap.car_picture_dot_light_icon);
					break;
				case 2:
					dotImageView2.setImageResource(R.mipmap.car_picture_dot_light_icon);
					break;
				}

			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		initMainViewPager();
		initTitleBar();

		// The mask is shown only while the flag has never been written; once it is stored, the
		// overlay stays hidden on later visits.
		if (TextUtils.isEmpty(prefs.getString("My_Car_Garage_Mask", ""))) {
			maskLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		prefsEditor.putString("My_Car_Garage_Mask", "My_Car_Garage_Mask");
		prefsEditor.commit();
	}

	/**
	 * Pushes one car to all three fragments so every tab reads the same current car; the fragments
	 * get it through different setter names.
	 */
	void setCurrentCar(MemberCar car) {

		this.currentCar = car;

		oneFragment.setMemberCar(car);
		twoFragment.setCar(car);
		threeFragment.setCar(car);
	}

	/**
	 * Builds the fragments in tab-title order, wires the tabs to the pager, then starts the first
	 * network load before attaching the page listener.
	 */
	private void initMainViewPager() {

		fragments = new ArrayList<>();
		oneFragment = OneFragment.newInstance(tabTitles[0]);
		twoFragment = TwoFragment.newInstance(tabTitles[1]);
		threeFragment = ThreeFragment.newInstance(tabTitles[2]);

		oneFragment.setActivity(this);
		twoFragment.setActivity(this);
		threeFragment.setActivity(this);

		fragments.add(oneFragment);
		fragments.add(twoFragment);
		fragments.add(threeFragment);

		// A comment tap in the first tab opens a detail popup under the title line; its inner
		// callback does nothing, and the popup is closed when the user changes tabs.
		oneFragment.setCarCommentsBeanCallBack(new CarCommentCallback() {
			@Override
			public void onCommentClicked(final CarCommentsBean bean, int position) {
				commentPopup = new CommentItemPopup(MyCarGarageActivity.this, bean,
						new CarCommentCallback() {
							@Override
							public void onCommentClicked(CarCommentsBean bean, int position) {

							}
						});
				commentPopup.showAsDropDown(titleBottomLine);
			}
		});

		BaseFragmentAdapter fragmentAdapter = new BaseFragmentAdapter(getSupportFragmentManager(),
				fragments, tabTitles);
		mainViewPager.setAdapter(fragmentAdapter);
		TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
		tabLayout.setupWithViewPager(mainViewPager);

		loadCarList();

		mainViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				LogUtil.log("onPageScrolled" + position);
			}

			@Override
			public void onPageSelected(int position) {

				// Before the first load finishes currentCar is null, so a tab change does nothing,
				// not even update currentPosition.
				if (currentCar != null) {
					oneFragment.setMemberCar(currentCar);
					twoFragment.setCar(currentCar);
					threeFragment.setCar(currentCar);
					currentPosition = position;
					if (commentPopup != null && commentPopup.isShowing()) {
						commentPopup.dismiss();
					}
				}
			}

			@Override
			public void onPageScrollStateChanged(int position) {
				LogUtil.log("onPageScrollStateChanged" + position);
			}
		});

		// A limit of 3 is more than the two neighbours of any page among three, so all fragments
		// stay created and the held references stay usable.
		mainViewPager.setOffscreenPageLimit(3);
	}

	void initTitleBar() {
		titleBottomLine = findViewById(R.id.view_title_bar_bottom_line);

		titleText = (TextView) findViewById(R.id.tv_title_txt);
		titleLeftIcon = (ImageView) findViewById(R.id.iv_title_left);
		titleBackIcon = (ImageView) findViewById(R.id.iv_title_back);
		titleRightText = (TextView) findViewById(R.id.tv_title_right);

		// This starting colour is replaced by refreshCarViews when fewer than three cars are
		// shown.
		titleRightText.setTextColor(getResources().getColor(R.color.newColor2));

		titleLeftIcon.setOnClickListener(this);
		titleText.setText(R.string.my_garage_title_txt);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		ApiClient.logUserAction("SNS_APP_25-1");
	}

	@Override
	public void handleClick(int viewId) {

		Intent intent = new Intent();
		switch (viewId) {
		// Both identify ids open the same screen for currentCar; their listeners are attached only
		// for a single car whose auth state is neither 1 nor 2.
		case R.id.ll_one_car_identify:
			ApiClient.logUserAction("SNS_APP_26-4");
			intent.setClass(MyCarGarageActivity.this, IdentifyCarActivity.class);
			intent.putExtra("memberCar", currentCar);
			startActivity(intent);
			break;
		case R.id.iv_my_garage_car_is_idenfiy:
			ApiClient.logUserAction("SNS_APP_26-4");
			intent.setClass(MyCarGarageActivity.this, IdentifyCarActivity.class);
			intent.putExtra("memberCar", currentCar);
			startActivity(intent);
			break;

		case R.id.rl_my_car_garage_add_car:
			ApiClient.logUserAction("SNS_APP_26-2");
			if (App.isMobileBound()) {
				reloadOnResume = true;
				intent.setClass(MyCarGarageActivity.this, AddCarActivity.class);
				// Only this path asks for a result (request 10). Android delivers onActivityResult
				// before onResume, so the returned list is shown first and then replaced by the
				// reload that reloadOnResume triggers.
				startActivityForResult(intent, 10);

			} else {
				reloadOnResume = true;
				intent.setClass(MyCarGarageActivity.this, LoginActivity.class);
				startActivity(intent);
			}
			break;
		// Tapping the mask hides it and stores the flag at once, without waiting for onStop.
		case R.id.rl_my_car_garage_mask:
			maskLayout.setVisibility(View.GONE);
			prefsEditor.putString("My_Car_Garage_Mask", "My_Car_Garage_Mask");
			prefsEditor.commit();
			break;
		case R.id.iv_title_left:
			ApiClient.logUserAction("SNS_APP_26-1");
			onBackPressed();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (reloadOnResume) {
			loadCarList();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 10) {

			if (data != null) {
				AddCar add = (AddCar) data.getSerializableExtra("addcar");
				if (add != null && add.getMemberCars() != null && add.getMemberCars().size() > 0) {
					// Clears and refills in place, so adapters still holding this same list object
					// see the new cars.
					carList.clear();
					carList.addAll(add.getMemberCars());
					messageHandler.sendEmptyMessage(0);
				}
			} else {
				loadCarList();
			}
		}
	}

	void resetDotIndicators() {
		dotImageView0.setImageResource(R.mipmap.car_picture_dot_unlit_icon);
		dotImageView1.setImageResource(R.mipmap.car_picture_dot_unlit_icon);
		dotImageView2.setImageResource(R.mipmap.car_picture_dot_unlit_icon);
	}

	/**
	 * Assumes carList is not empty, because it reads element 0; both senders of message 0 check
	 * this first. With 2 cars, the add button shows, the pager shows and dots 0 and 1 are visible;
	 * with 3 or more, the add button is hidden and all three dots show.
	 */
	private void refreshCarViews() {

		// At three or more cars the add-car title action is hidden and the mask is retired for
		// good.
		if (carList.size() >= 3) {

			titleRightText.setVisibility(View.INVISIBLE);
			maskLayout.setVisibility(View.GONE);

			prefsEditor.putString("My_Car_Garage_Mask", "My_Car_Garage_Mask");
			prefsEditor.commit();
		} else {
			titleRightText.setText(R.string.add_car);
			titleRightText.setTextColor(getResources().getColor(R.color.color1));
			titleRightText.setVisibility(View.VISIBLE);
			titleRightText.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					ApiClient.logUserAction("SNS_APP_26-2");
					if (App.isMobileBound()) {
						reloadOnResume = true;
						Intent intent = new Intent(MyCarGarageActivity.this, AddCarActivity.class);
						startActivity(intent);

					} else {
						reloadOnResume = true;
						Intent intent = new Intent(MyCarGarageActivity.this, LoginActivity.class);
						startActivity(intent);
					}
				}
			});
		}

		// Two or more cars switch from the single-car card to the swipeable pager, and both
		// adapters receive the current list object.
		if (carList.size() >= 2) {
			maskLayout.setVisibility(View.GONE);
			hasMoreCarLayout.setVisibility(View.VISIBLE);
			prefsEditor.putString("My_Car_Garage_Mask", "My_Car_Garage_Mask");
			prefsEditor.commit();
			garageAdapter.setCars(carList);
			hasOneCarLayout.setVisibility(View.GONE);
			addCarLayout.setVisibility(View.GONE);
			carListAdapter.setCars(carList);

			if (carList.size() > 2) {
				dotImageView0.setVisibility(View.VISIBLE);
				dotImageView1.setVisibility(View.VISIBLE);
				dotImageView2.setVisibility(View.VISIBLE);
			} else {
				dotImageView0.setVisibility(View.VISIBLE);
				dotImageView1.setVisibility(View.VISIBLE);
				dotImageView2.setVisibility(View.GONE);
			}

		} else {
			// Exactly one car: a car whose isReal is 1 gets the full card, and any other value
			// shows the add-car prompt instead.
			final MemberCar car = carList.get(0);
			hasMoreCarLayout.setVisibility(View.GONE);
			if (car.getIsReal() == 1) {
				maskLayout.setVisibility(View.GONE);
				prefsEditor.putString("My_Car_Garage_Mask", "My_Car_Garage_Mask");
				prefsEditor.commit();
				hasOneCarLayout.setVisibility(View.VISIBLE);
				addCarLayout.setVisibility(View.GONE);

				ImageLoader.getInstance().displayImage(car.getCarImg(), carBgImage,
						ImageOptions.getImageOptions(0));
				ImageLoader.getInstance().displayImage(car.getBrandLogo(), carBrandIcon,
						ImageOptions.getRoundedImageOptions(R.mipmap.car_picture_default_img));
				carNameText.setText(car.getSery());
				carPlateNoText.setText(car.getPlateNo());

				// Auth 2 and 1 only change the badge; any other value also makes the badge and the
				// identify row clickable.
				if (car.getIsAuth() == 2) {
					carIdentifyIcon.setImageResource(R.mipmap.car_picture_user_adopt_icon);
				} else if (car.getIsAuth() == 1) {
					carIdentifyIcon.setImageResource(R.mipmap.car_picture_user_process_icon);
				} else {
					carIdentifyIcon.setImageResource(R.mipmap.car_picture_user_pass_icon);
					carIdentifyIcon.setOnClickListener(this);
					findViewById(R.id.ll_one_car_identify).setOnClickListener(this);
				}

				// The listener captures this one car, so it deletes whichever car was shown when
				// the views were last refreshed.
				carDeleteIcon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String promptMsg = getResources().getString(R.string.delete_prompt_msg_1);
						if (car.getIsAuth() == 1) {
							promptMsg = getResources().getString(R.string.delete_prompt_msg_2);
						}

						promptPopup = PromptPopupFactory.getInstance().getPopupWindow(
								MyCarGarageActivity.this, "", promptMsg, "执意删除", "不删了",
								new ToggleCallback() {
									@Override
									public void onEnable() {
										promptPopup.dismiss();
										ApiClient.logUserAction("SNS_APP_27-2");
										deleteCar(car);
									}

									@Override
									public void onDisable() {
										ApiClient.logUserAction("SNS_APP_27-1");
										promptPopup.dismiss();
									}
								});
						promptPopup.showAsDropDown(titleBottomLine);
						ApiClient.logUserAction("SNS_APP_26-3");
					}
				});
			} else {
				hasOneCarLayout.setVisibility(View.GONE);
				addCarLayout.setVisibility(View.VISIBLE);
				titleRightText.setVisibility(View.INVISIBLE);

				addCarText.setVisibility(View.VISIBLE);
			}
		}

		// The first car always becomes current after a refresh, whatever page the car pager is on.
		setCurrentCar(carList.get(0));

		// Only the visible tab reloads its data now; the others already received the car through
		// setCurrentCar.
		switch (mainViewPager.getCurrentItem()) {
		case 0:
			oneFragment.refreshData(carList.get(0));
			break;
		case 1:
			twoFragment.resetCar(carList.get(0));
			break;
		case 2:
			threeFragment.resetCar(carList.get(0));
			break;
		}
	}

	/**
	 * Starts empty and is handed to both adapters; loadCarList replaces the whole object, and
	 * refreshCarViews passes the new one on through setCars.
	 */
	private List<MemberCar> carList = new ArrayList<>();

	/**
	 * Asks for the cars of the signed-in user, whose id is sent as seeMemberExtraId. The "result"
	 * string is parsed as a JSON array of MemberCar with Gson, and only a non-empty list posts a
	 * redraw. An empty list, a parse exception or a failure leaves the current views as they are.
	 */
	void loadCarList() {

		ApiService api = new ApiService(MyCarGarageActivity.this);
		RequestParams params = new RequestParams();
		params.put("seeMemberExtraId", App.getCurrentUserId());

		api.getMyCarNums(params, new JsonResponseCallback() {
			public void onSuccess(JSONObject response) {
				if (JsonUtil.isSuccess(response)) {
					try {
						carList = App.getGson().fromJson(
								response.getString("result"),
								new TypeToken<List<MemberCar>>() {
								}.getType());
						if (carList != null && carList.size() > 0) {
							// The redraw is posted through the handler so it runs on the UI
							// thread.
							messageHandler.sendEmptyMessage(0);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}

			public void failure(String errorMsg) {
			}
		});
	}

	/**
	 * Sends only the car id; on a success response it posts message 1, which refetches the whole
	 * list.
	 */
	void deleteCar(final MemberCar car) {
		RequestParams params = new RequestParams();
		params.put("carId", car.getCarId());
		ApiService api = new ApiService(MyCarGarageActivity.this);
		api.deleteCar(params, new JsonResponseCallback() {

			@Override
			public void onSuccess(JSONObject response) {
				if (JsonUtil.isSuccess(response)) {
					messageHandler.sendEmptyMessage(1);
				}
			}

			@Override
			public void failure(String errorMsg) {

			}
		});

	}

}
