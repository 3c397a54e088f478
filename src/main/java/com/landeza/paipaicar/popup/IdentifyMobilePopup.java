/*
 * Asks the user to confirm a phone number by typing its four middle digits between a known first
 * three and last four. As the user types, tv_identify_mobile mirrors the input spaced out, with
 * underscores for the digits still missing. The left button checks that exactly four characters
 * were entered and then passes the rebuilt full number to the TextCallback. The right button logs
 * an action and dismisses. Confirming does not dismiss the popup.
 */
package com.landeza.paipaicar.popup;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.landeza.paipaicar.R;
import com.landeza.paipaicar.analytics.ApiClient;
import com.landeza.paipaicar.callback.TextCallback;

/**
 * Description:判断电话号码是不是本人的弹窗
 */
public class IdentifyMobilePopup extends PopupWindow {
    private View mPopupView;
    private Context context;
    private TextView tv_popup_prompt_1_ctx;
    private TextView tv_popup_prompt_left;
    private TextView tv_identify_mobile_start;
    private TextView tv_identify_mobile_end;
    private EditText et_identify_mobile_start1;
    private TextView tv_identify_mobile;

    public IdentifyMobilePopup(Activity context, String promptCtx, final String mobileBegin3, final String mobileEnd4, final TextCallback callBack) {
        super(context);

        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(context.LAYOUT_INFLATER_SERVICE);
        mPopupView = inflater.inflate(R.layout.popup_identify_mobile, null);
        // Focusable so the EditText can receive keyboard input inside the popup.
        setFocusable(true);
        tv_popup_prompt_1_ctx = (TextView) mPopupView.findViewById(R.id.tv_popup_prompt_1_ctx);
        tv_popup_prompt_left = (TextView) mPopupView.findViewById(R.id.tv_popup_prompt_left);
        tv_popup_prompt_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApiClient.logUserAction("SNS_APP_33-1");
                // Trimmed before checking, so spaces alone count as empty and raise the
                // empty-input toast.
                String str = et_identify_mobile_start1.getText().toString().trim();
                if (TextUtils.isEmpty(str)) {
                    Toast.makeText(context, R.string.error_identify_mobile_msg, Toast.LENGTH_SHORT).show();
                } else {
                    if (str.length() != 4) {
                        Toast.makeText(context, R.string.error_mobile_wrong_msg, Toast.LENGTH_SHORT).show();
                    } else {
                        // Example: with mobileBegin3 "123" and mobileEnd4 "8901", typing 4567
                        // sends "12345678901". Three or five characters raise the wrong-number
                        // toast instead.
                        callBack.onTextResult(mobileBegin3 + str + mobileEnd4);
                    }
                }
            }
        });
        mPopupView.findViewById(R.id.tv_popup_prompt_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApiClient.logUserAction("SNS_APP_33-2");
                // Cancelling never calls the callback.
                dismiss();
            }
        });
        tv_identify_mobile_start = (TextView) mPopupView.findViewById(R.id.tv_identify_mobile_start);
        tv_identify_mobile_end = (TextView) mPopupView.findViewById(R.id.tv_identify_mobile_end);
        et_identify_mobile_start1 = (EditText) mPopupView.findViewById(R.id.et_identify_mobile_start1);
        tv_identify_mobile = (TextView) mPopupView.findViewById(R.id.tv_identify_mobile);
        tv_identify_mobile_start.setText(mobileBegin3);
        tv_identify_mobile_end.setText(mobileEnd4);
        et_identify_mobile_start1.performClick();
        et_identify_mobile_start1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reads the field itself rather than s; both hold the same text inside
                // afterTextChanged.
                String str = et_identify_mobile_start1.getText().toString();
                String s1 = tv_identify_mobile.getText().toString();
                if (!TextUtils.isEmpty(str)) {
                    char[] arr = str.toCharArray();
                    // Each typed character fills one slot, with _ for slots still empty; for
                    // example, "45" displays as 4, 5, _, _ spaced apart. A length above 4 matches
                    // no case, so the display keeps its previous text.
                    switch (arr.length) {
                        case 1:
                            tv_identify_mobile.setText(arr[0] + "  _  _  _");
                            break;
                        case 2:
                            tv_identify_mobile.setText(arr[0] + "  " + arr[1] + "  _  _");
                            break;
                        case 3:
                            tv_identify_mobile.setText(arr[0] + "  " + arr[1] + "  " + arr[2] + "  _");
                            break;
                        case 4:
                            tv_identify_mobile.setText(arr[0] + "  " + arr[1] + "  " + arr[2] + "  " + arr[3]);
                            break;
                    }
                } else {
                    // Emptying the field blanks the display rather than showing four underscores.
                    tv_identify_mobile.setText("");
                }
            }
        });

        // The layout's own prompt text stays unless a non-empty promptCtx is given.
        if (!TextUtils.isEmpty(promptCtx)) {
            tv_popup_prompt_1_ctx.setText(promptCtx);
        }
        this.setContentView(mPopupView);

        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的动画效果
        this.setAnimationStyle(R.style.PopupWindow_Animation_Alpha);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(context.getResources().getDrawable(android.R.color.transparent));

        this.setSoftInputMode(INPUT_METHOD_NEEDED);
        // This replaces the mode set on the line above; only adjust-resize remains.
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }
}
