// Stand-in for the app's backend, written from the app's callers: the JSON shapes the app's
// beans read (UserData, MemberCar, CarCommentsBean, CarLikesBean, HistoryMsgListBean, ...),
// built from the store's records as the viewer sees them.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

final class Views {

    private Views() {
    }

    static final String ACCENT = "#21D8DB";
    static final String DARK = "#4A4D54";

    /** UserData: {token, user{extraId, mobile, logo, userName, ...}}. */
    static JsonObject userData(Store s, Model.Member m, String token) {
        JsonObject u = new JsonObject();
        u.addProperty("extraId", m.id);
        u.addProperty("mobile", m.mobile == null ? "" : m.mobile);
        u.addProperty("logo", m.logo);
        u.addProperty("userName", m.userName);
        u.addProperty("sex", m.sex);
        u.addProperty("type", m.isTourist() ? 0 : 1);
        JsonObject o = new JsonObject();
        o.addProperty("token", token);
        o.add("user", u);
        return o;
    }

    static int likes(Store s, String carId, boolean like) {
        int n = 0;
        for (Model.CarLike l : s.carLikes) {
            if (l.carId.equals(carId) && l.isLike() == like) {
                n++;
            }
        }
        return n;
    }

    static String url(String keyOrUrl) {
        if (keyOrUrl == null || keyOrUrl.isEmpty()) {
            return "";
        }
        return keyOrUrl.contains("://") ? keyOrUrl : Store.IMAGE_BASE + keyOrUrl;
    }

    static String carImg(Model.Car c) {
        return c.photoKeys.isEmpty() ? "" : Store.IMAGE_BASE + c.photoKeys.get(c.photoKeys.size() - 1);
    }

    static String expense(Seed.Series se) {
        return se == null ? "" : se.minPrice + "-" + se.maxPrice;
    }

    /** MemberCar: a car with its owner's details. */
    static JsonObject memberCar(Store s, Model.Car c) {
        Model.Member o = s.member(c.ownerId);
        Seed.Series se = s.seed.series(c.seryId);
        JsonObject j = ownerPart(o);
        j.addProperty("carId", c.id);
        j.addProperty("model", se == null ? "" : se.model);
        j.addProperty("sery", se == null ? "" : se.name);
        j.addProperty("seryId", c.seryId);
        j.addProperty("modelId", c.modelId);
        j.addProperty("modelYear", se == null || se.model == null || se.model.length() < 5 ? "" : se.model.substring(0, 5));
        j.addProperty("brandLogo", se == null ? "" : url(se.brand.logo));
        j.addProperty("plateNo", c.plateNo);
        j.addProperty("goodNum", String.valueOf(likes(s, c.id, true)));
        j.addProperty("badNum", String.valueOf(likes(s, c.id, false)));
        j.addProperty("isAuth", c.isAuth);
        j.addProperty("carExpense", expense(se));
        j.addProperty("carExpenseStr", se == null ? "" : "￥" + expense(se) + "万");
        j.addProperty("carImg", carImg(c));
        j.addProperty("isReal", 1);
        j.addProperty("buyTime", c.buyTime);
        j.addProperty("mileage", c.mileage);
        return j;
    }

    /** The garage entry of a member without cars: the owner only, isReal 0. */
    static JsonObject noCar(Store s, Model.Member o) {
        JsonObject j = ownerPart(o);
        j.addProperty("carId", "");
        j.addProperty("model", "");
        j.addProperty("sery", "");
        j.addProperty("seryId", "");
        j.addProperty("modelId", "");
        j.addProperty("modelYear", "");
        j.addProperty("brandLogo", "");
        j.addProperty("plateNo", "");
        j.addProperty("goodNum", "0");
        j.addProperty("badNum", "0");
        j.addProperty("isAuth", 0);
        j.addProperty("carExpense", "");
        j.addProperty("carExpenseStr", "");
        j.addProperty("carImg", "");
        j.addProperty("isReal", 0);
        j.addProperty("buyTime", "");
        j.addProperty("mileage", "");
        return j;
    }

    private static JsonObject ownerPart(Model.Member o) {
        JsonObject j = new JsonObject();
        j.addProperty("memberExtraId", o == null ? "" : o.id);
        j.addProperty("userName", o == null ? "" : o.userName);
        j.addProperty("headLogo", o == null ? "" : o.logo);
        j.addProperty("address", o == null ? "" : o.city);
        j.addProperty("ages", o == null ? "" : ages(o.birthday));
        j.addProperty("age", o == null ? "" : age(o.birthday));
        j.addProperty("sex", o == null ? "" : o.sex);
        return j;
    }

    /** CarCommentsBean as the viewer sees it. */
    static JsonObject comment(Store s, Model.Comment c, String viewerId) {
        Model.Member a = s.member(c.authorId);
        JsonObject j = new JsonObject();
        j.addProperty("commentId", c.id);
        j.addProperty("carId", c.carId);
        j.addProperty("memberExtraId", c.authorId);
        j.addProperty("headLogo", a == null ? "" : a.logo);
        j.addProperty("userName", a == null ? "" : a.userName);
        j.addProperty("time", displayTime(s, c.time));
        j.addProperty("commentCtx", c.ctx);
        j.addProperty("isMyLike", viewerId != null && c.likers.contains(viewerId) ? 1 : 0);
        j.addProperty("goodNum", c.likers.size());
        j.addProperty("isMyComment", c.authorId.equals(viewerId) ? 1 : 0);
        return j;
    }

    /** CarCommentsData.CarLikesBean. */
    static JsonObject carLike(Store s, Model.CarLike l) {
        Model.Member m = s.member(l.memberId);
        JsonObject j = new JsonObject();
        j.addProperty("carId", l.carId);
        j.addProperty("likeMemberId", l.memberId);
        j.addProperty("headLogo", m == null ? "" : m.logo);
        j.addProperty("likeUserName", m == null ? "" : m.userName);
        j.addProperty("createTime", displayTime(s, l.time));
        j.addProperty("likeCtx", l.isLike() ? "赞了你的爱车" : "踩了你的爱车");
        j.addProperty("animationId", l.animationId);
        return j;
    }

    /** HistoryMsgListBean as the viewer sees it (direction 1 = the viewer sent it). */
    static JsonObject historyMsg(Store s, Model.ChatMsg m, String viewerId) {
        int direction = m.fromId.equals(viewerId) ? 1 : 0;
        JsonObject j = new JsonObject();
        j.addProperty("msgId", m.id);
        j.addProperty("displayTime", displayTime(s, m.time));
        j.addProperty("direction", direction);
        j.addProperty("type", m.type);
        if (m.card == null) {
            j.addProperty("msg", m.msg);
            j.addProperty("isSystemMsg", 0);
            return j;
        }
        Seed.GiftCard g = s.seed.card(m.card.giftId);
        String name = g == null ? "勾搭卡" : g.cardName;
        JsonObject card = new JsonObject();
        card.addProperty("targetUrl", "");
        card.addProperty("historyId", "send".equals(m.card.kind) ? m.id : m.card.historyId);
        card.addProperty("isReceived", m.card.received ? 1 : 0);
        card.addProperty("type", m.card.kind);
        card.addProperty("direction", direction);
        String text;
        String link = "";
        if ("send".equals(m.card.kind)) {
            if (direction == 0) {
                text = "送了您" + m.card.num + "张" + name + "，";
                link = m.card.received ? "已领取" : "点击领取";
            } else {
                text = "您送出了" + m.card.num + "张" + name + "，";
                link = m.card.received ? "对方已领取" : "等待对方领取";
            }
        } else {
            text = direction == 0 ? "对方领取了您送的" + name : "您领取了" + name;
        }
        card.addProperty("text", text);
        card.addProperty("linkText", link);
        card.addProperty("linkColor", ACCENT);
        j.addProperty("msg", text);
        j.addProperty("isSystemMsg", 1);
        j.add("chatCardMsg", card);
        return j;
    }

    /** What a chat row shows as the last message. */
    static String preview(Store s, Model.ChatMsg m, String viewerId) {
        if (m.card != null) {
            return historyMsg(s, m, viewerId).get("msg").getAsString();
        }
        return "img".equals(m.type) ? "[图片]" : m.msg;
    }

    /** AuthResults: one decided car-auth application. */
    static JsonObject authResult(Store s, Model.AuthApp a) {
        Model.Car c = s.car(a.carId);
        JsonObject j = new JsonObject();
        j.addProperty("id", a.id);
        j.addProperty("carId", a.carId);
        j.addProperty("status", a.status);
        j.addProperty("reason", a.reason);
        j.addProperty("seryId", nz(a.seryId, c == null ? "" : c.seryId));
        j.addProperty("modelId", nz(a.modelId, c == null ? "" : c.modelId));
        j.addProperty("buyTime", nz(a.buyTime, c == null ? "" : c.buyTime));
        j.addProperty("plateNo", nz(a.plateNo, c == null ? "" : c.plateNo));
        return j;
    }

    static String nz(String a, String b) {
        return a != null && !a.isEmpty() ? a : b;
    }

    static JsonObject interMsg(Store s, Model.InterMsg m) {
        Model.Member from = s.member(m.fromId);
        JsonObject j = new JsonObject();
        j.addProperty("id", m.id);
        j.addProperty("icon", m.icon);
        j.addProperty("title", m.title);
        j.addProperty("displayTime", displayTime(s, m.time));
        j.addProperty("type", m.type);
        j.addProperty("fromId", m.fromId);
        j.addProperty("fromName", from == null ? "" : from.userName);
        j.addProperty("carId", m.carId);
        j.addProperty("commentId", m.commentId);
        JsonArray contents = new JsonArray();
        for (String[] seg : m.contents) {
            JsonObject c = new JsonObject();
            c.addProperty("text", seg[0]);
            c.addProperty("style", Integer.parseInt(seg[1]));
            c.addProperty("canClick", Integer.parseInt(seg[2]));
            c.addProperty("color", seg[3]);
            contents.add(c);
        }
        j.add("contents", contents);
        return j;
    }

    /** "HH:mm" today, "昨天 HH:mm" yesterday, else "MM-dd HH:mm". */
    static String displayTime(Store s, long time) {
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(s.now());
        Calendar t = Calendar.getInstance();
        t.setTimeInMillis(time);
        String hm = new SimpleDateFormat("HH:mm", Locale.CHINA).format(new Date(time));
        if (now.get(Calendar.YEAR) == t.get(Calendar.YEAR) && now.get(Calendar.DAY_OF_YEAR) == t.get(Calendar.DAY_OF_YEAR)) {
            return hm;
        }
        now.add(Calendar.DAY_OF_YEAR, -1);
        if (now.get(Calendar.YEAR) == t.get(Calendar.YEAR) && now.get(Calendar.DAY_OF_YEAR) == t.get(Calendar.DAY_OF_YEAR)) {
            return "昨天 " + hm;
        }
        return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date(time));
    }

    /** Whole years since a "yyyy-MM-dd" birthday, or "" when unknown. */
    static String age(String birthday) {
        int[] ymd = ymd(birthday);
        if (ymd == null) {
            return "";
        }
        Calendar now = Calendar.getInstance();
        int years = now.get(Calendar.YEAR) - ymd[0];
        if (now.get(Calendar.MONTH) + 1 < ymd[1] || (now.get(Calendar.MONTH) + 1 == ymd[1] && now.get(Calendar.DAY_OF_MONTH) < ymd[2])) {
            years--;
        }
        return years < 0 ? "" : String.valueOf(years);
    }

    static String ages(String birthday) {
        String a = age(birthday);
        return a.isEmpty() ? "" : a + "岁";
    }

    static int[] ymd(String birthday) {
        if (birthday == null) {
            return null;
        }
        String d = birthday.trim().split(" ")[0];
        String[] p = d.split("-");
        if (p.length != 3) {
            return null;
        }
        try {
            return new int[]{Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2])};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static final String[] SIGNS = {"摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座",
            "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座"};
    private static final int[] SIGN_START = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};

    /** The star sign of a "yyyy-MM-dd" birthday, or "". */
    static String constellation(String birthday) {
        int[] d = ymd(birthday);
        if (d == null || d[1] < 1 || d[1] > 12) {
            return "";
        }
        return d[2] < SIGN_START[d[1] - 1] ? SIGNS[d[1] - 1] : SIGNS[d[1]];
    }
}
