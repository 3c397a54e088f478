// Stand-in for the app's backend, written from the app's callers: one request as the stand-in
// server received it (host, path, query and form fields, multipart parts, headers, body).
package standin;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Req {

    /** A multipart part that carried a file name. */
    public static class Part {
        public String name;
        public String fileName;
        public String contentType;
        public byte[] data;
    }

    public String host;
    public String method;
    public String path;
    public String query;
    public final Map<String, String> params = new LinkedHashMap<String, String>();
    public final Map<String, Part> files = new LinkedHashMap<String, Part>();
    public final Map<String, String> headers = new LinkedHashMap<String, String>();
    public byte[] body = new byte[0];

    public String p(String name) {
        return params.get(name);
    }

    /** The param, trimmed, or "" when absent. */
    public String s(String name) {
        String v = params.get(name);
        return v == null ? "" : v.trim();
    }

    public boolean has(String name) {
        String v = params.get(name);
        return v != null && v.trim().length() > 0;
    }

    public int i(String name, int def) {
        try {
            return Integer.parseInt(s(name));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public String header(String name) {
        return headers.get(name.toLowerCase());
    }

    static Req read(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod();
        Headers h = ex.getRequestHeaders();
        for (Map.Entry<String, List<String>> e : h.entrySet()) {
            if (e.getValue() != null && !e.getValue().isEmpty()) {
                r.headers.put(e.getKey().toLowerCase(), e.getValue().get(0));
            }
        }
        String host = r.header("host");
        if (host == null) {
            host = "";
        }
        int colon = host.lastIndexOf(':');
        if (colon > 0 && host.indexOf(']') < colon) {
            host = host.substring(0, colon);
        }
        r.host = host.toLowerCase();
        r.path = ex.getRequestURI().getRawPath();
        try {
            r.path = URLDecoder.decode(r.path.replace("+", "%2B"), "UTF-8");
        } catch (IllegalArgumentException ignored) {
            // keep the raw path
        }
        r.query = ex.getRequestURI().getRawQuery();
        if (r.query != null) {
            parseForm(r.query, r.params);
        }
        r.body = readAll(ex.getRequestBody());
        String ct = r.header("content-type");
        if (ct != null && r.body.length > 0) {
            String lower = ct.toLowerCase();
            if (lower.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(r.body, StandardCharsets.UTF_8), r.params);
            } else if (lower.startsWith("multipart/form-data")) {
                parseMultipart(r, ct);
            }
        }
        return r;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    static void parseForm(String s, Map<String, String> into) {
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                into.put(k, v);
            }
        }
    }

    private static void parseMultipart(Req r, String ct) {
        String boundary = null;
        for (String piece : ct.split(";")) {
            piece = piece.trim();
            if (piece.toLowerCase().startsWith("boundary=")) {
                boundary = piece.substring(9).trim();
                if (boundary.startsWith("\"") && boundary.endsWith("\"") && boundary.length() > 1) {
                    boundary = boundary.substring(1, boundary.length() - 1);
                }
            }
        }
        if (boundary == null) {
            return;
        }
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] b = r.body;
        int pos = indexOf(b, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < b.length && b[start] == '-' && b[start + 1] == '-') {
                break; // closing delimiter
            }
            // skip the CRLF after the delimiter
            if (start + 1 < b.length && b[start] == '\r' && b[start + 1] == '\n') {
                start += 2;
            }
            int headerEnd = indexOf(b, new byte[]{'\r', '\n', '\r', '\n'}, start);
            if (headerEnd < 0) {
                break;
            }
            int next = indexOf(b, delim, headerEnd + 4);
            if (next < 0) {
                break;
            }
            int end = next;
            if (end >= 2 && b[end - 2] == '\r' && b[end - 1] == '\n') {
                end -= 2;
            }
            String head = new String(b, start, headerEnd - start, StandardCharsets.UTF_8);
            byte[] data = new byte[Math.max(0, end - (headerEnd + 4))];
            System.arraycopy(b, headerEnd + 4, data, 0, data.length);
            String name = null;
            String fileName = null;
            String partType = null;
            for (String line : head.split("\r\n")) {
                String l = line.toLowerCase();
                if (l.startsWith("content-disposition:")) {
                    name = attr(line, "name");
                    fileName = attr(line, "filename");
                } else if (l.startsWith("content-type:")) {
                    partType = line.substring(13).trim();
                }
            }
            if (name != null) {
                if (fileName != null) {
                    Part part = new Part();
                    part.name = name;
                    part.fileName = fileName;
                    part.contentType = partType;
                    part.data = data;
                    r.files.put(name, part);
                    r.params.put(name, "<file " + fileName + " " + data.length + " bytes>");
                } else {
                    r.params.put(name, new String(data, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static String attr(String line, String key) {
        String lower = line.toLowerCase();
        int from = 0;
        while (true) {
            int i = lower.indexOf(key + "=", from);
            if (i < 0) {
                return null;
            }
            char before = i == 0 ? ';' : lower.charAt(i - 1);
            if (before == ';' || before == ' ' || before == ':') {
                int v = i + key.length() + 1;
                if (v < line.length() && line.charAt(v) == '"') {
                    int close = line.indexOf('"', v + 1);
                    return close < 0 ? line.substring(v + 1) : line.substring(v + 1, close);
                }
                int semi = line.indexOf(';', v);
                return (semi < 0 ? line.substring(v) : line.substring(v, semi)).trim();
            }
            from = i + 1;
        }
    }

    static int indexOf(byte[] data, byte[] pat, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pat.length; i++) {
            for (int j = 0; j < pat.length; j++) {
                if (data[i + j] != pat[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
