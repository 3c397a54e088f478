// Stand-in for the app's backend, written from the app's callers: the records the stand-in keeps
// in memory (members, cars, comments, likes, car-auth applications, chat, news, uploads).
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class Model {

    private Model() {
    }

    /** A member of the app: tourist, mobile-bound and/or WeChat-bound. */
    public static class Member {
        public String id;
        public String mobile;
        public String wxOpenid;
        public String wxUnionid;
        public String deviceId;
        public String userName = "";
        public String logo = "";
        public String backgroundImg = "";
        public String sex = "";
        public String birthday = "";
        public String city = "";
        public String province = "";
        public String vocation = "";
        public String income = "";
        public String haunt = "";
        public String signature = "";
        public int coins;
        public int gangUpChances;
        public long created;
        public final List<String> tokens = new ArrayList<String>();
        /** The old mobile was confirmed by SMS (updateMobile step 0) at this time; 0 if never. */
        public long oldMobileVerifiedAt;
        /** Likes, steps and comments on this member's cars since the member last looked. */
        public int unseenCarNews;

        public boolean isMobileBound() {
            return mobile != null && mobile.length() > 0;
        }

        public boolean isWxBound() {
            return wxOpenid != null && wxOpenid.length() > 0;
        }

        public boolean isTourist() {
            return !isMobileBound() && !isWxBound();
        }
    }

    /** A car in a member's garage. */
    public static class Car {
        public String id;
        public String ownerId;
        /** Shown as province + letter + "-" + rest, e.g. "粤B-12345". */
        public String plateNo;
        public String seryId;
        public String modelId;
        public String buyTime = "";
        public String mileage = "";
        /** 0 none, 1 being reviewed, 2 verified, 3 rejected. */
        public int isAuth;
        /** Image keys on the image host showing this car. */
        public final List<String> photoKeys = new ArrayList<String>();
        public long created;
        public long seq;
    }

    /** A like (animation 3/4) or a step (animation 1/2) on a car. */
    public static class CarLike {
        public String id;
        public String carId;
        public String memberId;
        public String animationId;
        public long time;
        public long seq;

        public boolean isLike() {
            return "3".equals(animationId) || "4".equals(animationId);
        }
    }

    public static class Comment {
        public String id;
        public String carId;
        public String authorId;
        public String ctx;
        public long time;
        public long seq;
        public final Set<String> likers = new LinkedHashSet<String>();
    }

    public static class Report {
        public String commentId;
        public String reporterId;
        public String reason;
        public String ctx;
        public long time;
    }

    public static class Suggestion {
        public String memberId;
        public String content;
        public String mobile;
        public long time;
    }

    /** A request to verify (or claim) a car with licence and car photos. */
    public static class AuthApp {
        public String id;
        public String carId;
        public String applicantId;
        /** 1 being reviewed, 2 passed, 3 rejected. */
        public int status = 1;
        public String reason = "";
        public String licenseImg;
        public String plateImg;
        public String plateNo;
        public String buyTime;
        public String mileage;
        public String seryId;
        public String modelId;
        public boolean read;
        public long time;
    }

    /** A car a partner business registered for a mobile number, imported on that mobile's login. */
    public static class PartnerCar {
        public String id;
        public String mobile;
        public String plateNo;
        public String seryId;
        public String modelId;
        public String buyTime = "";
        public String mileage = "";
        public String claimedBy;
    }

    /** A chat message; card messages (gifts) have a card. */
    public static class ChatMsg {
        public String id;
        public String fromId;
        public String toId;
        /** "txt" or "img" (msg is then the image URL). */
        public String type = "txt";
        public String msg;
        public long time;
        public long seq;
        public boolean readByTo;
        public Card card;
    }

    public static class Card {
        /** "send" (a gift offered) or "receive" (a gift taken). */
        public String kind;
        public String giftId;
        public int num;
        /** For "send": taken by the receiver. For "receive": the send message it answers. */
        public boolean received;
        public String historyId;
    }

    /** One row of a member's interaction news. */
    public static class InterMsg {
        public String id;
        public String toId;
        public String fromId;
        public int type;
        public String title = "";
        public String icon = "";
        public String carId = "";
        public String commentId = "";
        public final List<String[]> contents = new ArrayList<String[]>();
        public long time;
        public long seq;
        public boolean read;
    }

    public static class SmsCode {
        public String mobile;
        public String code;
        public String type;
        public long time;
        public boolean used;
    }

    public static class Captcha {
        public String mobile;
        public String serverTime;
        public String code;
    }

    public static class WxAccount {
        public String openid;
        public String unionid;
        public String nickname;
        public int sex;
        public String province;
        public String city;
        public String headimgurl;
    }

    public static class StoredFile {
        public String key;
        public byte[] data;
        public String contentType;
        public long time;
    }

    /** One request the stand-in received, as tests read it. */
    public static class Request {
        public String host;
        public String method;
        public String path;
        public final Map<String, String> params = new LinkedHashMap<String, String>();
        public final Map<String, String> headers = new LinkedHashMap<String, String>();
        public long seq;

        @Override
        public String toString() {
            return method + " " + host + path + " " + params;
        }
    }
}
