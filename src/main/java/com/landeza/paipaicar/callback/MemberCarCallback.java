package com.landeza.paipaicar.callback;

import com.landeza.paipaicar.been.MemberCar;

/**
 * 成员车辆交互（删除、认证）
 */
public interface MemberCarCallback {
    /**
     * 点删除成员车辆时回调
     * @param memberCar 成员车辆信息
     */
    void onDeleteClicked(MemberCar memberCar);

    /**
     * 点认证成员车辆时回调
     * @param memberCar 成员车辆信息
     */
    void onIdentifyClicked(MemberCar memberCar);
}
