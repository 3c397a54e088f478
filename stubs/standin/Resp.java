// Stand-in for the app's backend, written from the app's callers: one answer of the stand-in
// server, in the shape the app parses ({"code":"s_ok","result":...} or a code with msg).
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class Resp {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

    public int status = 200;
    public String contentType = "application/json; charset=utf-8";
    public byte[] body = new byte[0];
    public final Map<String, String> headers = new LinkedHashMap<String, String>();

    public static Resp json(int status, JsonElement el) {
        Resp r = new Resp();
        r.status = status;
        r.body = GSON.toJson(el).getBytes(StandardCharsets.UTF_8);
        return r;
    }

    public static Resp json(JsonElement el) {
        return json(200, el);
    }

    /** {"code":"s_ok","result":result} (result left out when null). */
    public static Resp ok(JsonElement result) {
        JsonObject o = new JsonObject();
        o.addProperty("code", "s_ok");
        o.addProperty("msg", "");
        if (result != null) {
            o.add("result", result);
        }
        return json(o);
    }

    public static Resp ok() {
        return ok(null);
    }

    /** A non-s_ok answer with a code and a message the app can show. */
    public static Resp fail(String code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        return json(o);
    }

    /** A non-s_ok answer that also carries error_code and a result. */
    public static Resp fail(String code, String msg, String errorCode, JsonElement result) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        o.addProperty("error_code", errorCode);
        if (result != null) {
            o.add("result", result);
        }
        return json(o);
    }

    public static Resp bytes(int status, String type, byte[] data) {
        Resp r = new Resp();
        r.status = status;
        r.contentType = type;
        r.body = data;
        return r;
    }

    public static Resp notFound(String what) {
        JsonObject o = new JsonObject();
        o.addProperty("code", "not_found");
        o.addProperty("msg", "no such resource: " + what);
        o.addProperty("error", "no such resource: " + what);
        return json(404, o);
    }

    public Resp header(String name, String value) {
        headers.put(name, value);
        return this;
    }

    void send(HttpExchange ex) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        for (Map.Entry<String, String> h : headers.entrySet()) {
            ex.getResponseHeaders().set(h.getKey(), h.getValue());
        }
        boolean head = "HEAD".equalsIgnoreCase(ex.getRequestMethod());
        ex.sendResponseHeaders(status, head || body.length == 0 ? -1 : body.length);
        if (!head && body.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(body);
            out.close();
        }
    }
}
