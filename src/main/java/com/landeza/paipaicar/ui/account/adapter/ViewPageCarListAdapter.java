/*
 * Shows a member's cars as ViewPager pages, each built from the garage row layout. setCars
 * inflates and fills one page per car up front and stores the pages in order. instantiateItem then
 * only adds the stored page to the container and returns it as the page key, destroyItem removes
 * it, and isViewFromObject matches by identity. Pages are built only in setCars, so it must run
 * before the pager asks for items, since getCount counts cars, not pages.
 */
package com.landeza.paipaicar.ui.account.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.landeza.paipaicar.R;
import com.landeza.paipaicar.callback.MemberCarCallback;
import com.landeza.paipaicar.been.MemberCar;
import com.landeza.paipaicar.util.ImageOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ViewPageCarListAdapter extends PagerAdapter {

    List<MemberCar> cars = new ArrayList<>();
    List<View> pages = new ArrayList<>();
    /**
     * Filled by setCars with each non-null car's page under its car id; when an id repeats, the
     * later page is kept.
     */
    Map<String,View> pageByCarId = new HashMap<>();
    Context context;
    MemberCarCallback listener;

    /**
     * Stores the list but builds no pages.
     */
    public ViewPageCarListAdapter(Context context,List<MemberCar> cars,MemberCarCallback listener) {
        this.cars = cars;
        this.context = context;
        this.listener = listener;
    }

    public void setCars(List<MemberCar> newCars) {
        cars = newCars;
        // Old views are dropped before rebuilding, so pages holds exactly one view for each entry
        // of newCars, in the same order.
        pages.clear();
        // A null car gets a blank page and no entry in the page map.
        for (final MemberCar car : newCars) {
            View view = View.inflate(context, R.layout.adapter_my_car_garage, null);
            ImageView backgroundView  = (ImageView) view.findViewById(R.id.iv_adapter_my_car_garage_bg);
            ImageView identifyIcon  = (ImageView) view.findViewById(R.id.iv_adapter_my_car_garage_is_identify);
            ImageView deleteIcon  = (ImageView) view.findViewById(R.id.iv_adapter_my_car_garage_del);
            ImageView carIconView  = (ImageView) view.findViewById(R.id.iv_adapter_my_car_garage_car_icon);
            TextView nameText  = (TextView) view.findViewById(R.id.tv_adapter_my_car_garage_name);
            TextView plateNoText  = (TextView) view.findViewById(R.id.tv_adapter_my_car_garage_plateNo);
            if (car!=null){
                ImageLoader.getInstance().displayImage(car.getCarImg(),backgroundView, ImageOptions.getImageOptions(R.mipmap.car_picture_default_img));
                ImageLoader.getInstance().displayImage(car.getBrandLogo(),carIconView, ImageOptions.getRoundedImageOptions(R.mipmap.car_picture_default_img));
                nameText.setText(car.getSery());
                plateNoText.setText(car.getPlateNo());
                // Same status rule as the garage list: 2 and 1 get their own icons, and any other
                // value gets the third icon with the identify listener.
                if (car.getIsAuth()==2)
                    identifyIcon.setImageResource(R.mipmap.car_picture_user_adopt_icon);
                else if (car.getIsAuth()==1)
                    identifyIcon.setImageResource(R.mipmap.car_picture_user_process_icon);
                else {
                    identifyIcon.setImageResource(R.mipmap.car_picture_user_pass_icon);
                    identifyIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onIdentifyClicked(car);
                        }
                    });
                }

                deleteIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onDeleteClicked(car);
                    }
                });
                pageByCarId.put(car.getCarId(), view);
            }
            // Added for null cars too, so page positions stay aligned with the positions in cars.
            pages.add(view);
        }

        // Together with getItemPosition returning POSITION_NONE, this makes the pager drop its
        // current pages and ask instantiateItem for the new ones.
        notifyDataSetChanged();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    // pages are rebuilt on every data change, so none of the old ones may be reused
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return cars.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The identity check works because instantiateItem returns the page view itself as its
        // key.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(pages.get(position));
        return pages.get(position);

    }
}
