package com.landeza.paipaicar.callback;

import com.landeza.paipaicar.been.CarBrand;
import com.landeza.paipaicar.been.CarSeries;

/**
 * 车型选择回调接口
 *
 * 回调方法：
 * - onSeriesSelected(CarSeries series, CarBrand brand) 用户选择的车系与品牌信息
 */
public interface CarSelectCallback {
    /**
     * Passes both the chosen series and the brand it belongs to.
     */
    void onSeriesSelected(CarSeries series, CarBrand brand);
}
