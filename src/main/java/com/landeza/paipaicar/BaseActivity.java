/*
 * Base for the app's screens: it gives each activity shared preferences and an editor, a
 * full-screen loading overlay, a network error toast, and routes clicks to an id-based
 * handleClick. It also hides the soft keyboard on destroy. It holds location option and listener
 * fields, and the listener stores each non-null location in LocationHelper.
 */
package com.landeza.paipaicar;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.landeza.paipaicar.util.KeyboardUtil;
import com.landeza.paipaicar.util.LocationHelper;
import com.landeza.paipaicar.util.PrefsHelper;

public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Set in onCreate, so subclasses must call super.onCreate before using them.
     */
    protected SharedPreferences prefs;
    protected SharedPreferences.Editor prefsEditor;

    private View loadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = PrefsHelper.getPrefs();
        prefsEditor = prefs.edit();
    }

    public void showNetworkError() {
        Toast.makeText(this, R.string.error_net_failure, Toast.LENGTH_SHORT).show();
    }

    /**
     * The first call inflates the overlay and adds it to the window's decor view so it covers the
     * whole activity. Later calls only make the same view visible again.
     */
    public void showLoading() {

        if (loadingView == null) {
            loadingView = LayoutInflater.from(this).inflate(R.layout.loading_car_view_full, null);
            ((ViewGroup) getWindow().getDecorView()).addView(loadingView);

            ImageView iv = (ImageView) loadingView.findViewById(R.id.ivCarWheel);
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.rotate);
            anim.setInterpolator(new LinearInterpolator());
            // The rotation is attached to the wheel image with a linear interpolator, so it spins
            // at a constant speed.
            iv.setAnimation(anim);
        }
        if (loadingView.getVisibility() != View.VISIBLE) {
            loadingView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Does nothing when showLoading was never called; any exception is printed and swallowed.
     */
    public void hideLoading() {
        try {
            if (loadingView != null && View.GONE != loadingView.getVisibility()) {
                loadingView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Subclasses pass this activity as the click listener; every click is reduced to the view id
     * and sent to handleClick.
     */
    @Override
    public void onClick(View v) {
        handleClick(v.getId());
    }

    public abstract void handleClick(int id);

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy so the keyboard closes when the screen goes away.
        KeyboardUtil.hideKeyboard(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    //定位
    private AMapLocationClient locationClient = null;

    private AMapLocationClientOption locationOption = new AMapLocationClientOption();
    /**
     * Stores each non-null fix in LocationHelper; null callbacks are ignored.
     */
    AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            if (aMapLocation != null) {
                LocationHelper.setLocation(aMapLocation);
            }
        }
    };
}
