/*
 * Wraps one member profile under memberInfo. Both classes are Serializable, and that matters: if
 * the nested MemberInfoBean were not, writing a PersonalInfo out would throw
 * NotSerializableException. The bean keeps display text in String fields, with the two sum
 * counters as ints, and apart from the public ages every field is read through a getter with no
 * setter.
 */
package com.landeza.paipaicar.been;

import java.io.Serializable;

/**
 * A member's profile, as shown on the personal centre and handed to the edit screen.
 */
public class PersonalInfo implements Serializable {

    /**
     * Nothing here assigns memberInfo, so getMemberInfo() returns null until a deserializer fills
     * it.
     */
    private MemberInfoBean memberInfo;

    public MemberInfoBean getMemberInfo() {
        return memberInfo;
    }

    /**
     * Text fields come ready for display; sex is compared to "男", and birthday may carry a time
     * part after a space.
     */
    public static class MemberInfoBean implements Serializable {

        private String headLogo;
        private String backgroundImg;
        private String userName;
        private String sex;
        /**
         * Public field read directly, like MemberCar.ages.
         */
        public String ages;
        private String city;
        /**
         * coin is text, not a number, so any arithmetic on it needs parsing first.
         */
        private String coin;
        private String chatedNumStr;
        private String constellation;
        private String vocation;
        private String income;
        private String haunt;
        private String signature;
        private String birthday;
        /**
         * Both sums are primitive ints, so an absent value reads as 0.
         */
        private int sumCarBadNums;
        private int sumCarGoodsNums;

        public String getHeadLogo() {
            return headLogo;
        }

        public String getBackgroundImg() {
            return backgroundImg;
        }

        public String getUserName() {
            return userName;
        }

        public String getSex() {
            return sex;
        }

        public String getCity() {
            return city;
        }

        public String getCoin() {
            return coin;
        }

        public String getChatedNumStr() {
            return chatedNumStr;
        }

        public String getConstellation() {
            return constellation;
        }

        public String getVocation() {
            return vocation;
        }

        public String getIncome() {
            return income;
        }

        public String getHaunt() {
            return haunt;
        }

        public String getSignature() {
            return signature;
        }

        public String getBirthday() {
            return birthday;
        }

        public int getSumCarBadNums() {
            return sumCarBadNums;
        }

        public int getSumCarGoodsNums() {
            return sumCarGoodsNums;
        }
    }
}
