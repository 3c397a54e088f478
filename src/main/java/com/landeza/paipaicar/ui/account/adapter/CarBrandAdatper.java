/*
 * Recycler adapter for a list of car brands. Each row is inflated from the car-brand layout, and
 * its holder finds the name and logo views and registers itself as the row's click handler. The
 * row count follows the brands list passed to the constructor.
 */
package com.landeza.paipaicar.ui.account.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.landeza.paipaicar.R;
import com.landeza.paipaicar.been.CarBrand;

import java.util.List;

/**
 * 车型  Adatper
 */

public class CarBrandAdatper extends  RecyclerView.Adapter{
    /**
     * The row count comes from brands; the constructor sets it and the context that inflates rows.
     */
    private Context context;
    private List<CarBrand> brands;

    public CarBrandAdatper(Context context, List<CarBrand> brands) {
        this.context = context;
        this.brands = brands;
    }

    @Override
    public int getItemCount() {
        // The constructor keeps the caller's list reference, so changes to that list show here
        // after a notify call.
        return brands.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder comes from createHolder, so the cast to HolderView holds.
        bindHolder((HolderView) holder,position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent,viewType);
    }



    public HolderView createHolder(ViewGroup parent,int viewType){
        // Inflating against parent without attaching gives the row the RecyclerView's layout
        // params.
        View view =  LayoutInflater.from(context).inflate(R.layout.adapter_car_brand,parent,false);
        return new HolderView(view);
    }
    public void bindHolder(final HolderView holder,int position){

    }
    public class  HolderView extends  RecyclerView.ViewHolder implements View.OnClickListener{
        private TextView nameText;
        private ImageView logoView;
        public HolderView(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.tv_car_series_child_name);
            logoView = (ImageView) itemView.findViewById(R.id.iv_car_brand_logo);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

        }
    }
}
