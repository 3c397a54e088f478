/*
 * A full-screen, transparent popup that shows a member's rank, step and like counts and
 * description, with a step button and a go button. The owning activity builds it with a
 * ToggleCallback, fills the text through setViewValue and can hide or show the step button through
 * setHide and setShow. A tap on the step button calls onDisable and a tap on the go button logs an
 * action and calls onEnable; neither closes the popup, while a tap released above pop_layout does.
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
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.landeza.paipaicar.R;
import com.landeza.paipaicar.analytics.ApiClient;
import com.landeza.paipaicar.callback.ToggleCallback;
import com.landeza.paipaicar.been.LikeOrStep;
import com.landeza.paipaicar.ui.account.OtherGarageActivity;

public class GarageInfoPopup extends PopupWindow {

	  private Activity mContext;
	  
	  /** 弹窗view */
	  private View mDialogView;

	  /** 等级 */
	  private TextView tv_popup_garage_info_level;
	  
	  /** 踩的数量 */
	  private TextView tv_popup_garage_info_step_num;
	  
	  /** 顶的数量 */
	  private TextView tv_popup_garage_info_like_num;
	  
	  /** 描述 */
	  private TextView tv_popup_garage_info_which_more;
	  
	  /** 踩按钮  */
	  private ImageView iv_popup_garage_info_step;
	  
	  /** 前往按钮 */
	  private ImageView iv_popup_garage_info_gono;
	  
	  /**
	   * GONE also removes the button's space from the layout, unlike INVISIBLE; setShow restores
	   * it.
	   */
	  public void setHide(){
		  iv_popup_garage_info_step.setVisibility(View.GONE);
	  }
	  
	  public void setShow(){
		  iv_popup_garage_info_step.setVisibility(View.VISIBLE);
	  }

	  /**
	   * mContext is final so the click listeners created below can use it.
	   */
	  public GarageInfoPopup(final Activity mContext, final ToggleCallback callBack) {
	    super(mContext);
	    this.mContext = mContext;
	    LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    
	    mDialogView = inflater.inflate(R.layout.popup_garage_info, null);
	    
	    //点击  跳转到他人车库
	    mDialogView.findViewById(R.id.iv_popup_garage_info_gono).setOnClickListener(new OnClickListener() {
	    	@Override
	    	public void onClick(View v) {
	    		ApiClient.logUserAction("SNS_APP_43-1");
	    		 mContext.startActivity(new Intent(mContext,OtherGarageActivity.class));
	    		 dismiss();
	    		 mContext.finish();
	    	}
	    });
	    
	    // The views are looked up once here; setHide, setShow and setViewValue use these fields
	    // directly.
	    tv_popup_garage_info_level = (TextView) mDialogView.findViewById(R.id.tv_popup_garage_info_level);
	    tv_popup_garage_info_step_num = (TextView) mDialogView.findViewById(R.id.tv_popup_garage_info_step_num);
	    tv_popup_garage_info_like_num = (TextView) mDialogView.findViewById(R.id.tv_popup_garage_info_like_num);
	    tv_popup_garage_info_which_more = (TextView) mDialogView.findViewById(R.id.tv_popup_garage_info_which_more);
	    iv_popup_garage_info_step = (ImageView) mDialogView.findViewById(R.id.iv_popup_garage_info_step);
	    iv_popup_garage_info_gono = (ImageView) mDialogView.findViewById(R.id.iv_popup_garage_info_gono);
	    
	    iv_popup_garage_info_gono.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ApiClient.logUserAction("SNS_APP_43-2");
				callBack.onEnable();
			}
	    });
	    
	    // Only forwards to the callback; the popup remains visible, so the callback decides
	    // whether to dismiss it.
	    iv_popup_garage_info_step.setOnClickListener(new OnClickListener() {
	    	@Override
	    	public void onClick(View v) {
	    		callBack.onDisable();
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
	    this.setBackgroundDrawable(mContext.getResources().getDrawable(android.R.color.transparent));
	    
	    this.setSoftInputMode(PopupWindow.INPUT_METHOD_NEEDED);
	    // Of the two setSoftInputMode calls only the last one counts, so SOFT_INPUT_ADJUST_RESIZE
	    // is the mode used.
	    this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	    
	    // 点击内容区域上方时关闭弹窗
	    mDialogView.setOnTouchListener(new OnTouchListener() {
	      @Override
	      public boolean onTouch(View v, MotionEvent event) {

	        // Example: with pop_layout's top at 600 px, releasing at y = 250 closes the popup
	        // while releasing at y = 700 does not; returning true keeps the gesture coming to this
	        // listener.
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
	  
	  public void setViewValue(LikeOrStep likeOrStep) {
		  // With no member base info the method does nothing, so the views keep whatever text they
		  // last showed.
		  if (likeOrStep.getMemberBaseInfo() != null) {
			  tv_popup_garage_info_level.setText(likeOrStep.getMemberBaseInfo().getAppMemberRank());
			  tv_popup_garage_info_step_num.setText(likeOrStep.getMemberBaseInfo().getAppCarStepNum());
			  tv_popup_garage_info_like_num.setText(likeOrStep.getMemberBaseInfo().getAppCarLikeNum());
			  tv_popup_garage_info_which_more.setText(likeOrStep.getMemberBaseInfo().getAppMemberDesc());
		  }
	  }
}
