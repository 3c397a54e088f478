/*
 * Carries the result of a like or step action: a coin-sent flag, a coin amount and the member's
 * base info. The nested MemberBaseInfoBean keeps a member id, rank, like and step counts and a
 * description, all as strings, so any arithmetic needs parsing by the caller.
 */
package com.landeza.paipaicar.been;

import java.io.Serializable;

/**
 * 点赞/踩实体
 */
public class LikeOrStep implements Serializable {

    /**
     * An int flag defaulting to 0. It and sendCoin are set independently, so nothing here keeps
     * the two consistent.
     */
    private int isSendCoin;
    private int sendCoin;
    /**
     * Null until set; the getter returns the same instance that was passed to the setter.
     */
    private MemberBaseInfoBean memberBaseInfo;

    public int getIsSendCoin() {
        return isSendCoin;
    }

    public void setIsSendCoin(int isSendCoin) {
        this.isSendCoin = isSendCoin;
    }

    public int getSendCoin() {
        return sendCoin;
    }

    public void setSendCoin(int sendCoin) {
        this.sendCoin = sendCoin;
    }

    public MemberBaseInfoBean getMemberBaseInfo() {
        return memberBaseInfo;
    }

    public void setMemberBaseInfo(MemberBaseInfoBean memberBaseInfo) {
        this.memberBaseInfo = memberBaseInfo;
    }

    /**
     * Static nested, so it can be built on its own without an outer LikeOrStep.
     */
    public static class MemberBaseInfoBean implements Serializable {

        private String memberExtraId;
        private String appMemberRank;
        /**
         * Like and step counts are strings; a non-numeric value is stored as is.
         */
        private String appCarLikeNum;
        private String appCarStepNum;
        private String appMemberDesc;

        public String getMemberExtraId() {
            return memberExtraId;
        }

        public void setMemberExtraId(String memberExtraId) {
            this.memberExtraId = memberExtraId;
        }

        public String getAppMemberRank() {
            return appMemberRank;
        }

        public void setAppMemberRank(String appMemberRank) {
            this.appMemberRank = appMemberRank;
        }

        public String getAppCarLikeNum() {
            return appCarLikeNum;
        }

        public void setAppCarLikeNum(String appCarLikeNum) {
            this.appCarLikeNum = appCarLikeNum;
        }

        public String getAppCarStepNum() {
            return appCarStepNum;
        }

        public void setAppCarStepNum(String appCarStepNum) {
            this.appCarStepNum = appCarStepNum;
        }

        public String getAppMemberDesc() {
            return appMemberDesc;
        }

        public void setAppMemberDesc(String appMemberDesc) {
            this.appMemberDesc = appMemberDesc;
        }
    }
}
