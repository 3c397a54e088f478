/*
 * Wraps the gang-up conversation list under the single details field, where each DetailsBean
 * carries what one conversation row shows, from avatar and car logo to the last message and the
 * unread count. All fields are private with getters only, and nothing here assigns details, so it
 * stays null until a deserializer sets it.
 */
package com.landeza.paipaicar.been;

import java.util.List;

/**
 * The gang-up conversations, one entry per member with their car's logo.
 */
public class GangUpNewsData {

    private List<DetailsBean> details;

    public List<DetailsBean> getDetails() {
        return details;
    }

    /**
     * fromId is the member's chat id; newMsgNum counts the unread messages.
     */
    public static class DetailsBean {

        private String sex;
        private String headLogo;
        private String carLogo;
        private String displayTime;
        private String nickname;
        private String lastMessage;
        private String fromId;
        /**
         * A primitive int, so an absent value reads as 0 unread rather than null.
         */
        private int newMsgNum;

        public String getSex() {
            return sex;
        }

        public String getHeadLogo() {
            return headLogo;
        }

        public String getCarLogo() {
            return carLogo;
        }

        public String getDisplayTime() {
            return displayTime;
        }

        public String getNickname() {
            return nickname;
        }

        public String getLastMessage() {
            return lastMessage;
        }

        public String getFromId() {
            return fromId;
        }

        public int getNewMsgNum() {
            return newMsgNum;
        }
    }
}
