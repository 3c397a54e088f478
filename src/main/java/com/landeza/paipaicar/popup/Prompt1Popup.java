/*
 * Full-screen two-button prompt with an optional title, a message and left and right labels. The
 * left view calls onEnable and the right calls onDisable on the ToggleCallback. Neither button
 * dismisses the popup, so the caller owns closing it. Touches on the background are swallowed, so
 * tapping outside the buttons does not close it.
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
import com.landeza.paipaicar.callback.ToggleCallback;

public class Prompt1Popup extends PopupWindow {
    private Context context;
    private View mPopupView;
    private TextView tv_popup_prompt_1_title;
    private TextView tv_popup_prompt_1_ctx;
    private TextView tv_popup_prompt_left;
    private TextView tv_popup_prompt_right;
    
    public Prompt1Popup(final Activity context, String title, String ctx, String left, String right, final ToggleCallback callBack) {
        super(context);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mPopupView = inflater.inflate(R.layout.popup_prompt_1, null);

        tv_popup_prompt_1_title = (TextView)mPopupView.findViewById(R.id.tv_popup_prompt_1_title);
        tv_popup_prompt_1_ctx =(TextView)mPopupView.findViewById(R.id.tv_popup_prompt_1_ctx);
        tv_popup_prompt_left =  (TextView)mPopupView.findViewById(R.id.tv_popup_prompt_left);
        tv_popup_prompt_right =  (TextView)mPopupView.findViewById(R.id.tv_popup_prompt_right);
        
        // A null or empty title removes the title view from the layout instead of leaving blank
        // space.
        if (TextUtils.isEmpty(title)) {
        	tv_popup_prompt_1_title.setVisibility(View.GONE);
        } else {
        	tv_popup_prompt_1_title.setText(title);
        }
        // With an empty ctx, the message view keeps whatever text the layout gives it.
        if (!TextUtils.isEmpty(ctx)) {
        	tv_popup_prompt_1_ctx.setText(ctx);
        }
        // Labels are set as given, so a null label shows as empty text.
        tv_popup_prompt_left.setText(left);
        tv_popup_prompt_right.setText(right);
        
        tv_popup_prompt_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callBack.onEnable();
            }
        });
        tv_popup_prompt_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callBack.onDisable();
            }
        });

        setContentView(mPopupView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // Both dimensions match the parent, so the transparent root covers the screen and only the
        // layout's own content is visible.
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setAnimationStyle(R.style.PopupWindow_Animation_Alpha);
        setBackgroundDrawable(context.getResources().getDrawable(android.R.color.transparent));
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        mPopupView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Consuming every touch on the root stops background taps from doing anything. The
                // buttons still get their clicks, because child views handle touches before this
                // listener.
                return true;
            }
        });
    }
}
