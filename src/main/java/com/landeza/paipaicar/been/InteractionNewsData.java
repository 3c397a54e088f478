package com.landeza.paipaicar.been;

import java.util.List;

/**
 * The interaction messages (likes, comments, chats), newest as the server orders them.
 */
public class InteractionNewsData {

    /**
     * Null, not an empty list, when the reply has no messages.
     */
    private List<MessagesBean> messages;

    public List<MessagesBean> getMessages() {
        return messages;
    }

    /**
     * type says what a tap opens; contents are the text segments shown one after another.
     */
    public static class MessagesBean {

        private String icon;
        private String title;
        private String displayTime;
        /**
         * An int, so a missing type reads as 0.
         */
        private int type;
        private String fromId;
        /**
         * Public field, read directly when a chat is opened.
         */
        public String fromName;
        private String carId;
        private String commentId;
        /**
         * The segments are shown in list order, so reordering them changes the sentence the user
         * reads.
         */
        private List<ContentsBean> contents;

        public String getIcon() {
            return icon;
        }

        public String getTitle() {
            return title;
        }

        public String getDisplayTime() {
            return displayTime;
        }

        public int getType() {
            return type;
        }

        public String getFromId() {
            return fromId;
        }

        public String getCarId() {
            return carId;
        }

        public String getCommentId() {
            return commentId;
        }

        public List<ContentsBean> getContents() {
            return contents;
        }

        /**
         * A text segment: style 1 underlines it, canClick 1 makes it open the target, color is
         * "#RRGGBB".
         */
        public static class ContentsBean {

            private String text;
            /**
             * style and canClick are int flags; a missing value reads as 0, so the segment is
             * plain and not clickable.
             */
            private int style;
            private int canClick;
            /**
             * Color.parseColor throws IllegalArgumentException on a malformed value and fails on
             * null, so check before parsing.
             */
            private String color;

            public String getText() {
                return text;
            }

            public int getStyle() {
                return style;
            }

            public int getCanClick() {
                return canClick;
            }

            public String getColor() {
                return color;
            }
        }
    }
}
