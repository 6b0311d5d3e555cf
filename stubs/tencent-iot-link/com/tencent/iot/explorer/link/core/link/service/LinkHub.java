/*
 * Part of the stand-in for Tencent IoT Explorer link SDK (com.tencent.iot.explorer.link.core.link):
 * not the real SDK. The hub that SoftAPService and SmartConfigService set up: given the Wi-Fi
 * settings and the bind token of a LinkTask, it registers with the cloud by POSTing
 * {"bindtoken","devsn","devname","ssid","password"} to
 * "http://" + System.getProperty("belvolix.cloud") + "/device/register".
 */
package com.tencent.iot.explorer.link.core.link.service;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tencent.iot.explorer.link.core.link.entity.LinkTask;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

final class LinkHub {
    private static final String TAG = "LinkHub";
    /** Serial of the one hub of this process, in the form of the hub names the app knows. */
    static final String SERIAL = String.format("HT-HGW%06X", new SecureRandom().nextInt(0x1000000));
    static final Handler MAIN = new Handler(Looper.getMainLooper());

    private LinkHub() {
    }

    /** Registers the hub; returns null on success, else {code, message} of the failure. */
    static String[] register(LinkTask task) {
        String cloud = System.getProperty("belvolix.cloud");
        if (cloud == null || cloud.length() == 0) {
            return new String[]{"-1", "belvolix.cloud is not set"};
        }
        HttpURLConnection conn = null;
        try {
            byte[] body = new JSONObject().put("bindtoken", nonNull(task.getMAccessToken())).put("devsn", SERIAL)
                    .put("devname", SERIAL).put("ssid", nonNull(task.getMSsid()))
                    .put("password", nonNull(task.getMPassword())).toString().getBytes(StandardCharsets.UTF_8);
            conn = (HttpURLConnection) new URL("http://" + cloud + "/device/register").openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(15000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = conn.getOutputStream();
            out.write(body);
            out.close();
            InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            for (int n; in != null && (n = in.read(buf)) > 0; ) answer.write(buf, 0, n);
            if (in != null) in.close();
            String text = answer.toString("UTF-8");
            Log.d(TAG, "register: " + text);
            JSONObject rsp = new JSONObject(text);
            int code = rsp.optInt("error_code", -1);
            return code == 0 ? null : new String[]{String.valueOf(code), rsp.optString("error_msg")};
        } catch (IOException | JSONException e) {
            Log.d(TAG, "register: " + e);
            return new String[]{"-1", String.valueOf(e.getMessage())};
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }
}
