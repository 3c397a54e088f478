package com.landeza.paipaicar.popup;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.landeza.paipaicar.R;
import com.landeza.paipaicar.analytics.ApiService;
import com.landeza.paipaicar.callback.JsonResponseCallback;
import com.landeza.paipaicar.callback.SimpleCallback;
import com.landeza.paipaicar.contants.EnumUrl;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:图形验证码弹窗
 * Shown when sendCode answers error_code "111". It shows the server's picture code for the
 * mobile, and sends the SMS code again with the typed picture code as verifCode. onComplete runs
 * once the SMS code is sent, and the popup closes itself.
 */
public class ValidateCodePopup extends PopupWindow {
    private Activity context;
    private View mPopupView;
    private ImageView iv_popup_validate_code_image;
    private EditText et_popup_validate_code;
    private SimpleCallback callBack;
    /**
     * Sent unchanged as the "type" param of every request made from this popup.
     */
    private String type;
    private String mobile;
    private String serverTime;
    // The picture changes for every request, so it is kept out of both caches.
    private DisplayImageOptions codeImageOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(false).cacheOnDisk(false).build();

    public ValidateCodePopup(Activity context, SimpleCallback callBack, String type) {
        super(context);
        this.context = context;
        this.callBack = callBack;
        this.type = type;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent; the popup's size comes from setWidth and setHeight below.
        mPopupView = inflater.inflate(R.layout.popup_validate_code, null);
        iv_popup_validate_code_image = (ImageView) mPopupView.findViewById(R.id.iv_popup_validate_code_image);
        et_popup_validate_code = (EditText) mPopupView.findViewById(R.id.et_popup_validate_code);

        // A tap on the picture or on the refresh text loads a new picture code.
        View.OnClickListener refreshListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadCodeImage();
            }
        };
        iv_popup_validate_code_image.setOnClickListener(refreshListener);
        mPopupView.findViewById(R.id.tv_popup_validate_code_refresh).setOnClickListener(refreshListener);
        mPopupView.findViewById(R.id.tv_popup_validate_code_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed so input that is only spaces counts as empty and is never sent.
                String code = et_popup_validate_code.getText().toString().trim();
                if (TextUtils.isEmpty(code)) {
                    Toast.makeText(ValidateCodePopup.this.context, R.string.error_verification_code_msg, Toast.LENGTH_SHORT).show();
                } else {
                    sendCode(code);
                }
            }
        });
        mPopupView.findViewById(R.id.tv_popup_validate_code_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only closes the popup; callBack is not called, so the caller sees no
                // completion.
                dismiss();
            }
        });

        this.setContentView(mPopupView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // Full screen, so the popup covers the screen behind it.
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setAnimationStyle(R.style.PopupWindow_Animation_Alpha);
        // The transparent background keeps the popup from drawing its own. On older Android
        // versions, a PopupWindow without a background does not close on the back key.
        this.setBackgroundDrawable(context.getResources().getDrawable(android.R.color.transparent));
        // The window resizes with the soft keyboard, so the input and the buttons stay visible.
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * Takes the number and the server_time of the "111" reply, clears the input and shows the
     * picture code for them.
     */
    public void showCodeFor(String mobile, String serverTime) {
        // This must be set before loadCodeImage, which does nothing while mobile is empty.
        this.mobile = mobile;
        this.serverTime = serverTime;
        et_popup_validate_code.setText("");
        loadCodeImage();
    }

    private void loadCodeImage() {
        // Refresh taps before showCodeFor has given a number load nothing.
        if (TextUtils.isEmpty(mobile)) {
            return;
        }
        // The template takes mobile, then serverTime; a null serverTime is formatted as the text
        // "null".
        String url = String.format(EnumUrl.GET_VERFI_CODE_IMAGE, mobile, serverTime);
        ImageLoader.getInstance().displayImage(url, iv_popup_validate_code_image, codeImageOptions);
    }

    /**
     * Same request as the screens' own sendCode, with the typed picture code instead of "1".
     */
    private void sendCode(String code) {
        RequestParams params = new RequestParams();
        params.put("mobile", mobile);
        params.put("type", type);
        params.put("verifCode", code);
        new ApiService(context).sendVerifyCode(params, new JsonResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // A reply without "code" throws JSONException here, so the popup stays open
                    // and unchanged.
                    if ("s_ok".equals(response.getString("code"))) {
                        // The popup closes before onComplete runs, and onComplete runs only for
                        // "s_ok".
                        dismiss();
                        callBack.onComplete();
                    } else {
                        if (response.has("msg")) {
                            Toast.makeText(context, "" + response.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                        // A wrong code is answered with a new server_time, and the old picture
                        // is no longer valid.
                        JSONObject result = response.optJSONObject("result");
                        if (result != null && result.has("server_time")) {
                            serverTime = result.getString("server_time");
                        }
                        // The old input matches a picture that is gone, so it is cleared along
                        // with the reload.
                        et_popup_validate_code.setText("");
                        loadCodeImage();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failure(String errorMessage) {
                // Input and picture are kept, so the user can confirm the same code again.
                Toast.makeText(context, R.string.error_net_failure, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
