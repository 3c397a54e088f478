/*
 * Bottom-anchored, full-width popup whose grid keypad reports each tapped key through a
 * StringActionCallback. With type 0 the grid first shows the KeyWordAdapter entries. The first tap
 * there sends its text and then swaps the grid, once, to the 40-key layout of mCarWord. Any other
 * type starts on that 40-key layout directly. On the 40-key layout the final position calls
 * onEmpty instead of onText. Releasing a touch above the pop_layout view dismisses the popup.
 */
package com.landeza.paipaicar.popup;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.landeza.paipaicar.R;
import com.landeza.paipaicar.callback.StringActionCallback;
import com.landeza.paipaicar.popup.adapter.KeyWordAdapter;
import com.landeza.paipaicar.popup.adapter.KeyWord_Adapter;

public class KeyWordPopup extends PopupWindow {
	private Context mContext;
	private View mDialogView;
	private GridView mGv;
	/**
	 * Adapter for the first stage, created only when type is 0.
	 */
	private KeyWordAdapter mAdapter_car_card;
	/**
	 * Stays null until the 40-key layout is built; the null check on it keeps the swap from
	 * happening more than once.
	 */
	private KeyWord_Adapter mAdapter;
	private StringActionCallback mCallBack;
	// The last, empty entry acts as the delete key
	public String[] mCarWord = new String[] { "1", "2", "3", "4", "5", "6", "7", "8", "9", "0", "A", "B", "C",
			"D", "E", "F", "G", "H", "J", "K", "L", "M", "N", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z",
			"澳", "港", "警", "领", "学", "" };
	public KeyWordPopup(final Activity context, final StringActionCallback mCallBack, int type) {
		super(context);
		this.mContext = context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mDialogView = inflater.inflate(R.layout.popup_keyword, null);
		mGv = (GridView) mDialogView.findViewById(R.id.gv_keyword);
		if (type == 0) {
			mAdapter_car_card = new KeyWordAdapter(context);
			mGv.setAdapter(mAdapter_car_card);
			mGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The text is sent before the swap, so the first tap both enters a key and
					// switches layouts.
					mCallBack.onText((String) mAdapter_car_card.getItem(position));
					if (mAdapter == null) {
						// Ten columns over the 40 entries of mCarWord give four rows.
						mGv.setNumColumns(10);
						mAdapter = new KeyWord_Adapter(mContext, mCarWord);
						mGv.setAdapter(mAdapter);
						// Replacing the listener detaches the first-stage handler, so later taps
						// reach only the 40-key handler.
						mGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								// mCarWord.length - 1 is 39, the position of the final entry.
								if (position == mCarWord.length - 1) {
									mCallBack.onEmpty();
								} else {
									mCallBack.onText((String) mAdapter.getItem(position));
								}
							}
						});
					}
				}
			});
		} else {
			mGv.setNumColumns(10);
			mAdapter = new KeyWord_Adapter(mContext, mCarWord);
			mGv.setAdapter(mAdapter);
			mGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if (position == mCarWord.length - 1) {
						mCallBack.onEmpty();
					} else {
						mCallBack.onText((String) mAdapter.getItem(position));
					}
				}
			});
		}
		setContentView(mDialogView);
		setFocusable(true);
		setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		setAnimationStyle(R.style.PopupWindow_Animation_Bottom);
		setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
		// Each setSoftInputMode call replaces the stored mode, so ADJUST_RESIZE is the one in
		// effect.
		setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setBackgroundDrawable(context.getResources().getDrawable(R.color.transparent));

		mDialogView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {

				// A release whose y is smaller than this top edge counts as a tap above the panel.
				// For example, a top of 600 and a release at y 300 dismisses.
				int height = mDialogView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				// Returning true consumes every touch on the root view, including those that do
				// not dismiss.
				return true;
			}
		});
	}
}
