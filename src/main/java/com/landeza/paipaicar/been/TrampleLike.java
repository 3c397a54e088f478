package com.landeza.paipaicar.been;

import java.io.Serializable;
import java.util.List;

/**
 * The like page of a scanned car: the car with its owner, and the animations waiting to be shown.
 */
public class TrampleLike implements Serializable {

    private CarLikeIndexViewBean carLikeIndexView;

    public CarLikeIndexViewBean getCarLikeIndexView() {
        return carLikeIndexView;
    }

    /**
     * Only the number of sendAnimations is read, so their items are kept as parsed.
     */
    public static class CarLikeIndexViewBean implements Serializable {

        private MemberCar memberCar;
        /**
         * The items stay as the parser left them and only size() is meaningful; the list is null
         * when absent.
         */
        private List<Object> sendAnimations;

        public MemberCar getMemberCar() {
            return memberCar;
        }

        public List<Object> getSendAnimations() {
            return sendAnimations;
        }
    }
}
