/*
 * Shows a fixed layout for another user's center; it sets no listeners, loads no data, and its
 * handleClick ignores every id.
 */
package com.landeza.paipaicar.ui.account;

import android.os.Bundle;

import com.landeza.paipaicar.BaseActivity;
import com.landeza.paipaicar.R;

/**
 * @Description:其他人个人中心
 */

public class OtherCenterActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_center);
    }

    @Override
    public void handleClick(int v) {

    }
}
