// Stand-in for the WeChat sign-in service, written from the app's callers (WXEntryActivity):
// sns/oauth2/access_token trades the one-time code the WeChat app handed out
// (Store.wxAuthorize) for an access token and openid; sns/userinfo answers that account's profile.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

final class WeChatApi {

    private WeChatApi() {
    }

    static void register(StandInServer.Router r) {
        r.add(StandInServer.WECHAT_HOSTS, "sns/oauth2/access_token", WeChatApi::accessToken);
        r.add(StandInServer.WECHAT_HOSTS, "sns/userinfo", WeChatApi::userInfo);
    }

    static Resp error(int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("errcode", code);
        o.addProperty("errmsg", msg);
        return Resp.json(o);
    }

    /**
     * Only checks that appid and secret are present, so any non-empty values pass here, unlike the
     * WeChat service, which rejects an unknown appid or a wrong secret.
     */
    static Resp accessToken(Store s, Req r) {
        if (r.s("appid").isEmpty()) {
            return error(41002, "appid missing");
        }
        if (r.s("secret").isEmpty()) {
            return error(41004, "appsecret missing");
        }
        if (!"authorization_code".equals(r.s("grant_type"))) {
            return error(40002, "invalid grant_type");
        }
        String openid = s.wxCodes.remove(r.s("code"));
        if (openid == null) {
            return error(40029, "invalid code");
        }
        Model.WxAccount a = s.wxAccounts.get(openid);
        String token = "wxat" + s.randomHex(16);
        s.wxTokens.put(token, openid);
        JsonObject o = new JsonObject();
        o.addProperty("access_token", token);
        o.addProperty("expires_in", 7200);
        o.addProperty("refresh_token", "wxrt" + s.randomHex(16));
        o.addProperty("openid", openid);
        o.addProperty("scope", "snsapi_userinfo");
        if (a != null && a.unionid != null) {
            o.addProperty("unionid", a.unionid);
        }
        return Resp.json(o);
    }

    static Resp userInfo(Store s, Req r) {
        String openid = s.wxTokens.get(r.s("access_token"));
        if (openid == null) {
            return error(40001, "invalid credential, access_token is invalid or not latest");
        }
        if (!openid.equals(r.s("openid"))) {
            return error(40003, "invalid openid");
        }
        Model.WxAccount a = s.wxAccounts.get(openid);
        JsonObject o = new JsonObject();
        o.addProperty("openid", openid);
        o.addProperty("nickname", a.nickname);
        o.addProperty("sex", a.sex);
        o.addProperty("province", a.province);
        o.addProperty("city", a.city);
        // Country is always CN in this stub, whereas WeChat returns the account's own country.
        o.addProperty("country", "CN");
        o.addProperty("headimgurl", a.headimgurl);
        o.add("privilege", new JsonArray());
        if (a.unionid != null) {
            o.addProperty("unionid", a.unionid);
        }
        return Resp.json(o);
    }
}
