/*
 * Lists the likes a user received, with each row showing the liker's avatar, nickname, time and a
 * like icon. Tapping the avatar logs an event and opens that member's personal page, while tapping
 * anywhere else on the row opens ScanInfoActivity with the like attached. setLikes swaps the list
 * and redraws everything. The last row hides its bottom divider.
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

/**点赞  Adatper*/

public class LaudAdapter extends RecyclerView.Adapter{
    private Activity activity;
    /**
     * Both binding and row clicks read this list, so a replacement must go through setLikes to
     * refresh the rows.
     */
    List<CarCommentsData.CarLikesBean> likes;

    public LaudAdapter(Activity activity, List<CarCommentsData.CarLikesBean> likes) {
        this.activity = activity;
        this.likes = likes;
    }

    @Override
    public int getItemCount() {
        return likes.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((HolderView) holder,position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent,viewType);
    }



    public HolderView createHolder(ViewGroup parent,int viewType){
        View view =  LayoutInflater.from(activity ).inflate(R.layout.adapter_laud,parent,false);
        return new HolderView(view);
    }
    public void bindHolder(final HolderView holder,int position){
        // Visibility is set in both branches because holders are recycled, so a row that was last
        // and then moves up must get its divider back. With 3 likes, only position 2 hides it.
        if (position == likes.size() - 1 ){
            holder.bottomLine.setVisibility(View.GONE);
        } else {
            holder.bottomLine.setVisibility(View.VISIBLE);
        }
        // Reset before the null check, so a null entry still shows the default avatar instead of a
        // recycled one.
        holder.iconView.setImageResource(R.mipmap.car_picture_user_girl_img);
        final CarCommentsData.CarLikesBean like = likes.get(position);
        if (like != null){
            holder.laudView.setImageResource(R.mipmap.car_picture_user_like_small_icon);
            // Replaces the default avatar with the liker's head image, using rounded options from
            // ImageOptions.
            ImageLoader.getInstance().displayImage(like.getHeadLogo(),holder.iconView, ImageOptions.getRoundedImageOptions(R.mipmap.car_picture_user_boy_img));
            holder.nicknameText.setText(like.getLikeUserName());
            holder.timeText.setText(like.getCreateTime());
            holder.laudText.setText("给了你一个");
            // A new listener per bind captures this row's like, and it takes the avatar tap
            // instead of the row's own listener.
            holder.iconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ApiClient.logUserAction("SNS_APP_30-1");
                    JsonUtil.openPersonalCenter(activity,like.getLikeMemberId(),like.getCarId());
                }
            });
        }
    }
    public class  HolderView extends  RecyclerView.ViewHolder implements View.OnClickListener{
        private ImageView iconView;
        private ImageView laudView;
        private TextView nicknameText;
        private TextView timeText;
        private View bottomLine;
        private TextView laudText;

        public HolderView(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.iv_adapter_laud_account_icon);
            laudView = (ImageView) itemView.findViewById(R.id.iv_adapter_laud_account_laud);
            nicknameText = (TextView) itemView.findViewById(R.id.tv_adapter_laud_account_nickname);
            timeText = (TextView) itemView.findViewById(R.id.tv_adapter_laud_account_time);
            bottomLine = itemView.findViewById(R.id.view_item_bottom_line);
            laudText = (TextView) itemView.findViewById(R.id.tv_adapter_laud);
            // One listener per holder, which reads the position when clicked and so follows
            // recycled rows.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getLayoutPosition gives the row's position as currently laid out, which indexes the
            // current likes list.
            CarCommentsData.CarLikesBean like = likes.get(getLayoutPosition());
            Intent intent = new Intent(activity,ScanInfoActivity.class);
            intent.putExtra("CarCommentsDataCarLikesBean",like);
            intent.putExtra("from","luad");
            activity.startActivity(intent);
        }
    }

    public void setLikes(List<CarCommentsData.CarLikesBean> likes) {
        this.likes = likes;
        // Redraws every row, since the whole list may have changed.
        notifyDataSetChanged();
    }
}
