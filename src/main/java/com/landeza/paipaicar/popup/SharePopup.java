/*
 * Full-screen share chooser with two share items and a cancel view. Each share item dismisses the
 * popup and then calls one side of the DualActionCallback: onSecondary for one and onPrimary for
 * the other. Cancel only dismisses. Releasing a touch above the pop_layout panel also dismisses
 * the popup.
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
import com.landeza.paipaicar.callback.DualActionCallback;

public class SharePopup extends PopupWindow {
    private View mDialogView;
    private Context context;
    private DualActionCallback callBack;

    public SharePopup(final Activity context, final DualActionCallback callBack) {
        super(context);
        this.context = context;
        this.callBack = callBack;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mDialogView = inflater.inflate(R.layout.popup_share, null);

        mDialogView.findViewById(R.id.ll_popup_share_wechat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
        		// Dismissing first means the callback runs with the chooser already closed.
        		SharePopup.this.dismiss();
                callBack.onSecondary();
            }
        });
        
        mDialogView.findViewById(R.id.ll_popup_share_moments).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
        		SharePopup.this.dismiss();
                callBack.onPrimary();
            }
        });
        
        // Cancel closes the chooser without calling either callback method.
        mDialogView.findViewById(R.id.tv_popup_share_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	SharePopup.this.dismiss();
            }
        });

        setContentView(mDialogView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setAnimationStyle(R.style.PopupWindow_Animation_Alpha);
        setBackgroundDrawable(context.getResources().getDrawable(android.R.color.transparent));
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        mDialogView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {

                // Top edge of the panel. A release at a smaller y, such as y 200 against a top of
                // 900, lands on the transparent area above the panel and closes the popup.
                int height = mDialogView.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                // Consumes every touch on the root, so only releases above the panel have any
                // effect here.
                return true;
            }
        });
    }
}
