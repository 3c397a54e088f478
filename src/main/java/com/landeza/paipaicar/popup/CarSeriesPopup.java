/*
 * A full-screen, right-sliding list popup that loads car series for one id and reports the tapped
 * entry to a CarBrandCallback. Showing it through showAtLocation or showAsDropDown records the
 * anchor as rootView and then calls getCarSeries, which sends the request and shows a loading
 * popup over that anchor. A successful response replaces list and posts message 0 to handler,
 * which pushes the new list into the adapter. Each showing triggers a fresh request.
 */
package com.landeza.paipaicar.popup;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.landeza.paipaicar.App;
import com.landeza.paipaicar.R;
import com.landeza.paipaicar.analytics.ApiService;
import com.landeza.paipaicar.callback.CarBrandCallback;
import com.landeza.paipaicar.callback.JsonResponseCallback;
import com.landeza.paipaicar.been.Car;
import com.landeza.paipaicar.been.CarBrand;
import com.landeza.paipaicar.util.JsonUtil;
import com.landeza.paipaicar.popup.adapter.CarSeriesAdapter;
import com.landeza.paipaicar.ui.widget.PinnedHeaderListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CarSeriesPopup extends PopupWindow {

	private PinnedHeaderListView mListView;

	private CarSeriesAdapter mAdatper;

	private Activity context;

	private LoadingPopWin loadingPopWin;

	private View mDialogView;

	/**
	 * Set by each show method before any request; the loading popup is anchored to it, so it is
	 * null until this popup has been shown.
	 */
	private View rootView;

	private CarBrandCallback mCallBack;

	String id;

	public CarSeriesPopup(Activity context, String id, CarBrandCallback mCallBack) {
		super(context);
		this.context = context;
		this.mCallBack = mCallBack;
		this.id = id;

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mDialogView = inflater.inflate(R.layout.car_series_popup, null);
		mListView = (PinnedHeaderListView) mDialogView.findViewById(R.id.lv_car_series_info);
		// list is a field initialiser, which runs before this constructor body, so the adapter
		// starts with an empty, non-null list.
		mAdatper = new CarSeriesAdapter(context, list, true);
		mListView.setAdapter(mAdatper);
		mListView.setOnItemClickListener(new PinnedHeaderListView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int section, int position, long id) {
				CarBrand seriesModel = (CarBrand)mAdatper.getItem(section, position);
				
				// Null items are ignored, and the popup stays open after a selection; closing it
				// is left to the caller or the pop_iv_left view.
				if (seriesModel != null) {
					mCallBack.onCarBrandSelected(seriesModel);
				}				
			}

			@Override
			public void onSectionClick(AdapterView<?> parent, View view, int section, long id) {
			}
		});

		// 设置弹出窗体的View
		this.setContentView(mDialogView);
		// 设置弹出窗体的宽
		this.setWidth(LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(LayoutParams.MATCH_PARENT);

		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.PopupWindow_Animation_Right);
		// 设置可以获取焦点
		this.setFocusable(true);

		this.setSoftInputMode(PopupWindow.INPUT_METHOD_NEEDED);
		this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		this.setBackgroundDrawable(context.getResources().getDrawable(R.color.transparent));

		mDialogView.findViewById(R.id.pop_iv_left).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

	}

	private void getCarSeries(String id) {
		RequestParams params = new RequestParams();
		params.put("index", "1");
		params.put("id", id);
		new ApiService(context).getCarBrandAndSeries(params, new JsonResponseCallback() {

			@Override
			public void onSuccess(JSONObject response) {
				// The loading popup is closed on success and on failure, before any parsing.
				closeLoadingDialog();
				if (JsonUtil.isSuccess(response)) {
					try {
						// A missing result key throws JSONException, which is only printed, so
						// list keeps its previous contents; an empty result sends no message and
						// leaves the adapter untouched.
						list = App.getGson().fromJson(response.getString("result"), new TypeToken<List<Car>>() {
						}.getType());
						if (list.size() > 0) {
							handler.sendEmptyMessage(0);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void failure(String body) {
				closeLoadingDialog();
			}
		});
		// Shown after the request is handed to ApiService; it relies on rootView already being set
		// by the show method that led here.
		showLoadingDialog();
	}

	/**
	 * Created on the thread that constructs the popup and bound to that thread's looper, so
	 * adapter updates posted from the response run on that thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				mAdatper.update(list);
				break;
			}
		}

	};
	
	List<Car> list = new ArrayList<Car>();

	public void showLoadingDialog() {
		if (loadingPopWin == null) {
			loadingPopWin = new LoadingPopWin(context);
		}
		loadingPopWin.showAtLocation(rootView, Gravity.CENTER, 0, 0);
	}

	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		rootView = parent;
		super.showAtLocation(parent, gravity, x, y);
		
		getCarSeries(id);
	}

	@Override
	public void showAsDropDown(View anchor) {
		rootView = anchor;
		super.showAsDropDown(anchor);
	
		getCarSeries(id);
	}
	
	public void closeLoadingDialog() {
		if (loadingPopWin != null) {
			loadingPopWin.dismiss();
		}
	}

	protected void showNetErrorToast(String body) {
		// A null or empty body falls back to the error_net_failure string.
		Toast.makeText(context, TextUtils.isEmpty(body) ? context.getResources().getString(R.string.error_net_failure)
				: body, Toast.LENGTH_SHORT).show();
	}
}
