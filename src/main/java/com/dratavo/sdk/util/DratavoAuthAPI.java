/*
 * One process-wide instance, created on first use. initialize must run before requestAuth: it
 * loads the app's auth configuration once and opens a token cache named after the package plus
 * ".crm". requestAuth posts the form asynchronously and reports through the ResponseCallback:
 * onDidStart before the call, then onSuccess, onError or onFailure from OkHttp's thread. getToken
 * reads whatever the cache holds, so it reflects the last successful request.
 */
package com.dratavo.sdk.util;

import android.content.Context;
import android.text.TextUtils;

import com.dratavo.sdk.crm.network.DratavoCRMAPI;
import com.dratavo.util.AuthCache;
import com.dratavo.util.IAuthConfiguration;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Access token of the CRM server: posts the app's auth key, password and app id to the CRM token
 * URL and keeps body.access_token in its own cache.
 */
public class DratavoAuthAPI {

    private static DratavoAuthAPI instance = null;
    private final OkHttpClient client = new OkHttpClient();
    private IAuthConfiguration configuration;
    private AuthCache authCache;

    /**
     * synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized DratavoAuthAPI getInstance() {
        if (instance == null) {
            instance = new DratavoAuthAPI();
        }
        return instance;
    }

    /**
     * The configuration is loaded only on the first call, but the cache is rebuilt on every call,
     * binding it to the latest context.
     */
    public synchronized void initialize(Context context) throws Exception {
        if (configuration == null) {
            configuration = IAuthConfiguration.Factory.createConfiguration(context);
        }
        authCache = new AuthCache(context, configuration.getPackageName() + ".crm");
    }

    public String getToken() {
        // Returns "NONE" both before initialize and when no token is stored, so callers always get
        // a non-null string.
        String token = authCache == null ? null : authCache.getAuthToken();
        return token == null ? "NONE" : token;
    }

    public void requestAuth(final ResponseCallback callback) {
        // Without an auth key, nothing is sent and onDidStart is skipped; the caller only gets
        // onError(-300).
        if (TextUtils.isEmpty(configuration.getAuthKey())) {
            callback.onError(-300);
            return;
        }
        FormBody formBody = new FormBody.Builder()
                .add("id", configuration.getAuthKey())
                .add("password", configuration.getAuthPassword())
                .add("app_id", String.valueOf(configuration.getAppID()))
                .build();
        Request request = new Request.Builder()
                .url(DratavoCRMAPI.ServerProtocol.getTokenUrl())
                .post(formBody)
                .build();

        // Called on the caller's thread before the request is queued.
        callback.onDidStart();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads the whole body and closes it.
                String body = response.body().string();
                int code = response.code();
                // An HTTP-level failure passes its code through, for example onError(401).
                if (code != 200) {
                    callback.onError(code);
                    return;
                }
                try {
                    JSONObject json = new JSONObject(body);
                    // The JSON status is checked on its own: an HTTP 200 carrying {"status":401}
                    // still ends in onError(401).
                    int status = json.getInt("status");
                    if (status != 200) {
                        callback.onError(status);
                        return;
                    }
                    // The token is cached before onSuccess, so getToken called inside onSuccess
                    // already sees it.
                    authCache.putAuthToken(json.getJSONObject("body").getString("access_token"));
                    callback.onSuccess(status);
                } catch (JSONException e) {
                    // A malformed body or a missing status, body or access_token field is reported
                    // as 404.
                    callback.onError(404);
                }
            }
        });
    }
}
