/*
 * Feeds a RecyclerView of conversation rows built from one NewsData, with system entries first and
 * friend entries after them. Positions below the system list's size map to system entries, and the
 * remaining positions map to friends at position minus that size. Each bind resets the row, then
 * fills the icon, name and badge, and sets a click listener on the content layout. Position 0
 * opens GangUpNewsActivity, other system positions open InteractionNewsActivity, and friend rows
 * open HXChatActivity only when App.isMobileBound() is true. setData replaces the NewsData and
 * redraws the list.
 */
package com.landeza.paipaicar.ui.news.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.landeza.paipaicar.App;
import com.landeza.paipaicar.R;
import com.landeza.paipaicar.analytics.ApiClient;
import com.landeza.paipaicar.been.NewsData;
import com.landeza.paipaicar.been.NewsData.FriendMsgListBean;
import com.landeza.paipaicar.been.NewsData.SysMsgListBean;
import com.landeza.paipaicar.util.ImageOptions;
import com.landeza.paipaicar.util.KeyboardUtil;
import com.landeza.paipaicar.ui.news.GangUpNewsActivity;
import com.landeza.paipaicar.ui.news.HXChatActivity;
import com.landeza.paipaicar.ui.news.InteractionNewsActivity;
import com.landeza.paipaicar.ui.news.NewsActivity;

public class NewsAdapter extends RecyclerView.Adapter {

    /**
     * Set from the NewsActivity passed in; it is used for inflating, colour lookups and starting
     * activities.
     */
    private Context context;

    /**
     * May be null, in which case getItemCount returns 0 and bindItemView is not reached.
     */
    NewsData data;

    public NewsAdapter(NewsActivity activity, NewsData data) {
        super();
        this.context = activity;
        this.data=data;
        
    }

    /**
     * Replaces the held NewsData; a null argument makes the list empty, since getItemCount() then returns 0.
     */
    public void setData(NewsData data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Sums the sizes of whichever lists are non-null. For example, 2 system entries and 5
        // friends give 7 rows, and with no friend list the same data gives 2.
        if(data!=null){
            if(data.getSysMsgList()!=null&&data.getFriendMsgList()!=null){//两个list都有数据
                return data.getSysMsgList().size()+data.getFriendMsgList().size();
            }else if(data.getFriendMsgList()!=null){//没有系统列表
                return data.getFriendMsgList().size();
            }else if(data.getSysMsgList()!=null){
                return data.getSysMsgList().size();
            }
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder comes from createHolder, so this cast holds.
        bindItemView((NewsViewHolder) holder, position);
    }

    public void bindItemView(final NewsViewHolder holder, final int position) {
        // Holders are recycled, so the red point, badge (with its layout padding) and message line
        // are reset before each bind; each branch turns on only what it needs.
        holder.redPointView.setVisibility(View.GONE);
        holder.numView.setVisibility(View.GONE);
        holder.numView.setPadding(KeyboardUtil.dpToPx(4), 0, KeyboardUtil.dpToPx(4), 0);
        holder.messageView.setVisibility(View.VISIBLE);
        
        // With a null or empty system list, position indexes the friend list directly, in the else
        // branch below.
        if(data.getSysMsgList()!=null&&data.getSysMsgList().size()>0){//有系统消息
            
            if(position<data.getSysMsgList().size()){//如果当前页面的position<系统的数量
                final SysMsgListBean sysItem=data.getSysMsgList().get(position);
                ImageLoader.getInstance().displayImage(sysItem.getIcon(), holder.iconView, ImageOptions.getRoundedImageOptions(0));
                holder.nameView.setText(sysItem.getTitle());
                holder.messageView.setVisibility(View.GONE);
                holder.nameView.setTextColor(context.getResources().getColor(R.color.color3));
                // The red point shows only when both getHasNewMsg and getIsShow equal 1.
                if(sysItem.getHasNewMsg()==1&&sysItem.getIsShow()==1){
                    holder.redPointView.setVisibility(View.VISIBLE);
                }
                // Each branch logs its own action code before starting its screen.
                if(position==0){//跳转拼车列表
                    holder.contentLayout.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            ApiClient.logUserAction("SNS_APP_12-2");
                            intent.setClass(context, GangUpNewsActivity.class);
                            context.startActivity(intent);
                        }
                    });
                }else{//跳转互动列表
                    holder.contentLayout.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            ApiClient.logUserAction("SNS_APP_12-3");
                            intent.setClass(context, InteractionNewsActivity.class);
                            context.startActivity(intent);
                        }
                    });
                }
                
            }else{//好友消息
                // The friend index is position minus the system count; for example, with 2 system
                // entries, position 3 shows friend 1.
                final FriendMsgListBean friend=data.getFriendMsgList().get(position-data.getSysMsgList().size());
                // A sex equal to "男" picks the boy placeholder; any other value, null included,
                // picks the girl placeholder, because TextUtils.equals handles null.
                if (TextUtils.equals("男", friend.getSex())) {
                    ImageLoader.getInstance().displayImage(friend.getHeadLogo(), holder.iconView, ImageOptions.getRoundedImageOptions(R.mipmap.car_picture_user_boy_img));
                }else{
                    ImageLoader.getInstance().displayImage(friend.getHeadLogo(), holder.iconView, ImageOptions.getRoundedImageOptions(R.mipmap.car_picture_user_girl_img));
                }
                holder.nameView.setText(friend.getNickname());
                
                holder.messageView.setText(friend.getLastMessage());
                holder.nameView.setTextColor(context.getResources().getColor(R.color.color4));
                // Counts from 1 to 99 show as the plain number. Above 99 the text gets a "+"
                // suffix (150 shows "150+") and 2dp of vertical padding. Zero or negative counts
                // leave the badge hidden.
                if(friend.getNewMsgNum()>0){
                    String num=friend.getNewMsgNum()+"";
                    if(friend.getNewMsgNum()>99){
                        num=friend.getNewMsgNum()+"+";
                        holder.numView.setPadding(KeyboardUtil.dpToPx(4), KeyboardUtil.dpToPx(2), KeyboardUtil.dpToPx(4), KeyboardUtil.dpToPx(2));
                    }
                    holder.numView.setText(num);
                    holder.numView.setVisibility(View.VISIBLE);
                }
                
                // Opens the chat only when App.isMobileBound() is true, passing the friend's id,
                // nickname and chatType "1"; unlike the friend-only branch below, it logs no
                // action.
                holder.contentLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(App.isMobileBound()){
                            Intent intent = new Intent(context, HXChatActivity.class);
                            intent.putExtra("userId", friend.getFromId());
                            intent.putExtra("userName", friend.getNickname());
                            intent.putExtra("chatType", "1");
                            context.startActivity(intent);
                        }
                    }
                });
            }
 
        }else{//单独显示好友内容
            // Friend-only layout: rows are filled exactly as in the friend branch above.
            final FriendMsgListBean friend=data.getFriendMsgList().get(position);
            if (TextUtils.equals("男", friend.getSex())) {
                ImageLoader.getInstance().displayImage(friend.getHeadLogo(), holder.iconView, ImageOptions.getRoundedImageOptions(R.mipmap.car_picture_user_boy_img));
            }else{
                ImageLoader.getInstance().displayImage(friend.getHeadLogo(), holder.iconView, ImageOptions.getRoundedImageOptions(R.mipmap.car_picture_user_girl_img));
            }
            holder.nameView.setText(friend.getNickname());
            
            holder.messageView.setText(friend.getLastMessage());
            holder.nameView.setTextColor(context.getResources().getColor(R.color.color4));
            if(friend.getNewMsgNum()>0){
                String num=""+friend.getNewMsgNum();
                if(friend.getNewMsgNum()>99){
                    num=friend.getNewMsgNum()+"+";
                    holder.numView.setPadding(KeyboardUtil.dpToPx(4), KeyboardUtil.dpToPx(2), KeyboardUtil.dpToPx(4), KeyboardUtil.dpToPx(2));
                }
                holder.numView.setText(num);
                holder.numView.setVisibility(View.VISIBLE);
            }
            
            holder.contentLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Logged before the bound check, so it is recorded even when no chat opens.
                    ApiClient.logUserAction("SNS_APP_12-4");
                    if(App.isMobileBound()){
                        Intent intent = new Intent(context, HXChatActivity.class);
                        intent.putExtra("userId", friend.getFromId());
                        intent.putExtra("userName", friend.getNickname());
                        intent.putExtra("chatType", "1");
                        context.startActivity(intent);
                    }
                }
            });
        }
        
    }
    
   /**
    * Caches the row's views, which are looked up once when createHolder inflates adapter_news.
    */
   class NewsViewHolder extends RecyclerView.ViewHolder implements OnClickListener, OnLongClickListener {

        public TextView deleteView;
        public RelativeLayout contentLayout;
        public ImageView iconView;
        public TextView nameView;
        public TextView messageView;
        public TextView redPointView;
        public TextView numView;
        public TextView numPlusView;

        public NewsViewHolder(View v) {
            super(v);
            this.deleteView = (TextView) v.findViewById(R.id.adapter_news_tv_delete);
            this.contentLayout = (RelativeLayout) v.findViewById(R.id.adapter_news_rl);
            this.iconView = (ImageView) v.findViewById(R.id.iv_adapter_news_icon);
            this.nameView = (TextView) v.findViewById(R.id.tv_adapter_news_name);
            this.messageView = (TextView) v.findViewById(R.id.tv_adapter_news_ctx);
            this.redPointView = (TextView) v.findViewById(R.id.tv_adapter_news_red_point);
            this.numView=(TextView) v.findViewById(R.id.tv_adapter_news_num);
            this.numPlusView=(TextView) v.findViewById(R.id.tv_adapter_news_num_plus);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.adapter_news_rl:
                // getAdapterPosition returns -1 (NO_POSITION) while a layout is pending, which
                // falls to the default case and does nothing.
                int position = getAdapterPosition();
                Intent intent = new Intent();
                // Positions 0 and 1 map to the same screens and log codes as the first two system
                // rows in bindItemView.
                switch (position) {
                    case 0:
                        ApiClient.logUserAction("SNS_APP_12-2");
                        intent.setClass(context, GangUpNewsActivity.class);
                        context.startActivity(intent);
                        break;
                    case 1:
                        ApiClient.logUserAction("SNS_APP_12-3");
                        intent.setClass(context, InteractionNewsActivity.class);
                        context.startActivity(intent);
                        break;
                    default:
                        break;
                }
                break;
                case R.id.adapter_news_tv_delete:
                NewsAdapter.this.notifyItemRemoved(getAdapterPosition());
                break;
            }
        }

        @Override
        public boolean onLongClick(View v) {
            switch (v.getId()) {
                case R.id.adapter_news_rl:
                    
                    break;
            }
            // Returning false leaves the long press unconsumed.
            return false;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * Inflates with attachToRoot false so that the RecyclerView attaches the row itself; viewType
     * is ignored because every row uses one layout.
     */
    public NewsViewHolder createHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.adapter_news, parent, false);
        return new NewsViewHolder(v);
    }

}
