package com.dratavo.sdk.skin;

import android.content.Context;

import com.dratavo.sdk.skin.cloud.CWCloudAnalysisAPI;
import com.dratavo.sdk.skin.helper.PreferenceHandler;

/*** This class contains data for communicating with the http server. */
public final class ServerProtocol {

    /** Preference key holding the selected server type */
	private static final String PREF_SERVER_KEY_SKIN = "pref_server_key_skin";

    /**
     * CRM server URLs.
     */
	public static final String CRM_API_URL_DEV = "https://test.skinsdk.example";
	public static final String CRM_API_URL_CHINA_PROXY = "https://crm.gia.proxytest.example";

	public static final String CRM_API_URL_PRO = "https://analysis.skinsdk.example";

	/** AWS URL for skin analysis */
	private static final String AWS_API_URL_DEV = "https://test.skinsdk.example";

    /**
     * AWS server URL.
     */
    private static final String AWS_API_URL = "https://analysis.skinsdk.example";

    /* Proxy server for China */
    private static final String CHINA_PROXY_URL_PORT = "https://gia.proxytest.example:3022";


    /** Port number of AWS server */
	private static final String AWS_API_PORT = ":3021";

	/** Path and query name of skin analysis in AWS server */
	private static final String AWS_API_TAIL_SKIN = "/algorithm/requestCNDPSkinAnalysis";

	/*Path  to call token */
	public static final String TOKEN_TAIL = "/auth/getToken";
	public static final String TOKEN_PORT =":3333";

	/*Path  to call batch */
	public static final String BATCH_TAIL = "/analysis/requestBatchID";
	public static final String BATCH_PORT =":3021";


	/**
	 * Stores the chosen server type
	 * 
	 * @param context
	 *            Context
	 * @param serverType
	 *            ServerType
	 */
	public static void setServer(Context context, CWCloudAnalysisAPI.ServerType serverType) {
		if (serverType == CWCloudAnalysisAPI.ServerType.DEVELOPMENT) {
			PreferenceHandler.setIntPreferences(context, PREF_SERVER_KEY_SKIN, 0);
		} else if (serverType == CWCloudAnalysisAPI.ServerType.PRODUCTION) {
			PreferenceHandler.setIntPreferences(context, PREF_SERVER_KEY_SKIN, 1);
		} else if (serverType == CWCloudAnalysisAPI.ServerType.CHINA_PROXY) {
			PreferenceHandler.setIntPreferences(context, PREF_SERVER_KEY_SKIN, 2);
		} else {
			PreferenceHandler.setIntPreferences(context, PREF_SERVER_KEY_SKIN, 1);
		}
	}

	/**
	 * Returns URL for using skin analysis cloud
	 * @return String
	 */

	public static String getCloudAnalysisUrlSkin(Context context) {

		String urlCloudAnalysis = null;
		switch (PreferenceHandler.getIntPreferences(context, PREF_SERVER_KEY_SKIN)) {
			case 0:
				urlCloudAnalysis = AWS_API_URL_DEV + AWS_API_PORT + AWS_API_TAIL_SKIN;
				break;
			case 2:
				urlCloudAnalysis = CHINA_PROXY_URL_PORT + AWS_API_TAIL_SKIN;
				break;
			default:
				urlCloudAnalysis = AWS_API_URL + AWS_API_PORT + AWS_API_TAIL_SKIN;
				break;
		}
		return urlCloudAnalysis;

	}


	/**
	 * Returns URL for using token request (always the production server)
	 * @return String
	 */
	public static String getTokenUrl(Context context){

		return AWS_API_URL + TOKEN_PORT + TOKEN_TAIL;
	}

	/**
	 * Returns URL for using batch ID request
	 * @return String
	 */
	public static String getBatchIDUrl(Context context){

		String urlBatchIdRequest = null;
		switch (PreferenceHandler.getIntPreferences(context, PREF_SERVER_KEY_SKIN)) {
			case 0:
				urlBatchIdRequest = AWS_API_URL_DEV + BATCH_PORT + BATCH_TAIL;
				break;
			case 2:
				urlBatchIdRequest = CRM_API_URL_CHINA_PROXY + BATCH_PORT + BATCH_TAIL;
				break;
			default:
				urlBatchIdRequest = CRM_API_URL_PRO + BATCH_PORT + BATCH_TAIL;
				break;
		}
		return urlBatchIdRequest;
	}



}
