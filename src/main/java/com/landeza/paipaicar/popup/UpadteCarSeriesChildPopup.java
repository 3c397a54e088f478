/*
 * Full-screen panel that slides in from the right, lists CarBrand entries for a stored id and
 * reports a tapped entry through CarSelectCallback.onSeriesSelected. Each constructor stores the
 * activity and callback, then calls init to build the view and store the id. Each overridden show
 * method records its anchor as rootView and then calls getCarSeries with that id.
 * showLoadingDialog centers a LoadingPopWin on the same rootView. The handler shows the no-data
 * text for message codes 0 and 1.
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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.landeza.paipaicar.R;
import com.landeza.paipaicar.callback.BasicCallback;
import com.landeza.paipaicar.callback.CarSelectCallback;
import com.landeza.paipaicar.callback.OptionalMarker;
import com.landeza.paipaicar.been.CarBrand;
import com.landeza.paipaicar.popup.adapter.CarSeriesAdapter;

import java.util.ArrayList;
import java.util.List;

public class UpadteCarSeriesChildPopup extends PopupWindow {
	private CarSeriesAdapter mAdapter;
	private List<CarBrand> mList = new ArrayList<CarBrand>();
	/**
	 * Held as an Activity so the back view can finish it.
	 */
	private Activity context;
	private View mDialogView;
	private CarSelectCallback mCallBack;
	private ListView mListView;
    private String id;
	private OptionalMarker failCallBack;
	private BasicCallback mCloseCallback;
	/**
	 * Created on first use by showLoadingDialog and reused after that.
	 */
	private LoadingPopWin loadingPopWin;
	private TextView tv_nodata;
	private TextView tv;
	private boolean canCancel;

	/**
	 * context must be assigned before init, because init inflates the layout through it.
	 */
	public UpadteCarSeriesChildPopup(Activity context, String id,CarSelectCallback mCallBack,String name) {
		super(context);
		this.context = context;
		this.mCallBack = mCallBack;
		init(id, mCallBack, name,null);

	}
	public UpadteCarSeriesChildPopup(Activity context, String id,CarSelectCallback mCallBack,String name,BasicCallback mCloseCallback) {
		super(context);
		this.context = context;
		this.mCallBack = mCallBack;
		this.mCloseCallback=mCloseCallback;
		init(id, mCallBack, name,null);

	}
	public UpadteCarSeriesChildPopup(Activity context, String id,CarSelectCallback mCallBack,String name,OptionalMarker failCallBack) {
		super(context);
		this.context = context;
		this.mCallBack = mCallBack;
		this.failCallBack=failCallBack;
		init(id, mCallBack, name,null);

	}
	public UpadteCarSeriesChildPopup(Activity context, String id,CarSelectCallback mCallBack,String name,String logo) {
		super(context);
		this.context = context;
		this.mCallBack = mCallBack;
		init(id, mCallBack, name,logo);
	}
	/**
	 * canCancel is assigned after init returns, so nothing in init sees its value.
	 */
	public UpadteCarSeriesChildPopup(Activity context, String id,CarSelectCallback mCallBack,String name,String logo,boolean isSearch) {
		super(context);
		this.context = context;
		this.mCallBack = mCallBack;
		init(id, mCallBack, name,logo);
		canCancel=isSearch;
	}
	/**
	 * Builds the full-screen, focusable layout, stores id for later show calls and wires the
	 * views. The name text is replaced only when name is non-empty.
	 */
	void init(String id,CarSelectCallback mCallBack,String name,String logo){
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    mDialogView = inflater.inflate(R.layout.car_series_update_popup, null);
	    setContentView(mDialogView);
	    setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
	    setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
	    setAnimationStyle(R.style.PopupWindow_Animation_Right);
	    setBackgroundDrawable(context.getResources().getDrawable(android.R.color.transparent));
	    this.setFocusable(true);
	    this.id=id;
	    mDialogView.findViewById(R.id.ll_popup).setVisibility(View.VISIBLE);
	    tv_nodata = (TextView)mDialogView.findViewById(R.id.tv_nodata);
	    tv = (TextView)mDialogView.findViewById(R.id.tv_name);
	    if (!TextUtils.isEmpty(name)) {
	    	tv.setText(name);
		}
	    mListView = (ListView) mDialogView.findViewById(R.id.lv_car_series_info_1);
	    mListView.setAdapter(mAdapter);
	    mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// The first argument to onSeriesSelected is always null here; only the tapped
				// CarBrand is passed.
				CarBrand bd = (CarBrand) mAdapter.getItem(position);
				UpadteCarSeriesChildPopup.this.mCallBack.onSeriesSelected(null, bd);
			}
		});
	    // ll_title, iv_tesst and pop_iv_left each only dismiss the popup.
	    mDialogView.findViewById(R.id.ll_title).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dismiss();
			}
		});
	    mDialogView.findViewById(R.id.iv_tesst).setOnClickListener(new View.OnClickListener() {
	    	@Override
	    	public void onClick(View arg0) {
	    		dismiss();
	    	}
	    });
	    mDialogView.findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The optional close callback runs first, and then the whole hosting activity is
				// finished, not just this popup.
				if(mCloseCallback!=null){
					mCloseCallback.onDone();
				}
				context.finish();
			}
		});
	    mDialogView.findViewById(R.id.pop_iv_left).setOnClickListener( new View.OnClickListener() {
	    	@Override
	    	public void onClick(View arg0) {
	    		dismiss();
	    	}
	    });
	}

	/**
	 * A no-argument Handler binds to the looper of the thread that constructs the popup, so
	 * messages are handled on that thread.
	 */
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Code 0 shows the no-data text only when mList is null or empty; code 1 shows it
			// unconditionally.
			case 0:
				if(mList==null || mList.size()<=0){
				    tv_nodata.setVisibility(View.VISIBLE);
				}
				break;
			case 1:
				tv_nodata.setVisibility(View.VISIBLE);
				break;
			}
		}
	};
	private void getCarSeries(String _id){
	}
	/**
	 * rootView is set only by the show overrides below, so this must run after the popup has been
	 * shown through one of them.
	 */
	public void showLoadingDialog(String msg) {
		if(loadingPopWin==null){
			loadingPopWin=new LoadingPopWin(context);
		}
		loadingPopWin.showAtLocation(rootView, Gravity.CENTER, 0, 0);
	}
	/**
	 * Does nothing if the loading window was never created.
	 */
	public void closeLoadingDialog() {
		if(loadingPopWin!=null){
			loadingPopWin.dismiss();
		}
	}
	protected void showNetErrorToast(String error) {
		// A null or empty error falls back to the error_net_failure string.
		Toast.makeText(context, TextUtils.isEmpty(error) ? context.getResources().getString(R.string.error_net_failure):error, Toast.LENGTH_SHORT).show();
	}
	/**
	 * Anchor from the latest overridden show call, reused to place the loading window.
	 */
	private View rootView;
	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		// rootView is stored before showing, so it is already set when getCarSeries runs.
		rootView=parent;
		super.showAtLocation(parent, gravity, x, y);
		// Every show calls getCarSeries again for the same id.
		getCarSeries(id);
	}

	/**
	 * Same order as showAtLocation: record the anchor, show, then call getCarSeries.
	 */
	@Override
	public void showAsDropDown(View anchor) {
		rootView=anchor;
		super.showAsDropDown(anchor);
		getCarSeries(id);
	}
	@Override
	public void showAsDropDown(View anchor, int xoff, int yoff) {
		rootView=anchor;
		super.showAsDropDown(anchor, xoff, yoff);
		getCarSeries(id);
	}
}
