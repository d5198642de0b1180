package com.dratavo.sdk.skin.cloud;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.dratavo.sdk.skin.DratavoException;
import com.dratavo.sdk.skin.ErrorCodes;
import com.dratavo.sdk.skin.ServerProtocol;
import com.dratavo.sdk.skin.analysis.CWImageAnalysisDefines;
import com.dratavo.sdk.skin.analysis.CWImageAnalysisDefines.CWDiagnosisMode;
import com.dratavo.sdk.skin.helper.PreferenceHandler;
import com.dratavo.sdk.skin.image.CWImage;
import com.dratavo.util.DratavoAuthAPI;
import com.dratavo.util.DratavoBatchAPI;
import com.dratavo.util.ResponseCallback;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;

/**
 * CWCloudAnalysisAPI class provides API for cloud analysis.
 * Call <b>setServer(CWCloudAnalysisAPI.ServerType.PRODUCTION)</b> to use the production server.<br>
 * <br>
 * How to use.<br>
 * <blockquote><pre>
 * 1. Create a class and implement CWCloudAnalysisListener.
 *
 *      public class MainActivity extends Activity implements CWCloudAnalysisListener{
 *          @Override
 *          protected void onCreate(Bundle savedInstanceState) {
 *          	super.onCreate(savedInstanceState);
 *
 *          	...
 *
 *          	RequestCloudAnalysisParam param = new RequestCloudAnalysisParam();
 *              param.setInputCPGPath("Your_file_path");
 *              param.setLatitude(Your_latitude);
 *              param.setLongitude(Your_longitude);
 *              param.setSkin_color_group(Your_skin_color_group);
 *              param.setCustomer_id(Your_customer_id);
 *              param.setBatch_id(Your_batch_id);
 *              param.setTemperature(Your_temperature);
 *              param.setUv_index(Your_uv_index);
 *              param.setHumidity(Your_humidity);
 *
 *          	CWCloudAnalysisAPI.getInstance().initialize(this).setCWCloudAnalysisCallback(MainActivity.this);
 *          }
 *
 *          ...
 *
 *          @Override
 * 	        public void onCloudAnalysisPreRequest() {
 *              // API is about to request.
 * 	        }
 *
 * 	        @Override
 * 	        public void onCloudAnalysisResponseValue(String response) {
 *              // API response received.
 * 	        }
 *
 * 	        @Override
 * 	        public void onCloudAnalysisResponseError(int errorCode) {
 *              // API response has an error.
 * 	        }
 * 	    }
 * 2. Make a request.
 *
 * 	    CWCloudAnalysisAPI.getInstance().skinCloudAnalysisImpurity(param);
 * </pre></blockquote>
 */
public class CWCloudAnalysisAPI implements CWCloudAnalysisAsyncTask.CWAnalysisCloudAsyncTaskCallback {

    private Context                                 mContext                             = null;
    private CWCloudAnalysisListener                 mCWCloudAnalysisListener             = null;
    private CWCloudAnalysisAsyncTask                mCWCloudAnalysisAsyncTask            = null;
    private CWCloudSensitivityAnalysisAsyncTask     mCWCloudSensitivityAnalysisAsyncTask = null;
    private DratavoAuthAPI                            mDratavoAuthAPI;
    private CWImage                                 cwImage;

    public static final String                      PREF_CLOUD_ANALYSIS_USE_MASKING      = "PREF_CLOUD_ANALYSIS_USE_MASKING";

    /**
     * ServerType defines a type of server.
     * Use <b>{@link CWCloudAnalysisAPI.ServerType#PRODUCTION PRODUCTION}</b> for the production server environment.
     * Use <b>{@link CWCloudAnalysisAPI.ServerType#DEVELOPMENT DEVELOPMENT}</b> for the development server environment.
     * <i><b>Note:</b> </i><br>
     *
     * <i>Please check your server type if your request fails. Your server type may be different from your target.</i>
     *
     */
    public enum ServerType {
        /**
         *  Defines a development server type.
         */
        DEVELOPMENT,
        /**
         *  Defines a production server type.
         */
        PRODUCTION,

		/**
		 * Defines a China proxy server type.
		 */
        CHINA_PROXY;
    }

    /**
     * The holder creates INSTANCE on the first getInstance call, and JVM class initialization
     * makes that creation thread safe. Every caller shares the same context, listener and last
     * image.
     */
    public static class CWCloudAnalysisAPIHolder {
        public static final CWCloudAnalysisAPI INSTANCE = new CWCloudAnalysisAPI();
    }

    /**
     * Get CWCloudAnalysisAPI instance.
     *
     * @return CWCloudAnalysisAPI object.
     */
    public static CWCloudAnalysisAPI getInstance() {
        return CWCloudAnalysisAPIHolder.INSTANCE;
    }

    /**
     * Initialize CWCloudAnalysisAPI.
     *
     * @param context hold the Context for this activity.(Set it 'this' on your activity.)
     * @return CWCloudAnalysisAPI
     */
    public CWCloudAnalysisAPI initialize(Context context){
        // The context is replaced on every call, but the auth API is created and initialized only
        // once, with the context given the first time.
        this.mContext = context;
        try {
            if (mDratavoAuthAPI == null) {
            	mDratavoAuthAPI = DratavoAuthAPI.getInstance();
				mDratavoAuthAPI.initialize(mContext);
            }
        }catch (Exception e){
            // Failures are printed only and the instance is returned either way. Later requests
            // call mDratavoAuthAPI without a null check.
            e.printStackTrace();
        }

        return this;
    }

    /***
     * Deprecated, use {@link #initialize(Context)} instead.
     */
    @Deprecated
    public CWCloudAnalysisAPI setContext(Context context){
        // Same behavior as initialize.
        this.mContext = context;
        try {
            if (mDratavoAuthAPI == null) {
				mDratavoAuthAPI = DratavoAuthAPI.getInstance();
				mDratavoAuthAPI.initialize(mContext);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return this;
    }

    /**
     * Set CWCloudAnalysisCallback.
     *
     * @param listener, the callback method injected in CWCloudAnalysisAPI object.
     * @return CWCloudAnalysisAPI, use the current instance of the CWCloudAnalysisAPI.
     * @see CWCloudAnalysisListener {@link com.dratavo.sdk.skin.cloud.CWCloudAnalysisListener CWCloudAnalysisListener}
     */
    public CWCloudAnalysisAPI setCWCloudAnalysisCallback(CWCloudAnalysisListener listener){
        this.mCWCloudAnalysisListener = listener;
        return this;
    }

    /**
     * Set server type which will be called.
     * To set Production server,
     * CWCloudAnalysisAPI.getInstance().setServer(CWCloudAnalysisAPI.ServerType.PRODUCTION);
     * To set Development server,
     * CWCloudAnalysisAPI.getInstance().setServer(CWCloudAnalysisAPI.ServerType.DEVELOPMENT);
     *
     * @param serverType server type. PRODUCTION, DEVELOPMENT or CHINA_PROXY.
     */
    public void setServer(final ServerType serverType) {
        // Passes mContext, so call this after initialize.
        ServerProtocol.setServer(mContext, serverType);
    }

    /**
     * Stored as a boolean preference under PREF_CLOUD_ANALYSIS_USE_MASKING, which needs mContext
     * set first.
     */
    public void setMasking(boolean isMask){
        PreferenceHandler.setBoolPreferences(mContext, PREF_CLOUD_ANALYSIS_USE_MASKING, isMask);
    }

    /**
     * Bridges the batch ID callbacks to the given listener. Success passes the batch ID as a
     * String, onFailure reports -1, and onError passes its payload cast to int. This listener is
     * separate from the one set with setCWCloudAnalysisCallback.
     */
    public void requestBatchID(CWCloudAnalysisListener innerCallback){

    	DratavoBatchAPI dratavoBatchAPI = DratavoBatchAPI.getInstance();
		dratavoBatchAPI.initialize(mContext);
		dratavoBatchAPI.onRequestBatchID(new ResponseCallback() {
			@Override
			public void onFailure(Object o) {
				innerCallback.onCloudAnalysisResponseError(-1);            }

			@Override
			public void onSuccess(Object o) {
				innerCallback.onCloudAnalysisResponseValue(String.valueOf(o));
			}

			@Override
			public void onDidStart() {
				innerCallback.onCloudAnalysisPreRequest();
			}

			@Override
			public void onError(Object o) {
				innerCallback.onCloudAnalysisResponseError((int)o);
			}
		});
    }


    /**
     * <b>Make a request for <font color='red'>Pores</font> cloud analysis.</b><br>
     * A file path must be valid.
     *
     * @param param RequestCloudAnalysisParam.
     */
    public void skinCloudAnalysisPores(RequestCloudAnalysisParam param) {
        // A null param is thrown at once. Missing fields are caught later in
        // onCheckRequirementParameter and go to the listener instead of being thrown.
        if (param == null) throw new NullPointerException("param is marked non-null but is null");
        startCloudAnalysis(CWDiagnosisMode.kCWDiagnosisMode_Pores, param);
    }

    /**
     * <b>Make a request for <font color='red'>Spots</font> cloud analysis.</b><br>
     * A file path must be valid.
     *
     * @param param RequestCloudAnalysisParam.
     */
    public void skinCloudAnalysisSpots(RequestCloudAnalysisParam param) {
        if (param == null) throw new NullPointerException("param is marked non-null but is null");
        startCloudAnalysis(CWDiagnosisMode.kCWDiagnosisMode_Spots, param);
    }

    /**
     * <b>Make a request for <font color='red'>Sebum</font> cloud analysis.</b><br>
     * A file path must be valid.
     *
     * @param param RequestCloudAnalysisParam.
     */
    public void skinCloudAnalysisSebum(RequestCloudAnalysisParam param) {
        if (param == null) throw new NullPointerException("param is marked non-null but is null");
        startCloudAnalysis(CWDiagnosisMode.kCWDiagnosisMode_Sebum, param);
    }

    /**
     * <b>Make a request for <font color='red'>impurity</font> cloud analysis.</b><br>
     * A file path must be valid.
     *
     * @param param RequestCloudAnalysisParam.
     */
    public void skinCloudAnalysisImpurity(RequestCloudAnalysisParam param) {
        if (param == null) throw new NullPointerException("param is marked non-null but is null");
        // Impurity requests are sent with the Acne diagnosis mode.
        startCloudAnalysis(CWDiagnosisMode.kCWDiagnosisMode_Acne, param);
    }

    /**
     * <b>Make a request for <font color='red'>Wrinkle</font> cloud analysis.</b><br>
     * A file path must be valid.
     *
     * @param param RequestCloudAnalysisParam.
     */
    public void skinCloudAnalysisWrinkles(RequestCloudAnalysisParam param) {
        if (param == null) throw new NullPointerException("param is marked non-null but is null");
        // Wrinkle requests are sent with the Wrinkles_Detail diagnosis mode.
        startCloudAnalysis(CWDiagnosisMode.kCWDiagnosisMode_Wrinkles_Detail, param);
    }

    /**
     * <b>Make a request for <font color='red'>Keratin</font> cloud analysis.</b><br>
     * A file path must be valid.
     *
     * @param param RequestCloudAnalysisParam.
     */
    public void skinCloudAnalysisKeratin(RequestCloudAnalysisParam param) {
        if (param == null) throw new NullPointerException("param is marked non-null but is null");
        startCloudAnalysis(CWDiagnosisMode.kCWDiagnosisMode_Keratin, param);
    }

    /**
     * <b>Make a request for <font color='red'>SCABS</font> cloud analysis.</b><br>
     * A file path must be valid.
     *
     * @param param RequestCloudAnalysisParam.
     */
    public void skinCloudAnalysisSensitivitySCABS(RequestCloudAnalysisParam param) {
        if (param == null) throw new NullPointerException("param is marked non-null but is null");
        startCloudAnalysis(CWDiagnosisMode.kCWDiagnosisMode_SensitivitySCABS, param);
    }

    /**
     * <b>Make a request for <font color='red'>REDNESS</font> cloud analysis.</b><br>
     * A file path must be valid.
     *
     * @param param RequestCloudAnalysisParam.
     */
    public void skinCloudAnalysisSensitivityREDNESS(RequestCloudAnalysisParam param) {
        if (param == null) throw new NullPointerException("param is marked non-null but is null");
        startCloudAnalysis(CWDiagnosisMode.kCWDiagnosisMode_SensitivityREDNESS, param);
    }

    /**
     * <b>Make a request for <font color='red'>SCALING</font> cloud analysis.</b><br>
     * A file path must be valid.
     *
     * @param param RequestCloudAnalysisParam.
     */
    public void skinCloudAnalysisSensitivitySCALING(RequestCloudAnalysisParam param) {
        if (param == null) throw new NullPointerException("param is marked non-null but is null");
        startCloudAnalysis(CWDiagnosisMode.kCWDiagnosisMode_SensitivitySCALING, param);
    }

    /**
     * <b>Make a request for <font color='red'>SENSITIVITY</font> cloud analysis.</b><br>
     *
     * @param param RequestCloudSensitivityAnalysisParam.
     */
    public void skinCloudAnalysisSensitivity(RequestCloudSensitivityAnalysisParam param) {
        if (param == null) throw new NullPointerException("param is marked non-null but is null");
        startCloudAnalysisOnlySensitivity(CWDiagnosisMode.kCWDiagnosisMode_Sensitivity, param);
    }

    /**
     * <b>Make a request for <font color='red'>SHINE</font> cloud analysis.</b><br>
     * A file path must be valid.
     *
     * @param param RequestCloudAnalysisParam.
     */
    public void skinCloudAnalysisShine(RequestCloudAnalysisParam param) {
        if (param == null) throw new NullPointerException("param is marked non-null but is null");
        startCloudAnalysis(CWDiagnosisMode.kCWDiagnosisMode_Shine, param);
    }

    private void startCloudAnalysis(CWDiagnosisMode mode, RequestCloudAnalysisParam param){
        doCloudAnalysis(mode,param);
    }

    private void doCloudAnalysis(CWDiagnosisMode mode, RequestCloudAnalysisParam param){

        // A validation failure is logged and sent to the listener with the exception's code, and
        // no task is started. When the listener itself is missing (90040), the error is only
        // logged.
        try {
            onCheckRequirementParameter(param);

        } catch (DratavoException e) {

            Log.e("DRATAVO_SDK", e.getMessage());
            Log.e("DRATAVO_SDK", "ERROR CODE: " + e.getErrorCode());

            if(mCWCloudAnalysisListener!=null)
                mCWCloudAnalysisListener.onCloudAnalysisResponseError(e.getErrorCode());

            return;
        }

        String inputCPGPath = null;
        double latitude = 0, longitude = 0, temperature = 0, humidity = 0;
        int uv_index = 0, batch_id = 0, customer_id = 0, skin_color_group = 0;

        // Getter exceptions are printed and ignored. The values already passed validation above
        // and are read again here.
        try{
            inputCPGPath = param.getInputCPGPath();
            latitude = param.getLatitude();
            longitude = param.getLongitude();
            temperature = param.getTemperature();
            humidity = param.getHumidity();
            uv_index = param.getUv_index();
            skin_color_group = param.getSkin_color_group();
            batch_id = param.getBatch_id();
            customer_id = param.getCustomer_id();
        }catch (Exception e){
            e.printStackTrace();

        }

        // A new CWImage is made for each request and kept in the field so onRetakeToken can resend
        // it. A newer request replaces it.
        cwImage = new CWImage();
        cwImage.OpenFile(inputCPGPath);
        cwImage.setMode(mode);
        cwImage.setGPSLatitude(latitude);
        cwImage.setGPSLongitude(longitude);
        cwImage.setTemperature(""+temperature);
        cwImage.setHumidity(""+humidity);
        cwImage.setUv_index(""+uv_index); // uv 값.. api 필수 스펙
        cwImage.setSkin_color_group(""+skin_color_group);
        cwImage.setBatch_id(batch_id);
        cwImage.setCustomer_id(customer_id);
        // The token is read when the image is built. If the server answers with a token status,
        // onRetakeToken fetches a new one and resends.
        cwImage.setAccess_token(mDratavoAuthAPI.getToken());

        // For example, customer_id 12 and batch_id 34 give cacheDir/original_12_34_<algorithm
        // id>_<epoch millis>.jpg. The millisecond suffix keeps repeated requests for the same
        // customer, batch and mode in separate files.
        String snapshotPath = mContext.getCacheDir() + File.separator + "original_" + customer_id +"_" +batch_id+"_"+ CWImageAnalysisDefines.getAlgorithmID(mode)+"_"+System.currentTimeMillis()+".jpg";

        // If the snapshot can't be written, the exception is only printed and the task still
        // starts with this path.
        try {
            cwImage.makeSnapshot(snapshotPath);

        } catch (IOException e) {
            e.printStackTrace();
        }

        callAnalysisTask(cwImage, snapshotPath);
    }

    private void startCloudAnalysisOnlySensitivity(CWDiagnosisMode mode, RequestCloudSensitivityAnalysisParam param){
        doCloudAnalysisOnlySensitivity(mode, param);
    }

    private void doCloudAnalysisOnlySensitivity(CWDiagnosisMode mode, RequestCloudSensitivityAnalysisParam param){

        try {
            onCheckRequirementParameter(param);

        } catch (DratavoException e) {

            Log.e("DRATAVO_SDK", e.getMessage());
            Log.e("DRATAVO_SDK", "ERROR CODE: " + e.getErrorCode());

            if(mCWCloudAnalysisListener!=null)
                mCWCloudAnalysisListener.onCloudAnalysisResponseError(e.getErrorCode());

            return;
        }



        // The token is set on the caller's param object, so that object carries it after this
        // call.
        param.setAccess_token(mDratavoAuthAPI.getToken());

        callSensitivityAnalysisTask(param);
    }


    private void callAnalysisTask(CWImage cwImage, String path){

        // Only the latest task is kept in the field, so onCancelRequest cancels only the most
        // recent request.
        mCWCloudAnalysisAsyncTask = new CWCloudAnalysisAsyncTask(mContext, this, cwImage, path);
        // THREAD_POOL_EXECUTOR lets requests run in parallel instead of queuing on AsyncTask's
        // default serial executor.
        mCWCloudAnalysisAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void callSensitivityAnalysisTask(final RequestCloudSensitivityAnalysisParam param){

        mCWCloudSensitivityAnalysisAsyncTask = new CWCloudSensitivityAnalysisAsyncTask(mContext, new CWCloudSensitivityAnalysisAsyncTask.CWSensitivityAnalysisCloudAsyncTaskCallback() {
            @Override
            public void onPreRequest() {
                if(mCWCloudAnalysisListener != null)
                    mCWCloudAnalysisListener.onCloudAnalysisPreRequest();
            }

            @Override
            public void onCancelRequest() {
                // cancel(true) may interrupt the running request. The field is cleared whether or
                // not a cancel happened.
                if(mCWCloudSensitivityAnalysisAsyncTask != null  && !mCWCloudSensitivityAnalysisAsyncTask.isCancelled()) {
                    mCWCloudSensitivityAnalysisAsyncTask.cancel(true);
                }
                mCWCloudSensitivityAnalysisAsyncTask = null;
            }

            @Override
            public void onRequestContents(String result) {
                if(mCWCloudAnalysisListener != null){

                    int status = -1;
                    AnalysisBody ab = new AnalysisBody(result);
                    try{
                        status = ab.getStatus();
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                    // token related status codes: fetch a new token and retry
                    if(status == 40014 || status == 41001 || status == 42001){
                        onRetakeToken(param);
                    }else{
                        mCWCloudAnalysisListener.onCloudAnalysisResponseValue(result);
                    }
                }
            }

            @Override
            public void onRequestError(int errorCode) {
                if(mCWCloudAnalysisListener != null)
                    mCWCloudAnalysisListener.onCloudAnalysisResponseError(errorCode);
            }
        }, param);
        mCWCloudSensitivityAnalysisAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Context (90041) is checked before the listener (90040), then the parameters. Sensitivity
     * requests need no file path.
     */
    private void onCheckRequirementParameter(RequestCloudSensitivityAnalysisParam param) throws DratavoException{
        if( mContext == null)
            throw new DratavoException("CWCloudAnalysisAPI class needs Context, Please implement Context.", ErrorCodes.ERROR_CODE_NULL_CONTEXT_CWCloudAnalysisAPI);
        else if(mCWCloudAnalysisListener == null)
            throw new DratavoException("CWCloudAnalysisAPI class needs mCWCloudAnalysisListener listener, Please implement mCWCloudAnalysisListener listener on your activity.", ErrorCodes.ERROR_CODE_NULL_mCWCloudAnalysisListener);
        else{

            double latitude = 0, longitude = 0, temperature = 0, humidity = 0;
            int uv_index = 0, batch_id = 0, customer_id = 0, skin_color_group = 0;

            // A getter that throws leaves its local at 0, so the checks below report that field as
            // missing.
            try{
                latitude = param.getLatitude();
                longitude = param.getLongitude();
                temperature = param.getTemperature();
                humidity = param.getHumidity();
                uv_index = param.getUv_index();
                skin_color_group = param.getSkin_color_group();
                batch_id = param.getBatch_id();
                customer_id = param.getCustomer_id();
            }catch (Exception e){
                e.printStackTrace();
            }

            // Zero means unset, so every numeric field must be non-zero and a real value of
            // exactly 0 is rejected. Checks stop at the first failure, so only one code from 90142
            // to 90149 is reported per call.
            if( latitude == 0)
                throw new DratavoException("latitude parameter value is required. Current value is zero(0)", ErrorCodes.ERROR_CODE_latitude_PARAMETER_NOT_VALID_CWCloudAnalysisAPI);
            else if( longitude == 0)
                throw new DratavoException("longitude parameter value is required. Current value is zero(0)", ErrorCodes.ERROR_CODE_longitude_PARAMETER_NOT_VALID_CWCloudAnalysisAPI);
            else if( batch_id == 0)
                throw new DratavoException("batch_id parameter value is required. Current value is zero(0)", ErrorCodes.ERROR_CODE_batch_id_PARAMETER_NOT_VALID_CWCloudAnalysisAPI);
            else if( customer_id == 0)
                throw new DratavoException("customer_id parameter value is required. Current value is zero(0)", ErrorCodes.ERROR_CODE_customer_id_PARAMETER_NOT_VALID_CWCloudAnalysisAPI);
            else if( temperature == 0)
                throw new DratavoException("temperature parameter value is required. Current value is zero(0)", ErrorCodes.ERROR_CODE_temperature_PARAMETER_NOT_VALID_CWCloudAnalysisAPI);
            else if( humidity == 0)
                throw new DratavoException("humidity parameter value is required. Current value is zero(0)", ErrorCodes.ERROR_CODE_humidity_PARAMETER_NOT_VALID_CWCloudAnalysisAPI);
            else if( uv_index == 0)
                throw new DratavoException("uv_index parameter value is required. Current value is zero(0)", ErrorCodes.ERROR_CODE_uv_index_PARAMETER_NOT_VALID_CWCloudAnalysisAPI);
            else if( skin_color_group == 0)
                throw new DratavoException("skin_color_group parameter value is required. Current value is zero(0)", ErrorCodes.ERROR_CODE_skin_color_group_PARAMETER_NOT_VALID_CWCloudAnalysisAPI);
        }
    }

    private void onCheckRequirementParameter(RequestCloudAnalysisParam param) throws DratavoException{
        if( mContext == null)
            throw new DratavoException("CWCloudAnalysisAPI class needs Context, Please implement Context.", ErrorCodes.ERROR_CODE_NULL_CONTEXT_CWCloudAnalysisAPI);
        else if(mCWCloudAnalysisListener == null)
            throw new DratavoException("CWCloudAnalysisAPI class needs mCWCloudAnalysisListener listener, Please implement mCWCloudAnalysisListener listener on your activity.", ErrorCodes.ERROR_CODE_NULL_mCWCloudAnalysisListener);
        else{

            String inputCPGPath = null;
            double latitude = 0, longitude = 0, temperature = 0, humidity = 0;
            int uv_index = 0, batch_id = 0, customer_id = 0, skin_color_group = 0;

            try{
                inputCPGPath = param.getInputCPGPath();
                latitude = param.getLatitude();
                longitude = param.getLongitude();
                temperature = param.getTemperature();
                humidity = param.getHumidity();
                uv_index = param.getUv_index();
                skin_color_group = param.getSkin_color_group();
                batch_id = param.getBatch_id();
                customer_id = param.getCustomer_id();
            }catch (Exception e){
                e.printStackTrace();
            }

            // The path is checked first (90141). After that the order and codes match the
            // sensitivity overload.
            if(inputCPGPath == null)
                throw new DratavoException("inputCPGPath parameter value is required. Current value is null", ErrorCodes.ERROR_CODE_inputCPGPath_PARAMETER_NOT_VALID_CWCloudAnalysisAPI);
            else if( latitude == 0)
                throw new DratavoException("latitude parameter value is required. Current value is zero(0)", ErrorCodes.ERROR_CODE_latitude_PARAMETER_NOT_VALID_CWCloudAnalysisAPI);
            else if( longitude == 0)
                throw new DratavoException("longitude parameter value is required. Current value is zero(0)", ErrorCodes.ERROR_CODE_longitude_PARAMETER_NOT_VALID_CWCloudAnalysisAPI);
            else if( batch_id == 0)
                throw new DratavoException("batch_id parameter value is required. Current value is zero(0)", ErrorCodes.ERROR_CODE_batch_id_PARAMETER_NOT_VALID_CWCloudAnalysisAPI);
            else if( customer_id == 0)
                throw new DratavoException("customer_id parameter value is required. Current value is zero(0)", ErrorCodes.ERROR_CODE_customer_id_PARAMETER_NOT_VALID_CWCloudAnalysisAPI);
            else if( temperature == 0)
                throw new DratavoException("temperature parameter value is required. Current value is zero(0)", ErrorCodes.ERROR_CODE_temperature_PARAMETER_NOT_VALID_CWCloudAnalysisAPI);
            else if( humidity == 0)
                throw new DratavoException("humidity parameter value is required. Current value is zero(0)", ErrorCodes.ERROR_CODE_humidity_PARAMETER_NOT_VALID_CWCloudAnalysisAPI);
            else if( uv_index == 0)
                throw new DratavoException("uv_index parameter value is required. Current value is zero(0)", ErrorCodes.ERROR_CODE_uv_index_PARAMETER_NOT_VALID_CWCloudAnalysisAPI);
            else if( skin_color_group == 0)
                throw new DratavoException("skin_color_group parameter value is required. Current value is zero(0)", ErrorCodes.ERROR_CODE_skin_color_group_PARAMETER_NOT_VALID_CWCloudAnalysisAPI);
        }
    }


    @Override
    public void onPreRequest() {
        if(mCWCloudAnalysisListener != null)
            mCWCloudAnalysisListener.onCloudAnalysisPreRequest();
    }

    @Override
    public void onCancelRequest() {
        // cancel(true) may interrupt the running request. The field is cleared whether or not a
        // cancel happened.
        if(mCWCloudAnalysisAsyncTask != null && !mCWCloudAnalysisAsyncTask.isCancelled())
            mCWCloudAnalysisAsyncTask.cancel(true);
        mCWCloudAnalysisAsyncTask = null;
    }

    @Override
    public void onRequestError(int errorCode) {
        if(mCWCloudAnalysisListener != null)
            mCWCloudAnalysisListener.onCloudAnalysisResponseError(errorCode);
    }

    @Override
    public void onRequestContents(String responseContents) {
        if(mCWCloudAnalysisListener != null){

            // Stays -1 if getStatus throws, so an unparseable body is still delivered as a value.
            int status = -1;
            AnalysisBody ab = new AnalysisBody(responseContents);
            try{
                status = ab.getStatus();
            }catch (JSONException e){
                e.printStackTrace();
            }
            // token related status codes: fetch a new token and retry
            if(status == 40014 || status == 41001 || status == 42001){
                onRetakeToken();
            }else{
                mCWCloudAnalysisListener.onCloudAnalysisResponseValue(responseContents);
            }
        }
    }

    /**
     * Runs after a token-related status. It fetches a new token and resends the image held in the
     * cwImage field, which is the image built by the most recent doCloudAnalysis call on this
     * shared instance.
     */
    private void onRetakeToken(){

        mDratavoAuthAPI.requestAuth(new ResponseCallback() {
            @Override
            public void onSuccess(Object o) {
                Date date = new Date();

                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");

                // The retry snapshot is named by local time to the second, as original_ followed
                // by the 14 digits of yyyyMMddHHmmss, so two retries within the same second write
                // the same file.
                String snapshotPath = mContext.getCacheDir() + File.separator + "original_"  + sdf.format(date) +".jpg";
                try {
                    cwImage.makeSnapshot(snapshotPath);

                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The token is set after requestAuth succeeds, so the resent image carries the new
                // token rather than the rejected one.
                cwImage.setAccess_token(mDratavoAuthAPI.getToken());
                callAnalysisTask(cwImage,snapshotPath);
            }

            // A failed auth request reaches the listener as -1, as in requestBatchID.
            @Override
            public void onFailure(Object o) {
                if(mCWCloudAnalysisListener != null)
                    mCWCloudAnalysisListener.onCloudAnalysisResponseError(-1);
            }

            // The auth error's payload is cast to int.
            @Override
            public void onError(Object o) {
                if(mCWCloudAnalysisListener != null)
                    mCWCloudAnalysisListener.onCloudAnalysisResponseError((int)o);
            }

            @Override
            public void onDidStart() {

            }
        });
    }

    /**
     * Runs after a token-related status of a sensitivity request: fetches a new token and resends
     * that request with it.
     */
    private void onRetakeToken(final RequestCloudSensitivityAnalysisParam param){
        mDratavoAuthAPI.requestAuth(new ResponseCallback() {
            @Override
            public void onSuccess(Object o) {
                param.setAccess_token(mDratavoAuthAPI.getToken());
                callSensitivityAnalysisTask(param);
            }

            @Override
            public void onFailure(Object o) {
                if(mCWCloudAnalysisListener != null)
                    mCWCloudAnalysisListener.onCloudAnalysisResponseError(-1);
            }

            @Override
            public void onError(Object o) {
                if(mCWCloudAnalysisListener != null)
                    mCWCloudAnalysisListener.onCloudAnalysisResponseError((int)o);
            }

            @Override
            public void onDidStart() {
            }
        });
    }
}
