/*
 * Singleton that obtains a batch ID from the server after a license check. onRequestBatchID first
 * queries a product-info endpoint with the stored optic number. A failed call, a non-200 reply or
 * an expired license ends in onError(94333); otherwise doRequestBatchID sends the cached access
 * token and app ID as headers. RequestBatchIDCallback delivers the batch ID through onSuccess; on
 * statuses 40014, 41001 or 42001 it asks the auth singleton for a new token, after which
 * RetakeTokenCallback restarts the whole flow from the license check. initialize must run first,
 * and on its first call it also initializes the auth singleton.
 */
package com.dratavo.util;

import android.content.Context;

import com.dratavo.sdk.skin.ServerProtocol;
import com.dratavo.sdk.skin.helper.PreferenceHandler;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class for requesting to get batchID from the server
 */
public class DratavoBatchAPI {

	private static DratavoBatchAPI instance = null;
	private OkHttpClient client = new OkHttpClient();
	private Context mContext = null;
	private DratavoAuthAPI mDratavoAuthAPI = null;
	private boolean isDebug = false;
	private int debug_app_id = -1;
	/**
	 * Latest batch-ID call, replaced on each request.
	 */
	private Call callTask;
	private IBatchConfiguration configuration;

	public static synchronized DratavoBatchAPI getInstance() {
		if(instance == null) {
			instance = new DratavoBatchAPI();
		}
		return instance;
	}

	/**
	 * The auth singleton is fetched and initialized only once; later calls leave it and the
	 * configuration as they are.
	 */
	public synchronized void initialize(Context context) {
		mContext = context;

		try {
			if (configuration == null) {
				configuration = IBatchConfiguration.Factory.createConfiguration(context);
			}
		}catch (Exception ex) {
			ex.printStackTrace();
		}

		try {
			if (mDratavoAuthAPI == null) {
				mDratavoAuthAPI = DratavoAuthAPI.getInstance();
				mDratavoAuthAPI.initialize(mContext);
			}
		}catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Same debug rule as the auth API's getAppID, returned as a string for the app_id header.
	 */
	private String getAppID() {
		if(debug_app_id == -1) {
			return String.valueOf(configuration.getAppID());
		}
		return String.valueOf(!isDebug ? configuration.getAppID() : debug_app_id);
	}

	protected static final String GET = "GET";

	/**
	 * Scans products for the first entry whose apk_url_mng.id equals this app's ID and that has
	 * is_expired, and returns that flag; e.g. app ID 41 with {apk_url_mng:{id:41},
	 * is_expired:true} gives true. No match, an empty or missing array, or any parse error,
	 * including an entry without apk_url_mng, gives false.
	 */
	private boolean isLicenseEnded(ResponseBody bodyObject) {
		try {
			JSONArray productsArray = bodyObject.getJSONArray("products");
			if(productsArray != null && productsArray.length() > 0) {
				for (int i = 0; i < productsArray.length(); i++) {
					JSONObject productObject = productsArray.getJSONObject(i);
					JSONObject apkObject = productObject.getJSONObject("apk_url_mng");
					if (apkObject.has("id") && apkObject.getInt("id") == JUtility.getAppID(mContext) && productObject.has("is_expired")) {
						return productObject.getBoolean("is_expired");
					}
                }
            }
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}

	/**
	 * Sends whatever token the auth singleton holds, "NONE" if there is none; onDidStart fires
	 * before the call is queued.
	 */
	private void doRequestBatchID(ResponseCallback callback) {
		Request request = new Request.Builder()
				.url(ServerProtocol.getBatchIDUrl(mContext))
				.method(GET, null)
				.addHeader("access_token", mDratavoAuthAPI.getToken())
				.addHeader("app_id", getAppID())
				.build();

		callback.onDidStart();
		callTask = client.newCall(request);
		RequestBatchIDCallback requestBatchIDCallback = new RequestBatchIDCallback(callback);
		callTask.enqueue(requestBatchIDCallback);
	}

	private void onRetakeToken(ResponseCallback callback) {
		final RetakeTokenCallback tokenCallback = new RetakeTokenCallback(callback);
		mDratavoAuthAPI.requestAuth(tokenCallback);
	}

	/**
	 * Adapts the token reply: success restarts from the license check rather than retrying only
	 * the batch request, while errors and failures go straight to the caller's callback.
	 */
	private class RetakeTokenCallback implements ResponseCallback {

		private ResponseCallback callback;

		RetakeTokenCallback(ResponseCallback callback) {
			this.callback = callback;
		}

		@Override
		public void onFailure(Object failMessage) {
			callback.onFailure(failMessage);}

		@Override
		public void onDidStart() {
		}

		@Override
		public void onSuccess(Object value) {
			onRequestBatchID(callback);
		}

		@Override
		public void onError(Object errorCode) {
			callback.onError(errorCode);
	}}

	public void onRequestBatchID(ResponseCallback callback) {
			HttpUrl parsed = HttpUrl.parse( "http://api.vendor.example:8080/product/info");
		    HttpUrl.Builder parsedBuild = parsed.newBuilder();
		    // The stored optic number is sent upper-cased.
		    parsedBuild.addQueryParameter("optic_number", PreferenceHandler.getStrPreferences(mContext, "PREF_OPTIC_NUMBER").toUpperCase());
		    parsedBuild.addQueryParameter("password", "PRODUCT_INFO_PASSWORD");
		    
			Request request = new Request.Builder().url(parsedBuild.build()).method(GET, null).build();
			
		    // License check runs first; the batch ID is requested only when the license is still valid
		    OkHttpClient client = new OkHttpClient();
		    client.newCall(request).enqueue(
					new Callback() {
						@Override
						public void onFailure(Call call, IOException e) {
							// A network failure, a non-200 reply, an expired license and any
							// exception all share the code 94333.
							callback.onError(94333);
						}
	
						@Override
						public void onResponse(Call call, Response response) throws IOException {
							String body = response.body().string();
							int code = response.code();
							try {
								if (code != 200) {
									callback.onError(94333);
								} else {
									ResponseBody bodyObject = new ResponseBody(body);
									boolean isEndLicense = isLicenseEnded(bodyObject);
									if(isEndLicense) {
										callback.onError(94333);
									} else {
										doRequestBatchID(callback);
									}
								}
	
							} catch (Exception ex) {
								ex.printStackTrace();
								callback.onError(94333);
							}
	}});}



    private class RequestBatchIDCallback implements Callback {

		private ResponseCallback callback;

		RequestBatchIDCallback(ResponseCallback callback) {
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

				// The body is parsed before the HTTP code is checked, so an unparsable error body
				// ends in onError(404).
				BatchBody bodyObject = new BatchBody(body);
				if(code != 200) {
					// -1 is reported when an error body has no readable status.
					int status = -1;
					try {
						status = bodyObject.getBody().getInt("status");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					callback.onError(status);
				} else {
					int status = bodyObject.getInt("status");
					if(status != 200) {
						// These three statuses trigger a token refresh and a full retry; any other
						// non-200 status goes to onError.
						if(status == 40014 || status == 41001 || status == 42001)
							onRetakeToken(callback);
						else
							callback.onError(status);
					} else {
						callback.onSuccess(bodyObject.getBatchID());
					}
				}
			}
			catch (Exception ex) {
				ex.printStackTrace();
				callback.onError(404);
			}
		}
	}
}
