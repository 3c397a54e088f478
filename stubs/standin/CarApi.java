// Stand-in for the app's backend, written from the app's callers: garages and cars (adding by
// plate, claiming partner cars by phone, car auth, deleting), car recognition from photos
// (scanCar, scanPlate: computed from the uploaded picture against the photos members' cars
// hold), likes/steps, comments, reports and the brand/series lists.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Backend car handlers. Each one takes the Store and the request and answers with a Resp. Most
 * handlers first look up the session member and answer SessionApi.needLogin() when there is none.
 */
final class CarApi {

    private CarApi() {
    }

    /**
     * Binds each path on every host in API_HOSTS. applyAuth and applyAuthXiaoBai share one
     * handler, so both paths behave the same.
     */
    static void register(StandInServer.Router r) {
        String[] api = StandInServer.API_HOSTS;
        r.add(api, "app/snsCar/getMyCarNums", CarApi::myCars);
        r.add(api, "snsCar/goEditCar", CarApi::goEditCar);
        r.add(api, "app/snsCar/matchPlatNo", CarApi::matchPlatNo);
        r.add(api, "app/snsCar/verifyPhone", CarApi::verifyPhone);
        r.add(api, "snsCar/deleteCar", CarApi::deleteCar);
        r.add(api, "snsCar/applyAuth", CarApi::applyAuth);
        r.add(api, "snsCar/applyAuthXiaoBai", CarApi::applyAuth);
        r.add(api, "snsCar/getCarBrandAndSey", CarApi::brandsAndSeries);
        r.add(api, "app/snsCar/scanCar", CarApi::scanCar);
        r.add(api, "snsCar/scanPlate", CarApi::scanPlate);
        r.add(api, "app/snsCar/likeIndex", CarApi::likeIndex);
        r.add(api, "snsCar/likeOrStep", CarApi::likeOrStep);
        r.add(api, "app/snsCar/commentIndex", CarApi::commentIndex);
        r.add(api, "snsCar/getScrollComments", CarApi::scrollComments);
        r.add(api, "snsCar/getMoreComments", CarApi::moreComments);
        r.add(api, "snsCar/addComment", CarApi::addComment);
        r.add(api, "app/snsCar/deleteComment", CarApi::deleteComment);
        r.add(api, "snsCar/likeComment", CarApi::likeComment);
        r.add(api, "snsCar/reportComment", CarApi::reportComment);
        r.add(api, "snsCar/getMyCarLikes", CarApi::myCarLikes);
    }

    static Resp noCar() {
        return Resp.fail("car_not_found", "车辆不存在");
    }

    static Resp noComment() {
        return Resp.fail("not_found", "评论不存在");
    }

    /**
     * Builds the garage in the order Store.carsOf returns it. The array is empty when the member
     * owns no car.
     */
    static JsonArray carsJson(Store s, String memberId) {
        JsonArray a = new JsonArray();
        for (Model.Car c : s.carsOf(memberId)) {
            a.add(Views.memberCar(s, c));
        }
        return a;
    }

    /** The garage of seeMemberExtraId (default: the session's member); no cars -> one isReal 0 entry. */
    static Resp myCars(Store s, Req r) {
        Model.Member me = s.session(r);
        if (me == null) {
            return SessionApi.needLogin();
        }
        // seeMemberExtraId lets the viewer open another member's garage. An unknown id fails with
        // not_found; it does not fall back to the viewer's own garage.
        Model.Member m = r.has("seeMemberExtraId") ? s.member(r.s("seeMemberExtraId")) : me;
        if (m == null) {
            return Resp.fail("not_found", "用户不存在");
        }
        JsonArray a = carsJson(s, m.id);
        // The placeholder entry means the client always gets at least one element.
        if (a.size() == 0) {
            a.add(Views.noCar(s, m));
        }
        return Resp.ok(a);
    }

    /** The plate start to prefill: that of the member's newest car, else the seed's. */
    static Resp goEditCar(Store s, Req r) {
        Model.Member me = s.session(r);
        if (me == null) {
            return SessionApi.needLogin();
        }
        String plate = s.seed.platePrefix;
        List<Model.Car> mine = s.carsOf(me.id);
        if (!mine.isEmpty()) {
            // Takes the last car of the carsOf list as the newest and keeps the first two
            // characters of its normalised plate.
            String n = Store.normPlate(mine.get(mine.size() - 1).plateNo);
            plate = n.substring(0, 2);
        }
        JsonObject o = new JsonObject();
        o.addProperty("plate", plate);
        return Resp.ok(o);
    }

    /**
     * Every matchPlatNo outcome carries the status code, the message and the member's garage as it
     * stands after the call. A car added just before shows up in that garage.
     */
    private static JsonObject addCar(Store s, Model.Member me, int status, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("matchStatus", status);
        o.addProperty("msg", msg);
        o.add("memberCars", carsJson(s, me.id));
        return o;
    }

    /**
     * Without seryId: looks the plate up (matchStatus 1 when a partner registered it for another
     * mobile: claim it with verifyPhone). With seryId/buyTime: adds the car -- 0 added, 4 already
     * yours, 5 garage full, 2 another member's unverified car (verify to claim it), 3 another
     * member's verified car.
     */
    static Resp matchPlatNo(Store s, Req r) {
        Model.Member me = s.session(r);
        if (me == null) {
            return SessionApi.needLogin();
        }
        String plate = r.s("platNo");
        // The plate is checked before any lookup. An invalid plate fails in both the lookup branch
        // and the add branch.
        if (!Store.validPlate(plate)) {
            return Resp.fail("plate_invalid", "请输入正确的车牌");
        }
        // The existing car with this plate is looked up once and used by both branches below.
        Model.Car existing = s.carByPlate(plate);
        // Lookup only. Nothing is stored on this branch, and a plate with no partner match answers
        // status 0 with an empty message.
        if (!r.has("seryId")) {
            for (Model.PartnerCar p : s.partnerCars.values()) {
                // A partner record matches only if it is unclaimed, has the same normalised plate
                // and a different mobile from the caller's, and the plate is not already on a car
                // the caller owns. The first such record in partnerCars order wins.
                if (p.claimedBy == null && Store.normPlate(p.plateNo).equals(Store.normPlate(plate))
                        && !p.mobile.equals(me.mobile) && (existing == null || !existing.ownerId.equals(me.id))) {
                    // Masks the middle of the mobile by keeping the first three characters and
                    // everything from index 7 on. For example, 13812345678 is shown as
                    // 138****5678.
                    JsonObject o = addCar(s, me, 1, "该车牌已登记在手机号" + p.mobile.substring(0, 3) + "****"
                            + p.mobile.substring(7) + "名下，请补全手机号中间四位");
                    o.addProperty("matchPhone", p.mobile);
                    // matchCarId is the partner record's id. verifyPhone takes it back as carId.
                    o.addProperty("matchCarId", p.id);
                    o.addProperty("matchPlateNo", p.plateNo);
                    return Resp.ok(o);
                }
            }
            JsonObject o = addCar(s, me, 0, "");
            o.addProperty("matchPlateNo", Store.displayPlate(plate));
            return Resp.ok(o);
        }
        // The series is checked before buyTime, so a request missing both reports the series
        // error.
        Seed.Series se = s.seed.series(r.s("seryId"));
        if (se == null) {
            return Resp.fail("series_invalid", "请选择爱车车型");
        }
        if (!r.has("buyTime")) {
            return Resp.fail("param_invalid", "请选择购车日期");
        }
        // An existing car is answered before the garage-full check, so statuses 4, 2 and 3 come
        // back even when the garage is full.
        if (existing != null) {
            if (existing.ownerId.equals(me.id)) {
                return Resp.ok(addCar(s, me, 4, "该车已在您的车库中"));
            }
            Model.Member owner = s.member(existing.ownerId);
            // isAuth 2 is the verified state that decide sets on a pass. Any other value gives
            // status 2, and the caller can still claim the car through applyAuth.
            JsonObject o = existing.isAuth == 2
                    ? addCar(s, me, 3, "该车已被车主认证，如有疑问请联系客服")
                    : addCar(s, me, 2, "该车牌已被其他车主添加，上传行驶证认证后即可添加到您的车库");
            o.addProperty("matchCarId", existing.id);
            // Both owner fields carry the owner's id. They become empty strings when the owner's
            // member record is not found.
            o.addProperty("matchMemberId", owner == null ? "" : owner.id);
            o.addProperty("matchMemberExtraId", owner == null ? "" : owner.id);
            o.addProperty("matchPlateNo", existing.plateNo);
            o.addProperty("modelId", se.modelId);
            return Resp.ok(o);
        }
        // The limit applies only when a new car is about to be created.
        String full = garageFull(s, me.id);
        if (full != null) {
            return Resp.ok(addCar(s, me, 5, full));
        }
        Model.Car c = s.newCar(me.id, plate, se, r.s("buyTime"), r.s("mileage"));
        JsonObject o = addCar(s, me, 0, "添加成功");
        o.addProperty("addCarId", c.id);
        o.addProperty("matchPlateNo", c.plateNo);
        o.addProperty("modelId", c.modelId);
        return Resp.ok(o);
    }

    /** Why the member's garage takes no more cars, or null while it does. */
    private static String garageFull(Store s, String memberId) {
        // The garage is full when the count reaches the limit. For example, with maxCarsPerMember
        // 3, a member with three cars is refused a fourth.
        if (s.carsOf(memberId).size() >= s.seed.maxCarsPerMember) {
            return "最多只能添加" + s.seed.maxCarsPerMember + "辆车";
        }
        return null;
    }

    /** Puts a partner-registered car into the member's garage, as the partner registered it. */
    static Model.Car importCar(Store s, String memberId, Model.PartnerCar p) {
        // The car is created from the series of the partner's seryId. The partner's modelId then
        // overwrites whatever model newCar set.
        Model.Car c = s.newCar(memberId, p.plateNo, s.seed.series(p.seryId), p.buyTime, p.mileage);
        c.modelId = p.modelId;
        return c;
    }

    /** Claims a partner-registered car by the full mobile it was registered with. */
    static Resp verifyPhone(Store s, Req r) {
        Model.Member me = s.session(r);
        if (me == null) {
            return SessionApi.needLogin();
        }
        // carId here is a partner-record id, the matchCarId from matchPlatNo, not a member car id.
        Model.PartnerCar p = s.partnerCars.get(r.s("carId"));
        if (p == null) {
            return noCar();
        }
        if (p.claimedBy != null) {
            return Resp.fail("claimed", "该车已被领取");
        }
        // The phone must equal the registered mobile exactly, as a string.
        if (!p.mobile.equals(r.s("phone"))) {
            return Resp.fail("phone_mismatch", "手机号验证失败，请重新输入");
        }
        Model.Car existing = s.carByPlate(p.plateNo);
        // Another member already holds this plate, so the partner record cannot be claimed.
        if (existing != null && !existing.ownerId.equals(me.id)) {
            return Resp.fail("plate_used", "该车已被其他车主添加");
        }
        // When the caller already owns a car with this plate, no car is added, but the partner
        // record below is still marked as claimed.
        if (existing == null) {
            String full = garageFull(s, me.id);
            if (full != null) {
                return Resp.fail("garage_full", full);
            }
            importCar(s, me.id, p);
        }
        // Marked only after every check has passed. Later calls then fail with claimed, and
        // matchPlatNo skips the record.
        p.claimedBy = me.id;
        JsonObject o = new JsonObject();
        o.add("memberCars", carsJson(s, me.id));
        return Resp.ok(o);
    }

    static Resp deleteCar(Store s, Req r) {
        Model.Member me = s.session(r);
        if (me == null) {
            return SessionApi.needLogin();
        }
        Model.Car c = s.car(r.s("carId"));
        if (c == null) {
            return noCar();
        }
        // Only the owner may delete a car.
        if (!c.ownerId.equals(me.id)) {
            return Resp.fail("not_owner", "只能删除自己的车");
        }
        s.cars.remove(c.id);
        // Drops the car's applications with status 1. Applications that decide has already marked
        // 2 or 3 stay.
        for (Iterator<Model.AuthApp> it = s.authApps.values().iterator(); it.hasNext(); ) {
            Model.AuthApp a = it.next();
            if (a.carId.equals(c.id) && a.status == 1) {
                it.remove();
            }
        }
        return Resp.ok();
    }

    /**
     * A car-auth application with the licence photo and the car photo (both uploaded to the image
     * host). The owner's car becomes "being reviewed"; a non-owner asks to claim the car. The
     * back office decides through Store.reviewAuth.
     */
    static Resp applyAuth(Store s, Req r) {
        Model.Member me = s.session(r);
        if (me == null) {
            return SessionApi.needLogin();
        }
        Model.Car c = s.car(r.s("carId"));
        if (c == null) {
            return noCar();
        }
        // Both URLs must resolve to stored uploads before ownership or auth state is looked at.
        if (s.fileOfUrl(r.s("licenseImg")) == null || s.fileOfUrl(r.s("plateImg")) == null) {
            return Resp.fail("image_missing", "请上传行驶证和车辆照片");
        }
        // Only the owner is refused on an already verified car. A non-owner may still apply for
        // it, which is how a verified car changes hands in decide.
        if (c.ownerId.equals(me.id) && c.isAuth == 2) {
            return Resp.fail("already_verified", "该车已认证");
        }
        Model.AuthApp a = file(s, me, c, r.s("licenseImg"), r.s("plateImg"), r.s("plateNo"), r.s("buyTime"),
                r.s("mileage"), r.s("seryId"), r.s("modelId"));
        JsonObject o = new JsonObject();
        o.addProperty("applyAuthId", a.id);
        return Resp.ok(o);
    }

    /** Files (or renews) the member's pending application for the car. */
    static Model.AuthApp file(Store s, Model.Member me, Model.Car c, String licenseImg, String plateImg,
            String plateNo, String buyTime, String mileage, String seryId, String modelId) {
        // pendingAuth returns the applicant's open application for this car when there is one. A
        // repeated submission then overwrites that application rather than adding a second.
        Model.AuthApp a = s.pendingAuth(c.id, me.id);
        if (a == null) {
            a = new Model.AuthApp();
            a.id = "a" + s.nextSeq();
            a.carId = c.id;
            a.applicantId = me.id;
            s.authApps.put(a.id, a);
        }
        a.licenseImg = licenseImg;
        a.plateImg = plateImg;
        // A typed plate is stored in display form. A null or empty plate falls back to the car's
        // current plate.
        a.plateNo = plateNo != null && !plateNo.isEmpty() ? Store.displayPlate(plateNo) : c.plateNo;
        a.buyTime = buyTime;
        a.mileage = mileage;
        a.seryId = seryId;
        a.modelId = modelId;
        a.time = s.now();
        // Only the owner's own application moves the car to isAuth 1 and attaches the car photo at
        // once. A non-owner's application leaves the car untouched until decide.
        if (c.ownerId.equals(me.id)) {
            c.isAuth = 1;
            attachPhoto(c, Store.keyOfUrl(a.plateImg));
        }
        return a;
    }

    private static void attachPhoto(Model.Car c, String key) {
        // Keeps photoKeys free of repeats. A null key, one that keyOfUrl could not derive, adds
        // nothing.
        if (key != null && !c.photoKeys.contains(key)) {
            c.photoKeys.add(key);
        }
    }

    /** The back office's decision (Store.reviewAuth). */
    static void decide(Store s, Model.AuthApp a, boolean pass, String reason) {
        // The car may be gone when it was deleted after filing. The application still gets its
        // status and the applicant still gets news.
        Model.Car c = s.car(a.carId);
        // 2 means passed and 3 means rejected. read is reset so the applicant sees the result as
        // new.
        a.status = pass ? 2 : 3;
        a.reason = reason != null && !reason.isEmpty() ? reason : pass ? "恭喜，您的爱车已通过认证" : "照片不清晰，请重新上传";
        a.read = false;
        if (c != null) {
            if (pass) {
                // A passed claim by a non-owner moves the car into the applicant's garage. The
                // previous owner receives type-10 news about it.
                if (!c.ownerId.equals(a.applicantId)) {
                    String previous = c.ownerId;
                    c.ownerId = a.applicantId;
                    s.addInter(previous, a.applicantId, 10, "车辆通知", c.id, "",
                            Store.seg("您的爱车" + c.plateNo + "已被其他车主认证，已从您的车库移除", 0, 0, Views.DARK));
                }
                c.isAuth = 2;
                // The plate from the application replaces the car's plate only when it is a valid
                // plate.
                if (a.plateNo != null && Store.validPlate(a.plateNo)) {
                    c.plateNo = Store.displayPlate(a.plateNo);
                }
                // Series and model are updated only for a known seryId. The model falls back to
                // the series' default when the application has none.
                Seed.Series se = s.seed.series(a.seryId);
                if (se != null) {
                    c.seryId = se.id;
                    c.modelId = a.modelId != null && !a.modelId.isEmpty() ? a.modelId : se.modelId;
                }
                if (a.buyTime != null && !a.buyTime.isEmpty()) {
                    c.buyTime = a.buyTime;
                }
                if (a.mileage != null && !a.mileage.isEmpty()) {
                    c.mileage = a.mileage;
                }
                attachPhoto(c, Store.keyOfUrl(a.plateImg));
            } else if (c.ownerId.equals(a.applicantId)) {
                c.isAuth = 3;
            }
        }
        // Uses the car's plate, possibly just updated above, and falls back to the application's
        // plate when the car is gone.
        String plate = c == null ? a.plateNo : c.plateNo;
        // Type 7 for a pass and 8 for a rejection. The second segment is flagged 1,1 like the link
        // segments elsewhere in this file.
        s.addInter(a.applicantId, "", pass ? 7 : 8, "车辆认证", a.carId, "",
                Store.seg("您的爱车" + plate + (pass ? "已通过认证" : "未通过认证：" + a.reason), 0, 0, Views.DARK),
                Store.seg(pass ? " 去车库看看" : " 重新认证", 1, 1, Views.ACCENT));
        // Also queues command 7 with value 1 for the applicant through Store.queueCmd.
        s.queueCmd(a.applicantId, 7, null, 1);
    }

    /** index 0: brands grouped by initial; index 1 + id: that brand's series grouped by maker. */
    static Resp brandsAndSeries(Store s, Req r) {
        JsonArray out = new JsonArray();
        // Only "1" selects one brand's series. Any other index, including a missing one, gives the
        // brand list.
        if ("1".equals(r.s("index"))) {
            Seed.Brand b = s.seed.brand(r.s("id"));
            if (b == null) {
                return Resp.fail("not_found", "品牌不存在");
            }
            for (Seed.Group g : b.groups) {
                JsonArray dict = new JsonArray();
                for (Seed.Series se : g.series) {
                    // Series entries carry an empty pinyin, the series' modelId as value, the
                    // brand's logo and the group title as sort letter.
                    dict.add(dictEntry(se.id, se.name, "", se.modelId, b.logo, g.title));
                }
                out.add(headed(g.title, dict));
            }
            return Resp.ok(out);
        }
        // TreeMap orders the groups by String order. "#" (0x23) sorts before "A", so brands
        // without pinyin form the first group.
        Map<String, JsonArray> byLetter = new TreeMap<String, JsonArray>();
        for (Seed.Brand b : s.seed.brands) {
            // The group is the uppercased first character of the pinyin. For example, pinyin
            // "aodi" goes under "A".
            String letter = b.pinyin == null || b.pinyin.isEmpty() ? "#" : b.pinyin.substring(0, 1).toUpperCase();
            JsonArray dict = byLetter.get(letter);
            if (dict == null) {
                dict = new JsonArray();
                byLetter.put(letter, dict);
            }
            // For brands, value is the brand name; series entries use the modelId instead.
            dict.add(dictEntry(b.id, b.name, b.pinyin, b.name, b.logo, letter));
        }
        for (Map.Entry<String, JsonArray> e : byLetter.entrySet()) {
            out.add(headed(e.getKey(), e.getValue()));
        }
        return Resp.ok(out);
    }

    /** One entry of the brand or series list. */
    private static JsonObject dictEntry(String id, String name, String pinyin, String value, String logo,
            String letter) {
        JsonObject cb = new JsonObject();
        cb.addProperty("id", id);
        cb.addProperty("name", name);
        cb.addProperty("pinyin", pinyin);
        cb.addProperty("value", value);
        // The logo is passed through Views.url before it is sent.
        cb.addProperty("brandLogo", Views.url(logo));
        cb.addProperty("sortLetters", letter);
        return cb;
    }

    /** A headed group of the brand or series list. */
    private static JsonObject headed(String title, JsonArray dict) {
        JsonObject car = new JsonObject();
        car.addProperty("headTitle", title);
        car.add("dictionaries", dict);
        return car;
    }

    /** ScanCar from the uploaded photo (carUrl): the series of the cars whose photos it resembles. */
    static Resp scanCar(Store s, Req r) {
        if (s.session(r) == null) {
            return SessionApi.needLogin();
        }
        byte[] photo = s.fileOfUrl(r.s("carUrl"));
        if (photo == null) {
            return Resp.fail("image_missing", "图片不存在，请重新上传");
        }
        // Compares the uploaded bytes with the photos that members' cars hold. An empty result
        // fails before any list is built.
        List<Store.PhotoMatch> matches = s.matchPhoto(photo);
        if (matches.isEmpty()) {
            return Resp.fail("not_recognised", "未能识别出车辆，请换个角度再拍一张");
        }
        // LinkedHashMap keeps one entry per series in match order. carImg is the photo key of the
        // first match for that series, and later matches of the same series are dropped.
        Map<String, JsonObject> bySeries = new LinkedHashMap<String, JsonObject>();
        for (Store.PhotoMatch m : matches) {
            Seed.Series se = s.seed.series(m.car.seryId);
            // Matches whose car has an unknown series are skipped. If every match is skipped,
            // carResult is empty but the call still succeeds.
            if (se == null || bySeries.containsKey(se.id)) {
                continue;
            }
            JsonObject c = new JsonObject();
            c.addProperty("brand", se.brand.name);
            c.addProperty("carImg", Store.IMAGE_BASE + m.key);
            c.addProperty("minCarExpense", se.minPrice);
            c.addProperty("maxCarExpense", se.maxPrice);
            c.addProperty("sery", se.name);
            c.addProperty("seryId", se.id);
            bySeries.put(se.id, c);
        }
        JsonArray list = new JsonArray();
        for (JsonObject c : bySeries.values()) {
            list.add(c);
        }
        JsonObject o = new JsonObject();
        // plateNo comes from the first match even when that match's series was skipped above.
        o.addProperty("plateNo", matches.get(0).car.plateNo);
        o.add("carResult", list);
        return Resp.ok(o);
    }

    /** ScanCarPlantNo of the car in the photo (carUrl), or of a typed plate (plateNo). */
    static Resp scanPlate(Store s, Req r) {
        Model.Member me = s.session(r);
        if (me == null) {
            return SessionApi.needLogin();
        }
        Model.Car car = null;
        // carUrl is used first, then plateUrl, then imgUrl. An empty URL falls through to the
        // typed plateNo branch.
        String url = r.has("carUrl") ? r.s("carUrl") : r.has("plateUrl") ? r.s("plateUrl") : r.s("imgUrl");
        if (!url.isEmpty()) {
            byte[] photo = s.fileOfUrl(url);
            if (photo == null) {
                return Resp.fail("image_missing", "图片不存在，请重新上传");
            }
            List<Store.PhotoMatch> matches = s.matchPhoto(photo);
            // Only the first match counts; the other matches are ignored.
            car = matches.isEmpty() ? null : matches.get(0).car;
        } else if (r.has("plateNo")) {
            car = s.carByPlate(r.s("plateNo"));
        } else {
            return Resp.fail("param_invalid", "请拍摄车牌");
        }
        if (car == null) {
            return Resp.fail("not_recognised", "没有找到这辆车，换一辆试试");
        }
        JsonObject o = new JsonObject();
        o.addProperty("carId", car.id);
        o.addProperty("memberExtraId", car.ownerId);
        o.addProperty("plateNo", car.plateNo);
        o.addProperty("buyTime", car.buyTime);
        // 1 when the recognised car belongs to the caller, otherwise 0.
        o.addProperty("isMyCar", car.ownerId.equals(me.id) ? 1 : 0);
        return Resp.ok(o);
    }

    static Model.Car carOf(Store s, Req r) {
        Model.Car c = s.car(r.s("carId"));
        // Falls back to the first car of carMemberExtraId only when carId is absent altogether. A
        // given but unknown carId yields null.
        if (c == null && r.has("carMemberExtraId") && !r.has("carId")) {
            List<Model.Car> l = s.carsOf(r.s("carMemberExtraId"));
            c = l.isEmpty() ? null : l.get(0);
        }
        return c;
    }

    /** TrampleLike {carLikeIndexView{memberCar, sendAnimations[the viewer's likes/steps on it]}}. */
    static Resp likeIndex(Store s, Req r) {
        Model.Member me = s.session(r);
        if (me == null) {
            return SessionApi.needLogin();
        }
        Model.Car c = carOf(s, r);
        if (c == null) {
            return noCar();
        }
        JsonArray sent = new JsonArray();
        // Lists only the viewer's own sends on this car, in carLikes order.
        for (Model.CarLike l : s.carLikes) {
            if (l.carId.equals(c.id) && l.memberId.equals(me.id)) {
                JsonObject a = new JsonObject();
                a.addProperty("animationId", l.animationId);
                a.addProperty("createTime", Views.displayTime(s, l.time));
                sent.add(a);
            }
        }
        JsonObject v = new JsonObject();
        v.add("memberCar", Views.memberCar(s, c));
        v.add("sendAnimations", sent);
        JsonObject o = new JsonObject();
        o.add("carLikeIndexView", v);
        return Resp.ok(o);
    }

    /**
     * A like (animationId 3/4) or a step (1/2) on a car. The first one a member gives a car earns
     * coins; the owner hears of it. Answers the owner's standing (LikeOrStep).
     */
    static Resp likeOrStep(Store s, Req r) {
        Model.Member me = s.session(r);
        if (me == null) {
            return SessionApi.needLogin();
        }
        String anim = r.s("animationId");
        // Accepts exactly one digit from 1 to 4.
        if (!anim.matches("[1-4]")) {
            return Resp.fail("param_invalid", "未知的动画");
        }
        Model.Car c = s.car(r.s("carId"));
        if (c == null) {
            return noCar();
        }
        // Scans the whole history before the new record is added, so first is true only when the
        // member has never sent anything on this car.
        boolean first = true;
        for (Model.CarLike l : s.carLikes) {
            if (l.carId.equals(c.id) && l.memberId.equals(me.id)) {
                first = false;
            }
        }
        Model.CarLike l = new Model.CarLike();
        l.id = "l" + s.nextSeq();
        // Two sequence numbers are taken, one for the id and one for seq, so the two differ.
        l.seq = s.nextSeq();
        l.carId = c.id;
        l.memberId = me.id;
        l.animationId = anim;
        l.time = s.now();
        s.carLikes.add(l);
        boolean own = c.ownerId.equals(me.id);
        // Coins go only to the first send on someone else's car. For example, with likeCoin 5 the
        // first like gives 5, later ones give 0, and sends on one's own car always give 0.
        int coin = first && !own ? s.seed.likeCoin : 0;
        me.coins += coin;
        if (!own) {
            // Both likes and steps reach the owner, each with its own type and wording.
            tellOwner(s, c, me, l.isLike() ? 1 : 2, l.isLike() ? "收到赞" : "被踩了", "",
                    l.isLike() ? " 赞了你的爱车 " : " 踩了你的爱车 ", "去看看");
        }
        JsonObject o = new JsonObject();
        o.addProperty("isSendCoin", coin > 0 ? 1 : 0);
        o.addProperty("sendCoin", coin);
        // The standing is computed after the new record is stored, so it already counts this send.
        o.add("memberBaseInfo", standing(s, c.ownerId));
        return Resp.ok(o);
    }

    /** LikeOrStep.memberBaseInfo of a car owner: level, like/step counts, standing among owners. */
    static JsonObject standing(Store s, String ownerId) {
        // Counts owners with fewer likes and gives the share with integer division. For example,
        // with owners at 0, 2, 5 and 5 likes, an owner at 5 has 2 below and gets 2*100/4 = 50%.
        Map<String, int[]> byOwner = likesByOwner(s);
        int[] mine = likesOf(byOwner, ownerId);
        int below = 0;
        for (int[] v : byOwner.values()) {
            if (v[0] < mine[0]) {
                below++;
            }
        }
        // 0% when no car exists at all.
        int percent = byOwner.isEmpty() ? 0 : below * 100 / byOwner.size();
        JsonObject o = new JsonObject();
        o.addProperty("memberExtraId", ownerId);
        // The level rises by one per 10 likes. For example, 23 likes gives Lv.3 and 0 likes gives
        // Lv.1.
        o.addProperty("appMemberRank", "Lv." + (1 + mine[0] / 10));
        o.addProperty("appCarLikeNum", String.valueOf(mine[0]));
        o.addProperty("appCarStepNum", String.valueOf(mine[1]));
        o.addProperty("appMemberDesc", "超过了" + percent + "%的车主");
        return o;
    }

    /** Every car owner -> {likes, steps} on the owner's cars. */
    static Map<String, int[]> likesByOwner(Store s) {
        // Every owner of at least one car starts at {0, 0}, so owners whose cars got nothing still
        // count in the percentage.
        Map<String, int[]> byOwner = new LinkedHashMap<String, int[]>();
        for (Model.Car c : s.cars.values()) {
            if (!byOwner.containsKey(c.ownerId)) {
                byOwner.put(c.ownerId, new int[2]);
            }
        }
        for (Model.CarLike l : s.carLikes) {
            // Likes on cars that no longer exist are skipped.
            Model.Car c = s.car(l.carId);
            if (c != null) {
                // Index 0 counts likes and index 1 counts steps. The map entry always exists
                // because the car's owner was added in the first loop.
                byOwner.get(c.ownerId)[l.isLike() ? 0 : 1]++;
            }
        }
        return byOwner;
    }

    static int[] likesOf(Map<String, int[]> byOwner, String ownerId) {
        // A member who owns no car gets a fresh zero pair, which is not stored in the map.
        return byOwner.containsKey(ownerId) ? byOwner.get(ownerId) : new int[2];
    }

    static List<Model.Comment> newestComments(Store s, String carId) {
        // Reverses the list returned by Store.commentsOn in place. The result is newest first only
        // if that list comes oldest first.
        List<Model.Comment> l = s.commentsOn(carId);
        Collections.reverse(l);
        return l;
    }

    static <T> List<T> page(List<T> all, int pageNumber, int pageSize) {
        // Pages are 1-based. A size of 0 or less means 50, and a page number below 1 means page 1.
        int size = pageSize <= 0 ? 50 : pageSize;
        // For example, 120 items with page 3 and size 50 give from 100 and items 100 to 119. If
        // the product overflows to a negative value, max(0, …) yields the first page.
        int from = Math.max(0, (Math.max(1, pageNumber) - 1) * size);
        // A page past the end, such as page 4 of those 120 items, gives a new empty list.
        if (from >= all.size()) {
            return new ArrayList<T>();
        }
        // subList is a view backed by the list it was taken from.
        return all.subList(from, Math.min(all.size(), from + size));
    }

    /** A page of comments (CarCommentsBean) as the viewer sees them. */
    static JsonArray commentPage(Store s, List<Model.Comment> all, int pageNumber, int pageSize, String viewerId) {
        JsonArray a = new JsonArray();
        for (Model.Comment cm : page(all, pageNumber, pageSize)) {
            a.add(Views.comment(s, cm, viewerId));
        }
        return a;
    }

    /** OtherGarageData {carCommentIndexView{memberCar, commentNum, defaltCarComment}}. */
    static Resp commentIndex(Store s, Req r) {
        if (s.session(r) == null) {
            return SessionApi.needLogin();
        }
        Model.Car c = carOf(s, r);
        if (c == null) {
            return noCar();
        }
        List<Model.Comment> l = newestComments(s, c.id);
        JsonObject v = new JsonObject();
        v.add("memberCar", Views.memberCar(s, c));
        v.addProperty("commentNum", String.valueOf(l.size()));
        // Shows the newest comment's text, or a placeholder when the car has no comments.
        v.addProperty("defaltCarComment", l.isEmpty() ? "快来抢沙发吧" : l.get(0).ctx);
        JsonObject o = new JsonObject();
        o.add("carCommentIndexView", v);
        return Resp.ok(o);
    }

    /** DanmuData {carComments[]}: a page of the car's comments, newest first. */
    static Resp scrollComments(Store s, Req r) {
        Model.Member me = s.session(r);
        if (me == null) {
            return SessionApi.needLogin();
        }
        Model.Car c = s.car(r.s("carId"));
        if (c == null) {
            return noCar();
        }
        JsonObject o = new JsonObject();
        // Defaults to page 1 of 50. page() also copes with zero or negative values.
        o.add("carComments", commentPage(s, newestComments(s, c.id), r.i("pageNumber", 1), r.i("pageSize", 50), me.id));
        return Resp.ok(o);
    }

    /**
     * MoreComments {carComments[], pageCount}: a page of comments, newest first (commentId, when
     * given, leads page 1). pageCount is the number of pages.
     */
    static Resp moreComments(Store s, Req r) {
        Model.Member me = s.session(r);
        if (me == null) {
            return SessionApi.needLogin();
        }
        Model.Car c = s.car(r.s("carId"));
        if (c == null) {
            return noCar();
        }
        List<Model.Comment> all = newestComments(s, c.id);
        Model.Comment lead = s.comments.get(r.s("commentId"));
        // A commentId of this car is moved to the front, so it leads page 1 and the others shift
        // back by one. An id from another car is ignored.
        if (lead != null && lead.carId.equals(c.id)) {
            all.remove(lead);
            all.add(0, lead);
        }
        int pageNumber = Math.max(1, r.i("pageNumber", 1));
        // The size is normalised here as well because it is the divisor below. A size of 0 would
        // otherwise divide by zero.
        int pageSize = r.i("pageSize", 50) <= 0 ? 50 : r.i("pageSize", 50);
        JsonObject o = new JsonObject();
        o.add("carComments", commentPage(s, all, pageNumber, pageSize, me.id));
        // Rounds the page count up. For example, 51 comments with size 50 give 2 pages, and no
        // comments give 0.
        o.addProperty("pageCount", (all.size() + pageSize - 1) / pageSize);
        return Resp.ok(o);
    }

    static Resp addComment(Store s, Req r) {
        Model.Member me = s.session(r);
        if (me == null) {
            return SessionApi.needLogin();
        }
        // A bound mobile is required to comment but not for the other actions in this file.
        if (!me.isMobileBound()) {
            return Resp.fail("need_mobile", "请先绑定手机号");
        }
        Model.Car c = s.car(r.s("carId"));
        if (c == null) {
            return noCar();
        }
        String ctx = r.s("commenerCtx");
        if (ctx.isEmpty()) {
            return Resp.fail("param_invalid", "请输入评论内容");
        }
        // The limit counts UTF-16 chars of the text as received.
        if (ctx.length() > 200) {
            return Resp.fail("param_invalid", "评论最多200字");
        }
        Model.Comment cm = new Model.Comment();
        cm.id = "cm" + s.nextSeq();
        cm.seq = s.nextSeq();
        cm.carId = c.id;
        cm.authorId = me.id;
        cm.ctx = ctx;
        cm.time = s.now();
        s.comments.put(cm.id, cm);
        // Commenting on one's own car sends no news.
        if (!c.ownerId.equals(me.id)) {
            tellOwner(s, c, me, 5, "收到评论", cm.id, " 评论了你的爱车：" + ctx + " ", "查看");
        }
        // Answers with the new comment as its author sees it.
        return Resp.ok(Views.comment(s, cm, me.id));
    }

    /** Tells the car's owner what a member did to the car (also lights the garage red dot). */
    private static void tellOwner(Store s, Model.Car c, Model.Member from, int type, String title, String commentId,
            String text, String link) {
        Model.Member owner = s.member(c.ownerId);
        if (owner != null) {
            // Raises the owner's unseen counter. myCarLikes resets it when the owner views a list
            // of their own cars.
            owner.unseenCarNews++;
        }
        tell(s, c.ownerId, from, type, title, c.id, commentId, text, link);
    }

    /** An interaction-news row "<from's name><text><link>" for toId. */
    private static void tell(Store s, String toId, Model.Member from, int type, String title, String carId,
            String commentId, String text, String link) {
        // Three segments: the sender's name in the accent colour, the text in dark, and the link
        // flagged 1,1 in the accent colour.
        s.addInter(toId, from.id, type, title, carId, commentId,
                Store.seg(from.userName, 0, 0, Views.ACCENT),
                Store.seg(text, 0, 0, Views.DARK),
                Store.seg(link, 1, 1, Views.ACCENT));
    }

    /** The comment's author or the car's owner may delete it. */
    static Resp deleteComment(Store s, Req r) {
        Model.Member me = s.session(r);
        if (me == null) {
            return SessionApi.needLogin();
        }
        Model.Comment cm = s.comments.get(r.s("commentId"));
        if (cm == null) {
            return noComment();
        }
        Model.Car c = s.car(cm.carId);
        // Allowed for the author or the car's owner. When the car no longer exists, only the
        // author may delete.
        if (!cm.authorId.equals(me.id) && (c == null || !c.ownerId.equals(me.id))) {
            return Resp.fail("not_allowed", "只能删除自己的评论");
        }
        s.comments.remove(cm.id);
        return Resp.ok();
    }

    /** type "0" likes the comment, "1" takes the like back. */
    static Resp likeComment(Store s, Req r) {
        Model.Member me = s.session(r);
        if (me == null) {
            return SessionApi.needLogin();
        }
        Model.Comment cm = s.comments.get(r.s("commentId"));
        if (cm == null) {
            return noComment();
        }
        String type = r.s("type");
        if ("0".equals(type)) {
            // News is sent only when add reports the liker as newly added and the liker is not the
            // comment's author.
            if (cm.likers.add(me.id) && !cm.authorId.equals(me.id)) {
                tell(s, cm.authorId, me, 6, "评论被赞", cm.carId, cm.id, " 赞了你的评论：" + cm.ctx + " ", "查看");
            }
        } else if ("1".equals(type)) {
            // Taking back a like that was never given changes nothing and still succeeds.
            cm.likers.remove(me.id);
        } else {
            return Resp.fail("param_invalid", "参数错误");
        }
        JsonObject o = new JsonObject();
        // The answer carries the caller's like state and the like count after the change.
        o.addProperty("isMyLike", cm.likers.contains(me.id) ? 1 : 0);
        o.addProperty("goodNum", cm.likers.size());
        return Resp.ok(o);
    }

    static Resp reportComment(Store s, Req r) {
        Model.Member me = s.session(r);
        if (me == null) {
            return SessionApi.needLogin();
        }
        Model.Comment cm = s.comments.get(r.s("commentId"));
        if (cm == null) {
            return noComment();
        }
        // A reason is required; reportCtx may be empty.
        if (r.s("reason").isEmpty()) {
            return Resp.fail("param_invalid", "请选择举报原因");
        }
        Model.Report rep = new Model.Report();
        rep.commentId = cm.id;
        rep.reporterId = me.id;
        rep.reason = r.s("reason");
        rep.ctx = r.s("reportCtx");
        rep.time = s.now();
        s.reports.add(rep);
        return Resp.ok();
    }

    /**
     * CarCommentsData of a car (carId; else all cars of carMemberExtraId): type 0 comments,
     * type 1 steps, type 2 likes, newest first. The owner looking clears the garage red dot.
     */
    static Resp myCarLikes(Store s, Req r) {
        Model.Member me = s.session(r);
        if (me == null) {
            return SessionApi.needLogin();
        }
        String type = r.s("type");
        // type must be exactly 0, 1 or 2.
        if (!type.matches("[012]")) {
            return Resp.fail("param_invalid", "参数错误");
        }
        List<String> carIds = new ArrayList<String>();
        if (r.has("carId")) {
            // An unknown carId fails. A known one is listed whoever owns it.
            if (s.car(r.s("carId")) == null) {
                return noCar();
            }
            carIds.add(r.s("carId"));
        } else {
            // Without carId, the cars of carMemberExtraId are listed, or the caller's own cars by
            // default.
            String owner = r.has("carMemberExtraId") ? r.s("carMemberExtraId") : me.id;
            for (Model.Car c : s.carsOf(owner)) {
                carIds.add(c.id);
            }
        }
        for (String id : carIds) {
            // The red dot is cleared only when a listed car belongs to the viewer. s.car(id) is
            // found here because every id came from an existing car.
            if (s.car(id).ownerId.equals(me.id)) {
                me.unseenCarNews = 0;
            }
        }
        int pageNumber = r.i("pageNumber", 1);
        int pageSize = r.i("pageSize", 50);
        JsonArray comments = new JsonArray();
        JsonArray likes = new JsonArray();
        if ("0".equals(type)) {
            List<Model.Comment> all = new ArrayList<Model.Comment>();
            for (Model.Comment cm : s.comments.values()) {
                if (carIds.contains(cm.carId)) {
                    all.add(cm);
                }
            }
            // Reverses the order in which s.comments yields the comments before paging.
            Collections.reverse(all);
            comments = commentPage(s, all, pageNumber, pageSize, me.id);
        } else {
            // Type 2 lists likes and type 1 lists steps, told apart by CarLike.isLike().
            boolean wantLike = "2".equals(type);
            List<Model.CarLike> all = new ArrayList<Model.CarLike>();
            for (Model.CarLike l : s.carLikes) {
                if (carIds.contains(l.carId) && l.isLike() == wantLike) {
                    all.add(l);
                }
            }
            Collections.reverse(all);
            for (Model.CarLike l : page(all, pageNumber, pageSize)) {
                likes.add(Views.carLike(s, l));
            }
        }
        JsonObject o = new JsonObject();
        // Both arrays are always present; the one not requested stays empty.
        o.add("comments", comments);
        o.add("carLikes", likes);
        return Resp.ok(o);
    }
}
