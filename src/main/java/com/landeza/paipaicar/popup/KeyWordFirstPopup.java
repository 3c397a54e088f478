/*
 * Shows a bottom-anchored, two-stage grid keyboard for plate numbers and reports each key to a
 * StringActionCallback. The first grid, backed by KeyWordAdapter, sends the picked item with
 * onText. It then switches the grid to ten columns over mCarWords and installs a new item
 * listener. From then on each cell sends its label, except the last, which calls onEmpty. The
 * switch happens once per instance, because mAdapter is non-null afterwards.
 */
package com.landeza.paipaicar.popup;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.landeza.paipaicar.R;
import com.landeza.paipaicar.callback.StringActionCallback;
import com.landeza.paipaicar.popup.adapter.KeyWordAdapter;
import com.landeza.paipaicar.popup.adapter.KeyWord_Adapter;

/**
 * Description:车牌号输入键盘
 */
public class KeyWordFirstPopup extends PopupWindow {
    private View mDialogView;
    private Context mContext;
    private StringActionCallback mCallBack;
    private GridView mGv;
    private KeyWordAdapter mAdapter_car_card;

    public KeyWordFirstPopup(final Activity context, final StringActionCallback callBack) {
        super(context);
        this.mContext = context;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(context.LAYOUT_INFLATER_SERVICE);
        mDialogView = inflater.inflate(R.layout.popup_keyword, null);
        mGv = (GridView) mDialogView.findViewById(R.id.gv_keyword);
        mAdapter_car_card = new KeyWordAdapter(context);
        mGv.setAdapter(mAdapter_car_card);
        mGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The option is reported before the keyboard switches, so the first pick reaches
                // the callback too.
                String option = (String) mAdapter_car_card.getItem(position);
                callBack.onText(option);

                // 首次选择后切换为省份简称键盘
                if (mAdapter == null) {
                    // Setting the new adapter and listener replaces the first-stage ones, so the
                    // first listener never runs again for this grid.
                    mGv.setNumColumns(10);
                    mAdapter = new KeyWord_Adapter(mContext, mCarWords);
                    mGv.setAdapter(mAdapter);
                    mGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            // The last entry of mCarWords, a blank cell, acts as a clear key and
                            // calls onEmpty instead of onText. With 33 entries that is position 32,
                            // the third cell of the fourth 10-column row.
                            if (i == mCarWords.length - 1) {
                                callBack.onEmpty();
                            } else {
                                callBack.onText((String) mAdapter.getItem(i));
                            }

                        }
                    });
                }
            }
        });

        this.setContentView(mDialogView);

        this.setFocusable(true);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // Wraps its content height, unlike the full-screen popups, so the window covers only the
        // keyboard area.
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体的动画效果
        this.setAnimationStyle(R.style.PopupWindow_Animation_Bottom);
        this.setSoftInputMode(INPUT_METHOD_NEEDED);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(context.getResources().getDrawable(R.color.transparent));

        mDialogView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Dismisses on an ACTION_UP whose y lies above pop_layout's top. Returning true
                // claims the gesture so that ACTION_UP arrives here.
                int top = mDialogView.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < top) {
                        KeyWordFirstPopup.this.dismiss();
                    }
                }
                return true;
            }
        });

    }

    /**
     * Null until the first pick; once set, it marks that the second stage is active.
     */
    private KeyWord_Adapter mAdapter;
    /**
     * Public and mutable. The clear key is located by this array's length, so adding or removing
     * labels moves it.
     */
    public String[] mCarWords = new String[]{"京", "津", "沪", "渝", "川", "鄂", "赣", "甘", "桂", "贵", "黑", "冀", "吉", "晋", "辽", "鲁", "蒙", "闽", "宁", "青",
            "陕", "苏", "皖", "新", "湘", "豫", "粤", "云", "藏", "浙", "琼", "使", ""};

}
