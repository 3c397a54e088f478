/*
 * Flattens a list of Car sections into list rows. Each section yields its brands, plus one leading
 * header row when showSection is set. Every position lookup walks the sections from the start and
 * subtracts each section's row count, so getCount, getSectionForPosition and
 * getPositionInSectionForPosition always agree on the same layout. getView hands header rows to
 * getSectionHeaderView and binds every other row to a CarBrand.
 */
package com.landeza.paipaicar.popup.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.landeza.paipaicar.R;
import com.landeza.paipaicar.been.Car;
import com.landeza.paipaicar.been.CarBrand;
import com.landeza.paipaicar.ui.widget.PinnedHeaderListView;
import com.landeza.paipaicar.util.ImageOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Series grouped by Car.headTitle. With showSection each group starts with a header row, which
 * PinnedHeaderListView pins; without it the rows are only the CarBrand entries, so getItem(int)
 * gives a CarBrand for every row.
 */
public class CarSeriesAdapter extends BaseAdapter implements PinnedHeaderListView.PinnedSectionedHeaderAdapter {

	private static final int TYPE_HEADER = 0;
	private static final int TYPE_ITEM = 1;

	private Activity context;
	/**
	 * Starts empty, so a null list passed in still leaves getCount() at 0 instead of throwing.
	 */
	private List<Car> cars = new ArrayList<Car>();
	private boolean showSection;

	public CarSeriesAdapter(Activity context, List<Car> cars, boolean showSection) {
		this.context = context;
		this.showSection = showSection;
		if (cars != null) {
			this.cars = cars;
		}
	}

	public void update(List<Car> cars) {
		// notifyDataSetChanged makes the list ask for the counts and views again from the new
		// sections.
		this.cars = cars == null ? new ArrayList<Car>() : cars;
		notifyDataSetChanged();
	}

	private List<CarBrand> brandsOf(int section) {
		List<CarBrand> brands = cars.get(section).getDictionaries();
		// A section without dictionaries counts as empty, but with showSection it still gives its
		// header row.
		return brands == null ? new ArrayList<CarBrand>() : brands;
	}

	private int rowsOf(int section) {
		// For example, with showSection a section of 2 brands takes 3 rows; without it, 2.
		return brandsOf(section).size() + (showSection ? 1 : 0);
	}

	@Override
	public int getCount() {
		// Recounts every section on each call, so the cost grows with the number of sections.
		int count = 0;
		for (int i = 0; i < cars.size(); i++) {
			count += rowsOf(i);
		}
		return count;
	}

	@Override
	public int getSectionForPosition(int position) {
		// Example with showSection and sections of 2 and 3 brands (rows 3 and 4): position 4 is
		// not below 3, becomes 1, and is below 4, so section 1.
		for (int i = 0; i < cars.size(); i++) {
			int rows = rowsOf(i);
			if (position < rows) {
				return i;
			}
			position -= rows;
		}
		return cars.size() - 1;
	}

	/**
	 * The index inside the section's brands; a header row gives -1.
	 */
	@Override
	public int getPositionInSectionForPosition(int position) {
		for (int i = 0; i < cars.size(); i++) {
			int rows = rowsOf(i);
			if (position < rows) {
				// The header takes slot 0, so brands start at 1: in that example position 3
				// becomes 0, gives -1 and marks the header, while position 4 gives brand 0.
				return showSection ? position - 1 : position;
			}
			position -= rows;
		}
		return -1;
	}

	@Override
	public boolean isSectionHeader(int position) {
		// Without sections no row is a header, since every in-section index is then 0 or more.
		return showSection && getPositionInSectionForPosition(position) == -1;
	}

	public Object getItem(int section, int position) {
		List<CarBrand> brands = brandsOf(section);
		// Any index outside the brands, including a header's -1, gives null instead of throwing.
		if (position < 0 || position >= brands.size()) {
			return null;
		}
		return brands.get(position);
	}

	/**
	 * A header row has no brand and gives null.
	 */
	@Override
	public Object getItem(int position) {
		return getItem(getSectionForPosition(position), getPositionInSectionForPosition(position));
	}

	@Override
	public long getItemId(int position) {
		// Ids are the row positions, so the same id can name a different brand after update().
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Must match the two values getItemViewType returns, so headers and brand rows are
		// recycled only into their own layouts.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return isSectionHeader(position) ? TYPE_HEADER : TYPE_ITEM;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (isSectionHeader(position)) {
			return getSectionHeaderView(getSectionForPosition(position), convertView, parent);
		}
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_car_brand, parent, false);
		}
		TextView nameText = (TextView) convertView.findViewById(R.id.tv_car_series_child_name);
		ImageView logoView = (ImageView) convertView.findViewById(R.id.iv_car_brand_logo);
		// Header rows were handled above, so this row indexes a brand.
		CarBrand brand = (CarBrand) getItem(position);
		nameText.setText(brand.name);
		// An empty logo hides the image; the else branch sets VISIBLE again because convertView
		// may be a recycled row whose image was hidden.
		if (TextUtils.isEmpty(brand.brandLogo)) {
			logoView.setVisibility(View.GONE);
		} else {
			logoView.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(brand.brandLogo, logoView, ImageOptions.getRoundedImageOptions(R.mipmap.car_picture_default_logo_img));
		}
		return convertView;
	}

	@Override
	public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_car_series_header, parent, false);
		}
		TextView titleText = (TextView) convertView.findViewById(R.id.tv_car_series_header);
		titleText.setText(cars.get(section).getHeadTitle());
		return convertView;
	}
}
