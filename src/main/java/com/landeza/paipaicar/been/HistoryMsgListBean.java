/*
 * Models one entry in a chat history list: an id, display time, text, int direction,
 * system-message flag, type, an optional card payload and two public send-state flags. The nested
 * card type has its own type and direction, separate from the entry's. The static factory builds
 * six fixed entries in order. First come two plain text messages with opposite directions, then
 * four system messages whose cards pair "send" and "receive" types with directions 0 and 1.
 */
package com.landeza.paipaicar.been;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 历史消息列表项实体
 *
 * 内含：
 * - ChatCardMsgBean：卡片消息承载（targetUrl、text、linkText、linkColor、historyId、isReceived、type、direction）
 * - getListHistoryMsgListBean()：构造示例数据
 */
public class HistoryMsgListBean implements Serializable {

    /**
     * The factory never sets this, so the entries it builds have a null id.
     */
    private String msgId;
    private String displayTime;
    private String msg;
    /**
     * Null unless set; in the factory's list only entries with isSystemMsg 1 get a card.
     */
    private ChatCardMsgBean chatCardMsg;
    /**
     * An int with no enum behind it; the factory uses only 0 and 1.
     */
    private int direction;
    /**
     * Used as a 0/1 flag by the factory; defaults to 0.
     */
    private int isSystemMsg;
    private String type;
    /**
     * Public and false by default, so a new entry is not marked as sending until a caller sets it.
     */
    public boolean isSending = false;
    /**
     * Defaults to true; a caller must set it to false explicitly to mark a failed send.
     */
    public boolean isSuccess = true;

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getDisplayTime() {
        return displayTime;
    }

    public void setDisplayTime(String displayTime) {
        this.displayTime = displayTime;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public ChatCardMsgBean getChatCardMsg() {
        return chatCardMsg;
    }

    public void setChatCardMsg(ChatCardMsgBean chatCardMsg) {
        this.chatCardMsg = chatCardMsg;
    }

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public int getIsSystemMsg() {
        return isSystemMsg;
    }

    public void setIsSystemMsg(int isSystemMsg) {
        this.isSystemMsg = isSystemMsg;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Static nested class, so it can be created without an enclosing HistoryMsgListBean, as the
     * factory does.
     */
    public static class ChatCardMsgBean implements Serializable {

        private String targetUrl;
        private String text;
        private String linkText;
        private String linkColor;
        private String historyId;
        /**
         * Defaults to 0; the factory never sets it.
         */
        private int isReceived;
        private String type;
        /**
         * Independent of the outer entry's direction. For example, msg12 has outer direction 0 but
         * card direction 1.
         */
        private int direction;

        public String getTargetUrl() {
            return targetUrl;
        }

        public void setTargetUrl(String targetUrl) {
            this.targetUrl = targetUrl;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getLinkText() {
            return linkText;
        }

        public void setLinkText(String linkText) {
            this.linkText = linkText;
        }

        public String getLinkColor() {
            return linkColor;
        }

        public void setLinkColor(String linkColor) {
            this.linkColor = linkColor;
        }

        public String getHistoryId() {
            return historyId;
        }

        public void setHistoryId(String historyId) {
            this.historyId = historyId;
        }

        public int getIsReceived() {
            return isReceived;
        }

        public void setIsReceived(int isReceived) {
            this.isReceived = isReceived;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public int getDirection() {
            return direction;
        }

        public void setDirection(int direction) {
            this.direction = direction;
        }
    }



    /**
     * Builds a new list on every call, so callers may change it without affecting later calls. The
     * entries carry numbered texts 1 to 6 in insertion order.
     */
    public static List<HistoryMsgListBean> getListHistoryMsgListBean(){
        HistoryMsgListBean msg0 = new HistoryMsgListBean();
        msg0.setMsg("第1条数据");
        // msg0 and msg01 differ only in text, time and direction (0 versus 1), giving one plain
        // message each way.
        msg0.setDirection(0);
        msg0.setIsSystemMsg(0);
        msg0.setType("txt");
        msg0.setDisplayTime("昨天 10:21");

        HistoryMsgListBean msg01 = new HistoryMsgListBean();
        msg01.setMsg("第2条数据");
        msg01.setDirection(1);
        msg01.setIsSystemMsg(0);
        msg01.setType("txt");
        msg01.setDisplayTime("昨天 10:22");


        HistoryMsgListBean msg1 = new HistoryMsgListBean();
        msg1.setMsg("第3条数据");
        msg1.setDirection(0);
        // From here on, isSystemMsg is 1 and each entry carries a card.
        msg1.setIsSystemMsg(1);
        msg1.setType("txt");
        msg1.setDisplayTime("昨天 10:21");

        HistoryMsgListBean.ChatCardMsgBean cardMsgBean1 = new HistoryMsgListBean.ChatCardMsgBean();
        // A "send" card with direction 0; msg12 repeats the same card with direction 1.
        cardMsgBean1.setType("send");
        cardMsgBean1.setDirection(0);
        cardMsgBean1.setText("送了您一张勾搭卡，");
        cardMsgBean1.setLinkText("点击领取");
        // Colour is a hex string; only the two "send" cards set link text and colour.
        cardMsgBean1.setLinkColor("#21D8DB");
        msg1.setChatCardMsg(cardMsgBean1);

        HistoryMsgListBean msg12 = new HistoryMsgListBean();
        msg12.setMsg("第4条数据");
        msg12.setDirection(0);
        msg12.setIsSystemMsg(1);
        msg12.setType("txt");
        msg12.setDisplayTime("昨天 10:21");

        HistoryMsgListBean.ChatCardMsgBean cardMsgBean12 = new HistoryMsgListBean.ChatCardMsgBean();
        cardMsgBean12.setType("send");
        cardMsgBean12.setDirection(1);
        cardMsgBean12.setText("送了您一张勾搭卡，");
        cardMsgBean12.setLinkText("点击领取");
        cardMsgBean12.setLinkColor("#21D8DB");
        msg12.setChatCardMsg(cardMsgBean12);

        HistoryMsgListBean msg2 = new HistoryMsgListBean();
        msg2.setMsg("第5条数据");
        msg2.setDirection(0);
        msg2.setIsSystemMsg(1);
        msg2.setType("txt");
        msg2.setDisplayTime("昨天 10:21");
        HistoryMsgListBean.ChatCardMsgBean cardMsgBean2 = new HistoryMsgListBean.ChatCardMsgBean();
        // "receive" cards set only type, direction and text, so their linkText, linkColor,
        // targetUrl and historyId stay null.
        cardMsgBean2.setType("receive");
        cardMsgBean2.setDirection(1);
        cardMsgBean2.setText("领取了勾搭卡");
        msg2.setChatCardMsg(cardMsgBean2);


        HistoryMsgListBean msg3 = new HistoryMsgListBean();
        msg3.setMsg("第6条数据");
        msg3.setDirection(0);
        msg3.setIsSystemMsg(1);
        msg3.setType("txt");
        msg3.setDisplayTime("昨天 10:21");

        HistoryMsgListBean.ChatCardMsgBean cardMsgBean3 = new HistoryMsgListBean.ChatCardMsgBean();
        cardMsgBean3.setType("receive");
        cardMsgBean3.setDirection(1);
        cardMsgBean3.setText("您没有了勾搭次数");
        msg3.setChatCardMsg(cardMsgBean3);

        // Insertion order fixes list order: msg0 first, msg3 last.
        List<HistoryMsgListBean> list = new ArrayList<>();
        list.add(msg0);
        list.add(msg01);
        list.add(msg1);
        list.add(msg12);
        list.add(msg2);
        list.add(msg3);
        return list;
    }
}
