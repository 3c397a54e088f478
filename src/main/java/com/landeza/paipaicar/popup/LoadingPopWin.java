/*
 * Popup that shows the loading_car_view_full layout across the full width at its content height,
 * for callers to place with a show method.
 */
package com.landeza.paipaicar.popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.landeza.paipaicar.R;

public class LoadingPopWin extends PopupWindow {

    private View view;

    public LoadingPopWin(Context context) {
        super(context);
        LayoutInflater inflater = LayoutInflater.from(context);

        view = inflater.inflate(R.layout.loading_car_view_full, null);
        setContentView(view);

        // Full width, but only as tall as the inflated layout.
        this.setWidth(LayoutParams.MATCH_PARENT);
        this.setHeight(LayoutParams.WRAP_CONTENT);

        this.setBackgroundDrawable(null);
    }
}
