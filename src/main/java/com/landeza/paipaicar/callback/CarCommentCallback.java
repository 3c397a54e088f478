/*
 * Reports a clicked comment together with an int action type chosen by the caller.
 */
package com.landeza.paipaicar.callback;

import com.landeza.paipaicar.been.CarCommentsBean;

/**
 * 车辆点评：根据动作类型处理对应事件
 */
public interface CarCommentCallback {
    void onCommentClicked(CarCommentsBean carCommentsBean, int actionType);
}
