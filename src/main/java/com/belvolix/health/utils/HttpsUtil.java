/*
 * Sends a JSON body by POST through one shared OkHttp client with 10 s connect and 15 s read
 * timeouts, and returns the reply text.
 */
package com.belvolix.health.utils;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 账号系统的 HTTP(S) 请求：POST JSON，返回应答正文。须在子线程中调用。
 */
public class HttpsUtil {

    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build();

    /**
     * Blocks until the whole reply is read. It returns the body whatever the HTTP status and
     * throws IOException only for transport failures or timeouts.
     */
    public static String post(String url, String json) throws IOException {
        Request request = new Request.Builder()
                .url(url)
                .post(RequestBody.create(JSON, json))
                .build();
        // try-with-resources closes the response, which releases the connection.
        try (Response response = client.newCall(request).execute()) {
            ResponseBody body = response.body();
            // Gives an empty string when the response has no body.
            return body == null ? "" : body.string();
        }
    }
}
