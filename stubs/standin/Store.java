// Stand-in for the app's backend, written from the app's callers: the one in-memory store behind
// every stand-in endpoint, so what one job writes another reads. Tests reach it through
// StandInServer.store() (SMS codes as a person reads them, the request log, direct setup).
package standin;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.function.Predicate;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class Store {

    public static final String IMAGE_BASE = "http://image.uploads.example/";

    /** Upload-token credentials of the stand-in storage (tokens are signed and checked with them). */
    static final String UP_ACCESS_KEY = "standin-ak";
    static final String UP_SECRET_KEY = "standin-sk";
    static final String UP_BUCKET = "paipaicar";

    final Seed seed;
    private final Random rnd = new SecureRandom();
    private long seq;

    final Map<String, Model.Member> members = new LinkedHashMap<String, Model.Member>();
    final Map<String, String> tokens = new HashMap<String, String>();
    final Map<String, Model.Car> cars = new LinkedHashMap<String, Model.Car>();
    final List<Model.CarLike> carLikes = new ArrayList<Model.CarLike>();
    final Map<String, Model.Comment> comments = new LinkedHashMap<String, Model.Comment>();
    final List<Model.Report> reports = new ArrayList<Model.Report>();
    final List<Model.Suggestion> suggestions = new ArrayList<Model.Suggestion>();
    final Map<String, Model.AuthApp> authApps = new LinkedHashMap<String, Model.AuthApp>();
    final Map<String, Model.PartnerCar> partnerCars = new LinkedHashMap<String, Model.PartnerCar>();
    final Map<String, Model.ChatMsg> chat = new LinkedHashMap<String, Model.ChatMsg>();
    final List<Model.InterMsg> interMsgs = new ArrayList<Model.InterMsg>();
    final List<Model.SmsCode> sms = new ArrayList<Model.SmsCode>();
    final Set<String> imageCheckMobiles = new HashSet<String>();
    final Map<String, Model.Captcha> captchas = new HashMap<String, Model.Captcha>();
    final Map<String, Model.WxAccount> wxAccounts = new LinkedHashMap<String, Model.WxAccount>();
    /** WeChat authorisation code -> openid (single use). */
    final Map<String, String> wxCodes = new HashMap<String, String>();
    /** WeChat access token -> openid. */
    final Map<String, String> wxTokens = new HashMap<String, String>();
    final Map<String, Model.StoredFile> files = new LinkedHashMap<String, Model.StoredFile>();
    /** Resumable-upload block contexts -> bytes so far. */
    final Map<String, byte[]> blocks = new HashMap<String, byte[]>();
    final Map<String, List<Map<String, Object>>> cmdQueues = new HashMap<String, List<Map<String, Object>>>();
    final List<Model.Request> requests = new ArrayList<Model.Request>();
    final List<String[]> points = new ArrayList<String[]>();
    private final Map<String, Long> signatures = new HashMap<String, Long>();

    Store(Seed seed) {
        this.seed = seed;
        seedImages();
    }

    // ------------------------------------------------------------------ test API

    /**
     * Forgets everything users did; the seed data stays. Ids keep counting up, so a member id of
     * an earlier test never names a member of a later one.
     */
    public synchronized void reset() {
        members.clear();
        tokens.clear();
        cars.clear();
        carLikes.clear();
        comments.clear();
        reports.clear();
        suggestions.clear();
        authApps.clear();
        partnerCars.clear();
        chat.clear();
        interMsgs.clear();
        sms.clear();
        imageCheckMobiles.clear();
        captchas.clear();
        wxAccounts.clear();
        wxCodes.clear();
        wxTokens.clear();
        files.clear();
        blocks.clear();
        cmdQueues.clear();
        requests.clear();
        points.clear();
        signatures.clear();
        seedImages();
    }

    public Seed seed() {
        return seed;
    }

    /** The last SMS code "sent" to this mobile, as its owner reads it; null if none. */
    public synchronized String lastSmsCode(String mobile) {
        Model.SmsCode c = lastSms(mobile);
        return c == null ? null : c.code;
    }

    public synchronized List<Model.SmsCode> smsSent() {
        return new ArrayList<Model.SmsCode>(sms);
    }

    /** From now on a code request for this mobile needs the image check first (until passed). */
    public synchronized void requireImageCheck(String mobile) {
        imageCheckMobiles.add(mobile);
    }

    public synchronized void requireImageCheck(String mobile, boolean required) {
        if (required) {
            imageCheckMobiles.add(mobile);
        } else {
            imageCheckMobiles.remove(mobile);
            captchas.remove(mobile);
        }
    }

    public synchronized boolean needsImageCheck(String mobile) {
        return imageCheckMobiles.contains(mobile);
    }

    /** The code the image check currently shows for this mobile, as a person reads the picture. */
    public synchronized String imageCheckCode(String mobile) {
        Model.Captcha c = captchas.get(mobile);
        return c == null ? null : c.code;
    }

    /** Every request received, oldest first. */
    public synchronized List<Model.Request> requests() {
        return new ArrayList<Model.Request>(requests);
    }

    /** The requests received on this path ("app/login" or "/app/login"), oldest first. */
    public synchronized List<Model.Request> requests(String path) {
        String p = path.startsWith("/") ? path : "/" + path;
        return where(requests, r -> r.path.equals(p));
    }

    /** The last request received on this path, or null. */
    public synchronized Model.Request lastRequest(String path) {
        List<Model.Request> l = requests(path);
        return l.isEmpty() ? null : l.get(l.size() - 1);
    }

    public synchronized void clearRequests() {
        requests.clear();
    }

    /** The analytics point keys received (logAct.action), oldest first. */
    public synchronized List<String> pointKeys() {
        List<String> out = new ArrayList<String>();
        for (String[] p : points) {
            out.add(p[0]);
        }
        return out;
    }

    /** The analytics records received: {pointKey, token, memberId or ""}. */
    public synchronized List<String[]> points() {
        return new ArrayList<String[]>(points);
    }

    /** A member bound to this mobile (as after an SMS login), with one session token. */
    public synchronized Model.Member createMember(String mobile, String userName) {
        Model.Member m = newMember();
        m.mobile = mobile;
        m.userName = userName != null ? userName : defaultName(m);
        newToken(m);
        return m;
    }

    /** A tourist member with one session token. */
    public synchronized Model.Member createTourist() {
        Model.Member m = newMember();
        m.userName = defaultName(m);
        newToken(m);
        return m;
    }

    public synchronized Model.Member member(String id) {
        return id == null ? null : members.get(id);
    }

    public synchronized Model.Member memberByMobile(String mobile) {
        if (mobile == null) {
            return null;
        }
        for (Model.Member m : members.values()) {
            if (mobile.equals(m.mobile)) {
                return m;
            }
        }
        return null;
    }

    public synchronized Model.Member memberByToken(String token) {
        if (token == null) {
            return null;
        }
        String id = tokens.get(token.trim());
        return id == null ? null : members.get(id);
    }

    /** The member's current session token (the newest). */
    public synchronized String tokenOf(String memberId) {
        Model.Member m = members.get(memberId);
        return m == null || m.tokens.isEmpty() ? null : m.tokens.get(m.tokens.size() - 1);
    }

    public synchronized List<Model.Member> members() {
        return new ArrayList<Model.Member>(members.values());
    }

    /** Adds a car to a member's garage directly (test setup). Plate like "粤B12345" or "粤B-12345". */
    public synchronized Model.Car addCar(String memberId, String plateNo, String seryId, String buyTime) {
        Seed.Series s = seed.series(seryId);
        if (members.get(memberId) == null || s == null) {
            throw new IllegalArgumentException("unknown member or series: " + memberId + " " + seryId);
        }
        return newCar(memberId, plateNo, s, buyTime, "");
    }

    public synchronized Model.Car car(String id) {
        return id == null ? null : cars.get(id);
    }

    public synchronized List<Model.Car> carsOf(String memberId) {
        return where(cars.values(), c -> c.ownerId.equals(memberId));
    }

    /** Stores a photo of the car on the image host and attaches it to the car; returns its URL. */
    public synchronized String addCarPhoto(String carId, byte[] data) {
        Model.Car c = cars.get(carId);
        if (c == null) {
            throw new IllegalArgumentException("unknown car " + carId);
        }
        String key = "car/" + carId + "/" + nextSeq() + ".jpg";
        putFile(key, data);
        c.photoKeys.add(key);
        return IMAGE_BASE + key;
    }

    /** A car a partner business registered for this mobile; imported on that mobile's login. */
    public synchronized Model.PartnerCar addPartnerCar(String mobile, String plateNo, String seryId,
            String buyTime, String mileage) {
        Seed.Series s = seed.series(seryId);
        if (s == null) {
            throw new IllegalArgumentException("unknown series " + seryId);
        }
        Model.PartnerCar p = new Model.PartnerCar();
        p.id = "p" + nextSeq();
        p.mobile = mobile;
        p.plateNo = displayPlate(plateNo);
        p.seryId = s.id;
        p.modelId = s.modelId;
        p.buyTime = buyTime == null ? "" : buyTime;
        p.mileage = mileage == null ? "" : mileage;
        partnerCars.put(p.id, p);
        return p;
    }

    public synchronized List<Model.AuthApp> authApps() {
        return new ArrayList<Model.AuthApp>(authApps.values());
    }

    /**
     * A car-auth application as the member's app sends it (snsCar/applyAuth): the licence photo
     * and the car photo go to the image host first. Returns the pending application's id.
     */
    public synchronized String applyAuth(String memberId, String carId, byte[] licence, byte[] carPhoto) {
        Req r = new Req();
        r.params.put("token", tokenOf(memberId));
        r.params.put("carId", carId);
        r.params.put("licenseImg", putImage("auth/" + nextSeq() + "-license.jpg", licence));
        r.params.put("plateImg", putImage("auth/" + nextSeq() + "-car.jpg", carPhoto));
        Resp resp = CarApi.applyAuth(this, r);
        Model.AuthApp a = pendingAuth(carId, memberId);
        if (a != null) {
            return a.id;
        }
        throw new IllegalStateException("application refused: " + new String(resp.body, StandardCharsets.UTF_8));
    }

    /**
     * The back office's decision on the newest pending application for this car: passes or
     * rejects it, and tells the applicant (home news and interaction news). Returns its id.
     */
    public synchronized String reviewAuth(String carId, boolean pass, String reason) {
        Model.AuthApp app = pendingAuth(carId, null);
        if (app == null) {
            throw new IllegalStateException("no pending car-auth application for car " + carId);
        }
        CarApi.decide(this, app, pass, reason);
        return app.id;
    }

    /**
     * What the WeChat app does when the user agrees to sign in: registers (or updates) the
     * WeChat account and returns the one-time code the app's SendAuth.Resp carries.
     */
    public synchronized String wxAuthorize(String openid, String nickname, int sex, String province,
            String city, String headimgurl, String unionid) {
        Model.WxAccount a = new Model.WxAccount();
        a.openid = openid;
        a.nickname = nickname;
        a.sex = sex;
        a.province = province;
        a.city = city;
        a.headimgurl = headimgurl;
        a.unionid = unionid;
        wxAccounts.put(openid, a);
        String code = "wxc" + randomHex(12);
        // The code is stored with no issue time, so in this stub it does not lapse with age,
        // unlike a real WeChat authorisation code, which expires within minutes if it is not used.
        wxCodes.put(code, openid);
        return code;
    }

    /** Stores bytes on the image host under key; returns the URL the app would show. */
    public synchronized String putImage(String key, byte[] data) {
        putFile(key, data);
        return IMAGE_BASE + key;
    }

    /** The bytes stored under key (uploads, photos), or null. */
    public synchronized byte[] file(String key) {
        Model.StoredFile f = files.get(key);
        return f == null ? null : f.data;
    }

    public synchronized List<String> fileKeys() {
        return new ArrayList<String>(files.keySet());
    }

    public synchronized List<Model.ChatMsg> chatBetween(String a, String b) {
        return where(chat.values(), m -> (m.fromId.equals(a) && m.toId.equals(b)) || (m.fromId.equals(b) && m.toId.equals(a)));
    }

    public synchronized List<Model.Comment> commentsOn(String carId) {
        return where(comments.values(), c -> c.carId.equals(carId));
    }

    public synchronized List<Model.CarLike> carLikesOn(String carId) {
        return where(carLikes, l -> l.carId.equals(carId));
    }

    public synchronized List<Model.InterMsg> interMsgsFor(String memberId) {
        return where(interMsgs, m -> m.toId.equals(memberId));
    }

    /** The records that keep their order and pass the test, in a new list. */
    private static <T> List<T> where(Iterable<T> all, Predicate<T> keep) {
        List<T> out = new ArrayList<T>();
        for (T x : all) {
            if (keep.test(x)) {
                out.add(x);
            }
        }
        return out;
    }

    public synchronized List<Model.Report> reports() {
        return new ArrayList<Model.Report>(reports);
    }

    public synchronized List<Model.Suggestion> suggestions() {
        return new ArrayList<Model.Suggestion>(suggestions);
    }

    /** The IM commands waiting for this member (not drained). */
    public synchronized List<Map<String, Object>> pendingCmds(String memberId) {
        List<Map<String, Object>> q = cmdQueues.get(memberId);
        return q == null ? new ArrayList<Map<String, Object>>() : new ArrayList<Map<String, Object>>(q);
    }

    public synchronized void setCoins(String memberId, int coins) {
        members.get(memberId).coins = coins;
    }

    // ------------------------------------------------------------------ shared by the areas

    long now() {
        return System.currentTimeMillis();
    }

    long nextSeq() {
        return ++seq;
    }

    String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        rnd.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    String randomDigits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append((char) ('0' + rnd.nextInt(10)));
        }
        return sb.toString();
    }

    Model.Member newMember() {
        Model.Member m = new Model.Member();
        m.id = "u" + (100000 + nextSeq());
        m.created = now();
        m.coins = seed.newMemberCoins;
        m.gangUpChances = seed.freeGangUpChances;
        members.put(m.id, m);
        return m;
    }

    String defaultName(Model.Member m) {
        if (m.isMobileBound() && m.mobile.length() >= 4) {
            return "车友" + m.mobile.substring(m.mobile.length() - 4);
        }
        return "游客" + m.id.substring(m.id.length() - 4);
    }

    String newToken(Model.Member m) {
        String t = "t" + randomHex(16);
        tokens.put(t, m.id);
        m.tokens.add(t);
        return t;
    }

    /** The newest SMS code sent to this mobile, or null. */
    Model.SmsCode lastSms(String mobile) {
        for (int i = sms.size() - 1; i >= 0; i--) {
            if (sms.get(i).mobile.equals(mobile)) {
                return sms.get(i);
            }
        }
        return null;
    }

    /** The newest pending car-auth application for the car, by that applicant (any when null). */
    Model.AuthApp pendingAuth(String carId, String applicantId) {
        Model.AuthApp app = null;
        for (Model.AuthApp a : authApps.values()) {
            if (a.carId.equals(carId) && a.status == 1 && (applicantId == null || a.applicantId.equals(applicantId))) {
                app = a;
            }
        }
        return app;
    }

    /** The member a request's `token` names, or null. */
    Model.Member session(Req r) {
        return memberByToken(r.p("token"));
    }

    /** "粤B12345", "粤B-12345", "粤B·12345" -> "粤B12345". */
    static String normPlate(String p) {
        if (p == null) {
            return "";
        }
        return p.replace("-", "").replace("·", "").replace(" ", "").toUpperCase();
    }

    /** "粤B12345" -> "粤B-12345". */
    static String displayPlate(String p) {
        String n = normPlate(p);
        return n.length() > 2 ? n.substring(0, 2) + "-" + n.substring(2) : n;
    }

    static boolean validPlate(String p) {
        String n = normPlate(p);
        if (n.length() != 7 && n.length() != 8) {
            return false;
        }
        char first = n.charAt(0);
        char second = n.charAt(1);
        return Character.UnicodeScript.of(first) == Character.UnicodeScript.HAN && second >= 'A' && second <= 'Z';
    }

    Model.Car carByPlate(String plate) {
        String n = normPlate(plate);
        for (Model.Car c : cars.values()) {
            if (normPlate(c.plateNo).equals(n)) {
                return c;
            }
        }
        return null;
    }

    Model.Car newCar(String ownerId, String plateNo, Seed.Series s, String buyTime, String mileage) {
        Model.Car c = new Model.Car();
        c.id = "c" + nextSeq();
        c.seq = seq;
        c.ownerId = ownerId;
        c.plateNo = displayPlate(plateNo);
        c.seryId = s.id;
        c.modelId = s.modelId;
        c.buyTime = buyTime == null ? "" : buyTime;
        c.mileage = mileage == null ? "" : mileage;
        c.created = now();
        cars.put(c.id, c);
        return c;
    }

    void putFile(String key, byte[] data) {
        Model.StoredFile f = new Model.StoredFile();
        f.key = key;
        f.data = data;
        f.contentType = Images.sniff(data);
        f.time = now();
        files.put(key, f);
        signatures.remove(key);
    }

    /** The key of an image-host URL ("http://image.uploads.example/<key>"), or null. */
    static String keyOfUrl(String url) {
        if (url == null) {
            return null;
        }
        String u = url.trim();
        for (String base : new String[]{IMAGE_BASE, "https://image.uploads.example/", "http://image.sample-host.example/"}) {
            if (u.startsWith(base)) {
                String k = u.substring(base.length());
                int q = k.indexOf('?');
                return q >= 0 ? k.substring(0, q) : k;
            }
        }
        return null;
    }

    /** The stored bytes an image-host URL points at, or null. */
    byte[] fileOfUrl(String url) {
        String k = keyOfUrl(url);
        return k == null ? null : file(k);
    }

    private Long signatureOf(String key) {
        if (!signatures.containsKey(key)) {
            Model.StoredFile f = files.get(key);
            signatures.put(key, f == null ? null : Images.signature(f.data));
        }
        return signatures.get(key);
    }

    /** A car whose photo resembles a picture. */
    static class PhotoMatch {
        Model.Car car;
        String key;
        int distance;
    }

    /**
     * The cars holding a photo like this picture, best first: the same bytes, or a pixel
     * signature at most a few bits away.
     */
    List<PhotoMatch> matchPhoto(byte[] data) {
        String sha = Images.sha1Hex(data);
        Long sig = Images.signature(data);
        List<PhotoMatch> out = new ArrayList<PhotoMatch>();
        for (Model.Car c : cars.values()) {
            PhotoMatch best = null;
            for (String key : c.photoKeys) {
                Model.StoredFile f = files.get(key);
                if (f == null) {
                    continue;
                }
                int d;
                if (Images.sha1Hex(f.data).equals(sha)) {
                    d = 0;
                } else {
                    Long other = signatureOf(key);
                    if (sig == null || other == null) {
                        continue;
                    }
                    d = Long.bitCount(sig ^ other);
                    if (d > 6) {
                        continue;
                    }
                }
                if (best == null || d < best.distance) {
                    best = new PhotoMatch();
                    best.car = c;
                    best.key = key;
                    best.distance = d;
                }
            }
            if (best != null) {
                out.add(best);
            }
        }
        Collections.sort(out, (a, b) -> a.distance != b.distance ? a.distance - b.distance : Long.compare(a.car.seq, b.car.seq));
        return out;
    }

    /** Queues an IM command (extMsgType with extras) for a member, as the IM server delivers it. */
    void queueCmd(String memberId, int extMsgType, String msgView, Integer hasNewHomepageMsg) {
        Map<String, Object> ext = new LinkedHashMap<String, Object>();
        ext.put("extMsgType", extMsgType);
        if (msgView != null) {
            ext.put("msgView", msgView);
        }
        if (hasNewHomepageMsg != null) {
            ext.put("hasNewHomepageMsg", hasNewHomepageMsg);
        }
        List<Map<String, Object>> q = cmdQueues.get(memberId);
        if (q == null) {
            q = new ArrayList<Map<String, Object>>();
            cmdQueues.put(memberId, q);
        }
        q.add(ext);
    }

    List<Map<String, Object>> drainCmds(String memberId) {
        List<Map<String, Object>> q = cmdQueues.remove(memberId);
        return q == null ? new ArrayList<Map<String, Object>>() : q;
    }

    /** A text segment of an interaction message: {text, style, canClick, color}. */
    static String[] seg(String text, int style, int canClick, String color) {
        return new String[]{text, String.valueOf(style), String.valueOf(canClick), color};
    }

    /** Adds an interaction-news row for a member and pushes the refresh command (3). */
    Model.InterMsg addInter(String toId, String fromId, int type, String title, String carId, String commentId,
            String[]... segments) {
        Model.InterMsg m = new Model.InterMsg();
        m.id = "i" + nextSeq();
        m.seq = seq;
        m.toId = toId;
        m.fromId = fromId == null ? "" : fromId;
        m.type = type;
        m.title = title;
        Model.Member from = member(fromId);
        m.icon = from != null && from.logo != null && !from.logo.isEmpty() ? from.logo : IMAGE_BASE + seed.sysIcons.interaction;
        m.carId = carId == null ? "" : carId;
        m.commentId = commentId == null ? "" : commentId;
        Collections.addAll(m.contents, segments);
        m.time = now();
        interMsgs.add(m);
        queueCmd(toId, 3, null, null);
        return m;
    }

    /** A signed upload token for one key, valid for an hour, in the form the upload SDK parses. */
    String uploadToken(String key) {
        long deadline = now() / 1000 + 3600;
        String policy = "{\"scope\":\"" + UP_BUCKET + ":" + key + "\",\"deadline\":" + deadline + "}";
        String encoded = b64(policy.getBytes(StandardCharsets.UTF_8));
        return UP_ACCESS_KEY + ":" + b64(hmac(encoded)) + ":" + encoded;
    }

    /** The key an upload token allows, "" for any key, or null when the token is not valid. */
    String checkUploadToken(String token) {
        if (token == null) {
            return null;
        }
        String[] parts = token.trim().split(":");
        if (parts.length != 3 || !parts[0].equals(UP_ACCESS_KEY) || !parts[1].equals(b64(hmac(parts[2])))) {
            return null;
        }
        String policy;
        try {
            policy = new String(Base64.getUrlDecoder().decode(parts[2]), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
        com.google.gson.JsonObject o = new com.google.gson.JsonParser().parse(policy).getAsJsonObject();
        if (o.get("deadline").getAsLong() < now() / 1000) {
            return null;
        }
        String scope = o.get("scope").getAsString();
        int colon = scope.indexOf(':');
        return colon < 0 ? "" : scope.substring(colon + 1);
    }

    static String b64(byte[] data) {
        return Base64.getUrlEncoder().encodeToString(data);
    }

    private static byte[] hmac(String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(UP_SECRET_KEY.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    void log(Req r) {
        Model.Request q = new Model.Request();
        q.host = r.host;
        q.method = r.method;
        q.path = r.path;
        q.params.putAll(r.params);
        q.headers.putAll(r.headers);
        q.seq = nextSeq();
        requests.add(q);
    }

    private void seedImages() {
        for (String key : seed.imageKeys()) {
            putFile(key, Images.placeholderPng(key, 48));
        }
    }
}
