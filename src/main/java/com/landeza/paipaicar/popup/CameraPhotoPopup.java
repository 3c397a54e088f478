/*
 * A full-screen, transparent popup that offers taking a photo or picking from the album, plus
 * cancel, reusing the comment-item layout with its first two entries relabelled. Choosing either
 * option dismisses the popup and then calls onFirstAction or onSecondAction on the supplied
 * callback; cancel, or a tap released above pop_layout, only dismisses. All wiring happens in the
 * constructor, and the caller still has to show the popup.
 */
package com.landeza.paipaicar.popup;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.landeza.paipaicar.R;
import com.landeza.paipaicar.callback.TwoActionCallback;

public class CameraPhotoPopup extends PopupWindow {

	  private Context context;
	  
	  /** 弹窗view */
	  private View mDialogView;

	  /** 拍照-文字控件 */
	  private TextView tv_popup_comment_gouda;
	  
	  /** 相册选取-文字控件 */
	  private TextView tv_popup_comment_report;

	  /** 取消-文字控件 */
	  private TextView tv_popup_comment_cancel;
	  
	  

	  public CameraPhotoPopup(final Activity context,final TwoActionCallback callBack) {
	    super(context);
	    this.context = context;
	    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    // Inflated with no parent, so the layout's root size attributes are not applied; the
	    // window size comes from setWidth and setHeight below.
	    mDialogView = inflater.inflate(R.layout.popup_comment_item, null);
	    // 拍照-文字控件
	    tv_popup_comment_gouda = (TextView) mDialogView.findViewById(R.id.tv_popup_comment_gouda);
	    // 相册选取-文字控件
	    tv_popup_comment_report = (TextView) mDialogView.findViewById(R.id.tv_popup_comment_report);
	    // 取消-文字控件
	    tv_popup_comment_cancel = (TextView) mDialogView.findViewById(R.id.tv_popup_comment_cancel);
	    tv_popup_comment_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				 dismiss();
			}
	    });
	    
	    //设置拍照选图的文字
	    tv_popup_comment_gouda.setText("拍照"); 
	    tv_popup_comment_report.setText("相册选取");
	    
	    tv_popup_comment_gouda.setOnClickListener(new OnClickListener() {
	    	@Override
	    	public void onClick(View v) {
	    		// Dismissed before the callback runs, so the popup is already closed when the
	    		// caller's action begins.
	    		dismiss();
	    		callBack.onFirstAction();
	    	}
	    });
	    tv_popup_comment_report.setOnClickListener(new OnClickListener() {
	    	@Override
	    	public void onClick(View v) {
	    		dismiss();
	    		callBack.onSecondAction();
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
	    // Only the last setSoftInputMode call is kept, so the mode in effect is
	    // SOFT_INPUT_ADJUST_RESIZE.
	    this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	    // 点击内容区域上方时关闭弹窗
	    mDialogView.setOnTouchListener(new OnTouchListener() {
	      @Override
	      public boolean onTouch(View v, MotionEvent event) {

	        // Example: if pop_layout's top is at 900 px and the finger lifts at y = 400, the popup
	        // closes; a lift at y = 1000 falls on the content and does not.
	        int height = mDialogView.findViewById(R.id.pop_layout).getTop();
	        int y = (int) event.getY();
	        if (event.getAction() == MotionEvent.ACTION_UP) {
	          if (y < height) {
	            dismiss();
	          }
	        }
	        // Returning true for every event, including ACTION_DOWN, is what makes the later
	        // ACTION_UP reach this listener.
	        return true;
	      }
	    });

	  }

	
	
}
