/*
 * Stand-in for the maker's cloud (the HT2C service behind com.belvolix.ht2clib, the account web API
 * and the document, update and report pages), which can't be had. A small HTTP server on the
 * loopback address (the JDK's com.sun.net.httpserver) with the state kept in memory by CloudStore.
 *
 * Protocol (all bodies JSON, UTF-8):
 *   POST /ht2c/<method>        an HT2CApi request; header X-Session = the session from login.
 *                              Answer: [{"cb":"on...Callback","data":"<payload>"}...] for the client
 *                              to hand to HT2CResponse. /ht2c/ping checks that the cloud answers.
 *   POST /ht2c/poll            long poll (20 s) of the session: what the cloud sends unasked.
 *   POST /account/<op>         applysalt, adduser, getusermsg, modusermsg, modpwd, resetpwd.
 *   POST /verifycode           {accounttype, account}: the code is printed on stdout.
 *   POST /onekeylogin          carrier one-key login (tokens from issueMobileToken).
 *   POST /device/register      a hub given a bind token: {bindtoken, devsn, devname, ...}.
 *   POST /device/state|report|notify|poll   the hub side: state, readings, notices, commands.
 *   GET  /doc/privacy.html, /doc/compact.html, /doc/userguide.html, /app/update.json, /app/<apk>,
 *        /report/<id>.html, /forum/<n>.html, /avator/<name>  (POST/PUT /avator/<name> stores one).
 * A test calls CloudServer.startLocal(): it starts once per JVM on a free loopback port and sets
 * the system property belvolix.cloud to "host:port", which Constants reads.
 */
package com.belvolix.cloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class CloudServer {
    private static CloudServer sLocal;

    private final HttpServer mHttp;
    private final CloudStore mStore = new CloudStore();
    private final String mHost;

    public CloudServer(int port) throws IOException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        mHost = loopback.getHostAddress();
        mHttp = HttpServer.create(new InetSocketAddress(loopback, port), 50);
        mHttp.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "cloud-http");
            t.setDaemon(true);
            return t;
        }));
        mHttp.createContext("/", this::handle);
        doc("privacy", "Privacy policy", "The cloud keeps your account, your survey members and their readings, your devices "
                + "and your settings so that your phones can show them. It shares a member's readings only with the accounts "
                + "you share that member with, and only the survey types you allow.");
        doc("compact", "User agreement", "Readings shown by the app help you follow your health; they are no diagnosis. "
                + "Keep your password to yourself and sign out on phones you no longer use.");
        doc("userguide", "User guide", "Add the people you measure under Me &gt; Members, add a hub with the + on the home "
                + "page, then measure: readings appear on the home page, in the overview and in each history.");
        putDoc("/doc/userguid.html", mStore.mDocs.get("/doc/userguide.html"));
        mHttp.start();
        mStore.newInviteCode();
    }

    /** Starts the cloud once per JVM on a free loopback port and points the app at it. */
    public static synchronized CloudServer startLocal() {
        if (sLocal == null) {
            try {
                sLocal = new CloudServer(0);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            System.setProperty("belvolix.cloud", sLocal.getAddress());
        }
        return sLocal;
    }

    public int getPort() {
        return mHttp.getAddress().getPort();
    }

    /** "host:port", the value of the belvolix.cloud setting. */
    public String getAddress() {
        return mHost + ":" + getPort();
    }

    public void stop() {
        mHttp.stop(0);
        synchronized (CloudServer.class) {
            if (sLocal == this) sLocal = null;
        }
    }

    public static void main(String[] args) throws IOException {
        CloudServer server = new CloudServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("cloud stand-in running: -Dbelvolix.cloud=" + server.getAddress());
    }

    // ---------------------------------------------------------------- what a test may set up

    /** The carrier token a one-key login of this phone number would get. */
    public String issueMobileToken(String phone) {
        return mStore.issueMobileToken(phone);
    }

    /** A new beta invite code (also printed). */
    public String newInviteCode() {
        return mStore.newInviteCode();
    }

    /** The last verify code "sent" to a phone number or e-mail address, or null. */
    public String lastVerifyCode(String account) {
        return mStore.lastCode(account);
    }

    public void addFirmware(boolean subDevice, int hostTypeOrModel, int flag, String version, String message) throws JSONException {
        mStore.addFirmware(subDevice, hostTypeOrModel, flag, version, message);
    }

    public void addForum(int forumType, String title, String author, String pageHtml) throws JSONException {
        mStore.addForum(forumType, title, author, pageHtml, "http://" + getAddress() + "/");
    }

    public void setAppRelease(boolean beta, int versionCode, String versionName, byte[] apk, String... notes) throws JSONException {
        mStore.setAppRelease(beta, versionCode, versionName, apk, notes);
    }

    // ---------------------------------------------------------------- HTTP

    private void doc(String name, String title, String text) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1><p>" + text + "</p></body></html>";
        putDoc("/doc/" + name + ".html", new CloudStore.Doc("text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8)));
    }

    private void putDoc(String path, CloudStore.Doc doc) {
        mStore.mDocs.put(path, doc);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = readAll(ex.getRequestBody());
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host == null ? getAddress() : host) + "/";
            String ip = ex.getRemoteAddress().getAddress().getHostAddress();
            boolean post = !"GET".equals(ex.getRequestMethod());
            if (path.equals("/ht2c/ping")) {
                reply(ex, 200, "application/json", "[]");
            } else if (path.equals("/ht2c/poll")) {
                reply(ex, 200, "application/json", poll(mStore.session(ex.getRequestHeaders().getFirst("X-Session"))).toString());
            } else if (path.startsWith("/ht2c/") && post) {
                CloudStore.Session s = mStore.session(ex.getRequestHeaders().getFirst("X-Session"));
                reply(ex, 200, "application/json", mStore.ht2c(path.substring(6), json(body), s, base, ip).toString());
            } else if (path.startsWith("/account/") && post) {
                reply(ex, 200, "application/json", mStore.account(path.substring(9), json(body)).toString());
            } else if (path.equals("/verifycode") && post) {
                reply(ex, 200, "application/json", mStore.verifyCode(json(body)).toString());
            } else if (path.equals("/onekeylogin") && post) {
                reply(ex, 200, "application/json", mStore.oneKeyLogin(json(body)).toString());
            } else if (path.equals("/device/register") && post) {
                reply(ex, 200, "application/json", mStore.deviceRegister(json(body), ip).toString());
            } else if (path.startsWith("/device/") && post) {
                reply(ex, 200, "application/json", mStore.device(path.substring(8), json(body)).toString());
            } else if (path.startsWith("/avator/") && post && path.length() > 8) {
                putDoc(path, new CloudStore.Doc("image/jpeg", upload(ex, body)));
                reply(ex, 200, "application/json", "{\"error_code\":0,\"error_msg\":\"\",\"url\":\"" + base + path.substring(1) + "\"}");
            } else {
                CloudStore.Doc doc = mStore.mDocs.get(path);
                if (doc == null) reply(ex, 404, "text/plain", "not found");
                else reply(ex, 200, doc.type, doc.body);
            }
        } catch (JSONException | RuntimeException e) {
            e.printStackTrace();
            reply(ex, 500, "text/plain", "error: " + e);
        } finally {
            ex.close();
        }
    }

    /** Waits up to 20 s for something for the session, then answers all that is queued. */
    private JSONArray poll(CloudStore.Session s) throws JSONException {
        JSONArray out = new JSONArray();
        if (s == null) {
            out.put(CloudStore.o("cb", "onReLoginCallback", "data", "{\"reason\":\"no session\"}"));
            return out;
        }
        try {
            JSONObject first = s.queue.poll(20, TimeUnit.SECONDS);
            for (JSONObject jo = first; jo != null; jo = s.queue.poll())
                if (jo.has("cb")) out.put(jo);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        s.lastSeen = System.currentTimeMillis();
        return out;
    }

    /** A plain body is the file; a multipart form gives its first part. */
    private static byte[] upload(HttpExchange ex, byte[] body) {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type == null || !type.startsWith("multipart/") || !type.contains("boundary=")) return body;
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        int start = text.indexOf("\r\n\r\n", text.indexOf(boundary));
        int end = text.indexOf("\r\n" + boundary, start + 4);
        return start < 0 || end < 0 ? body : text.substring(start + 4, end).getBytes(StandardCharsets.ISO_8859_1);
    }

    private static JSONObject json(byte[] body) throws JSONException {
        String s = new String(body, StandardCharsets.UTF_8).trim();
        return s.length() == 0 ? new JSONObject() : new JSONObject(s);
    }

    private static byte[] readAll(InputStream is) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = is.read(buf)) > 0) bos.write(buf, 0, n);
        return bos.toByteArray();
    }

    private static void reply(HttpExchange ex, int code, String type, String text) throws IOException {
        reply(ex, code, type.contains("charset") || !type.startsWith("application/json") && !type.startsWith("text/")
                ? type : type + "; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}
