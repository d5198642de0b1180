/*
 * Singleton that fetches an access token from the server and keeps it in an AuthCache for other
 * requests to send. initialize must run before requestAuth or getToken, because it loads the
 * configuration, key, password and cache they read. requestAuth checks the key and posts id,
 * password and app ID as an asynchronous form request. RequestAuthCallback turns the reply into
 * onError codes or, after saveToken stores the token, onSuccess(200). getToken then serves the
 * cached value, or "NONE" when there is none.
 */
package com.dratavo.util;

import android.content.Context;
import android.text.TextUtils;

import com.dratavo.sdk.skin.ServerProtocol;
import com.dratavo.sdk.skin.helper.PreferenceHandler;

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
 * Class for requesting to get authKey from the server
 */
public class DratavoAuthAPI {

	private static DratavoAuthAPI instance = null;
	private OkHttpClient client = new OkHttpClient();
	private Context mContext = null;
	private String authKey;
	private String authPassword;
	private AuthCache authCache;
	private IAuthConfiguration configuration;
	private boolean isDebug = false;
	/**
	 * -1 means no debug override; see getAppID.
	 */
	private int debug_app_id = -1;
	public static final String PREF_KEY_IS_INDIVIDUEL = "PREF_KEY_IS_INDIVIDUEL";

	public static synchronized DratavoAuthAPI getInstance() {
		if(instance == null) {
			instance = new DratavoAuthAPI();
		}
		return instance;
	}

	/**
	 * The configuration is created only on the first call and reused after that; every call
	 * rebuilds the cache and reloads key and password from the configuration.
	 */
	public synchronized void initialize(Context context) {
		mContext = context;

		try {
			if (configuration == null) {
				configuration = IAuthConfiguration.Factory.createConfiguration(context);
			}
		}catch (Exception ex) {
			ex.printStackTrace();
		}

		authCache = new AuthCache(context, configuration.getPackageName());
		authKey = configuration.getAuthKey();
		authPassword = configuration.getAuthPassword();
	}

	public void setDebugMode(boolean isDebug, int debug_id) {
		this.isDebug = isDebug;
		this.debug_app_id = debug_id;
	}

	/**
	 * The debug ID wins only when debug mode is on and an ID other than -1 was set:
	 * setDebugMode(true, 99) gives 99, while (false, 99) or (true, -1) give the configured ID.
	 */
	private int getAppID() {
		if(debug_app_id == -1) {
			return configuration.getAppID();
		}
		return !isDebug ? configuration.getAppID() : debug_app_id;
	}

	/**
	 * Only the key is checked; an empty or null key is reported as onError(-300) and no request is
	 * sent.
	 */
	private boolean validationCheck(ResponseCallback callback) {
		if(TextUtils.isEmpty(authKey)) {
			callback.onError(-300);
			return false;
		}
		return true;
	}

	private void requestAuth(ResponseCallback callback, AuthInfo info) {
		FormBody formBody = new FormBody.Builder()
				.add("id", info.getAuthKey())
				.add("password", info.getAuthPassword())
				.add("app_id", String.valueOf(info.getAppID()))
				.build();

		Request request = new Request.Builder()
				.url(ServerProtocol.getTokenUrl(mContext))
				.post(formBody)
				.build();

		// The call runs on OkHttp's thread, so the callback is invoked there, not on the caller's
		// thread.
		client.newCall(request).enqueue(new RequestAuthCallback(callback));
	}

	public void requestAuth(ResponseCallback callback) {
		if(!validationCheck(callback)) return;
		AuthInfo info = AuthInfo.builder()
				.authKey(authKey)
				.authPassword(authPassword)
				.appID(getAppID())
				.build();
		requestAuth(callback, info);
	}

	/**
	 * If the body lacks access_token or fails to parse, null is passed to the cache.
	 */
	private void saveToken(ResponseBody bodyObject) {
		String token = null;

		try {
			JSONObject object = bodyObject.getJSONObject("body");
			if (object.has("access_token")){
				token = object.getString("access_token");
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		authCache.putAuthToken(token);
	}

	public String getToken() {
		return authCache.getAuthToken() == null ? "NONE" : authCache.getAuthToken();
	}

	private class RequestAuthCallback implements Callback {

		private ResponseCallback callback;

		RequestAuthCallback(ResponseCallback callback) {
			this.callback = callback;
		}

		@Override
		public void onFailure(Call call, IOException e) {
			callback.onFailure(e.getMessage());
		}

		@Override
		public void onResponse(Call call, Response response) throws IOException {
			try {
				String body = response.body().string();
				int code = response.code();

				if(code != 200) {
					callback.onError(code);
				}
				else {
					ResponseBody bodyObject = new ResponseBody(body);
					int status = bodyObject.getInt("status");
					if(status != 200) {
						callback.onError(status);
					}
					else {
						saveToken(bodyObject);
						callback.onSuccess(status);
					}
				}
			}
			catch (Exception ex) {
				ex.printStackTrace();
				// Any exception, such as a body without a numeric status, is reported as 404
				// whatever the HTTP code was.
				callback.onError(404);
			}
		}
	}

	/**
	 * Writes the same preference key that JUtility.getAppID reads to pick one of two app IDs for a
	 * single package.
	 */
	public static void setIndividuel(Context context, boolean isIndividuel) {
		PreferenceHandler.setBoolPreferences(context, PREF_KEY_IS_INDIVIDUEL, isIndividuel);
	}

	public String getSDKVersion() { return ConstantsFactory.COMMON_SDK_VERSION_NAME; }
}
