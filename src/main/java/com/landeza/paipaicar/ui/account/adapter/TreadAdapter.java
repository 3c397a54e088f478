/*
 * Shows a list of likes in a RecyclerView, each row with the liker's avatar, name, time, like text
 * and a divider line. Rows are display only, with no click listeners, and the list reference has
 * no setter.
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
import com.landeza.paipaicar.been.CarCommentsData;
import com.landeza.paipaicar.util.ImageOptions;

import java.util.List;

/**
 * Adapter for a list of likes. The constructor sets the context used to inflate rows and the list
 * that is counted and shown.
 */
public class TreadAdapter extends RecyclerView.Adapter {

    private Context context;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindView((HolderView) holder,position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolderView(parent, viewType);
    }

    /**
     * Must not be null, because getItemCount and bindView both call methods on it.
     */
    List<CarCommentsData.CarLikesBean> likes;

    public TreadAdapter(Context context, List<CarCommentsData.CarLikesBean> likes) {
        this.context = context;
        this.likes = likes;
    }

    public HolderView createHolderView(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.adapter_laud, parent, false);
        return new HolderView(rootView);
    }

    public void bindView(HolderView holder, int position) {
        // The divider is hidden only under the last row. With 3 likes, for example, positions 0
        // and 1 show it and position 2 hides it. Both branches set it because rows are recycled.
        if (position == likes.size()-1){
            holder.bottomLine.setVisibility(View.GONE);
        } else {
            holder.bottomLine.setVisibility(View.VISIBLE);
        }
        // Reset to a fixed avatar before the entry is checked. A null entry shows this image
        // instead of a previous row's avatar, and for a real entry the image loader replaces it.
        holder.avatarView.setImageResource(R.mipmap.car_picture_user_girl_img);
        CarCommentsData.CarLikesBean like = likes.get(position);
        if (like!=null){
            // Set only for non-null entries, like the texts below, so a null entry keeps the
            // recycled row's icon and texts.
            holder.likeIcon.setImageResource(R.mipmap.car_picture_user_bed_small_icon);
            ImageLoader.getInstance().displayImage(like.getHeadLogo(),holder.avatarView, ImageOptions.getRoundedImageOptions(R.mipmap.car_picture_user_boy_img));
            holder.nicknameText.setText(like.getLikeUserName());
            holder.timeText.setText(like.getCreateTime());
            holder.likeCtxText.setText(like.getLikeCtx());
        }
    }

    @Override
    public int getItemCount() {
        return likes.size();
    }

    public class HolderView extends RecyclerView.ViewHolder {

        private ImageView avatarView;
        private ImageView likeIcon;
        private TextView nicknameText;
        private TextView timeText;
        private TextView likeCtxText;
        private View bottomLine;

        public HolderView(View rootView) {
            super(rootView);
            avatarView  = (ImageView) rootView.findViewById(R.id.iv_adapter_laud_account_icon);
            likeIcon  = (ImageView) rootView.findViewById(R.id.iv_adapter_laud_account_laud);
            nicknameText  = (TextView) rootView.findViewById(R.id.tv_adapter_laud_account_nickname);
            timeText  = (TextView) rootView.findViewById(R.id.tv_adapter_laud_account_time);
            bottomLine = rootView.findViewById(R.id.view_item_bottom_line);
            likeCtxText = (TextView) rootView.findViewById(R.id.tv_adapter_laud);
        }
    }
}
