/*
 * Lets the user pick a car. Brands load from the server into an alphabetical list with a letter
 * side bar, tapping a brand opens a series popup, and choosing an entry there returns it to the
 * caller. onCreate wires the list and side bar, starts the request and shows a loading indicator.
 * The response callback fills brands and posts to handler, which builds the adapter. brandAdapter
 * stays null until that message arrives, which is why the side-bar listener checks for it. The
 * pick goes back as the "car" extra with result code 10.
 */
package com.landeza.paipaicar.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.landeza.paipaicar.App;
import com.landeza.paipaicar.BaseActivity;
import com.landeza.paipaicar.R;
import com.landeza.paipaicar.analytics.ApiService;
import com.landeza.paipaicar.callback.CarBrandCallback;
import com.landeza.paipaicar.callback.JsonResponseCallback;
import com.landeza.paipaicar.callback.OptionalMarker;
import com.landeza.paipaicar.been.Car;
import com.landeza.paipaicar.been.CarBrand;
import com.landeza.paipaicar.util.JsonUtil;
import com.landeza.paipaicar.popup.CarSeriesPopup;
import com.landeza.paipaicar.sortcode.BrandAdapter;
import com.landeza.paipaicar.sortcode.BrandComparator;
import com.landeza.paipaicar.sortcode.PinyinParser;
import com.landeza.paipaicar.sortcode.SideBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**  选择车型*/
public class UpdateCarSeriesActivity  extends BaseActivity {

	View bottomLine,titleLayout;

	private ListView brandListView;
	private  TextView dialogText;
	private BrandAdapter brandAdapter;
	private PinyinParser pinyinParser;
	private BrandComparator brandComparator;
	private SideBar sideBar; 
	private CarSeriesPopup seriesPopup;
	private String categoryId = "";
	private String sortKey = "";
	private String categoryName = "";
	private String searchKey = "";
	/**
	 * Flat list behind the adapter, filled by appending every group's brands in server order.
	 */
	private List<CarBrand> brands = new ArrayList<>();
	boolean isLoading = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_series);
		titleLayout = findViewById(R.id.layout_title);
		initSideBar();
		loadCarList();
		initTitleBar();
		categoryId = getIntent().getStringExtra("categoryId");
		categoryName = getIntent().getStringExtra("categoryName");
	}

	private void initTitleBar() {
		findViewById(R.id.rl_title_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		((TextView) findViewById(R.id.tv_title_txt)).setText("选择车型");
		// Anchor under which the series popup drops down.
		bottomLine = findViewById(R.id.view_title_bar_bottom_line);
	}

	private void initSideBar(){ 
		pinyinParser = PinyinParser.getInstance();
		brandComparator = new BrandComparator();
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialogText = (TextView) findViewById(R.id.dialog); 
		sideBar.setTextView(dialogText);
		//设置右侧触摸监听
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() { 
			@Override
			public void onLetterSelected(String ch) {
				//该字母首次出现的位置
				int position = brandAdapter == null ? -1 : brandAdapter.getPositionForSection(ch.charAt(0));
				// -1 means no brand starts with that letter, or no brands have loaded yet, so the
				// list stays where it is.
				if(position != -1){
					brandListView.setSelection(position);
				}
			}
		});
		brandListView = (ListView) findViewById(R.id.country_lvcountry);
		brandListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				CarBrand carBrand = (CarBrand) brandAdapter.getItem(position);
				// Clicks can only reach rows once the adapter exists, so brandAdapter is non-null
				// here.
				selectedBrandId = carBrand.id;
				showSeriesPopup(carBrand.id);
			}
		});
	}

	private void showSeriesPopup(String brandId){
		//弹出车系
		seriesPopup = new CarSeriesPopup(this,brandId,
				new CarBrandCallback() {
					@Override
					public void onCarBrandSelected(CarBrand carBrand) {
						//选择的车型
						Intent intent = new Intent();
						intent.putExtra("car",carBrand);
						// Callers must check for result code 10 to read the chosen CarBrand from
						// the "car" extra.
						setResult(10,intent);
						finish();
					}

				});
		seriesPopup.showAsDropDown(bottomLine);
	}

	private void showBrandList(){
		// Built once after loading, reading the same brands list the response callback filled.
		brandAdapter = new BrandAdapter(this, this.brands);
		//设置适配器
		brandListView.setAdapter(brandAdapter);
	}

	private OptionalMarker sourceCallback = new OptionalMarker(){
	}; 
	private OptionalMarker dataCallback = new OptionalMarker(){

	};

	private String selectedBrandId = "";
	private String selectedSeriesId = "";
	private String selectedSeriesName = "";
	List<Car> carList = new ArrayList<>();
	List<CarBrand> brandList = new ArrayList<>();

	private void loadCarList(){
		RequestParams params = new RequestParams();
		params.put("index","0");
		new ApiService(this).getCarBrandAndSeries(params,
				new JsonResponseCallback() {

					@Override
					public void onSuccess(JSONObject response) {
						// The indicator is hidden before the success check, so a non-success
						// response or a JSON error also clears it and leaves an empty list with no
						// message.
						hideLoading();
						if (!JsonUtil.isSuccess(response)) return;
						try {
							carList = App.getGson().fromJson(response.getString("result"),
									new TypeToken<List<Car>>() {
									}.getType());
							if (carList.size() > 0){
								for ( int i = 0; i < carList.size() ; i++){
									// Each brand gets its group's head title as sortLetters. For a
									// group A with brands b1 and b2 and a group B with b3, brands
									// becomes b1(A), b2(A), b3(B).
									for (CarBrand carBrand : carList.get(i).getDictionaries()){
										carBrand.sortLetters = carList.get(i).getHeadTitle();
									}
									brands.addAll(carList.get(i).getDictionaries());
								}
								// UI work is handed to handler, which was created on the main
								// thread along with the activity and so runs there.
								handler.sendEmptyMessage(0);
							}else {
								// An empty result posts 1, which leaves the list unbuilt.
								handler.sendEmptyMessage(1);
							}


						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void failure(String erroString) {
						hideLoading();
						showNetworkError();
						// Posts 2, which only clears isLoading.
						handler.sendEmptyMessage(2);
					}

				});
		// Shown once the request has been issued, and both callbacks hide it.
		showLoading();
	}
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isLoading = false;
			switch (msg.what) {
				case 0:
					showBrandList();
					// categoryId comes from the launching intent and may be null, which isEmpty
					// treats as empty.
					if (!TextUtils.isEmpty(categoryId)) {
						handler.sendEmptyMessage(1);
					}

					break;
				case 1:
					break;
				case 2:
					break;
			}
		}
	};
	@Override
	public void handleClick(int id) {
	}

}
