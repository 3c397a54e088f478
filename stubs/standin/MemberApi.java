// Stand-in for the app's backend, written from the app's callers: members' own data
// (app/snsMember/getLeftInfo, getInfo, updateInfo, getBinds, unBind, updateMobile, addSuggest)
// and the option lists (snsConfig/get).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.HashSet;
import java.util.Set;

final class MemberApi {

    private MemberApi() {
    }

    static void register(StandInServer.Router r) {
        String[] api = StandInServer.API_HOSTS;
        r.add(api, "app/snsMember/getLeftInfo", MemberApi::leftInfo);
        r.add(api, "app/snsMember/getInfo", MemberApi::info);
        r.add(api, "app/snsMember/updateInfo", MemberApi::updateInfo);
        r.add(api, "app/snsMember/getBinds", MemberApi::binds);
        r.add(api, "app/snsMember/unBind", MemberApi::unBind);
        r.add(api, "app/snsMember/updateMobile", MemberApi::updateMobile);
        r.add(api, "app/snsMember/addSuggest", MemberApi::addSuggest);
        r.add(api, "snsConfig/get", MemberApi::config);
    }

    /** LeftMenuInfo of the session's member. */
    static Resp leftInfo(Store s, Req r) {
        Model.Member m = s.session(r);
        if (m == null) {
            return SessionApi.needLogin();
        }
        boolean hasCar = false;
        boolean unverified = false;
        for (Model.Car c : s.cars.values()) {
            if (c.ownerId.equals(m.id)) {
                hasCar = true;
                if (c.isAuth == 0 || c.isAuth == 3) {
                    unverified = true;
                }
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("memberExtraId", m.id);
        o.addProperty("userName", m.userName);
        o.addProperty("headLogo", m.logo);
        o.addProperty("isCarRed", m.unseenCarNews > 0 ? 1 : 0);
        o.addProperty("type", m.isTourist() ? 0 : 1);
        o.addProperty("isShowCar", hasCar ? 0 : 1);
        o.addProperty("isShowAuth", unverified ? 1 : 0);
        return Resp.ok(o);
    }

    /** PersonalInfo {memberInfo{...}} of seeExtraId (default: the session's member). */
    static Resp info(Store s, Req r) {
        Model.Member me = s.session(r);
        if (me == null) {
            return SessionApi.needLogin();
        }
        Model.Member m = r.has("seeExtraId") ? s.member(r.s("seeExtraId")) : me;
        if (m == null) {
            return Resp.fail("not_found", "用户不存在");
        }
        int[] likes = CarApi.likesOf(CarApi.likesByOwner(s), m.id);
        Set<String> chatters = new HashSet<String>();
        for (Model.Member other : s.members.values()) {
            if (other != m && ChatApi.initiator(s, other.id, m.id) != null
                    && ChatApi.initiator(s, other.id, m.id).equals(other.id)) {
                chatters.add(other.id);
            }
        }
        JsonObject i = new JsonObject();
        i.addProperty("memberExtraId", m.id);
        i.addProperty("headLogo", m.logo);
        i.addProperty("backgroundImg", m.backgroundImg);
        i.addProperty("userName", m.userName);
        i.addProperty("sex", m.sex);
        i.addProperty("ages", Views.ages(m.birthday));
        i.addProperty("birthday", m.birthday);
        i.addProperty("city", m.city);
        i.addProperty("province", m.province);
        i.addProperty("coin", m == me ? String.valueOf(m.coins) : "");
        i.addProperty("chatedNumStr", chatters.isEmpty() ? "" : "被" + chatters.size() + "人勾搭过");
        i.addProperty("constellation", Views.constellation(m.birthday));
        i.addProperty("vocation", m.vocation);
        i.addProperty("income", m.income);
        i.addProperty("haunt", m.haunt);
        i.addProperty("signature", m.signature);
        i.addProperty("sumCarGoodsNums", likes[0]);
        i.addProperty("sumCarBadNums", likes[1]);
        JsonObject o = new JsonObject();
        o.add("memberInfo", i);
        return Resp.ok(o);
    }

    static Resp updateInfo(Store s, Req r) {
        Model.Member m = s.session(r);
        if (m == null) {
            return SessionApi.needLogin();
        }
        if (r.p("userName") != null && r.s("userName").isEmpty()) {
            return Resp.fail("param_invalid", "昵称不能为空");
        }
        if (r.p("userName") != null) {
            m.userName = r.s("userName");
        }
        if (r.p("sex") != null) {
            m.sex = r.s("sex");
        }
        if (r.p("birthday") != null) {
            m.birthday = r.s("birthday");
        }
        if (r.p("city") != null) {
            m.city = r.s("city");
        }
        if (r.p("province") != null) {
            m.province = r.s("province");
        }
        if (r.p("vocation") != null) {
            m.vocation = r.s("vocation");
        }
        if (r.p("income") != null) {
            m.income = r.s("income");
        }
        if (r.p("haunt") != null) {
            m.haunt = r.s("haunt");
        }
        if (r.p("signature") != null) {
            m.signature = r.s("signature");
        }
        if (r.has("headLogo")) {
            m.logo = r.s("headLogo");
        }
        if (r.has("backgroundImg")) {
            m.backgroundImg = r.s("backgroundImg");
        }
        return Resp.ok();
    }

    static Resp binds(Store s, Req r) {
        Model.Member m = s.session(r);
        if (m == null) {
            return SessionApi.needLogin();
        }
        JsonObject o = new JsonObject();
        o.addProperty("isBindMobile", m.isMobileBound() ? 1 : 0);
        o.addProperty("mobile", m.isMobileBound() ? m.mobile : "");
        o.addProperty("isBindWx", m.isWxBound() ? 1 : 0);
        return Resp.ok(o);
    }

    /** type 1: unbinds WeChat (a member must keep a way to sign in: the mobile). */
    static Resp unBind(Store s, Req r) {
        Model.Member m = s.session(r);
        if (m == null) {
            return SessionApi.needLogin();
        }
        if (!"1".equals(r.s("type"))) {
            return Resp.fail("param_invalid", "不支持的解绑类型");
        }
        if (!m.isWxBound()) {
            return Resp.fail("not_bound", "尚未绑定微信");
        }
        if (!m.isMobileBound()) {
            return Resp.fail("need_mobile", "请先绑定手机号再解绑微信");
        }
        m.wxOpenid = null;
        m.wxUnionid = null;
        return Resp.ok();
    }

    /**
     * step 0: proves the current mobile with its SMS code. step 1: binds the new mobile with its
     * SMS code (a member that already has a mobile must have done step 0 within 10 minutes).
     */
    static Resp updateMobile(Store s, Req r) {
        Model.Member m = s.session(r);
        if (m == null) {
            return SessionApi.needLogin();
        }
        String mobile = r.s("mobile");
        String step = r.s("step");
        if ("0".equals(step)) {
            if (!m.isMobileBound() || !m.mobile.equals(mobile)) {
                return Resp.fail("mobile_mismatch", "手机号与当前绑定的不一致");
            }
            if (!SessionApi.checkSms(s, mobile, r.s("code"))) {
                return Resp.fail("code_invalid", "验证码错误或已过期");
            }
            m.oldMobileVerifiedAt = s.now();
            return Resp.ok();
        }
        if (!"1".equals(step)) {
            return Resp.fail("param_invalid", "参数错误");
        }
        if (!SessionApi.validMobile(mobile)) {
            return Resp.fail("mobile_invalid", "请输入正确的手机号");
        }
        if (m.isMobileBound() && (m.oldMobileVerifiedAt == 0 || s.now() - m.oldMobileVerifiedAt > SessionApi.SMS_VALID_MS)) {
            return Resp.fail("need_old_mobile", "请先验证原手机号");
        }
        Model.Member other = s.memberByMobile(mobile);
        if (other != null && other != m) {
            return Resp.fail("mobile_used", "该手机号已被其他账号绑定");
        }
        if (!SessionApi.checkSms(s, mobile, r.s("code"))) {
            return Resp.fail("code_invalid", "验证码错误或已过期");
        }
        boolean defaultName = m.isTourist() || m.userName.equals(s.defaultName(m));
        m.mobile = mobile;
        m.oldMobileVerifiedAt = 0;
        if (defaultName && m.userName.startsWith("游客")) {
            m.userName = s.defaultName(m);
        }
        return Resp.ok();
    }

    static Resp addSuggest(Store s, Req r) {
        Model.Member m = s.session(r);
        if (r.s("content").isEmpty()) {
            return Resp.fail("param_invalid", "请留下您的宝贵意见");
        }
        Model.Suggestion g = new Model.Suggestion();
        g.memberId = m == null ? "" : m.id;
        g.content = r.s("content");
        g.mobile = r.s("mobile");
        g.time = s.now();
        s.suggestions.add(g);
        return Resp.ok();
    }

    /** type 1: income list, type 2: profession list. */
    static Resp config(Store s, Req r) {
        String type = r.s("type");
        JsonArray list = new JsonArray();
        if ("1".equals(type)) {
            for (String x : s.seed.incomes) {
                list.add(x);
            }
        } else if ("2".equals(type)) {
            for (String x : s.seed.professions) {
                list.add(x);
            }
        } else {
            return Resp.fail("param_invalid", "未知的配置类型");
        }
        return Resp.ok(list);
    }
}
