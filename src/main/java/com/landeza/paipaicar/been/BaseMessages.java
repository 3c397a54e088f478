package com.landeza.paipaicar.been;

import java.util.List;

/**
 * The chat partner's profile and car, and the gift cards the user can send with their coins.
 */
public class BaseMessages {

    private String headLogo;
    private String carLogo;
    private String carModel;
    private String carPrice;
    private String avgChatSuccessRate;
    private String nickname;
    /**
     * There is no initializer, so gift stays null when the reply has none.
     */
    private GiftBean gift;

    public String getHeadLogo() {
        return headLogo;
    }

    public String getCarLogo() {
        return carLogo;
    }

    public String getCarModel() {
        return carModel;
    }

    public String getCarPrice() {
        return carPrice;
    }

    public String getAvgChatSuccessRate() {
        return avgChatSuccessRate;
    }

    public String getNickname() {
        return nickname;
    }

    public GiftBean getGift() {
        return gift;
    }

    /**
     * coins is what the user has to spend on cards.
     */
    public static class GiftBean {

        /**
         * Null, not an empty list, when nothing filled it.
         */
        private List<CardsBean> cards;
        /**
         * Same unit as CardsBean.price; compare the two to tell whether a card is affordable.
         */
        private int coins;

        public List<CardsBean> getCards() {
            return cards;
        }

        public int getCoins() {
            return coins;
        }

        /**
         * A gift card and its price in coins; cardDesc is shown when isShowCardDesc is 1.
         */
        public static class CardsBean {

            private String id;
            private String cardName;
            /**
             * In coins, the same unit as GiftBean.coins.
             */
            private int price;
            private String iconBig;
            /**
             * Any value other than 1, including a missing 0, hides cardDesc.
             */
            private int isShowCardDesc;
            private String cardDesc;

            public String getId() {
                return id;
            }

            public String getCardName() {
                return cardName;
            }

            public int getPrice() {
                return price;
            }

            public String getIconBig() {
                return iconBig;
            }

            public int getIsShowCardDesc() {
                return isShowCardDesc;
            }

            public String getCardDesc() {
                return cardDesc;
            }
        }
    }
}
