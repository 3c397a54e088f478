package com.landeza.paipaicar.callback;

import com.landeza.paipaicar.been.ScanCar;

/**
 * 扫码识别结果回调
 *
 * 回调方法：
 * - onScanResult(ScanCar.CarResultBean result) 识别结果回调
 */
public interface ScanResultCallback {
    /**
     * Receives the recognized car result bean from a scan.
     */
    void onScanResult(ScanCar.CarResultBean result);
}
