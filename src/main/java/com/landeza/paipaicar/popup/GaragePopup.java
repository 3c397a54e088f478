/*
 * Shows a full-screen popup with a transparent background. Its close view logs an analytics action
 * and then dismisses, and a touch released above the pop_layout panel also dismisses it.
 * Construction follows the same order as the other popups here: inflate the layout, wire the
 * listeners, then set content, size, animation, background and soft-input mode.
 */
package com.landeza.paipaicar.popup;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.landeza.paipaicar.R;
import com.landeza.paipaicar.analytics.ApiClient;

/**
 * Description:车库界面
 */
public class GaragePopup extends PopupWindow {
    private View mDialogView;
    private Context context;


    public GaragePopup(Activity context) {
        super(context);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(context.LAYOUT_INFLATER_SERVICE);
        mDialogView = inflater.inflate(R.layout.popup_garage, null);
        mDialogView.findViewById(R.id.view_popup_garage_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action is logged before dismiss, so every close through this view is
                // recorded.
                ApiClient.logUserAction("SNS_APP_42-1");
                dismiss();
            }
        });
        mDialogView.findViewById(R.id.view_popup_garage_item_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        mDialogView.findViewById(R.id.view_popup_garage_item_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });


        this.setContentView(mDialogView);

        // Matching the parent in both directions lets the root view receive touches above the
        // panel for the outside-tap check.
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的动画效果
        this.setAnimationStyle(R.style.PopupWindow_Animation_Alpha);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(context.getResources().getDrawable(android.R.color.transparent));

        this.setSoftInputMode(INPUT_METHOD_NEEDED);
        // Replaces the mode set on the previous line; only adjust-resize stays in effect.
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mDialogView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Dismisses only on ACTION_UP with y above pop_layout's top, which is measured
                // from its parent, so taps on the panel itself keep the popup open.
                int top = mDialogView.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < top) {
                        GaragePopup.this.dismiss();
                    }
                }
                // Returning true claims the gesture from ACTION_DOWN, which is what lets the later
                // ACTION_UP reach this listener.
                return true;
            }
        });

    }


}
