/*
 * Reads a province, city and county tree from the city.json asset, then shows an AddressPicker on
 * that data with a preselected entry. The execute arguments set the preselection, and showPicker
 * runs from onPostExecute with whatever loadCities returned. setSimpleMode and setListener must be
 * called before execute, because showPicker only reads those fields when the task completes. When
 * the list comes back empty, the listener's onEmpty is called and no picker is shown.
 */
package com.landeza.paipaicar.util;

import android.app.Activity;
import android.os.AsyncTask;

import com.google.gson.reflect.TypeToken;
import com.landeza.paipaicar.App;

import java.util.ArrayList;
import java.util.Arrays;

import cn.addapp.pickers.entity.Province;
import cn.addapp.pickers.listeners.OnLinkageListener;
import cn.addapp.pickers.picker.AddressPicker;
import cn.addapp.pickers.util.ConvertUtils;

/**
 * loadCities runs off the main thread and showPicker runs on it. The execute arguments are copied
 * into a String[] before use.
 */
public class CityPickerTask extends AsyncTask {

	private Activity activity;
	private String selectedProvince = "";
	private String selectedCity = "";
	private String selectedCounty = "";
	private boolean hideProvince = false;
	private boolean isSimpleMode = false;
	private CityPickerListener listener;

	public CityPickerTask(Activity activity) {
		this.activity = activity;
	}

	public interface CityPickerListener extends OnLinkageListener {
		void onEmpty();
	}

	public void setSimpleMode(boolean simpleMode) {
		isSimpleMode = simpleMode;
	}

	public void setListener(CityPickerListener listener) {
		this.listener = listener;
	}


	@Override
	protected void onPreExecute() {
	}


	@Override
	protected Object doInBackground(Object[] arg0) {
		// Because the copy targets String[], a non-String argument to execute throws
		// ArrayStoreException here.
		return loadCities(Arrays.copyOf(arg0, arg0.length, String[].class));
	}

	protected ArrayList<Province> loadCities(String... selectedArgs) {
		if (selectedArgs != null) {
			// One argument sets the province, two add the city, three add the county. Any other
			// count leaves all three as empty strings.
			switch (selectedArgs.length) {
			case 1:
				selectedProvince = selectedArgs[0];
				break;
			case 2:
				selectedProvince = selectedArgs[0];
				selectedCity = selectedArgs[1];
				break;
			case 3:
				selectedProvince = selectedArgs[0];
				selectedCity = selectedArgs[1];
				selectedCounty = selectedArgs[2];
				break;
			}
		}
		ArrayList<Province> provinceList = new ArrayList<Province>();
		try {
			// A read or parse exception is caught, and the empty list created above is returned,
			// so showPicker ends in onEmpty.
			String data = ConvertUtils.toString(activity.getAssets().open("city.json"));
			provinceList = App.getGson().fromJson(data, new TypeToken<ArrayList<Province>>() {
			}.getType());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return provinceList;
	}

	@Override
	protected void onPostExecute(Object o) {
		showPicker((ArrayList<Province>) o);
	}

	protected void showPicker(ArrayList<Province> data) {
		if (data.size() > 0) {
			AddressPicker picker = new AddressPicker(activity, data);
			picker.setHideProvince(hideProvince);
			// Simple mode hides the county column, leaving two columns.
			picker.setHideCounty(isSimpleMode);
			picker.setCanLoop(false);
			picker.setWheelModeEnable(true);

			// 各列所占比例
			if (isSimpleMode) {
				// Two columns: 0.25/0.75 ≈ 0.333 for the province and 0.5/0.75 ≈ 0.667 for the
				// city, a 1:2 split that sums to 1.
				picker.setColumnWeight(0.25f / 0.75f, 0.5f / 0.75f);
			} else {
				// Three columns of 0.25, 0.375 and 0.375, which sum to 1.
				picker.setColumnWeight(0.25f, 0.375f, 0.375f);
			}

			picker.setSelectedItem(selectedProvince, selectedCity, selectedCounty);

			picker.setOnLinkageListener(listener);
			picker.show();
		} else {
			listener.onEmpty();
		}
	}
}
