package com.landeza.paipaicar.callback;

import com.landeza.paipaicar.been.MemberCar;

/**
 * 成员车辆交互（选择、移除）
 */
public interface MemberCarCallback {
    /**
     * 选中成员车辆时回调
     * @param memberCar 成员车辆信息
     */
    void onMemberCarSelected(MemberCar memberCar);

    /**
     * 移除成员车辆时回调
     * @param memberCar 成员车辆信息
     */
    void onMemberCarRemoved(MemberCar memberCar);
}
