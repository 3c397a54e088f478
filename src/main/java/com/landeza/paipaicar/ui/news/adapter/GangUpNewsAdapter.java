/*
 * Shows carpool chat summaries, one row per DetailsBean, and opens a chat on tap. bindHolder fills
 * the avatar, car logo, time, nickname, last message and unread badge from the bean at the row's
 * position. The holder's click handler reads the same data field by layout position. setData swaps
 * the list and redraws every row, and the click path then sees the new list because it reads the
 * adapter's field. A tap opens HXChatActivity only when App.isMobileBound() is true, and otherwise
 * opens LoginActivity.
 */
package com.landeza.paipaicar.ui.news.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.landeza.paipaicar.App;
import com.landeza.paipaicar.R;
import com.landeza.paipaicar.analytics.ApiClient;
import com.landeza.paipaicar.been.GangUpNewsData;
import com.landeza.paipaicar.ui.login.LoginActivity;
import com.landeza.paipaicar.ui.news.HXChatActivity;
import com.landeza.paipaicar.util.ImageOptions;

import java.util.List;

public class GangUpNewsAdapter extends RecyclerView.Adapter{
    private Context context;
    List<GangUpNewsData.DetailsBean> data;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((GangUpNewsViewHolder) holder,position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent,viewType);
    }

    public GangUpNewsAdapter(Context context, List<GangUpNewsData.DetailsBean> data) {
        this.context = context;
        this.data = data;
    }

    public GangUpNewsViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_gang_up_news,parent,false);
        return new GangUpNewsViewHolder(view);
    }

    public void bindHolder(GangUpNewsViewHolder holder, int position) {
        // A null bean skips all filling, so that row keeps whatever its recycled views last
        // showed, apart from the badge.
        GangUpNewsData.DetailsBean bean = data.get(position);
        // Hiding the badge before any check stops a recycled row from showing the previous bean's
        // count when this bean has none.
        holder.unreadCountView.setVisibility(View.INVISIBLE);
        if(bean!=null){
            // Only the exact string 男 selects the boy placeholder; any other value, including
            // null, gets the girl placeholder.
            if (TextUtils.equals("男", bean.getSex())) {
                ImageLoader.getInstance().displayImage(bean.getHeadLogo(),holder.avatarView, ImageOptions.getRoundedImageOptions(R.mipmap.car_picture_user_boy_img));
            }else {
                ImageLoader.getInstance().displayImage(bean.getHeadLogo(),holder.avatarView, ImageOptions.getRoundedImageOptions(R.mipmap.car_picture_user_girl_img));
            }

            ImageLoader.getInstance().displayImage(bean.getCarLogo(), holder.carLogoView, ImageOptions.getRoundedImageOptions(R.mipmap.car_picture_default_logo_img));
            holder.timeView.setText(bean.getDisplayTime());
            holder.nameView.setText(bean.getNickname());
            holder.contentView.setText(bean.getLastMessage());
            //消息未读数
            if (bean.getNewMsgNum()>0){
                holder.unreadCountView.setVisibility(View.VISIBLE);
                // Counts above 99 are capped in the text; e.g. 150 shows 99+, 7 shows 7, and 0 or
                // a negative count leaves the badge hidden.
                if (bean.getNewMsgNum()>99){
                    holder.unreadCountView.setText("99+");
                }else {
                    holder.unreadCountView.setText(""+bean.getNewMsgNum());
                }
            }
        }

    }

    @Override
    public int getItemCount() {
        // The row count follows whatever list was last passed to the constructor or setData.
        return data.size();
    }

    public void setData(List<GangUpNewsData.DetailsBean> data) {
        // The list is stored as given and every row rebinds through notifyDataSetChanged.
        this.data = data;
        notifyDataSetChanged();
    }

    class GangUpNewsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView avatarView;
        private TextView nameView;
        private ImageView carLogoView;
        private TextView timeView;
        private TextView contentView;
        private TextView unreadCountView;
        public GangUpNewsViewHolder(View itemView) {
            super(itemView);
            avatarView = (ImageView) itemView.findViewById(R.id.iv_adapter_gang_up_news_icon);
            nameView = (TextView) itemView.findViewById(R.id.tv_adapter_gang_up_news_name);
            carLogoView = (ImageView) itemView.findViewById(R.id.iv_adapter_gang_up_news_car_icon);
            timeView = (TextView) itemView.findViewById(R.id.tv_adapter_gang_up_news_time);
            contentView = (TextView) itemView.findViewById(R.id.tv_adapter_gang_up_news_ctx);
            unreadCountView = (TextView) itemView.findViewById(R.id.tv_adapter_gang_up_new_msg_num);
            // The whole row is the tap target, handled by this holder's onClick.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            ApiClient.logUserAction("SNS_APP_15-2");//点击拼车消息
            // getLayoutPosition() supplies the index into the current data list, so it has to match the list this
            // adapter is showing when the click lands.
            GangUpNewsData.DetailsBean bean = data.get(getLayoutPosition());
            if (bean != null) {
                // The chat screen receives the sender's id and nickname with chatType 1; without a
                // bound mobile, login opens instead.
                if (App.isMobileBound()){
                    Intent intent = new Intent(context, HXChatActivity.class);
                    intent.putExtra("userId",bean.getFromId());
                    intent.putExtra("userName",bean.getNickname());
                    intent.putExtra("chatType","1");
                    context.startActivity(intent);
                }else {
                    Intent intent = new Intent(context,LoginActivity.class);
                    context.startActivity(intent);
                }
            }
        }
    }
}
