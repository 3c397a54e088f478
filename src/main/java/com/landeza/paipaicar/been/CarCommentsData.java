package com.landeza.paipaicar.been;

import java.io.Serializable;
import java.util.List;

/**
 * A page of a car's comments and of its likes (or steps), whichever the request asked for.
 */
public class CarCommentsData implements Serializable {

    /**
     * Only the list the request asked for is filled; the other stays null, so check each before
     * use.
     */
    private List<CarCommentsBean> comments;
    private List<CarLikesBean> carLikes;

    public List<CarCommentsBean> getComments() {
        return comments;
    }

    public List<CarLikesBean> getCarLikes() {
        return carLikes;
    }

    /**
     * One member's like or step on a car; likeCtx is the text left with it.
     */
    public static class CarLikesBean implements Serializable {

        /**
         * CarLikesBean must stay Serializable, or serializing a CarCommentsData that holds likes
         * throws NotSerializableException.
         */
        private String carId;
        private String likeMemberId;
        private String headLogo;
        private String likeUserName;
        private String createTime;
        private String likeCtx;

        public String getCarId() {
            return carId;
        }

        public String getLikeMemberId() {
            return likeMemberId;
        }

        public String getHeadLogo() {
            return headLogo;
        }

        public String getLikeUserName() {
            return likeUserName;
        }

        public String getCreateTime() {
            return createTime;
        }

        public String getLikeCtx() {
            return likeCtx;
        }
    }
}
