/*
 * Wraps one comment-index view for a car: a MemberCar, a comment count string and a default
 * comment string. They are reached through getters and setters on a static nested class.
 */
package com.landeza.paipaicar.been;

import java.io.Serializable;

public class OtherGarageData implements Serializable {

    private CarCommentIndexViewBean carCommentIndexView;

    public CarCommentIndexViewBean getCarCommentIndexView() {
        return carCommentIndexView;
    }

    public void setCarCommentIndexView(CarCommentIndexViewBean carCommentIndexView) {
        this.carCommentIndexView = carCommentIndexView;
    }

    /**
     * Static nested, so it can be created without an outer OtherGarageData.
     */
    public static class CarCommentIndexViewBean implements Serializable {

        private MemberCar memberCar;
        /**
         * The count is held as a string, and no parsing is done here.
         */
        private String commentNum;
        private String defaltCarComment;

        public MemberCar getMemberCar() {
            return memberCar;
        }

        public void setMemberCar(MemberCar memberCar) {
            this.memberCar = memberCar;
        }

        public String getCommentNum() {
            return commentNum;
        }

        public void setCommentNum(String commentNum) {
            this.commentNum = commentNum;
        }

        public String getDefaltCarComment() {
            return defaltCarComment;
        }

        public void setDefaltCarComment(String defaltCarComment) {
            this.defaltCarComment = defaltCarComment;
        }
    }
}
