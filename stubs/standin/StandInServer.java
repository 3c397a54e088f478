// Stand-in for the app's backend, written from the app's callers: one HTTP server (port 80) and
// one HTTPS server (port 443) on 127.0.0.1 that route on the Host header to the areas
// (SessionApi, MemberApi, CarApi, ChatApi, UploadApi, WeChatApi, ImApi), all sharing one Store.
// The app's host names reach 127.0.0.1 through the hosts file the build writes
// (target/standin/hosts, -Djdk.net.hosts.file); TLS uses target/standin/server.jks.
package standin;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServer {

    /** The app's API (ApiService, EnumUrl; EnumUrl's own host name is an alias). */
    static final String[] API_HOSTS = {"ar.service.example", "ar.sample-host.example"};
    /** Analytics (ApiClient.logUserAction). */
    static final String[] ANALYTICS_HOSTS = {"api.service.example", "api.sample-host.example"};
    /** Upload tokens (FileUploader.requestUploadToken). */
    static final String[] UPLOAD_HOSTS = {"ar.uploads.example"};
    /** Public image URLs ("http://image.uploads.example/" + key). */
    static final String[] IMAGE_HOSTS = {"image.uploads.example", "image.sample-host.example"};
    /** The upload hosts com.qiniu.android.common.FixedZone.zone0 names (plus the build's nb pair). */
    static final String[] QINIU_HOSTS = {"upload.qiniup.com", "upload-jjh.qiniup.com", "upload-xs.qiniup.com",
            "up.qiniup.com", "up-jjh.qiniup.com", "up-xs.qiniup.com", "upload.qbox.me", "up.qbox.me",
            "upload-nb.qiniup.com", "up-nb.qiniup.com"};
    /** Where the upload SDK sends its upload logs (com.qiniu.android.collect.Config.serverURL). */
    static final String[] QINIU_LOG_HOSTS = {"uplog.qbox.me"};
    static final String[] WECHAT_HOSTS = {"api.weixin.qq.com"};

    private static final String GLOBAL_KEY = "standin.server.stopper";

    /** One endpoint: answers a request from the store. */
    interface Route {
        Resp handle(Store s, Req r) throws Exception;
    }

    /** Routes by host and path (exact paths first, then the longest path prefix). */
    static final class Router {
        private final Map<String, Map<String, Route>> exact = new HashMap<String, Map<String, Route>>();
        private final Map<String, Map<String, Route>> prefix = new HashMap<String, Map<String, Route>>();

        void add(String[] hosts, String path, Route r) {
            put(exact, hosts, path.startsWith("/") ? path : "/" + path, r);
        }

        void addPrefix(String[] hosts, String path, Route r) {
            put(prefix, hosts, path.startsWith("/") ? path : "/" + path, r);
        }

        private static void put(Map<String, Map<String, Route>> m, String[] hosts, String path, Route r) {
            for (String h : hosts) {
                Map<String, Route> byPath = m.get(h);
                if (byPath == null) {
                    byPath = new HashMap<String, Route>();
                    m.put(h, byPath);
                }
                byPath.put(path, r);
            }
        }

        Route find(String host, String path) {
            Map<String, Route> e = exact.get(host);
            if (e != null) {
                Route r = e.get(path);
                if (r == null && path.endsWith("/") && path.length() > 1) {
                    r = e.get(path.substring(0, path.length() - 1));
                }
                if (r != null) {
                    return r;
                }
            }
            Map<String, Route> p = prefix.get(host);
            if (p == null) {
                return null;
            }
            Route best = null;
            int bestLen = -1;
            for (Map.Entry<String, Route> en : p.entrySet()) {
                if (path.startsWith(en.getKey()) && en.getKey().length() > bestLen) {
                    best = en.getValue();
                    bestLen = en.getKey().length();
                }
            }
            return best;
        }
    }

    private static StandInServer running;

    private final Store store;
    private final Router router = new Router();
    private HttpServer http;
    private HttpsServer https;
    private ExecutorService pool;

    private StandInServer(Store store) {
        this.store = store;
        SessionApi.register(router);
        MemberApi.register(router);
        CarApi.register(router);
        ChatApi.register(router);
        UploadApi.register(router);
        WeChatApi.register(router);
        ImApi.register(router);
    }

    /** Starts the servers once (binds 127.0.0.1:80 and :443); later calls do nothing. */
    public static synchronized void start() {
        if (running != null) {
            return;
        }
        // A copy of this class loaded by another class loader (e.g. another test sandbox) may
        // hold the ports: stop it first.
        Object other = System.getProperties().get(GLOBAL_KEY);
        if (other instanceof Runnable) {
            ((Runnable) other).run();
        }
        StandInServer s = new StandInServer(new Store(Seed.load()));
        try {
            s.bind();
        } catch (IOException e) {
            s.close();
            throw new IllegalStateException("stand-in server could not start: " + e, e);
        }
        running = s;
        System.getProperties().put(GLOBAL_KEY, new Runnable() {
            @Override
            public void run() {
                stop();
            }
        });
    }

    /** Stops the servers (the store is dropped). */
    public static synchronized void stop() {
        if (running != null) {
            running.close();
            running = null;
            System.getProperties().remove(GLOBAL_KEY);
        }
    }

    public static synchronized boolean isRunning() {
        return running != null;
    }

    /** The store behind every endpoint (starts the servers if needed). */
    public static synchronized Store store() {
        start();
        return running.store;
    }

    /** Starts the servers and waits (java -cp ... standin.StandInServer). */
    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("stand-in servers listening on 127.0.0.1:80 (http) and 127.0.0.1:443 (https)");
        new CountDownLatch(1).await();
    }

    private void bind() throws IOException {
        pool = Executors.newCachedThreadPool(new ThreadFactory() {
            private int n;

            @Override
            public synchronized Thread newThread(Runnable r) {
                Thread t = new Thread(r, "standin-" + (++n));
                t.setDaemon(true);
                return t;
            }
        });
        HttpHandler handler = ex -> {
            try {
                Req req = Req.read(ex);
                Resp resp;
                synchronized (store) {
                    if (!"/im/pollCmd".equals(req.path)) {
                        // the IM client's polling is left out of the request log
                        store.log(req);
                    }
                    Route route = router.find(req.host, req.path);
                    resp = route == null ? Resp.notFound(req.host + req.path) : route.handle(store, req);
                }
                resp.send(ex);
            } catch (Throwable t) {
                JsonObject o = new JsonObject();
                o.addProperty("code", "error");
                o.addProperty("msg", String.valueOf(t));
                o.addProperty("error", String.valueOf(t));
                try {
                    Resp.json(500, o).send(ex);
                } catch (IOException | RuntimeException ignored) {
                    // the client went away
                }
            } finally {
                ex.close();
            }
        };
        InetAddress local = InetAddress.getByAddress("localhost", new byte[]{127, 0, 0, 1});
        http = HttpServer.create(new InetSocketAddress(local, 80), 50);
        http.createContext("/", handler);
        http.setExecutor(pool);
        https = HttpsServer.create(new InetSocketAddress(local, 443), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        https.createContext("/", handler);
        https.setExecutor(pool);
        http.start();
        https.start();
    }

    private void close() {
        if (http != null) {
            http.stop(0);
        }
        if (https != null) {
            https.stop(0);
        }
        if (pool != null) {
            pool.shutdownNow();
        }
    }

    /** TLS from the build's key store: -Dstandin.keystore, else target/standin/server.jks. */
    private static SSLContext sslContext() throws IOException {
        String path = System.getProperty("standin.keystore", "target/standin/server.jks");
        File f = new File(path);
        if (!f.isFile()) {
            throw new IOException("key store not found: " + f.getAbsolutePath()
                    + " (run the build's prepare step, or set -Dstandin.keystore)");
        }
        char[] pass = "standin".toCharArray();
        try {
            KeyStore ks = null;
            for (String type : new String[]{"PKCS12", "JKS"}) {
                try (InputStream in = new FileInputStream(f)) {
                    KeyStore k = KeyStore.getInstance(type);
                    k.load(in, pass);
                    ks = k;
                    break;
                } catch (Exception e) {
                    // try the other type
                }
            }
            if (ks == null) {
                throw new IOException("cannot read key store " + f);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pass);
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(kmf.getKeyManagers(), null, null);
            return ctx;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("TLS setup failed: " + e, e);
        }
    }
}
