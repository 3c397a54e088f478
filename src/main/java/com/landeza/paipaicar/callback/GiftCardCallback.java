package com.landeza.paipaicar.callback;

import com.landeza.paipaicar.been.BaseMessages;

/**
 * 礼物/卡片交互（送给对方、买给自己）
 */
public interface GiftCardCallback {
    /**
     * 买给自己时的回调
     * @param card 卡片或礼物数据
     * @param count 张数
     */
    void onCardForMyself(BaseMessages.GiftBean.CardsBean card, int count);

    /**
     * 送给对方时的回调
     * @param card 卡片或礼物数据
     * @param count 张数
     */
    void onCardToOther(BaseMessages.GiftBean.CardsBean card, int count);
}
