/*
 * Wraps xUtils HTTP calls to the server. Each call builds RequestParams with a "client" header
 * made by SessionKey.encrypt from "android", adds a "token" header in the token overloads, and
 * sets a 180-second connect timeout. The Entity is serialized to JSON, encrypted with XXTEA and
 * sent as one "data" parameter, in the body for post and in the query string for get. The result
 * comes back asynchronously through the given callback.
 */
package com.vellanex.shixin.http;

import com.jobnew.encryption.SessionKey;
import com.vellanex.shixin.entity.Entity;

import encrypt.XXTEA;

import java.io.File;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public final class HttpUtils {

    private HttpUtils() {
    }

    private static final RequestParams getParams(String uri) {
        RequestParams params = new RequestParams(uri);
        params.addHeader("client", SessionKey.encrypt("android"));
        // 180000 ms is 180 seconds. This limits only the connection setup.
        params.setConnectTimeout(180000);// 设置超时时间
        return params;
    }

    private static final RequestParams getParams(String uri, String token) {
        RequestParams params = new RequestParams(uri);
        params.addHeader("client", SessionKey.encrypt("android"));
        // The overloads without a token use the other getParams and send no token header.
        params.addHeader("token", token);
        params.setConnectTimeout(180000);// 设置超时时间
        return params;
    }

    public static final void post(String url, Entity entity, final Callback.CommonCallback callback) {
        RequestParams params = getParams(url);
        // The whole request payload travels as this one encrypted form field, not as separate
        // fields.
        params.addBodyParameter("data", XXTEA.encrypt(entity.toJSONString(), "YOUR_XXTEA_KEY"));
        x.http().post(params, callback);
    }

    public static final void get(String url, Entity entity, final Callback.CommonCallback callback) {
        RequestParams params = getParams(url);
        // Same payload as post, but it is put in the URL query string.
        params.addQueryStringParameter("data", XXTEA.encrypt(entity.toJSONString(), "YOUR_XXTEA_KEY"));
        x.http().get(params, callback);
    }

    public static final void post(String url, Entity entity, String token, final Callback.CommonCallback callback) {
        RequestParams params = getParams(url, token);
        params.addBodyParameter("data", XXTEA.encrypt(entity.toJSONString(), "YOUR_XXTEA_KEY"));
        x.http().post(params, callback);
    }

    public static final void get(String url, Entity entity, String token, final Callback.CommonCallback callback) {
        RequestParams params = getParams(url, token);
        params.addQueryStringParameter("data", XXTEA.encrypt(entity.toJSONString(), "YOUR_XXTEA_KEY"));
        x.http().get(params, callback);
    }

    public static final void upload(String url, String filePath, final Callback.CommonCallback callback) {
        RequestParams params = getParams(url);
        // Multipart lets the file go as a file part. There is no encrypted "data" field and no
        // token header.
        params.setMultipart(true);
        params.addBodyParameter("file", new File(filePath));
        x.http().post(params, callback);
    }
}
