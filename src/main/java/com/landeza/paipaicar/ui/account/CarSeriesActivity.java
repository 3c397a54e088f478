/*
 * Loads car brand data for a car-model chooser screen and switches between the loading, no-data
 * and network-error overlays. onCreate binds the overlay views and then calls loadCarSeries. Its
 * asynchronous callback parses the server's result list into cars, appends each car's dictionaries
 * to brands and posts a status code to handler. The handler runs on the main thread and picks the
 * overlay from that code and from whether brands is still empty. On failure it also wires the
 * error text to repeat the same request.
 */
package com.landeza.paipaicar.ui.account;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.landeza.paipaicar.App;
import com.landeza.paipaicar.BaseActivity;
import com.landeza.paipaicar.R;
import com.landeza.paipaicar.analytics.ApiService;
import com.landeza.paipaicar.callback.JsonResponseCallback;
import com.landeza.paipaicar.been.Car;
import com.landeza.paipaicar.been.CarBrand;
import com.landeza.paipaicar.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CarSeriesActivity extends BaseActivity {
    /**
     * Overlays are toggled only by handler, so they must be found in onCreate before
     * loadCarSeries's callback can post a message.
     */
    private RelativeLayout netErrorLayout;
    private RelativeLayout noDataLayout;
    private TextView netErrorText;
    View titleBottomLine;

    /**
     * 事件处理
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 0 means data loaded and hides the network-error overlay of an earlier
            // failure; 1 means the server returned no cars, 2 means the request failed.
            switch (msg.what) {
                case 0:
                    netErrorLayout.setVisibility(View.GONE);
                    break;
                case 1:
                    // Empty states appear only while nothing has been loaded; once brands holds
                    // entries from an earlier response, codes 1 and 2 leave the screen as it is.
                    if (brands.size() <= 0) {
                        noDataLayout.setVisibility(View.VISIBLE);
                    }
                    break;
                case 2:
                    if (brands.size() <= 0) {
                        netErrorLayout.setVisibility(View.VISIBLE);
                        // Each failure sets a fresh listener on the error text, so a tap sends
                        // loadCarSeries again with the same parameters.
                        netErrorText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                loadCarSeries();
                            }
                        });
                    }
                    break;
            }
        }
    };
    /**
     * cars is replaced by each successful parse, while brands only grows: every car's dictionaries
     * are appended in order, so two cars with 3 and 5 entries give 8 brands.
     */
    List<Car> cars = new ArrayList<Car>();
    List<CarBrand> brands = new ArrayList<CarBrand>();

    /**
     * 初始化
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_series);

        netErrorLayout = (RelativeLayout) this.findViewById(R.id.rl_net_error);
        noDataLayout = (RelativeLayout) this.findViewById(R.id.rl_no_data);
        netErrorText = (TextView) this.findViewById(R.id.tv_net_error);

        //加载车系数据
        loadCarSeries();
        initTitleBar();
    }

    private void initTitleBar() {
        findViewById(R.id.iv_title_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title_txt)).setText("选择车型");
        titleBottomLine = findViewById(R.id.view_title_bar_bottom_line);
    }

    /**
     * 事件处理（按钮点击等）
     */
    @Override
    public void handleClick(int rid) {
        switch (rid) {
            case R.id.iv_title_back:
                onBackPressed();
                break;
        }
    }

    /**
     * 加载车系数据
     */
    private void loadCarSeries() {
        RequestParams params = new RequestParams();
        // Only index 0 is requested, and the value is sent as a string.
        params.put("index", "0");
        new ApiService(CarSeriesActivity.this).getCarBrandAndSeries(params, new JsonResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                hideLoading();
                // A response that is not a success, or whose result string cannot be read, posts
                // no message, so no overlay changes after the loading indicator is hidden.
                if (JsonUtil.isSuccess(response)) {
                    try {
                        cars = App.getGson().fromJson(response.getString("result"), new TypeToken<List<Car>>() {
                        }.getType());

                        if (cars.size() > 0) {
                            for (int i = 0; i < cars.size(); i++) {
                                brands.addAll(cars.get(i).getDictionaries());
                            }
                            handler.sendEmptyMessage(0);
                        } else {
                            handler.sendEmptyMessage(1);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void failure(String message) {
                hideLoading();
                showNetworkError();
                handler.sendEmptyMessage(2);
            }
        });
        // The indicator shown here is dismissed by hideLoading in whichever callback answers the
        // request.
        showLoading();
    }
}
