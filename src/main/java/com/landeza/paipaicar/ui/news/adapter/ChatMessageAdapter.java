/*
 * Binds a list of HistoryMsgListBean chat entries to rows of one inflated layout that holds both
 * the other party's and the current user's bubbles, showing only the parts each message needs.
 * getView hides every container, then picks a branch. System card messages (isSystemMsg 1) show
 * either a notice line or a text bubble with an optional coloured link tail. Ordinary messages
 * show text or an image on the side given by their direction. Images wider than 270 pixels go
 * through scaleBitmap to 270 wide, keeping the aspect ratio, and tapping an image opens
 * showImageDialog. Taps on card text and on the other party's avatar reach the HistoryMsgCallback
 * given at construction, while setMessages and setOtherAvatar replace state and redraw the list.
 */
package com.landeza.paipaicar.ui.news.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.landeza.paipaicar.App;
import com.landeza.paipaicar.R;
import com.landeza.paipaicar.callback.HistoryMsgCallback;
import com.landeza.paipaicar.been.HistoryMsgListBean;
import com.landeza.paipaicar.util.ImageOptions;
import com.landeza.paipaicar.util.JsonUtil;
import com.landeza.paipaicar.ui.widget.ImagePreviewDialog;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.List;

public class ChatMessageAdapter extends BaseAdapter {
	private Activity activity;
	private List<HistoryMsgListBean> messages;
	
	/**
	 * Shared by all rows. loadedImage starts as a decoded drawable and is replaced by each
	 * synchronous load of a sending image in getView. scaledImage holds the latest scaleBitmap
	 * result from any row.
	 */
	Bitmap loadedImage, scaledImage;
	/**
	 * Avatar URL for the other party; it stays null until setOtherAvatar is called, and getView
	 * passes it as is to ImageLoader for every row.
	 */
	String otherAvatarUrl;
	/**
	 * Receives the message when card text is tapped, and null when the other party's avatar is
	 * tapped.
	 */
	HistoryMsgCallback listener;
	public ChatMessageAdapter(Activity activity,
			List<HistoryMsgListBean> messages,HistoryMsgCallback listener) {
		super();
		this.activity = activity;
		this.messages = messages;
		// Decodes a bundled drawable into the shared loadedImage field; getView overwrites it when
		// it loads a sending image.
		loadedImage = BitmapFactory.decodeResource(activity.getResources(), R.drawable._658_994);
		this.listener=listener;
	}

	public void setOtherAvatar(String otherAvatar) {
		this.otherAvatarUrl = otherAvatar;
		// Makes the visible rows rebind so that their otherIcon reloads from the new URL.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids follow the row position, not the message, so they shift when messages are inserted
		// or removed.
		return position;
	}
	@Override
	public View getView(int position, View v, ViewGroup parent) {
		ChatViewHolder holder;
		// A recycled row carries its ChatViewHolder in its tag, so the findViewById lookups run
		// only when a row is first inflated.
		if (v != null) {
			holder = (ChatViewHolder) v.getTag();
		} else {
			v = LayoutInflater.from(activity).inflate(R.layout.adapter_chart,
					parent, false);
			holder = new ChatViewHolder();
			holder.textContainer=(LinearLayout)v.findViewById(R.id.ll_adpater_chart_other_ctx);
			holder.imageContainer=(LinearLayout)v.findViewById(R.id.ll_adpater_chart_other_img);
			holder.noTimesView=(TextView)v.findViewById(R.id.tv_adpter_chat_no_times);
			holder.timeView=(TextView)v.findViewById(R.id.tv_adpter_chat_item_time);
			holder.takenView=(TextView)v.findViewById(R.id.tv_adpter_chat_has_take);
			holder.otherTextView = (TextView) v
					.findViewById(R.id.tv_adapter_chat_other_ctx);
			holder.meTextView = (TextView) v
					.findViewById(R.id.tv_adapter_chat_me_ctx);
			holder.meIcon = (ImageView) v
					.findViewById(R.id.iv_adapter_chat_me_icon);
			holder.otherIcon = (ImageView) v
					.findViewById(R.id.iv_adapter_chat_other_icon);
			holder.otherImage = (ImageView) v
					.findViewById(R.id.iv_adapter_chat_other_img);
			holder.meImage = (ImageView) v
					.findViewById(R.id.iv_adapter_chat_me_img);
			holder.sendingBar=(ProgressBar)v.findViewById(R.id.progress_bar);
			holder.imageProgressBar=(ProgressBar)v.findViewById(R.id.progress_bar_img);
			holder.meContainer=(RelativeLayout)v.findViewById(R.id.rl_adapter_me);
			holder.otherContainer=(RelativeLayout)v.findViewById(R.id.rl_adapter_other);
			holder.meTextContainer=(LinearLayout)v.findViewById(R.id.ll_adpater_chart_me_txt);
			holder.meImageContainer=(LinearLayout)v.findViewById(R.id.ll_adpater_chart_me_img);
			v.setTag(holder);
		}
		final HistoryMsgListBean msg=messages.get(position);
		// Every part starts hidden because a recycled row may still show another message's layout;
		// the branches below make visible only what the current message uses.
		holder.textContainer.setVisibility(View.GONE);
		holder.imageContainer.setVisibility(View.GONE);
		holder.noTimesView.setVisibility(View.GONE);
		holder.timeView.setVisibility(View.GONE);
		holder.takenView.setVisibility(View.GONE);
		holder.sendingBar.setVisibility(View.GONE);
		holder.imageProgressBar.setVisibility(View.GONE);
		holder.meContainer.setVisibility(View.GONE);
		holder.otherContainer.setVisibility(View.GONE);
		holder.meTextContainer.setVisibility(View.GONE);
		holder.meImageContainer.setVisibility(View.GONE);
		// Nor does a recycled row keep the card listener of the message it showed before.
		holder.otherTextView.setOnClickListener(null);
		
		// A null entry leaves every part hidden, so an empty row is returned.
		if(msg!=null){
			// Tapping the other party's avatar calls back with null rather than with the message.
			holder.otherIcon.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onHistoryMsg(null);
				}
			});
			
			holder.meIcon.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the current user's own personal center, with an empty third argument.
					JsonUtil.openPersonalCenter(activity,App.getCurrentUserId(), "");
				}
			});
			// Both avatars are loaded for every non-null row, using rounded options built on the
			// default user picture.
			ImageLoader.getInstance().displayImage(otherAvatarUrl, holder.otherIcon, ImageOptions.getRoundedImageOptions(R.mipmap.car_picture_user_boy_img));
			ImageLoader.getInstance().displayImage(App.userData.getUser().getLogo(), holder.meIcon, ImageOptions.getRoundedImageOptions(R.mipmap.car_picture_user_boy_img));

			// Card messages show nothing unless getChatCardMsg is non-null. Type "receive" with
			// direction 0 and non-empty text shows only the taken line, and type "send" shows a
			// text bubble on the side given by its direction.
			if(msg.getIsSystemMsg()==1){//系统消息
				if(msg.getChatCardMsg()!=null){
				    if(TextUtils.equals("receive", msg.getChatCardMsg().getType())){
				        if(msg.getChatCardMsg().getDirection()==0){
				            if(!TextUtils.isEmpty(msg.getChatCardMsg().getText())){
				                holder.takenView.setText(msg.getChatCardMsg().getText());
	                            holder.takenView.setVisibility(View.VISIBLE);
				            }
				        }
				    }
					if (TextUtils.equals("send",msg.getChatCardMsg().getType())) {
					    // Only sets the time text; timeView was hidden above and this branch does
					    // not make it visible.
					    if(!TextUtils.isEmpty(msg.getDisplayTime())){
	                        holder.timeView.setText(msg.getDisplayTime());
	                    }
					    if(msg.getChatCardMsg().getDirection()==0){//对方
		                    // Direction 0 puts the card in the other party's bubble; any other
		                    // value puts it on the current user's side.
		                    holder.otherContainer.setVisibility(View.VISIBLE);
		                    holder.textContainer.setVisibility(View.VISIBLE);
					        if(!TextUtils.isEmpty(msg.getChatCardMsg().getLinkText())){
		                    // The bubble text is the text followed by the link text. For example,
		                    // 10 characters of text and 4 of link text give a 14-character str,
		                    // and the colour span covers 10 to 14, the link part only.
		                    String str=msg.getChatCardMsg().getText()+msg.getChatCardMsg().getLinkText();
		                    String linkText=msg.getChatCardMsg().getLinkText();
                            // Color.parseColor throws IllegalArgumentException for a string it
                            // cannot parse, so getLinkColor must hold a colour such as #RRGGBB
                            // whenever linkText is non-empty.
                            SpannableStringBuilder builder = new SpannableStringBuilder(str);
                            // ForegroundColorSpan 为文字前景色，BackgroundColorSpan为文字背景色
                            ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.parseColor(msg.getChatCardMsg().getLinkColor()));
                            builder.setSpan(redSpan, str.length()-linkText.length(), str.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                            // Tapping forwards this same message to the callback.
                            ClickableSpan clickableSpan = new ClickableSpan() {
                                
                                @Override
                                public void onClick(View widget) {
                                    
                                    listener.onHistoryMsg(msg);
                                }
                            };
                            builder.setSpan(clickableSpan, str.length(), builder.length(),Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                            holder.otherTextView.setText(builder);
                            // LinkMovementMethod is what routes touches to ClickableSpans. The
                            // view-level listener below also forwards the message for taps
                            // anywhere on the text.
                            holder.otherTextView.setMovementMethod(LinkMovementMethod.getInstance());  
                            holder.otherTextView.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    listener.onHistoryMsg(msg);
                                }
                            });
                        }else{
                            // Without link text, the plain text is shown with no colour span, and
                            // its click listener stays cleared from the top of getView.
                            holder.otherTextView.setText(msg.getChatCardMsg().getText());
                        }
		                }else{//我
		                    holder.meContainer.setVisibility(View.VISIBLE);
		                    holder.meTextContainer.setVisibility(View.VISIBLE);
		                    
		                    ImageLoader.getInstance().displayImage(App.userData.getUser().getLogo(), holder.meIcon, ImageOptions.getRoundedImageOptions(R.mipmap.car_picture_user_boy_img));
	                        if(!TextUtils.isEmpty(msg.getChatCardMsg().getLinkText())){
		                    String str=msg.getChatCardMsg().getText()+msg.getChatCardMsg().getLinkText();
		                    String linkText=msg.getChatCardMsg().getLinkText();
		                    // Same text-plus-link layout as the incoming card, shown in
		                    // meTextView, and with the same getLinkColor requirement.
		                    SpannableStringBuilder builder = new SpannableStringBuilder(str);
		                    // ForegroundColorSpan 为文字前景色，BackgroundColorSpan为文字背景色
		                    ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.parseColor(msg.getChatCardMsg().getLinkColor()));
		                    builder.setSpan(redSpan, str.length()-linkText.length(), str.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		                    ClickableSpan clickableSpan = new ClickableSpan() {
		                        
		                        @Override
		                        public void onClick(View widget) {
		                            
		                        }
                            };
                            builder.setSpan(clickableSpan, str.length(), builder.length(),Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                            holder.meTextView.setText(builder);
                            holder.meTextView.setMovementMethod(LinkMovementMethod.getInstance());  
		                }else{
		                    holder.meTextView.setText(msg.getChatCardMsg().getText());
		                }
		                }
					}
				}
			}else{//非系统消息
			    // Ordinary messages show the time line whenever getDisplayTime is non-empty.
			    if(!TextUtils.isEmpty(msg.getDisplayTime())){
			        holder.timeView.setText(msg.getDisplayTime());
                    holder.timeView.setVisibility(View.VISIBLE);
                }
			    // Direction 0 is the other party; any other value is drawn on the current user's
			    // side. A type other than "txt" or "img" leaves only the empty side container
			    // visible.
			    if(msg.getDirection()==0){
			        ImageLoader.getInstance().displayImage(otherAvatarUrl, holder.otherIcon, ImageOptions.getRoundedImageOptions(R.mipmap.car_picture_user_boy_img));
	                holder.otherContainer.setVisibility(View.VISIBLE);
	                if(TextUtils.equals(msg.getType(),"txt")){
	                    holder.textContainer.setVisibility(View.VISIBLE);
	                    holder.otherTextView.setText(msg.getMsg());
	                }
	                if(TextUtils.equals(msg.getType(),"img")){
	                    holder.imageContainer.setVisibility(View.VISIBLE);
	                    // For incoming images, getMsg holds a URL that is passed to ImageLoader
	                    // and the preview dialog unchanged.
	                    holder.otherImage.setOnClickListener(new OnClickListener() {
	                        @Override
	                        public void onClick(View v) {
	                            showImageDialog(msg.getMsg(), 0);
	                        }
	                    });
	                    // Final copy of the holder so the asynchronous callback can reach this
	                    // row's ImageView.
	                    final ChatViewHolder vh = holder;
	                    ImageLoader.getInstance().displayImage(msg.getMsg(), holder.otherImage, ImageOptions.getImageOptions(0), new ImageLoadingListener() {
	                        @Override
	                        public void onLoadingStarted(String arg0, View arg1) {
	                        }
	
	                        @Override
	                        public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
	                        }
	
	                        @Override
	                        public void onLoadingComplete(String arg0, View arg1, Bitmap loadedImage) {
	                            if(loadedImage==null){
	                                return;
	                            }
	                            // For example, a 1080x720 image is scaled to 270 wide and
	                            // 720*(270/1080)=180 high. Images 270 wide or narrower are set as
	                            // loaded.
	                            if(loadedImage.getWidth()>270){
	                                int width=270;
	                                // The float division keeps the ratio; int division would give
	                                // 270/1080 = 0. The product is then truncated to an int.
	                                int height = (int)(loadedImage.getHeight()*((float)width/(float)loadedImage.getWidth()));
	                                scaledImage = scaleBitmap(loadedImage, width, height);
	                                vh.otherImage.setImageBitmap(scaledImage);
	                            }else{
	                                vh.otherImage.setImageBitmap(loadedImage);
	                            }
	                        }
	
	                        @Override
	                        public void onLoadingCancelled(String arg0, View arg1) {
	                        }
	                    });
	                }
			    }else{//我
			        holder.meContainer.setVisibility(View.VISIBLE);
			        if(TextUtils.equals(msg.getType(),"txt")){
			            holder.meTextContainer.setVisibility(View.VISIBLE);
			            holder.meTextView.setText(msg.getMsg());
			            // While isSending is set, the spinner beside the text is shown; otherwise
			            // it is hidden again.
			            if(msg.isSending){
			                holder.sendingBar.setVisibility(View.VISIBLE);
			            }
			            else{
			                holder.sendingBar.setVisibility(View.GONE);
			                if(msg.isSuccess){
			                }
			            }
			        }
			        if(TextUtils.equals(msg.getType(),"img")){
			            holder.meImageContainer.setVisibility(View.VISIBLE);
			            if(msg.isSending){
	                        holder.imageProgressBar.setVisibility(View.VISIBLE);
	                        // loadImageSync decodes on the calling thread, which is the UI thread
	                        // during getView, and stores the result in the shared loadedImage
	                        // field.
	                        loadedImage = ImageLoader.getInstance().loadImageSync("file://"+msg.getMsg());
	                        if(loadedImage!=null){
	                        	if(loadedImage.getWidth()>270){
		                            int width=270;
		                            int height = (int)(loadedImage.getHeight()*((float)width/(float)loadedImage.getWidth()));
		                            scaledImage = scaleBitmap(loadedImage, width, height);
		                            holder.meImage.setImageBitmap(scaledImage);
		                        }else{
		                            holder.meImage.setImageBitmap(loadedImage);
		                        }
		                        // The preview tap listener is set only when this synchronous load
		                        // returned a bitmap.
		                        holder.meImage.setOnClickListener(new OnClickListener() {
		                            @Override
		                            public void onClick(View v) {
		                                showImageDialog("file://"+msg.getMsg(), 0);
		                            }
		                        });
	                        }else{
	                        	// Fallback when ImageLoader returns null: the raw path is decoded
	                        	// directly. A missing file is only logged, and the ImageView keeps
	                        	// whatever it showed before.
	                        	try {
									Bitmap bitmap=BitmapFactory.decodeStream(new FileInputStream(msg.getMsg()));
									if(bitmap!=null){
										holder.meImage.setImageBitmap(bitmap);
									}
								} catch (FileNotFoundException e) {
									e.printStackTrace();
								}
	                        }
	                    }
	                    else{
	                        // Clears the text spinner; the image spinner was already hidden at the
	                        // top of getView.
	                        holder.sendingBar.setVisibility(View.GONE);
	                        // After sending ends, the image is loaded from the server when isSuccess
	                        // is true, and from its local file when the send failed.
	                        if(msg.isSuccess){
	                            holder.meImage.setOnClickListener(new OnClickListener() {
	                                @Override
	                                public void onClick(View v) {
	                                    showImageDialog(msg.getMsg(), 0);
	                                }
	                            });
	                            final ChatViewHolder vh = holder;
	                            ImageLoader.getInstance().displayImage(msg.getMsg(), holder.meImage, ImageOptions.getImageOptions(0), new ImageLoadingListener() {
	                                @Override
	                                public void onLoadingStarted(String arg0, View arg1) {
	                                }

	                                @Override
	                                public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
	                                }

	                                @Override
	                                public void onLoadingComplete(String arg0, View arg1, Bitmap loadedImage) {
	                                    if(loadedImage==null){
	                                        return;
	                                    }
	                                    if(loadedImage.getWidth()>270){
	                                        int width=270;
	                                        int height = (int)(loadedImage.getHeight()*((float)width/(float)loadedImage.getWidth()));
	                                        scaledImage = scaleBitmap(loadedImage, width, height);
	                                        vh.meImage.setImageBitmap(scaledImage);
	                                    }else{
	                                        vh.meImage.setImageBitmap(loadedImage);
	                                    }
	                                }

	                                @Override
	                                public void onLoadingCancelled(String arg0, View arg1) {
	                                }
	                            });
	                        }else{
	                            ImageLoader.getInstance().displayImage("file://"+msg.getMsg(), holder.meImage, ImageOptions.getImageOptions(0));
	                            holder.meImage.setOnClickListener(new OnClickListener() {
	                                @Override
	                                public void onClick(View v) {
	                                    showImageDialog("file://"+msg.getMsg(), 0);
	                                }
	                            });
	                        }
	                    }
	                }
			    }
			    
			}
		}
		
		return v;
	}


	/**
	 * Holds the views looked up once per inflated row; getView stores it as the row's tag.
	 */
	static class ChatViewHolder {
		LinearLayout textContainer;
		LinearLayout imageContainer;
		TextView noTimesView;
		TextView timeView;
		TextView takenView;
		TextView otherTextView;
		TextView meTextView;
		ImageView meIcon;
		ImageView otherIcon;
		ImageView otherImage;
		ImageView meImage;
		ProgressBar sendingBar;
		ProgressBar imageProgressBar;
		RelativeLayout meContainer;
		RelativeLayout otherContainer;
		LinearLayout meTextContainer;
		LinearLayout meImageContainer;
	}
	
	/**
	 * Keeps the caller's list reference rather than a copy, so the adapter reads whatever that
	 * list holds at each later bind.
	 */
	public void setMessages(List<HistoryMsgListBean> messages) {
		this.messages = messages;
		notifyDataSetChanged();
	}

	/**
	 * Shows the preview dialog, then sets its width to the display width after show(). id is
	 * passed through to create; every call here passes 0.
	 */
	void showImageDialog(String url, int id) {
		ImagePreviewDialog ipd = new ImagePreviewDialog();
		Dialog d = ipd.create(activity, url, id);
		d.show();
		Display defaultDisplay = activity.getWindowManager()
				.getDefaultDisplay();
		WindowManager.LayoutParams lp = d.getWindow().getAttributes();
		lp.width = defaultDisplay.getWidth();
		d.getWindow().setAttributes(lp);
	}

	/**
	 * Returns a new Bitmap of newWidth by newHeight, drawn through a scale matrix with filtering
	 * on, and leaves bm unchanged and owned by the caller. For example, 1080x720 to 270x180 gives
	 * scales of 0.25 on both axes.
	 */
	public static Bitmap scaleBitmap(Bitmap bm, int newWidth, int newHeight) {
		int width = bm.getWidth();
		int height = bm.getHeight();
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		return Bitmap
				.createBitmap(bm, 0, 0, width, height, matrix, true);
	}
}
