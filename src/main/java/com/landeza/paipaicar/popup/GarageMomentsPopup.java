/*
 * Shows a full-screen text entry popup with a transparent background. Tapping send hands the
 * trimmed text to the TextCallback, hides the keyboard, clears the field and dismisses; an empty
 * entry only raises a toast. Releasing a touch above the pop_layout panel also dismisses it. The
 * send listener reads et_ohter_garage_input and imm, which the constructor assigns only after
 * registering it, so both are set by the time any click can arrive.
 */
package com.landeza.paipaicar.popup;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.landeza.paipaicar.R;
import com.landeza.paipaicar.callback.TextCallback;

/**
 * Description:车库动态
 */
public class GarageMomentsPopup extends PopupWindow {
    private View mDialogView;
    private Context context;
    private EditText et_ohter_garage_input;
    /**
     * Taken from the application context in the constructor and used by the send handler to close
     * the keyboard.
     */
    InputMethodManager imm;

    public GarageMomentsPopup(final Activity context, final TextCallback callBack) {
        super(context);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(context.LAYOUT_INFLATER_SERVICE);
        mDialogView = inflater.inflate(R.layout.popup_moments, null);
        mDialogView.findViewById(R.id.tv_popup_moments_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed, so input made only of spaces counts as empty and the popup stays open.
                String str = et_ohter_garage_input.getText().toString().trim();
                if (TextUtils.isEmpty(str)) {
                    Toast.makeText(context, R.string.error_input_msg, Toast.LENGTH_SHORT).show();
                } else {
                    callBack.onTextResult(str);
                    // The keyboard is closed before dismiss, while the field still has its window
                    // token.
                    imm.hideSoftInputFromWindow(et_ohter_garage_input.getWindowToken(), 0);
                    // Cleared so the field starts empty the next time this popup is shown.
                    et_ohter_garage_input.setText("");
                    dismiss();
                }
            }
        });

        // Focusable so the EditText inside the popup can take keyboard input.
        setFocusable(true);
        et_ohter_garage_input=(EditText)mDialogView.findViewById(R.id.et_ohter_garage_input);
        imm=(InputMethodManager)context.getApplicationContext().getSystemService(context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(et_ohter_garage_input.getWindowToken(), 0);


        this.setContentView(mDialogView);

        // Full-screen in both directions, so the root view spans the area above the panel and its
        // touch listener can catch taps there.
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的动画效果
        this.setAnimationStyle(R.style.PopupWindow_Animation_Alpha);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(context.getResources().getDrawable(android.R.color.transparent));

        this.setSoftInputMode(INPUT_METHOD_NEEDED);
        // This call replaces the mode set on the line above, leaving only adjust-resize in effect.
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mDialogView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The release point's y is in mDialogView coordinates, and pop_layout's top is
                // measured from its parent, so a release above the panel dismisses while taps on
                // the panel do not.
                int top = mDialogView.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < top) {
                        GarageMomentsPopup.this.dismiss();
                    }
                }
                // Returning true claims the gesture from ACTION_DOWN onward, which is needed for
                // the ACTION_UP to reach this listener.
                return true;
            }
        });

    }

    /**
     * A message with what 0 clicks the input field and forces the keyboard open on mDialogView;
     * other codes fall through with no effect.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    et_ohter_garage_input.performClick();
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(mDialogView, InputMethodManager.SHOW_FORCED);

                    break;
            }
        }
    };
}
