/*
 * Shows a list of car comments in a RecyclerView, one inflated row per entry, and reports taps
 * back through a callback. onCreateViewHolder and onBindViewHolder only forward to
 * createHolderView and bindView. Those methods inflate the row layout and fill its views from the
 * comment at that position. Each tap passes the bound comment and a number for the tapped view to
 * onCommentClicked: 0 for the avatar, 1 for the like icon or like area, and 2 for the whole row.
 * setComments swaps the list and redraws every row.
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
import com.landeza.paipaicar.analytics.ApiClient;
import com.landeza.paipaicar.callback.CarCommentCallback;
import com.landeza.paipaicar.been.CarCommentsBean;
import com.landeza.paipaicar.util.ImageOptions;

import java.util.List;

public class MoreCommentsAdapter extends RecyclerView.Adapter {

    /**
     * Used only to get the LayoutInflater for new rows.
     */
    private Context context;

    /**
     * Read by bindView and getItemCount, so it must not be null once the list is drawn, since
     * getItemCount calls size() on it.
     */
    private List<CarCommentsBean> comments;

    private CarCommentCallback listener;

    /**
     * The cast holds because onCreateViewHolder only ever returns HolderView instances.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindView((HolderView) holder,position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolderView(parent, viewType);
    }


    public MoreCommentsAdapter(Context context, List<CarCommentsBean> comments,CarCommentCallback listener) {
        this.context = context;
        this.comments = comments;
        this.listener = listener;
    }

    /**
     * Stores the given reference itself, so later changes made to that list show up at the next
     * redraw.
     */
    public void setComments(List<CarCommentsBean> comments) {
        this.comments = comments;
        notifyDataSetChanged();
    }

    public MoreCommentsAdapter.HolderView createHolderView(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.adapter_more_comments, parent, false);
        return new MoreCommentsAdapter.HolderView(rootView);
    }

    public void bindView(final MoreCommentsAdapter.HolderView holder, int position) {
        // The comment is final so the click listeners below can capture it. A null entry leaves
        // the views showing what the recycled holder showed before, and its listeners still pass
        // null to the callback.
        final CarCommentsBean comment = comments.get(position);
        if (comment!=null){
            ImageLoader.getInstance().displayImage(comment.getHeadLogo(),holder.avatarView, ImageOptions.getRoundedImageOptions(R.mipmap.car_picture_user_boy_img));
            holder.nameText.setText(comment.getUserName());
            holder.timeText.setText(comment.getTime());
            // A getIsMyLike() value of 1 shows the selected like icon and any other value shows
            // the unchecked one, so both branches reset a recycled row.
            if (comment.getIsMyLike() == 1)
                holder.likeIcon.setImageResource(R.mipmap.car_picture_like_select);
            else {
                holder.likeIcon.setImageResource(R.mipmap.car_picture_like_unchecked);
            }
            // Concatenating with an empty string turns the count into text, because an int passed
            // straight to setText would be taken as a string resource id.
            holder.likeCountText.setText(""+comment.getGoodNum());
            holder.contentText.setText(comment.getCommentCtx());
        }

        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCommentClicked(comment,2);
            }
        });

        holder.avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApiClient.logUserAction("SNS_APP_28-6");
                listener.onCommentClicked(comment,0);
            }
        });

        // Tapping the icon logs two actions before the callback, while tapping the surrounding
        // like layout below reports the same code 1 without logging.
        holder.likeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApiClient.logUserAction("SNS_APP_28-1");
                ApiClient.logUserAction("SNS_APP_28-3");
                listener.onCommentClicked(comment,1);
            }
        });

        holder.likeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCommentClicked(comment,1);
            }
        });
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    public class HolderView extends RecyclerView.ViewHolder {

        private ImageView avatarView;
        private ImageView likeIcon;
        private TextView nameText;
        private TextView timeText;
        private TextView likeCountText;
        private TextView contentText;

        private View rootView;

        private LinearLayout likeLayout;

        public HolderView(View rootView) {
            super(rootView);
            this.rootView = rootView;
            avatarView  = (ImageView) rootView.findViewById(R.id.iv_adapter_more_comments_icon);
            likeIcon  = (ImageView) rootView.findViewById(R.id.iv_adapter_more_comments_like);
            nameText  = (TextView) rootView.findViewById(R.id.tv_adapter_more_comments_name);
            timeText  = (TextView) rootView.findViewById(R.id.tv_adapter_more_comments_time);
            likeCountText  = (TextView) rootView.findViewById(R.id.tv_adapter_more_comments_num);
            contentText  = (TextView) rootView.findViewById(R.id.tv_adapter_more_comments_ctx);
            likeLayout = (LinearLayout) rootView.findViewById(R.id.ll_adapter_more_comments_like);
        }
    }
}
