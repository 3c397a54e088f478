/*
 * Drives a chat input bar whose bottom panel trades places with the soft keyboard. A
 * SoftKeyboardWatcher listener records whether the keyboard is up and sizes the panel to the
 * keyboard's height. handleClick reacts to taps on the send icon, the input field and the top
 * content area. Pressing send with empty input opens the panel. If a keyboard is showing, it is
 * hidden first and showWindowPending lets the keyboard-hidden callback open the panel. Tapping the
 * input or the top content closes the panel.
 */
package com.landeza.paipaicar.ui.news;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.landeza.paipaicar.BaseActivity;
import com.landeza.paipaicar.R;
import com.landeza.paipaicar.callback.SoftKeyboardWatcher;
import com.landeza.paipaicar.util.KeyboardUtil;
import com.landeza.paipaicar.ui.news.adapter.ChartAdapter;

public class ChatActivity extends BaseActivity {
    private ImageView sendButton;
    private LinearLayout bottomWindow;
    private EditText inputText;

    private RecyclerView recyclerView;
    private ChartAdapter chatAdapter;

    /**
     * Set when send is pressed with empty input while the keyboard is up; the keyboard-hidden
     * callback consumes it to open the panel.
     */
    boolean showWindowPending = false;
    /**
     * Mirrors the watcher's last callback and decides whether send must hide the keyboard before
     * the panel can appear.
     */
    boolean keyboardVisible = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        sendButton = (ImageView) findViewById(R.id.iv_chat_send);
        bottomWindow = (LinearLayout) findViewById(R.id.ll_chat_bottom_window);
        inputText = (EditText) findViewById(R.id.et_chat_input);
        recyclerView = (RecyclerView) findViewById(R.id.chat_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        chatAdapter = new ChartAdapter(this);
        recyclerView.setAdapter(chatAdapter);
        sendButton.setOnClickListener(this);
        inputText.setOnClickListener(this);
        findViewById(R.id.ll_chat_top_content).setOnClickListener(this);
        SoftKeyboardWatcher.attach(this, new SoftKeyboardWatcher.OnKeyboardChangeListener() {
            @Override
            public void onKeyboardShown(int keyboardHeight) {
                // Giving the panel the keyboard's height lets it take exactly the space the
                // keyboard used, so swapping one for the other keeps the layout height steady.
                bottomWindow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, keyboardHeight));
                keyboardVisible = true;
                bottomWindow.setVisibility(View.GONE);
            }

            @Override
            public void onKeyboardHidden(int keyboardHeight) {
                keyboardVisible = false;
                // Only a send press with empty input sets the pending flag, and showing the panel
                // clears it, so other keyboard hides leave the panel closed.
                if (showWindowPending) {
                    showWindowPending = false;
                    bottomWindow.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void handleClick(int viewId) {
        switch (viewId) {
            case R.id.ll_chat_top_content:
                hideBottomWindow();
                break;
            case R.id.iv_chat_send:
                // Trimmed, so input of only spaces counts as empty and opens the panel; non-empty
                // text reaches the break below and nothing else happens here.
                String text = inputText.getText().toString().trim();
                if(TextUtils.isEmpty(text)){
                    if(keyboardVisible){
                        KeyboardUtil.hideKeyboard(this);//隐藏键盘
                        // The panel is not shown here; onKeyboardHidden shows it once the keyboard
                        // has actually gone.
                        showWindowPending = true;
                        return;
                    }else{
                        try {
                            // With no keyboard up there is no callback to wait for, so the panel
                            // is shown after a fixed 400 ms pause on the calling thread.
                            Thread.sleep(400);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        bottomWindow.setVisibility(View.VISIBLE);
                        return;
                    }
                }
                break;
            case R.id.et_chat_input:
                hideBottomWindow();
                break;
        }
    }

    /**
     * Does nothing while the panel is hidden, so in that case showWindowPending keeps its value.
     */
    private void hideBottomWindow() {
        if (bottomWindow.getVisibility() == View.VISIBLE) {
            bottomWindow.setVisibility(View.GONE);
            showWindowPending = false;
        }
    }


}
