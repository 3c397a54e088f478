/*
 * Lists interaction messages, each row showing an icon, an optional title, a time and a body
 * assembled from styled text segments. bindHolder turns a MessagesBean's segments into one
 * spannable, adding underline, colour and click spans per segment. It wires row and text taps only
 * when some segment is clickable. Every tap path ends in openTarget, which logs the action and
 * picks the screen to open from the message type. setMessages replaces the list and redraws all
 * rows.
 */
package com.landeza.paipaicar.ui.news.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.landeza.paipaicar.App;
import com.landeza.paipaicar.R;
import com.landeza.paipaicar.analytics.ApiClient;
import com.landeza.paipaicar.been.InteractionNewsData;
import com.landeza.paipaicar.callback.MarkerInterface;
import com.landeza.paipaicar.ui.account.MoreCommentsActivity;
import com.landeza.paipaicar.ui.account.MyCarGarageActivity;
import com.landeza.paipaicar.ui.login.LoginActivity;
import com.landeza.paipaicar.ui.news.HXChatActivity;
import com.landeza.paipaicar.util.ImageOptions;
import com.landeza.paipaicar.util.KeyboardUtil;

import java.util.List;

public class InteractionNewsAdapter extends RecyclerView.Adapter {
    private List<InteractionNewsData.MessagesBean> messages;
    private Context context;
    private MarkerInterface listener;

    public InteractionNewsAdapter(Context context,List<InteractionNewsData.MessagesBean> messages,MarkerInterface listener) {
        this.context = context;
        this.messages = messages;
        this.listener = listener;
    }

    public void setMessages(List<InteractionNewsData.MessagesBean> messages) {
        this.messages = messages;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((InteractionNewsViewHolder) holder,position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent,viewType);
    }

    public InteractionNewsViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this.context).inflate(R.layout.adapter_interaction_news, parent, false);
        return new InteractionNewsViewHolder(view);
    }

    public void bindHolder(InteractionNewsViewHolder holder, int position) {
        // The message is final so that the span and the listeners created below can capture it.
        final InteractionNewsData.MessagesBean message = messages.get(position);

        //默认隐藏标题
        holder.titleView.setVisibility(View.GONE);
        // A reused row drops the listeners of the message it showed before.
        holder.itemLayout.setOnClickListener(null);
        holder.contentView.setOnClickListener(null);
        if (message!=null){
            ImageLoader.getInstance().displayImage(message.getIcon(),holder.iconView,ImageOptions.getRoundedImageOptionsWithRadius(0, KeyboardUtil.dpToPx(2.0F)));

            //设置title
            if (!TextUtils.isEmpty(message.getTitle())){
                holder.titleView.setText(message.getTitle());
                holder.titleView.setVisibility(View.VISIBLE);
            }
            //设置日期
            holder.dateView.setText(message.getDisplayTime());

            // Null or empty contents leave the body text untouched, so a recycled row still shows
            // the text of the message it held before.
            if (message.getContents()!=null &&  message.getContents().size()>0){
                //设置留言
                SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
                // start marks where the current segment begins, and each span runs from start to
                // the builder's new length, so it covers only that segment. E.g. segments "Tom "
                // and "liked your car" give spans [0,4) and [4,18).
                int start = 0;
                for (InteractionNewsData.MessagesBean.ContentsBean s : message.getContents()){
                    stringBuilder.append(s.getText());
                    if (s.getStyle() == 1){//设置下划线
                        // EXCLUSIVE_EXCLUSIVE keeps text appended later at the boundary from being
                        // pulled into this segment's span.
                        stringBuilder.setSpan(new UnderlineSpan(),start,stringBuilder.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    //设置点击事件
                    if (s.getCanClick() == 1){
                        stringBuilder.setSpan(new ClickableSpan() {
                            @Override
                            public void onClick(View widget) {
                                openTarget(message);
                            }
                        },start,stringBuilder.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        // Row and text click listeners are only set when a segment is clickable;
                        // the bind clears them first.
                        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                openTarget(message);
                            }
                        });
                        holder.contentView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                openTarget(message);
                            }
                        });
                    }
                    //设置字体颜色
                    stringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor(s.getColor())),start,stringBuilder.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    start = stringBuilder.length();
                }
                holder.contentView.setText(stringBuilder);
                // LinkMovementMethod is what routes taps on the text to the ClickableSpan.
                holder.contentView.setMovementMethod(LinkMovementMethod.getInstance());

            }

        }
    }

    /**
     * 点击事件
     */
    private void openTarget(InteractionNewsData.MessagesBean message){
        ApiClient.logUserAction("SNS_APP_17-2");//点击互动消息
        // One Intent is created and given its target class in each case. Types that aren't listed,
        // such as 4, fall out of the switch and open nothing, though the action is still logged.
        Intent i = new Intent();
        switch (message.getType()){
            // Types 1 and 2 open the same garage screen and differ only in the position extra: 2
            // for type 1 and 1 for type 2.
            case 1:
                i.setClass(context, MyCarGarageActivity.class);
                i.putExtra("position",2);
                context.startActivity(i);
                break;
            case 2:
                i.setClass(context, MyCarGarageActivity.class);
                i.putExtra("position",1);
                context.startActivity(i);
                break;
            case 3://私聊

                // As in the carpool list, a chat needs a bound mobile; otherwise the login screen
                // opens.
                if (App.isMobileBound()){
                    i.setClass(context, HXChatActivity.class);
                    i.putExtra("userId",message.getFromId());
                    i.putExtra("userName",message.fromName);
                    i.putExtra("chatType","1");
                    context.startActivity(i);
                }else {
                    i.setClass(context, LoginActivity.class);
                    context.startActivity(i);
                }

                break;
            case 5://评论
            case 6://评论
                // Types 5 and 6 both open the comments screen for the message's car and comment
                // ids.
                i.setClass(context,MoreCommentsActivity.class);
                i.putExtra("carId",message.getCarId());
                i.putExtra("commentID",message.getCommentId());
                context.startActivity(i);
                break;
            // Types 7 through 10 fall through to one branch that opens the garage without a
            // position extra.
            case 7:

            case 8:

            case 9:

            case 10:

                i.setClass(context,MyCarGarageActivity.class);
                context.startActivity(i);
                break;
        }
    }

    @Override
    public int getItemCount() {
        // The row count follows whatever list was last passed to the constructor or setMessages.
        return messages.size();
    }

    /**
     * Holds the row's views. Taps reach openTarget through the listeners that bindHolder sets on
     * the row layout, the text view and the clickable spans.
     */
    class InteractionNewsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView dateView;
        private TextView titleView;
        private TextView contentView;
        private ImageView iconView;
        private LinearLayout itemLayout;

        public InteractionNewsViewHolder(View itemView) {
            super(itemView);
            dateView = (TextView) itemView.findViewById(R.id.tv_interaction_news_date);
            titleView = (TextView) itemView.findViewById(R.id.tv_interaction_news_title);
            contentView = (TextView) itemView.findViewById(R.id.tv_interaction_news_ctx);
            iconView = (ImageView) itemView.findViewById(R.id.iv_interaction_news_icon);
            itemLayout = (LinearLayout) itemView.findViewById(R.id.ll_item);
        }

        /**
         * 监听所有互动消息点击事件
         */
        @Override
        public void onClick(View v) {
            InteractionNewsData.MessagesBean message = messages.get(getLayoutPosition());
            if (message!=null){
               openTarget(message);
            }
        }
    }
}
