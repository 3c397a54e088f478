package com.landeza.paipaicar.callback;

import com.landeza.paipaicar.been.CarBrand;

/**
 * 品牌选择回调
 */
public interface CarBrandCallback {
    /**
     * @param carBrand 选中的 CarBrand
     */
    void onCarBrandSelected(CarBrand carBrand);
}
