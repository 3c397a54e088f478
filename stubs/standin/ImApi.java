// Stand-in for the chat (IM) service's server side, written from the app's callers (App's chat
// login and command-message listener): im/login checks a member's IM account (user = password =
// the member's extraId, as the app signs in), im/pollCmd hands over and drains the member's queued
// command messages, each an ext map {extMsgType, msgView?, hasNewHomepageMsg?}.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

final class ImApi {

    private ImApi() {
    }

    static void register(StandInServer.Router r) {
        r.add(StandInServer.API_HOSTS, "im/login", ImApi::login);
        r.add(StandInServer.API_HOSTS, "im/pollCmd", ImApi::pollCmd);
    }

    static Resp login(Store s, Req r) {
        Model.Member m = s.member(r.s("user"));
        if (m == null) {
            return Resp.fail("user_not_found", "用户不存在");
        }
        if (!m.id.equals(r.s("password"))) {
            return Resp.fail("password_invalid", "密码错误");
        }
        return Resp.ok();
    }

    static Resp pollCmd(Store s, Req r) {
        Model.Member m = s.member(r.s("user"));
        if (m == null) {
            return Resp.fail("user_not_found", "用户不存在");
        }
        List<Map<String, Object>> cmds = s.drainCmds(m.id);
        JsonArray a = new JsonArray();
        for (Map<String, Object> ext : cmds) {
            JsonObject o = new JsonObject();
            for (Map.Entry<String, Object> e : ext.entrySet()) {
                if (e.getValue() instanceof Number) {
                    o.addProperty(e.getKey(), (Number) e.getValue());
                } else {
                    o.addProperty(e.getKey(), String.valueOf(e.getValue()));
                }
            }
            a.add(o);
        }
        return Resp.ok(a);
    }
}
