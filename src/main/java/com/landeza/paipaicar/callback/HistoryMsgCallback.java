package com.landeza.paipaicar.callback;

import com.landeza.paipaicar.been.HistoryMsgListBean;

/**
 * 单参回调（历史消息）
 */
public interface HistoryMsgCallback {

    /**
     * @param historyMsgListBean 历史消息条目
     */
    void onHistoryMsg(HistoryMsgListBean historyMsgListBean);
}
