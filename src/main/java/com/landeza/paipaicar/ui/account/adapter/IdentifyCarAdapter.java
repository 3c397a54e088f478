/*
 * Shows two fixed rows of photo guidance, each with a sample picture and three example pictures
 * with captions. Row 0 uses one set of images with a defect caption on the left. Row 1 uses the
 * car set of images with a too-far caption on the left, while the center and right captions are
 * the same in both rows. Nothing is data-driven, so the adapter needs only a context for
 * inflating.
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

public class IdentifyCarAdapter extends  RecyclerView.Adapter{
    private Context context;

    public IdentifyCarAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // The count is fixed at two, matching the two branches in bindHolder.
        return 2;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // createHolder makes every holder, so the cast to HolderView holds.
        bindHolder((IdentifyCarAdapter.HolderView) holder,position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return createHolder(parent,viewType);
    }



    public IdentifyCarAdapter.HolderView createHolder(ViewGroup parent,int viewType){
        // Inflated against parent without attaching, as RecyclerView requires.
        View view =  LayoutInflater.from(context).inflate(R.layout.adapter_identify_car,parent,false);
        return new IdentifyCarAdapter.HolderView(view);
    }

    public void bindHolder(final IdentifyCarAdapter.HolderView holder, int position){
        // Any position other than 0 gets the car set, and with a count of 2 that is only position
        // 1.
        if (position == 0){
            holder.sampleImage.setImageResource(R.mipmap.picture_upload_sample);
            holder.leftImage.setImageResource(R.mipmap.upload_picture_defect);
            holder.centerImage.setImageResource(R.mipmap.upload_picture_vague);
            holder.rightImage.setImageResource(R.mipmap.upload_picture_light);
            holder.leftText.setText(R.string.picture_defect);
            holder.centerText.setText(R.string.picture_vague);
            holder.rightText.setText(R.string.picture_light);
        }else {
            holder.sampleImage.setImageResource(R.mipmap.picture_upload_sample_car);
            holder.leftImage.setImageResource(R.mipmap.upload_picture_defect_car);
            holder.centerImage.setImageResource(R.mipmap.upload_picture_vague_car);
            holder.rightImage.setImageResource(R.mipmap.upload_picture_light_car);
            // Only the left caption differs between the rows.
            holder.leftText.setText(R.string.picture_too_far);
            holder.centerText.setText(R.string.picture_vague);
            holder.rightText.setText(R.string.picture_light);
        }

    }
    public class  HolderView extends  RecyclerView.ViewHolder {

        private ImageView sampleImage,leftImage,centerImage,rightImage;
        private TextView leftText,centerText,rightText;
        /**
         * Views are looked up once per holder, so binding only sets resources.
         */
        public HolderView(View itemView) {
            super(itemView);

            sampleImage = (ImageView) itemView.findViewById(R.id.iv_adapter_identify_sample);
            leftImage = (ImageView) itemView.findViewById(R.id.iv_adapter_identify_left);
            centerImage = (ImageView) itemView.findViewById(R.id.iv_adapter_identify_center);
            rightImage = (ImageView) itemView.findViewById(R.id.iv_adapter_identify_right);

            leftText = (TextView) itemView.findViewById(R.id.tv_adapter_identify_left);
            centerText = (TextView) itemView.findViewById(R.id.tv_adapter_identify_center);
            rightText = (TextView) itemView.findViewById(R.id.tv_adapter_identify_right);

        }

    }
}
