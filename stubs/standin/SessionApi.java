// Stand-in for the app's backend, written from the app's callers: sessions and sign-in
// (app/touristLogin, app/login, app/v2/sendCode with the image check app/imgcode/<mobile>/<time>,
// app/codeLogin with the partner-car import, app/wxLogin), the home data (app/get,
// app/carAnth/updateIsRead) and analytics (logAct.action).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class SessionApi {

    private SessionApi() {
    }

    static final long SMS_VALID_MS = 10 * 60 * 1000L;

    static void register(StandInServer.Router r) {
        String[] api = StandInServer.API_HOSTS;
        r.add(api, "app/touristLogin", SessionApi::touristLogin);
        r.add(api, "app/login", SessionApi::login);
        r.add(api, "app/v2/sendCode", SessionApi::sendCode);
        r.addPrefix(api, "app/imgcode/", SessionApi::imageCode);
        r.add(api, "app/codeLogin", SessionApi::codeLogin);
        r.add(api, "app/wxLogin", SessionApi::wxLogin);
        r.add(api, "app/get", SessionApi::homeData);
        r.add(api, "app/carAnth/updateIsRead", SessionApi::updateIsRead);
        r.add(StandInServer.ANALYTICS_HOSTS, "logAct.action", SessionApi::logAct);
        r.add(api, "logAct.action", SessionApi::logAct);
    }

    static Resp needLogin() {
        return Resp.fail("token_invalid", "登录已失效，请重新登录");
    }

    /** A new tourist (or the tourist of this deviceId) with a session token. */
    static Resp touristLogin(Store s, Req r) {
        String deviceId = r.s("deviceId");
        if (!deviceId.isEmpty()) {
            for (Model.Member m : s.members.values()) {
                if (deviceId.equals(m.deviceId) && m.isTourist()) {
                    return Resp.ok(Views.userData(s, m, s.tokenOf(m.id)));
                }
            }
        }
        Model.Member m = s.newMember();
        m.deviceId = deviceId.isEmpty() ? null : deviceId;
        m.userName = s.defaultName(m);
        String token = s.newToken(m);
        return Resp.ok(Views.userData(s, m, token));
    }

    /** Signs in again with a saved token; an unknown token fails so the app falls back to a tourist. */
    static Resp login(Store s, Req r) {
        Model.Member m = s.session(r);
        if (m == null) {
            return needLogin();
        }
        if (r.has("deviceId")) {
            m.deviceId = r.s("deviceId");
        }
        return Resp.ok(Views.userData(s, m, r.s("token")));
    }

    static boolean validMobile(String mobile) {
        return mobile != null && mobile.matches("1\\d{10}");
    }

    /**
     * Sends an SMS code; when the store wants the image check for this mobile, first answers
     * error_code 111 with result.server_time until the typed verifCode matches the picture.
     */
    static Resp sendCode(Store s, Req r) {
        String mobile = r.s("mobile");
        if (!validMobile(mobile)) {
            // the app shows msg only next to an error_code; 111 is kept for the image check
            return Resp.fail("mobile_invalid", "请输入正确的手机号", "101", null);
        }
        if (s.imageCheckMobiles.contains(mobile)) {
            Model.Captcha c = s.captchas.get(mobile);
            String typed = r.s("verifCode");
            if (c == null || !c.code.equals(typed)) {
                boolean wrong = c != null;
                Model.Captcha fresh = newCaptcha(s, mobile, String.valueOf(s.now() + s.nextSeq()));
                JsonObject result = new JsonObject();
                result.addProperty("server_time", fresh.serverTime);
                return Resp.fail("need_image_code", wrong ? "图形验证码错误，请重新输入" : "请输入图形验证码", "111", result);
            }
            s.captchas.remove(mobile);
            s.imageCheckMobiles.remove(mobile);
        }
        Model.SmsCode code = new Model.SmsCode();
        code.mobile = mobile;
        code.code = s.randomDigits(6);
        code.type = r.s("type");
        code.time = s.now();
        s.sms.add(code);
        return Resp.ok();
    }

    static Model.Captcha newCaptcha(Store s, String mobile, String serverTime) {
        Model.Captcha c = new Model.Captcha();
        c.mobile = mobile;
        c.serverTime = serverTime;
        c.code = s.randomDigits(4);
        s.captchas.put(mobile, c);
        return c;
    }

    /** GET app/imgcode/<mobile>/<server_time>: a PNG of the code the image check asks for. */
    static Resp imageCode(Store s, Req r) {
        String rest = r.path.substring("/app/imgcode/".length());
        String[] parts = rest.split("/");
        String mobile = parts[0];
        String time = parts.length > 1 ? parts[1] : "";
        if (!s.imageCheckMobiles.contains(mobile)) {
            return Resp.notFound(r.path);
        }
        Model.Captcha c = s.captchas.get(mobile);
        if (c == null || !c.serverTime.equals(time)) {
            // a new time asks for a new picture
            c = newCaptcha(s, mobile, time);
        }
        return Resp.bytes(200, "image/png", Images.codePng(c.code, c.code.hashCode() * 31L + time.hashCode()))
                .header("Cache-Control", "no-store");
    }

    /** Checks (and uses up) the newest SMS code sent to the mobile. */
    static boolean checkSms(Store s, String mobile, String code) {
        if (code == null || code.isEmpty()) {
            return false;
        }
        Model.SmsCode c = s.lastSms(mobile);
        if (c == null || c.used || !c.code.equals(code.trim()) || s.now() - c.time > SMS_VALID_MS) {
            return false;
        }
        c.used = true;
        return true;
    }

    /**
     * Mobile + SMS code sign-in. The session's tourist (or WeChat member without a mobile) gets the
     * mobile bound; otherwise the member of that mobile signs in, or a new one is made. Partner
     * cars registered for the mobile are imported into the garage (isCooperation 1).
     */
    static Resp codeLogin(Store s, Req r) {
        String mobile = r.s("mobile");
        if (!validMobile(mobile)) {
            return Resp.fail("mobile_invalid", "请输入正确的手机号");
        }
        if (!checkSms(s, mobile, r.s("code"))) {
            return Resp.fail("code_invalid", "验证码错误或已过期");
        }
        Model.Member current = s.session(r);
        Model.Member owner = s.memberByMobile(mobile);
        Model.Member m;
        if (owner != null) {
            m = owner;
            if (current != null && current != owner && !current.isMobileBound() && current.isWxBound() && !owner.isWxBound()) {
                // a WeChat sign-in binding a mobile that already has a member: join them
                owner.wxOpenid = current.wxOpenid;
                owner.wxUnionid = current.wxUnionid;
                current.wxOpenid = null;
                current.wxUnionid = null;
                if (owner.logo.isEmpty()) {
                    owner.logo = current.logo;
                }
            }
        } else if (current != null && !current.isMobileBound()) {
            m = current;
            boolean defaultName = current.isTourist();
            m.mobile = mobile;
            if (defaultName) {
                m.userName = s.defaultName(m);
            }
        } else {
            m = s.newMember();
            m.mobile = mobile;
            m.userName = s.defaultName(m);
        }
        String token = signIn(s, r, m);
        JsonObject result = importPartnerCars(s, m);
        result.add("loginResult", Views.userData(s, m, token));
        return Resp.ok(result);
    }

    /** Notes the request's deviceId on the member; answers its session token (a first one if none). */
    private static String signIn(Store s, Req r, Model.Member m) {
        if (r.has("deviceId")) {
            m.deviceId = r.s("deviceId");
        }
        return m.tokens.isEmpty() ? s.newToken(m) : s.tokenOf(m.id);
    }

    /** The CodeLogin fields: imports the unclaimed partner cars of the member's mobile. */
    static JsonObject importPartnerCars(Store s, Model.Member m) {
        List<Model.PartnerCar> records = new ArrayList<Model.PartnerCar>();
        for (Model.PartnerCar p : s.partnerCars.values()) {
            if (p.claimedBy == null && p.mobile.equals(m.mobile)) {
                records.add(p);
            }
        }
        JsonObject o = new JsonObject();
        int ok = 0;
        JsonArray lines = new JsonArray();
        JsonArray failed = new JsonArray();
        for (Model.PartnerCar p : records) {
            Model.Car existing = s.carByPlate(p.plateNo);
            if (existing == null || existing.ownerId.equals(m.id)) {
                if (existing == null) {
                    CarApi.importCar(s, m.id, p);
                }
                p.claimedBy = m.id;
                ok++;
                lines.add(p.plateNo + " 导入成功");
            } else {
                JsonObject f = new JsonObject();
                f.addProperty("id", existing.id);
                f.addProperty("plateno", p.plateNo);
                f.addProperty("modelId", p.modelId);
                f.addProperty("categoryId", p.seryId);
                f.addProperty("mileage", p.mileage);
                f.addProperty("purchase", p.buyTime);
                failed.add(f);
                lines.add(p.plateNo + " 已被其他车主添加，认证后可导入");
            }
        }
        int fail = failed.size();
        o.addProperty("isCooperation", records.isEmpty() ? 0 : 1);
        o.addProperty("cooperationDesc", records.isEmpty() ? "" : "正在为您导入合作商户登记的" + records.size() + "辆爱车");
        o.addProperty("addSuccessCarNum", ok);
        o.addProperty("addFailCarNum", fail);
        o.addProperty("isAllAddSuccess", !records.isEmpty() && fail == 0 ? 1 : 0);
        o.addProperty("isAllAddFail", !records.isEmpty() && ok == 0 ? 1 : 0);
        o.addProperty("isShowAuthBtn", fail > 0 ? 1 : 0);
        o.addProperty("isShowChatMyBtn", fail > 0 ? 1 : 0);
        String title;
        if (records.isEmpty()) {
            title = "";
        } else if (fail == 0) {
            title = "成功导入" + ok + "辆爱车";
        } else if (ok == 0) {
            title = fail + "辆爱车导入失败";
        } else {
            title = "成功导入" + ok + "辆爱车，" + fail + "辆导入失败";
        }
        o.addProperty("resultTitle", title);
        o.add("result", lines);
        o.addProperty("addFailNoAuthCarsTitle1", fail > 0 ? "以下车辆已被其他车主添加" : "");
        o.addProperty("addFailNoAuthCarsTitle2", fail > 0 ? "请选择需要认证的车辆" : "");
        o.add("addFailNoAuthCars", failed);
        return o;
    }

    /**
     * WeChat sign-in with the profile the app read from WeChat: the member of that openid, else
     * the session's member without WeChat gets it bound, else a new member.
     */
    static Resp wxLogin(Store s, Req r) {
        String openid = r.s("openid");
        if (openid.isEmpty()) {
            return Resp.fail("param_invalid", "微信授权失败");
        }
        Model.Member m = null;
        for (Model.Member x : s.members.values()) {
            if (openid.equals(x.wxOpenid) || (r.has("unionid") && r.s("unionid").equals(x.wxUnionid))) {
                m = x;
                break;
            }
        }
        boolean fresh = false;
        if (m == null) {
            Model.Member current = s.session(r);
            if (current != null && !current.isWxBound()) {
                m = current;
            } else {
                m = s.newMember();
                fresh = true;
            }
            m.wxOpenid = openid;
            m.wxUnionid = r.has("unionid") ? r.s("unionid") : null;
            if (fresh || m.isTourist() || m.userName.startsWith("游客")) {
                m.userName = r.has("nickname") ? r.s("nickname") : s.defaultName(m);
            }
            if (m.logo.isEmpty()) {
                m.logo = r.s("headimgurl");
            }
            if (m.sex.isEmpty()) {
                String sex = r.s("sex");
                m.sex = "1".equals(sex) ? "男" : "2".equals(sex) ? "女" : "";
            }
            if (m.city.isEmpty()) {
                m.city = r.s("city");
                m.province = r.s("province");
            }
        }
        String token = signIn(s, r, m);
        JsonObject o = new JsonObject();
        o.add("loginResult", Views.userData(s, m, token));
        o.addProperty("isNeedCheckMobile", m.isMobileBound() ? 0 : 1);
        return Resp.ok(o);
    }

    /** Home data: share text and the car-auth results the member has not read yet. */
    static Resp homeData(Store s, Req r) {
        Model.Member m = s.session(r);
        if (m == null) {
            return needLogin();
        }
        JsonObject share = new JsonObject();
        share.addProperty("shareLogo", Views.url(s.seed.share.shareLogo));
        share.addProperty("shareTitle", s.seed.share.shareTitle);
        share.addProperty("shareUrl", s.seed.share.shareUrl + "?userId=" + m.id);
        JsonArray results = new JsonArray();
        for (Model.AuthApp a : s.authApps.values()) {
            if (a.applicantId.equals(m.id) && a.status != 1 && !a.read) {
                results.add(Views.authResult(s, a));
            }
        }
        JsonObject o = new JsonObject();
        o.add("share", share);
        o.add("authResults", results);
        return Resp.ok(o);
    }

    static Resp updateIsRead(Store s, Req r) {
        Model.Member m = s.session(r);
        if (m == null) {
            return needLogin();
        }
        Model.AuthApp a = s.authApps.get(r.s("applyAuthId"));
        if (a == null || !a.applicantId.equals(m.id) || (r.has("carId") && !r.s("carId").equals(a.carId))) {
            return Resp.fail("not_found", "认证记录不存在");
        }
        a.read = true;
        return Resp.ok();
    }

    static Resp logAct(Store s, Req r) {
        String key = r.s("pointKey");
        if (key.isEmpty()) {
            return Resp.fail("param_invalid", "pointKey is required");
        }
        Model.Member m = s.session(r);
        s.points.add(new String[]{r.p("pointKey"), r.s("token"), m == null ? "" : m.id});
        return Resp.ok();
    }
}
