/*
 * Shows a list of likes in a RecyclerView using the same row layout as TreadAdapter, with taps
 * that open other screens from the held Activity. Tapping a liker's avatar logs an action and
 * opens that member's personal center through JsonUtil. Tapping anywhere else on the row starts
 * ScanInfoActivity, passing the tapped like and a source value as extras. setLikes replaces the
 * list and redraws all rows.
 */
package com.landeza.paipaicar.ui.account.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.landeza.paipaicar.R;
import com.landeza.paipaicar.analytics.ApiClient;
import com.landeza.paipaicar.been.CarCommentsData;
import com.landeza.paipaicar.util.ImageOptions;
import com.landeza.paipaicar.util.JsonUtil;
import com.landeza.paipaicar.ui.account.ScanInfoActivity;

import java.util.List;

public class TreapAdapter extends RecyclerView.Adapter {

    /**
     * Held as an Activity rather than a plain Context because it both inflates rows and starts the
     * next screens.
     */
    private Activity activity;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindView((HolderView) holder,position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolderView(parent, viewType);
    }

    List<CarCommentsData.CarLikesBean> likes;

    public TreapAdapter(Activity activity, List<CarCommentsData.CarLikesBean> likes) {
        this.activity = activity;
        this.likes = likes;
    }

    public HolderView createHolderView(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(activity).inflate(R.layout.adapter_laud, parent, false);
        return new HolderView(rootView);
    }

    public void bindView(HolderView holder, int position) {
        // Hides the divider only under the last row, for example position 4 of 5 likes. Both
        // branches run so that recycled rows are reset.
        if (position == likes.size()-1){
            holder.bottomLine.setVisibility(View.GONE);
        } else {
            holder.bottomLine.setVisibility(View.VISIBLE);
        }
        // A fallback avatar shown when the entry is null; for a real entry the loader replaces it.
        holder.avatarView.setImageResource(R.mipmap.car_picture_user_girl_img);
        final CarCommentsData.CarLikesBean like = likes.get(position);
        if (like!=null){
            holder.likeIcon.setImageResource(R.mipmap.car_picture_user_bed_small_icon);
            ImageLoader.getInstance().displayImage(like.getHeadLogo(),holder.avatarView, ImageOptions.getRoundedImageOptions(R.mipmap.car_picture_user_boy_img));
            holder.nicknameText.setText(like.getLikeUserName());
            holder.timeText.setText(like.getCreateTime());
            // Fixed text rather than a value from the like, unlike the other fields.
            holder.likeText.setText("给了你一个");
            // Only a non-null like gets an avatar listener, because the listener reads the like's
            // member id and car id.
            holder.avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ApiClient.logUserAction("SNS_APP_29-1");
                    JsonUtil.openPersonalCenter(activity, like.getLikeMemberId(),like.getCarId());
                }
            });
        }
    }
    @Override
    public int getItemCount() {
        return likes.size();
    }

    public void setLikes(List<CarCommentsData.CarLikesBean> likes) {
        this.likes = likes;
        notifyDataSetChanged();
    }

    public class HolderView extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView avatarView;
        private ImageView likeIcon;
        private TextView nicknameText;
        private TextView timeText;
        private TextView likeText;
        private View bottomLine;

        public HolderView(View rootView) {
            super(rootView);
            avatarView  = (ImageView) rootView.findViewById(R.id.iv_adapter_laud_account_icon);
            likeIcon  = (ImageView) rootView.findViewById(R.id.iv_adapter_laud_account_laud);
            nicknameText  = (TextView) rootView.findViewById(R.id.tv_adapter_laud_account_nickname);
            timeText  = (TextView) rootView.findViewById(R.id.tv_adapter_laud_account_time);
            bottomLine = rootView.findViewById(R.id.view_item_bottom_line);
            likeText = (TextView) rootView.findViewById(R.id.tv_adapter_laud);
            // Row taps go to the holder's onClick, which looks up the like when the tap happens.
            rootView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getLayoutPosition() gives the row's current position, so the like is read from the
            // list as it stands when tapped.
            CarCommentsData.CarLikesBean like = likes.get(HolderView.this.getLayoutPosition());
            Intent intent = new Intent(activity, ScanInfoActivity.class);
            intent.putExtra("CarCommentsDataCarLikesBean",like);
            intent.putExtra("from","treap");
            activity.startActivity(intent);
        }
    }
}
