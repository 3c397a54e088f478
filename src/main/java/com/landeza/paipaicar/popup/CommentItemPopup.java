/*
 * An action sheet for a single comment: chat with its author, report it, delete it, or cancel. The
 * constructor chooses which entries show from getIsMyComment, and each tap logs one or two action
 * codes through ApiClient.logUserAction. Chat opens HXChatActivity only when App.isMobileBound()
 * is true and otherwise sends the user to LoginActivity; report opens ReportActivity with the
 * comment attached; delete hands the comment back through CarCommentCallback. Every entry closes
 * the popup.
 */
package com.landeza.paipaicar.popup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.landeza.paipaicar.App;
import com.landeza.paipaicar.R;
import com.landeza.paipaicar.analytics.ApiClient;
import com.landeza.paipaicar.callback.CarCommentCallback;
import com.landeza.paipaicar.been.CarCommentsBean;
import com.landeza.paipaicar.ui.account.ReportActivity;
import com.landeza.paipaicar.ui.login.LoginActivity;
import com.landeza.paipaicar.ui.news.HXChatActivity;

public class CommentItemPopup extends PopupWindow {

	  private Context context;
	  
	  /** 评论view */
	  private View mDialogView;

	  /** 评论操作区域 */
	  private LinearLayout ll_popup_comment_item;
	  
	  /** 评论勾搭-文字控件 */
	  private TextView tv_popup_comment_gouda;
	  
	  /** 评论举报-文字控件 */
	  private TextView tv_popup_comment_report;
	  
	  /** 评论删除-文字控件 */
	  private TextView tv_popup_comment_delete;

	  /** 评论取消-文字控件 */
	  private TextView tv_popup_comment_cancel;

	  public CommentItemPopup(Activity context, final CarCommentsBean carCommentsBean, final CarCommentCallback callBack) {
	    super(context);
	    this.context = context;
	    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    mDialogView = inflater.inflate(R.layout.popup_comment_item, null);
	    // 评论操作区域
	    ll_popup_comment_item = (LinearLayout) mDialogView.findViewById(R.id.ll_popup_comment_item);
	    // 评论勾搭-文字控件
	    tv_popup_comment_gouda = (TextView) mDialogView.findViewById(R.id.tv_popup_comment_gouda);
	    // 评论举报-文字控件
	    tv_popup_comment_report = (TextView) mDialogView.findViewById(R.id.tv_popup_comment_report);
	    // 评论删除-文字控件
	    tv_popup_comment_delete = (TextView) mDialogView.findViewById(R.id.tv_popup_comment_delete);
	    // 评论取消-文字控件
	    tv_popup_comment_cancel = (TextView) mDialogView.findViewById(R.id.tv_popup_comment_cancel);
	    tv_popup_comment_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ApiClient.logUserAction("SNS_APP_28-5");
				ApiClient.logUserAction("SNS_APP_47-7");
				dismiss();
			}
	    });
	    // 评论是自己的,显示删除
	    if (carCommentsBean.getIsMyComment() == 1) {
	    	ll_popup_comment_item.setVisibility(View.GONE);
	    	tv_popup_comment_delete.setVisibility(View.VISIBLE);
	    }
	    
	    tv_popup_comment_delete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissed before the callback, so the popup is gone when the caller handles the
				// delete.
				dismiss();
				ApiClient.logUserAction("NS_APP_47-8");
				callBack.onCommentClicked(carCommentsBean, 0);
			}
		});
	    
	    tv_popup_comment_gouda.setOnClickListener(new OnClickListener() {
	    	@Override
	    	public void onClick(View v) {
	    		ApiClient.logUserAction("SNS_APP_28-4");
	    		ApiClient.logUserAction("SNS_APP_47-5");
	    		// Both branches start an activity and then dismiss, so the popup closes whichever
	    		// screen is opened.
	    		if (App.isMobileBound()) {
	    			Intent intent = new Intent(context, HXChatActivity.class);
	    			// The chat screen receives the author's id from getMemberExtraId, the display
	    			// name, and a chatType of "1" as extras.
	    			intent.putExtra("userId", carCommentsBean.getMemberExtraId());
					intent.putExtra("userName", carCommentsBean.getUserName());
	    			intent.putExtra("chatType", "1");
	    			context.startActivity(intent);
	    			dismiss();
	    		} else {
	    			Intent intent = new Intent(context, LoginActivity.class);
	    			context.startActivity(intent);
	    			dismiss();
	    		}
	    	}
	    });
	    tv_popup_comment_report.setOnClickListener(new OnClickListener() {
	    	@Override
	    	public void onClick(View v) {
	    		ApiClient.logUserAction("SNS_APP_28-2");
	    		ApiClient.logUserAction("SNS_APP_47-6");
	    		Intent intent = new Intent(context, ReportActivity.class);
    			// Putting the bean into an Intent extra requires CarCommentsBean to be
    			// Serializable or Parcelable.
    			intent.putExtra("commentItem", carCommentsBean);
	    		context.startActivity(intent);
	    		dismiss();
	    	}
	    });
	    // 设置弹出窗体的View
	    this.setContentView(mDialogView);
	    // 设置弹出窗体的宽
	    this.setWidth(LayoutParams.MATCH_PARENT);
	    // 设置弹出窗体的高
	    this.setHeight(LayoutParams.MATCH_PARENT);
	    
	    // 设置弹出窗体动画效果
	    this.setAnimationStyle(R.style.PopupWindow_Animation_Alpha);
	    // 设置弹出窗体的背景
	    this.setBackgroundDrawable(context.getResources().getDrawable(android.R.color.transparent));
	    
	    this.setSoftInputMode(PopupWindow.INPUT_METHOD_NEEDED);
	    // The later setSoftInputMode call replaces the earlier one, leaving
	    // SOFT_INPUT_ADJUST_RESIZE in effect.
	    this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	    // 点击内容区域上方时关闭弹窗
	    mDialogView.setOnTouchListener(new OnTouchListener() {
	      @Override
	      public boolean onTouch(View v, MotionEvent event) {

	        // Taps are measured against the top of pop_layout: a release with y smaller than that
	        // top closes the popup, and returning true for all events lets ACTION_UP arrive here
	        // at all.
	        int height = mDialogView.findViewById(R.id.pop_layout).getTop();
	        int y = (int) event.getY();
	        if (event.getAction() == MotionEvent.ACTION_UP) {
	          if (y < height) {
	            dismiss();
	          }
	        }
	        return true;
	      }
	    });

	  }
}
