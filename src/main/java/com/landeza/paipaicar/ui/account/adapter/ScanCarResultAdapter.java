/*
 * Lists car scan results in a RecyclerView, each row showing a car image and a series name.
 * Tapping a row hands that row's result to ScanResultCallback.onScanResult. Only the last row
 * shows a text whose tap calls onScanResult with null instead of a result. HolderView registers
 * itself as the row's click listener once, at creation, while bindView sets the last-row text's
 * listener on each bind.
 */
package com.landeza.paipaicar.ui.account.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.landeza.paipaicar.R;
import com.landeza.paipaicar.callback.ScanResultCallback;
import com.landeza.paipaicar.been.ScanCar;
import com.landeza.paipaicar.util.ImageOptions;

import java.util.List;

public class ScanCarResultAdapter extends RecyclerView.Adapter {

    Context context;

    List<ScanCar.CarResultBean> results;

    ScanResultCallback listener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindView((HolderView) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolderView(parent,viewType);
    }

    public ScanCarResultAdapter(Context context, List<ScanCar.CarResultBean> results, ScanResultCallback listener) {
        this.context = context;
        this.results = results;
        this.listener = listener;
    }

    public HolderView createHolderView(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.adapter_scan_car_result, parent, false);
        return new HolderView(rootView);
    }

    public void bindView(HolderView holder, int position) {
        ScanCar.CarResultBean result = results.get(position);
        // Hidden first on every bind because rows are recycled. Without this, a holder that once
        // showed the last item would keep the text visible at another position.
        holder.againText.setVisibility(View.GONE);
        if (result!=null){
            // only the last item offers the "scan again" action
            if (position == results.size()-1){
                holder.againText.setVisibility(View.VISIBLE);
                holder.againText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes null rather than a result, so the callback must handle a null
                        // argument.
                        listener.onScanResult(null);
                    }
                });
            }
            // A null entry skips the image and the name, so the row keeps whatever the recycled
            // holder showed.
            ImageLoader.getInstance().displayImage(result.getCarImg(),holder.carImageView, ImageOptions.getImageOptions(0));
            holder.nameText.setText(result.getSery());
        }

    }


    @Override
    public int getItemCount() {
        return results.size();
    }

    public class HolderView extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView carImageView;
        private TextView nameText;
        private TextView againText;

        public HolderView(View rootView) {
            super(rootView);
            carImageView  = (ImageView) rootView.findViewById(R.id.iv_adapter_scan_car_image);
            nameText  = (TextView) rootView.findViewById(R.id.tv_adapter_scan_car_name);
            againText  = (TextView) rootView.findViewById(R.id.tv_again);
            // The holder itself listens for row taps, so the one listener set here serves every
            // later bind of this row.
            rootView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The row's position is read at tap time through getLayoutPosition(), so it follows the holder after
            // binding; a null entry at that position is passed on as it is.
            listener.onScanResult(results.get(HolderView.this.getLayoutPosition()));
        }
    }
}
