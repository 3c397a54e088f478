/*
 * Shows a member's cars in a RecyclerView, one garage row per car with its picture, brand logo,
 * series name, plate number and an identify status icon. createHolderView inflates the row and
 * HolderView looks up its views once. bindView fills them from the car at the given position and
 * wires taps to the MemberCarCallback. The status icon depends on getIsAuth(): the values 2 and 1
 * each get their own icon with no tap action, and any other value gets a third icon whose tap,
 * like the identify layout's, calls onIdentifyClicked. setCars swaps the list and redraws all
 * rows.
 */
package com.landeza.paipaicar.ui.account.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.landeza.paipaicar.R;
import com.landeza.paipaicar.callback.MemberCarCallback;
import com.landeza.paipaicar.been.MemberCar;
import com.landeza.paipaicar.util.ImageOptions;

import java.util.List;

public class MyCarGarageAdapter extends RecyclerView.Adapter{

    private Context context;

    /**
     * Package-visible, and read by bindView and getItemCount, so it must not be null once the list
     * is drawn.
     */
    List<MemberCar> cars;

    MemberCarCallback listener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Forwarding keeps the typed work in bindView, and the cast holds because
        // onCreateViewHolder only returns HolderView.
        bindView((HolderView) holder,position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolderView(parent, viewType);
    }


    public MyCarGarageAdapter(Context context, List<MemberCar> cars, MemberCarCallback listener) {
        this.context = context;
        this.cars = cars;
        this.listener = listener;
    }

    public HolderView createHolderView(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.adapter_my_car_garage, parent, false);
        return new HolderView(rootView);
    }

    /**
     * Listeners on the identify views are cleared first and set only in the else branch, so a
     * recycled row does not keep the listener of an earlier car.
     */
    public void bindView(HolderView holder, int position) {
        // The car is final so the listeners can capture it. A null entry skips all binding,
        // leaving the recycled row's images, texts and listeners as they were.
        final MemberCar car = cars.get(position);
        if (car!=null){
            ImageLoader.getInstance().displayImage(car.getCarImg(),holder.backgroundView, ImageOptions.getImageOptions(R.mipmap.car_picture_default_img));
            ImageLoader.getInstance().displayImage(car.getBrandLogo(),holder.carIconView, ImageOptions.getRoundedImageOptions(R.mipmap.car_picture_default_img));
            holder.nameText.setText(car.getSery());
            holder.plateNoText.setText(car.getPlateNo());
            holder.identifyIcon.setOnClickListener(null);
            holder.identifyLayout.setOnClickListener(null);
            // For example, a getIsAuth() of 0, or any value other than 1 and 2, reaches the else
            // branch, and that branch alone gets identify listeners.
            if (car.getIsAuth()==2)
            holder.identifyIcon.setImageResource(R.mipmap.car_picture_user_adopt_icon);
            else if (car.getIsAuth()==1)
                holder.identifyIcon.setImageResource(R.mipmap.car_picture_user_process_icon);
            else {
                holder.identifyIcon.setImageResource(R.mipmap.car_picture_user_pass_icon);
                // The identify views call onIdentifyClicked and the delete icon calls
                // onDeleteClicked; keep this pairing in step with the callback's
                // implementation.
                holder.identifyIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onIdentifyClicked(car);
                    }
                });
                holder.identifyLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onIdentifyClicked(car);
                    }
                });
            }

            // Set on every non-null bind, replacing the listener left by the car this holder
            // showed before.
            holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onDeleteClicked(car);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return cars.size();
    }

    /**
     * Stores the given reference and calls notifyDataSetChanged, so every visible row is rebound
     * against the new list.
     */
    public void setCars(List<MemberCar> cars) {
        this.cars = cars;
        notifyDataSetChanged();
    }

    public class HolderView extends RecyclerView.ViewHolder {

        private ImageView backgroundView;
        private ImageView identifyIcon;
        private ImageView deleteIcon;
        private ImageView carIconView;
        private TextView nameText;
        private TextView plateNoText;

        /**
         * A wider tap area for identifying the car, wired exactly like identifyIcon.
         */
        private LinearLayout identifyLayout;

        public HolderView(View rootView) {
            super(rootView);
            backgroundView  = (ImageView) rootView.findViewById(R.id.iv_adapter_my_car_garage_bg);
            identifyIcon  = (ImageView) rootView.findViewById(R.id.iv_adapter_my_car_garage_is_identify);
            deleteIcon  = (ImageView) rootView.findViewById(R.id.iv_adapter_my_car_garage_del);
            carIconView  = (ImageView) rootView.findViewById(R.id.iv_adapter_my_car_garage_car_icon);
            nameText  = (TextView) rootView.findViewById(R.id.tv_adapter_my_car_garage_name);
            plateNoText  = (TextView) rootView.findViewById(R.id.tv_adapter_my_car_garage_plateNo);
            identifyLayout = (LinearLayout) rootView.findViewById(R.id.ll_adapter_identify_car);
        }
    }
}
