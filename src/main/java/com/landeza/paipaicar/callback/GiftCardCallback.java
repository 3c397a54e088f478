package com.landeza.paipaicar.callback;

import com.landeza.paipaicar.been.BaseMessages;

/**
 * 礼物/卡片交互（送出、领取）
 */
public interface GiftCardCallback {
    /**
     * 送出卡片时的回调
     * @param card 卡片或礼物数据
     * @param position 触发位置
     */
    void onCardSent(BaseMessages.GiftBean.CardsBean card, int position);

    /**
     * 领取卡片时的回调
     * @param card 卡片或礼物数据
     * @param position 触发位置
     */
    void onCardReceived(BaseMessages.GiftBean.CardsBean card, int position);
}
