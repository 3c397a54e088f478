/*
 * Full-screen single-button notice with an optional title, a message and a confirm label. The
 * confirm view calls onNotify on the NotifyCallback. The popup stays open after the click, so the
 * caller must dismiss it. Background touches are consumed, so they never close it.
 */
package com.landeza.paipaicar.popup;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.landeza.paipaicar.R;
import com.landeza.paipaicar.callback.NotifyCallback;

public class Prompt2Popup extends PopupWindow {
    private Context context;
    private View mPopupView;
    private TextView tv_popup_prompt_2_title;
    private TextView tv_popup_prompt_2_ctx;
    private TextView tv_popup_prompt_confirm;
    
    public Prompt2Popup(final Activity context, String title, String ctx, String confirm, String none, final NotifyCallback callBack) {
        super(context);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mPopupView = inflater.inflate(R.layout.popup_prompt_2, null);

        tv_popup_prompt_2_title = (TextView)mPopupView.findViewById(R.id.tv_popup_prompt_2_title);
        tv_popup_prompt_2_ctx =(TextView)mPopupView.findViewById(R.id.tv_popup_prompt_2_ctx);
        tv_popup_prompt_confirm =  (TextView)mPopupView.findViewById(R.id.tv_popup_prompt_confirm);
        
        // An empty or null title hides the title view entirely.
        if (TextUtils.isEmpty(title)) {
        	tv_popup_prompt_2_title.setVisibility(View.GONE);
        } else {
        	tv_popup_prompt_2_title.setText(title);
        }
        // An empty ctx leaves the message view with the layout's own text.
        if (!TextUtils.isEmpty(ctx)) {
        	tv_popup_prompt_2_ctx.setText(ctx);
        }
        tv_popup_prompt_confirm.setText(confirm);
        
        tv_popup_prompt_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This only notifies the callback; closing the popup has to happen in the callback
                // or its caller.
                callBack.onNotify();
            }
        });

        setContentView(mPopupView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setAnimationStyle(R.style.PopupWindow_Animation_Alpha);
        setBackgroundDrawable(context.getResources().getDrawable(android.R.color.transparent));
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        mPopupView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Swallows touches on the transparent background. The confirm view still gets its
                // clicks, because children handle touches before this listener.
                return true;
            }
        });
    }
}
