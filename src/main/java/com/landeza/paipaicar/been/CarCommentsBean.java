package com.landeza.paipaicar.been;

import java.io.Serializable;

/**
 * One comment on a car. isMyLike and isMyComment are 1 for the signed-in user's like or comment.
 */
public class CarCommentsBean implements Serializable {

    private String commentId;
    private String memberExtraId;
    private String headLogo;
    private String userName;
    private String time;
    private String commentCtx;
    /**
     * isMyLike has a setter so the like state can flip in place; isMyComment has none.
     */
    private int isMyLike;
    private int isMyComment;
    /**
     * Public so a like or unlike can count it up or down in place.
     */
    public int goodNum;

    public String getCommentId() {
        return commentId;
    }

    public String getMemberExtraId() {
        return memberExtraId;
    }

    public String getHeadLogo() {
        return headLogo;
    }

    public String getUserName() {
        return userName;
    }

    public String getTime() {
        return time;
    }

    public String getCommentCtx() {
        return commentCtx;
    }

    public int getIsMyLike() {
        return isMyLike;
    }

    /**
     * Keep this in step with goodNum: a like sets 1 and counts goodNum up, an unlike sets 0 and
     * counts it down.
     */
    public void setIsMyLike(int isMyLike) {
        this.isMyLike = isMyLike;
    }

    public int getIsMyComment() {
        return isMyComment;
    }

    public int getGoodNum() {
        return goodNum;
    }
}
