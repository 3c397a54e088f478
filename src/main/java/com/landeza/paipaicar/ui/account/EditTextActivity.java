/*
 * Full-screen comment entry that opens the soft keyboard on the input field and returns the typed
 * text to the caller. Send puts the text in the commentctx extra with result code 10 and finishes,
 * while tapping the close view finishes with no result set. The keyboard is requested in onCreate
 * and again in onResume, followed by a click on the field 500 ms later.
 */
package com.landeza.paipaicar.ui.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.landeza.paipaicar.R;

/**
 * 评论输入页面
 */
public class EditTextActivity extends Activity {
    private EditText commentInput;
    private TextView sendButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edittext);

        commentInput = (EditText) findViewById(R.id.et_ohter_garage_input);
        sendButton = (TextView) findViewById(R.id.tv_popup_moments_send);

        showKeyboard();
        commentInput.setFocusable(true);
        commentInput.setFocusable(true);
        commentInput.performClick();


        /** 输入
         * 框蒙版点击事件 */
        findViewById(R.id.view_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                finish();
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String commentctx = commentInput.getText().toString();
                // Only an empty string is refused; whitespace-only text passes and is returned as
                // typed, without trimming.
                if (TextUtils.isEmpty(commentctx)) {
                    Toast.makeText(EditTextActivity.this,"评论内容不能为空",Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent it = new Intent();
                it.putExtra("commentctx", commentctx);
                // The result code is fixed at 10, so the caller must check for 10 rather than
                // RESULT_OK.
                setResult(10, it);

                // The keyboard is hidden before finish, while commentInput still has a window
                // token.
                hideKeyboard();
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        showKeyboard();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                commentInput.performClick();
            }
        }, 500); //延迟500ms弹出软键盘
    }

    /**
     * 显示键盘
     */
    private void showKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); //得到InputMethodManager的实例
        // SHOW_FORCED keeps the keyboard up until it is hidden explicitly, which is why both exit
        // paths call hideKeyboard.
        inputMethodManager.showSoftInput(commentInput, InputMethodManager.SHOW_FORCED);
    }

    /**
     * 隐藏键盘
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(commentInput.getWindowToken(), 0);
    }

}
