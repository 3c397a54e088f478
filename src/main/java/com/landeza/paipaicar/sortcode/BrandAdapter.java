package com.landeza.paipaicar.sortcode;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.landeza.paipaicar.R;
import com.landeza.paipaicar.been.CarBrand;
import com.landeza.paipaicar.util.ImageOptions;

import java.util.List;

/**
 * Brand rows in list order. The first brand of each letter shows that letter above it, and
 * getPositionForSection finds that row for the side bar.
 */
public class BrandAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Must be grouped by letter. A letter split across two runs heads only the first run.
	 */
	private List<CarBrand> brands;

	public BrandAdapter(Context context, List<CarBrand> brands) {
		this.mContext = context;
		this.brands = brands;
	}

	@Override
	public int getCount() {
		return brands == null ? 0 : brands.size();
	}

	@Override
	public Object getItem(int position) {
		return brands.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_sort_brand, parent, false);
			holder = new ViewHolder();
			holder.letterText = (TextView) convertView.findViewById(R.id.tv_sort_brand_letter);
			holder.logoView = (ImageView) convertView.findViewById(R.id.iv_sort_brand_logo);
			holder.nameText = (TextView) convertView.findViewById(R.id.tv_sort_brand_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CarBrand brand = brands.get(position);
		// The letter heads only the first row of its group.
		if (position == getPositionForSection(getSectionForPosition(position))) {
			holder.letterText.setVisibility(View.VISIBLE);
			holder.letterText.setText(PinyinParser.getInstance().getSortLetter(brand));
		} else {
			holder.letterText.setVisibility(View.GONE);
		}
		holder.nameText.setText(brand.name);
		if (TextUtils.isEmpty(brand.brandLogo)) {
			// A recycled row still shows the last brand's logo, so an empty logo sets the default
			// explicitly.
			holder.logoView.setImageResource(R.mipmap.car_picture_default_logo_img);
		} else {
			ImageLoader.getInstance().displayImage(brand.brandLogo, holder.logoView, ImageOptions.getRoundedImageOptions(R.mipmap.car_picture_default_logo_img));
		}
		return convertView;
	}

	/**
	 * The letter of the row, as a char code.
	 */
	public int getSectionForPosition(int position) {
		// getSortLetter must give at least one character, or charAt(0) throws. The letter "A"
		// gives 65.
		return PinyinParser.getInstance().getSortLetter(brands.get(position)).charAt(0);
	}

	/**
	 * The first row whose letter is section (a char code), or -1 if no brand has it.
	 */
	public int getPositionForSection(int section) {
		// A linear scan with a getSortLetter call per row, and getView calls it for every row it
		// binds.
		for (int i = 0; i < getCount(); i++) {
			if (getSectionForPosition(i) == section) {
				return i;
			}
		}
		return -1;
	}

	static class ViewHolder {
		TextView letterText;
		ImageView logoView;
		TextView nameText;
	}
}
