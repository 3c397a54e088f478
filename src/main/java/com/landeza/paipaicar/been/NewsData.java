package com.landeza.paipaicar.been;

import java.util.List;

/**
 * The message centre: system entries first, then one entry per chat friend.
 */
public class NewsData {

    /**
     * Both lists are null, not empty, when the reply lacks them.
     */
    private List<SysMsgListBean> sysMsgList;
    private List<FriendMsgListBean> friendMsgList;

    public List<SysMsgListBean> getSysMsgList() {
        return sysMsgList;
    }

    public List<FriendMsgListBean> getFriendMsgList() {
        return friendMsgList;
    }

    /**
     * hasNewMsg and isShow are 1 when the entry's red dot is to be shown.
     */
    public static class SysMsgListBean {

        private String icon;
        private String title;
        /**
         * Two separate int flags; a missing one reads as 0, which keeps the dot hidden.
         */
        private int hasNewMsg;
        private int isShow;

        public String getIcon() {
            return icon;
        }

        public String getTitle() {
            return title;
        }

        public int getHasNewMsg() {
            return hasNewMsg;
        }

        public int getIsShow() {
            return isShow;
        }
    }

    /**
     * fromId is the friend's chat id; newMsgNum counts the unread messages.
     */
    public static class FriendMsgListBean {

        private String sex;
        private String headLogo;
        private String nickname;
        private String lastMessage;
        private String fromId;
        /**
         * An int, so a missing count reads as 0, meaning no unread messages.
         */
        private int newMsgNum;

        public String getSex() {
            return sex;
        }

        public String getHeadLogo() {
            return headLogo;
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
