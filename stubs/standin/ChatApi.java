// Stand-in for the app's backend, written from the app's callers: one-to-one chat (messages,
// history, gift cards that buy gang-up chances), the message centre (chat/getMsgList), the
// gang-up list (snsNewChat/getListByToId) and interaction news (interactiveMessage/getMsgList4App).
// New messages are pushed to the receiver's IM command queue (see ImApi).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class ChatApi {

    private ChatApi() {
    }

    static void register(StandInServer.Router r) {
        String[] api = StandInServer.API_HOSTS;
        r.add(api, "chat/getMsgList", ChatApi::msgList);
        r.add(api, "snsNewChat/getListByToId", ChatApi::gangUpList);
        r.add(api, "interactiveMessage/getMsgList4App", ChatApi::interactionList);
        r.add(api, "chat/getBasicDataPaging", ChatApi::basicData);
        r.add(api, "chat/getHistoryMsgListPaging", ChatApi::history);
        r.add(api, "chat/sendMessage", ChatApi::sendMessage);
        r.add(api, "chat/sendGift", ChatApi::sendGift);
        r.add(api, "chat/receiveGift", ChatApi::receiveGift);
    }

    /** The session's member, who must be myselfId when that is given. */
    private static Model.Member me(Store s, Req r) {
        Model.Member me = s.session(r);
        if (me != null && r.has("myselfId") && !r.s("myselfId").equals(me.id)) {
            return null;
        }
        return me;
    }

    /** Who sent the first message between a and b, or null when they never talked. */
    static String initiator(Store s, String a, String b) {
        List<Model.ChatMsg> between = s.chatBetween(a, b);
        return between.isEmpty() ? null : between.get(0).fromId;
    }

    static boolean hasSent(Store s, String from, String to) {
        for (Model.ChatMsg m : s.chat.values()) {
            if (m.fromId.equals(from) && m.toId.equals(to)) {
                return true;
            }
        }
        return false;
    }

    /** For the viewer, a conversation the peer started and the viewer has not answered yet. */
    static boolean isGangUp(Store s, String viewer, String peer) {
        return peer.equals(initiator(s, viewer, peer)) && !hasSent(s, viewer, peer);
    }

    /** The viewer's conversations: peer id -> messages, newest conversation first. */
    static Map<String, List<Model.ChatMsg>> conversations(Store s, String viewer) {
        Map<String, List<Model.ChatMsg>> byPeer = new LinkedHashMap<String, List<Model.ChatMsg>>();
        List<Model.ChatMsg> all = new ArrayList<Model.ChatMsg>(s.chat.values());
        Collections.reverse(all);
        for (Model.ChatMsg m : all) {
            String peer = m.fromId.equals(viewer) ? m.toId : m.toId.equals(viewer) ? m.fromId : null;
            if (peer == null) {
                continue;
            }
            List<Model.ChatMsg> l = byPeer.get(peer);
            if (l == null) {
                l = new ArrayList<Model.ChatMsg>();
                byPeer.put(peer, l);
            }
            l.add(m);
        }
        return byPeer;
    }

    static int unread(List<Model.ChatMsg> msgs, String viewer) {
        int n = 0;
        for (Model.ChatMsg m : msgs) {
            if (m.toId.equals(viewer) && !m.readByTo) {
                n++;
            }
        }
        return n;
    }

    /** NewsData: the two system rows (gang-up, interaction) and the friend conversations. */
    static Resp msgList(Store s, Req r) {
        Model.Member me = me(s, r);
        if (me == null) {
            return SessionApi.needLogin();
        }
        boolean gangUpNew = false;
        JsonArray friends = new JsonArray();
        for (Map.Entry<String, List<Model.ChatMsg>> e : conversations(s, me.id).entrySet()) {
            String peer = e.getKey();
            int unread = unread(e.getValue(), me.id);
            if (isGangUp(s, me.id, peer)) {
                gangUpNew |= unread > 0;
                continue;
            }
            friends.add(peerRow(s, peer, e.getValue(), me.id));
        }
        boolean interNew = false;
        for (Model.InterMsg m : s.interMsgs) {
            if (m.toId.equals(me.id) && !m.read) {
                interNew = true;
            }
        }
        JsonArray sys = new JsonArray();
        sys.add(sysRow(s.seed.sysIcons.gangUp, "勾搭消息", gangUpNew));
        sys.add(sysRow(s.seed.sysIcons.interaction, "互动消息", interNew));
        JsonObject o = new JsonObject();
        o.add("sysMsgList", sys);
        o.add("friendMsgList", friends);
        return Resp.ok(o);
    }

    /** A conversation row: the peer, the last message, the viewer's unread count. */
    private static JsonObject peerRow(Store s, String peer, List<Model.ChatMsg> msgs, String viewer) {
        Model.Member p = s.member(peer);
        JsonObject f = new JsonObject();
        f.addProperty("fromId", peer);
        f.addProperty("sex", p == null ? "" : p.sex);
        f.addProperty("headLogo", p == null ? "" : p.logo);
        f.addProperty("nickname", p == null ? "" : p.userName);
        f.addProperty("lastMessage", Views.preview(s, msgs.get(0), viewer));
        f.addProperty("displayTime", Views.displayTime(s, msgs.get(0).time));
        f.addProperty("newMsgNum", unread(msgs, viewer));
        return f;
    }

    /** The series of the member's first car, or null. */
    private static Seed.Series firstSeries(Store s, String memberId) {
        List<Model.Car> cars = s.carsOf(memberId);
        return cars.isEmpty() ? null : s.seed.series(cars.get(0).seryId);
    }

    private static JsonObject sysRow(String icon, String title, boolean hasNew) {
        JsonObject o = new JsonObject();
        o.addProperty("icon", Views.url(icon));
        o.addProperty("title", title);
        o.addProperty("hasNewMsg", hasNew ? 1 : 0);
        o.addProperty("isShow", 1);
        return o;
    }

    /**
     * GangUpNewsData {details[]}: conversations others started that the member has not answered,
     * newest first, a page (pageNumber, pageSize) at a time.
     */
    static Resp gangUpList(Store s, Req r) {
        Model.Member me = me(s, r);
        if (me == null) {
            return SessionApi.needLogin();
        }
        Map<String, List<Model.ChatMsg>> convs = conversations(s, me.id);
        List<String> peers = new ArrayList<String>();
        for (String peer : convs.keySet()) {
            if (isGangUp(s, me.id, peer)) {
                peers.add(peer);
            }
        }
        JsonArray details = new JsonArray();
        for (String peer : CarApi.page(peers, r.i("pageNumber", 1), r.i("pageSize", 50))) {
            Seed.Series se = firstSeries(s, peer);
            JsonObject d = peerRow(s, peer, convs.get(peer), me.id);
            d.addProperty("carLogo", se == null ? "" : Views.url(se.brand.logo));
            details.add(d);
        }
        JsonObject o = new JsonObject();
        o.add("details", details);
        return Resp.ok(o);
    }

    /** InteractionNewsData {messages[]}, newest first; reading page 1 marks them read. */
    static Resp interactionList(Store s, Req r) {
        Model.Member me = me(s, r);
        if (me == null) {
            return SessionApi.needLogin();
        }
        List<Model.InterMsg> mine = s.interMsgsFor(me.id);
        Collections.reverse(mine);
        int pageNumber = Math.max(1, r.i("pageNumber", 1));
        JsonArray a = new JsonArray();
        for (Model.InterMsg m : CarApi.page(mine, pageNumber, r.i("pageSize", 50))) {
            a.add(Views.interMsg(s, m));
            m.read = true;
        }
        JsonObject o = new JsonObject();
        o.add("messages", a);
        return Resp.ok(o);
    }

    static JsonObject giftJson(Store s, Model.Member me) {
        JsonArray cards = new JsonArray();
        for (Seed.GiftCard g : s.seed.giftCards) {
            JsonObject c = new JsonObject();
            c.addProperty("id", g.id);
            c.addProperty("cardName", g.cardName);
            c.addProperty("price", g.price);
            c.addProperty("iconBig", Views.url(g.icon));
            c.addProperty("isShowCardDesc", g.isShowCardDesc);
            c.addProperty("cardDesc", g.cardDesc);
            cards.add(c);
        }
        JsonObject gift = new JsonObject();
        gift.add("cards", cards);
        gift.addProperty("coins", me.coins);
        gift.addProperty("chances", me.gangUpChances);
        return gift;
    }

    /** BaseMessages: the other member's details, their car, gang-up success rate, my gift data. */
    static Resp basicData(Store s, Req r) {
        Model.Member me = me(s, r);
        if (me == null) {
            return SessionApi.needLogin();
        }
        Model.Member other = s.member(r.s("anotherId"));
        if (other == null) {
            return Resp.fail("not_found", "用户不存在");
        }
        Seed.Series se = firstSeries(s, other.id);
        int started = 0;
        int answered = 0;
        for (Model.Member x : s.members.values()) {
            if (x != other && other.id.equals(initiator(s, other.id, x.id))) {
                started++;
                if (hasSent(s, x.id, other.id)) {
                    answered++;
                }
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("memberExtraId", other.id);
        o.addProperty("headLogo", other.logo);
        o.addProperty("nickname", other.userName);
        o.addProperty("carLogo", se == null ? "" : Views.url(se.brand.logo));
        o.addProperty("carModel", se == null ? "" : se.name);
        o.addProperty("carPrice", se == null ? "" : "￥" + Views.expense(se) + "万");
        o.addProperty("avgChatSuccessRate", (started == 0 ? 0 : answered * 100 / started) + "%");
        o.add("gift", giftJson(s, me));
        return Resp.ok(o);
    }

    /** A page of the conversation (page 1 = the newest pageSize), oldest first; marks it read. */
    static Resp history(Store s, Req r) {
        Model.Member me = me(s, r);
        if (me == null) {
            return SessionApi.needLogin();
        }
        String other = r.s("anotherId");
        List<Model.ChatMsg> all = s.chatBetween(me.id, other);
        Collections.reverse(all);
        List<Model.ChatMsg> pg = new ArrayList<Model.ChatMsg>(CarApi.page(all, r.i("pageNumber", 1), r.i("pageSize", 50)));
        Collections.reverse(pg);
        JsonArray a = new JsonArray();
        for (Model.ChatMsg m : pg) {
            a.add(Views.historyMsg(s, m, me.id));
        }
        for (Model.ChatMsg m : all) {
            if (m.toId.equals(me.id)) {
                m.readByTo = true;
            }
        }
        return Resp.ok(a);
    }

    /**
     * Pushes a message to its receiver: extMsgType 1 with msgView, plus 2 (gang-up list) while it
     * is a gang-up, else 4 (the message centre's friend rows).
     */
    static void push(Store s, Model.ChatMsg m) {
        s.queueCmd(m.toId, 1, Resp.GSON.toJson(Views.historyMsg(s, m, m.toId)), null);
        if (isGangUp(s, m.toId, m.fromId)) {
            s.queueCmd(m.toId, 2, null, null);
        } else {
            s.queueCmd(m.toId, 4, null, null);
        }
    }

    static Model.ChatMsg newMsg(Store s, String from, String to) {
        Model.ChatMsg m = new Model.ChatMsg();
        m.id = "h" + s.nextSeq();
        m.seq = s.nextSeq();
        m.fromId = from;
        m.toId = to;
        m.time = s.now();
        s.chat.put(m.id, m);
        return m;
    }

    /** A gift-card message ("send" or "receive"), pushed to its receiver. */
    static Model.ChatMsg cardMsg(Store s, String from, String to, String kind, String giftId, int num, String historyId) {
        Model.ChatMsg m = newMsg(s, from, to);
        m.card = new Model.Card();
        m.card.kind = kind;
        m.card.giftId = giftId;
        m.card.num = num;
        m.card.historyId = historyId;
        m.msg = "";
        push(s, m);
        return m;
    }

    /**
     * A text or image message. Starting a conversation with someone uses one gang-up chance
     * (members start with a few; gift cards add more).
     */
    static Resp sendMessage(Store s, Req r) {
        Model.Member me = me(s, r);
        if (me == null) {
            return SessionApi.needLogin();
        }
        if (!me.isMobileBound()) {
            return Resp.fail("need_mobile", "请先绑定手机号");
        }
        Model.Member other = s.member(r.s("anotherId"));
        if (other == null || other == me) {
            return Resp.fail("not_found", "用户不存在");
        }
        String type = r.has("type") ? r.s("type") : "txt";
        if (!"txt".equals(type) && !"img".equals(type)) {
            return Resp.fail("param_invalid", "不支持的消息类型");
        }
        String msg = r.p("msg") == null ? "" : r.p("msg");
        if (msg.trim().isEmpty()) {
            return Resp.fail("param_invalid", "消息不能为空");
        }
        if ("img".equals(type) && s.fileOfUrl(msg) == null) {
            return Resp.fail("image_missing", "图片不存在，请重新上传");
        }
        if (initiator(s, me.id, other.id) == null) {
            if (me.gangUpChances <= 0) {
                return Resp.fail("no_chance", "您没有了勾搭次数");
            }
            me.gangUpChances--;
        }
        Model.ChatMsg m = newMsg(s, me.id, other.id);
        m.type = type;
        m.msg = msg;
        push(s, m);
        return Resp.ok(Views.historyMsg(s, m, me.id));
    }

    /** Buys giftNum cards: for myself (anotherId = me) they add chances; to another, a card to take. */
    static Resp sendGift(Store s, Req r) {
        Model.Member me = me(s, r);
        if (me == null) {
            return SessionApi.needLogin();
        }
        Seed.GiftCard g = s.seed.card(r.s("giftId"));
        if (g == null) {
            return Resp.fail("not_found", "礼品不存在");
        }
        int num = r.i("giftNum", 0);
        if (num <= 0) {
            return Resp.fail("param_invalid", "请选择数量");
        }
        Model.Member to = s.member(r.s("anotherId"));
        if (to == null) {
            return Resp.fail("not_found", "用户不存在");
        }
        int cost = g.price * num;
        if (me.coins < cost) {
            return Resp.fail("no_coin", "金币不足");
        }
        me.coins -= cost;
        JsonObject o = new JsonObject();
        if (to == me) {
            me.gangUpChances += g.chances * num;
            o.addProperty("tipText", "购买成功，获得" + g.chances * num + "次勾搭机会");
        } else {
            Model.ChatMsg m = cardMsg(s, me.id, to.id, "send", g.id, num, null);
            o.addProperty("tipText", "赠送成功，等待对方领取");
            o.addProperty("historyId", m.id);
        }
        o.addProperty("coins", me.coins);
        return Resp.ok(o);
    }

    /** Takes a card sent to me: adds its chances and tells the sender. */
    static Resp receiveGift(Store s, Req r) {
        Model.Member me = me(s, r);
        if (me == null) {
            return SessionApi.needLogin();
        }
        Model.ChatMsg sent = s.chat.get(r.s("historyId"));
        if (sent == null || sent.card == null || !"send".equals(sent.card.kind) || !sent.toId.equals(me.id)) {
            return Resp.fail("not_found", "礼品不存在");
        }
        if (sent.card.received) {
            return Resp.fail("received", "已经领取过了");
        }
        Seed.GiftCard g = s.seed.card(sent.card.giftId);
        sent.card.received = true;
        me.gangUpChances += (g == null ? 1 : g.chances) * sent.card.num;
        cardMsg(s, me.id, sent.fromId, "receive", sent.card.giftId, sent.card.num, sent.id);
        JsonObject o = new JsonObject();
        o.addProperty("tipText", "领取成功");
        o.addProperty("chances", me.gangUpChances);
        return Resp.ok(o);
    }
}
