// Stand-in for the app's backend, written from the app's callers: uploads. v1/tokenUrl hands out a
// key and a signed upload token; the storage hosts (the upload SDK's zone0 names) take the form
// upload (multipart token/key/file) and the block upload (mkblk/bput/mkfile), check the token,
// keep the bytes under the key and answer 200 {"hash","key"} with an X-Reqid header; the image
// host serves the stored bytes at http://image.uploads.example/<key>.
package standin;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.zip.CRC32;

final class UploadApi {

    private UploadApi() {
    }

    static final int BLOCK = 4 * 1024 * 1024;

    static void register(StandInServer.Router r) {
        r.add(StandInServer.UPLOAD_HOSTS, "v1/tokenUrl", UploadApi::tokenUrl);
        r.add(StandInServer.API_HOSTS, "v1/tokenUrl", UploadApi::tokenUrl);
        r.add(StandInServer.QINIU_HOSTS, "/", UploadApi::formUpload);
        r.addPrefix(StandInServer.QINIU_HOSTS, "mkblk/", UploadApi::mkblk);
        r.addPrefix(StandInServer.QINIU_HOSTS, "bput/", UploadApi::bput);
        r.addPrefix(StandInServer.QINIU_HOSTS, "mkfile/", UploadApi::mkfile);
        r.addPrefix(StandInServer.IMAGE_HOSTS, "/", UploadApi::image);
        r.addPrefix(StandInServer.QINIU_LOG_HOSTS, "log/", UploadApi::uploadLog);
    }

    /** The upload SDK's own upload-log report: taken and kept with the requests. */
    static Resp uploadLog(Store s, Req r) {
        return withReqid(s, Resp.json(new JsonObject()));
    }

    /** GetFileName {token, key, filePath (echoed), thumb} for a signed-in member. */
    static Resp tokenUrl(Store s, Req r) {
        Model.Member m = s.session(r);
        if (m == null) {
            return SessionApi.needLogin();
        }
        String fileName = r.s("fileName");
        if (fileName.isEmpty()) {
            return Resp.fail("param_invalid", "fileName is required");
        }
        String ext = "";
        int dot = fileName.lastIndexOf('.');
        if (dot >= 0 && dot < fileName.length() - 1) {
            ext = fileName.substring(dot).toLowerCase().replaceAll("[^.a-z0-9]", "");
        }
        String key = "app/" + m.id + "/" + s.nextSeq() + "-" + s.randomHex(4) + ext;
        JsonObject o = new JsonObject();
        o.addProperty("token", s.uploadToken(key));
        o.addProperty("key", key);
        o.addProperty("filePath", r.s("filePath"));
        o.addProperty("thumb", Store.IMAGE_BASE + key + "?imageView2/1/w/200/h/200");
        return Resp.ok(o);
    }

    /** Every storage answer carries a fresh request id. */
    static Resp withReqid(Store s, Resp resp) {
        return resp.header("X-Reqid", "standin" + s.randomHex(8));
    }

    static Resp qiniuError(int status, String error, Store s) {
        JsonObject o = new JsonObject();
        o.addProperty("error", error);
        return withReqid(s, Resp.json(status, o));
    }

    static Resp stored(Store s, String key, byte[] data) {
        s.putFile(key, data);
        JsonObject o = new JsonObject();
        o.addProperty("hash", etag(data));
        o.addProperty("key", key);
        return withReqid(s, Resp.json(o));
    }

    /** Checks the token for this key: null when allowed, else the error answer. */
    static Resp checkToken(Store s, String token, String key) {
        String allowed = s.checkUploadToken(token);
        if (allowed == null) {
            return qiniuError(401, "bad token", s);
        }
        // A missing or empty key is refused for both form uploads and mkfile in this stub, unlike
        // Qiniu, which stores such a file under its content hash unless the token sets a save key.
        if (key == null || key.isEmpty()) {
            return qiniuError(400, "key is required", s);
        }
        if (!allowed.isEmpty() && !allowed.equals(key)) {
            return qiniuError(403, "key doesn't match with scope", s);
        }
        return null;
    }

    /** Form upload: multipart fields token, key, file (and crc32 when the SDK checks it). */
    static Resp formUpload(Store s, Req r) {
        if (!"POST".equalsIgnoreCase(r.method)) {
            return qiniuError(405, "method not allowed", s);
        }
        Req.Part file = r.files.get("file");
        if (file == null) {
            return qiniuError(400, "file is required", s);
        }
        String key = r.p("key");
        Resp bad = checkToken(s, r.p("token"), key);
        if (bad != null) {
            return bad;
        }
        if (r.has("crc32")) {
            CRC32 crc = new CRC32();
            crc.update(file.data);
            if (!String.valueOf(crc.getValue()).equals(r.s("crc32"))) {
                return qiniuError(406, "crc32 not match", s);
            }
        }
        return stored(s, key, file.data);
    }

    static String upToken(Req r) {
        String auth = r.header("authorization");
        if (auth == null || !auth.startsWith("UpToken ")) {
            return null;
        }
        return auth.substring(8).trim();
    }

    static Resp blockAnswer(Store s, String ctxId, byte[] block, byte[] chunk) {
        CRC32 crc = new CRC32();
        crc.update(chunk);
        JsonObject o = new JsonObject();
        o.addProperty("ctx", ctxId + "." + block.length);
        o.addProperty("checksum", Store.b64(Images.sha1(chunk)));
        o.addProperty("crc32", crc.getValue());
        o.addProperty("offset", block.length);
        o.addProperty("host", "https://upload.qiniup.com");
        o.addProperty("expired_at", s.now() / 1000 + 3600);
        return withReqid(s, Resp.json(o));
    }

    /** POST mkblk/<blockSize>: starts a block with its first chunk. */
    static Resp mkblk(Store s, Req r) {
        if (s.checkUploadToken(upToken(r)) == null) {
            return qiniuError(401, "bad token", s);
        }
        String ctxId = "blk" + s.nextSeq() + s.randomHex(4);
        s.blocks.put(ctxId, r.body);
        return blockAnswer(s, ctxId, r.body, r.body);
    }

    /** The block id of a ctx ("<id>.<length>"). */
    static String ctxId(String ctx) {
        return ctx.contains(".") ? ctx.substring(0, ctx.indexOf('.')) : ctx;
    }

    /** POST bput/<ctx>/<offset>: appends a chunk to a block. */
    static Resp bput(Store s, Req r) {
        if (s.checkUploadToken(upToken(r)) == null) {
            return qiniuError(401, "bad token", s);
        }
        String[] parts = r.path.substring("/bput/".length()).split("/");
        String ctxId = ctxId(parts[0]);
        byte[] block = s.blocks.get(ctxId);
        if (block == null) {
            return qiniuError(701, "invalid context", s);
        }
        long offset = parts.length > 1 ? Long.parseLong(parts[1]) : block.length;
        if (offset != block.length) {
            return qiniuError(701, "offset mismatch", s);
        }
        byte[] joined = new byte[block.length + r.body.length];
        System.arraycopy(block, 0, joined, 0, block.length);
        System.arraycopy(r.body, 0, joined, block.length, r.body.length);
        s.blocks.put(ctxId, joined);
        return blockAnswer(s, ctxId, joined, r.body);
    }

    /** POST mkfile/<size>[/key/<b64>][/...]: joins the blocks (body: their ctx list) under key. */
    static Resp mkfile(Store s, Req r) {
        String token = upToken(r);
        String[] parts = r.path.substring("/mkfile/".length()).split("/");
        long size = Long.parseLong(parts[0]);
        String key = null;
        for (int i = 1; i + 1 < parts.length; i += 2) {
            if ("key".equals(parts[i])) {
                key = new String(Base64.getUrlDecoder().decode(parts[i + 1]), StandardCharsets.UTF_8);
            }
        }
        Resp bad = checkToken(s, token, key);
        if (bad != null) {
            return bad;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        String ctxs = new String(r.body, StandardCharsets.UTF_8).trim();
        for (String ctx : ctxs.isEmpty() ? new String[0] : ctxs.split(",")) {
            String ctxId = ctxId(ctx);
            byte[] block = s.blocks.remove(ctxId);
            if (block == null) {
                return qiniuError(701, "invalid context", s);
            }
            out.write(block, 0, block.length);
        }
        byte[] data = out.toByteArray();
        if (data.length != size) {
            return qiniuError(400, "file size mismatch", s);
        }
        return stored(s, key, data);
    }

    /** GET /<key> on the image host: the stored bytes. */
    static Resp image(Store s, Req r) {
        String key = r.path.substring(1);
        byte[] data = s.file(key);
        if (data == null) {
            return Resp.notFound(key);
        }
        return Resp.bytes(200, Images.sniff(data), data);
    }

    /** The storage's content hash: url-safe base64 of 0x16+sha1 (one block) or 0x96+sha1(block sha1s). */
    static String etag(byte[] data) {
        if (data.length <= BLOCK) {
            return etag((byte) 0x16, Images.sha1(data));
        }
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        for (int off = 0; off < data.length; off += BLOCK) {
            int len = Math.min(BLOCK, data.length - off);
            byte[] part = new byte[len];
            System.arraycopy(data, off, part, 0, len);
            byte[] sha = Images.sha1(part);
            all.write(sha, 0, sha.length);
        }
        return etag((byte) 0x96, Images.sha1(all.toByteArray()));
    }

    private static String etag(byte kind, byte[] sha) {
        byte[] out = new byte[21];
        out[0] = kind;
        System.arraycopy(sha, 0, out, 1, 20);
        return Store.b64(out);
    }
}
