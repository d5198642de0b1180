/*
 * Runs the sensitivity cloud analysis as an AsyncTask with the same flow as the image task:
 * announce, post a URL-encoded form built from the param to the same cloud URL, then pass the body
 * or the error code to the callback. It has no file to check, so its errors come only from the
 * HTTP call, and it borrows the image task's static OkHttp client.
 */
package com.dratavo.sdk.skin.cloud;

import android.content.Context;
import android.os.AsyncTask;

import com.dratavo.sdk.skin.ErrorCodes;
import com.dratavo.sdk.skin.ServerProtocol;
import com.dratavo.sdk.skin.analysis.CWImageAnalysisDefines;
import com.dratavo.sdk.skin.analysis.CWImageAnalysisDefines.CWDiagnosisMode;

import java.io.IOException;

import javax.net.ssl.SSLException;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends the sensitivity scores to the skin cloud analysis: a form POST of the param's fields with
 * the access token in the "access_token" header, and no image. Results as in
 * CWCloudAnalysisAsyncTask.
 */
public class CWCloudSensitivityAnalysisAsyncTask extends AsyncTask<Void, Void, String> {

    public interface CWSensitivityAnalysisCloudAsyncTaskCallback {
        void onPreRequest();

        void onCancelRequest();

        void onRequestError(int errorCode);

        void onRequestContents(String contents);
    }

    private final Context context;
    private final CWSensitivityAnalysisCloudAsyncTaskCallback callback;
    private final RequestCloudSensitivityAnalysisParam param;
    /**
     * Written in doInBackground on each error path and read in onPostExecute only when the result
     * is null.
     */
    private int errorCode;

    public CWCloudSensitivityAnalysisAsyncTask(Context context, CWSensitivityAnalysisCloudAsyncTaskCallback callback, RequestCloudSensitivityAnalysisParam param) {
        this.context = context;
        this.callback = callback;
        this.param = param;
    }

    @Override
    protected void onPreExecute() {
        callback.onPreRequest();
    }

    @Override
    protected String doInBackground(Void... voids) {
        // algorithm_id is fixed to the Sensitivity mode's id, 11, while led_info comes from the
        // param rather than from the mode. Each value goes through String.valueOf, so an unset
        // String field is sent as the text "null" and an unset number as 0 or 0.0.
        FormBody body = new FormBody.Builder()
                .add("algorithm_id", String.valueOf(CWImageAnalysisDefines.getAlgorithmID(CWDiagnosisMode.kCWDiagnosisMode_Sensitivity)))
                .add("batch_id", String.valueOf(param.getBatch_id()))
                .add("customer_id", String.valueOf(param.getCustomer_id()))
                .add("latitude", String.valueOf(param.getLatitude()))
                .add("longitude", String.valueOf(param.getLongitude()))
                .add("temperature", String.valueOf(param.getTemperature()))
                .add("humidity", String.valueOf(param.getHumidity()))
                .add("uv_index", String.valueOf(param.getUv_index()))
                .add("skin_color_group", String.valueOf(param.getSkin_color_group()))
                .add("optic_number", String.valueOf(param.getOptic_number()))
                .add("device_type", String.valueOf(param.getDevice_type()))
                .add("date", String.valueOf(param.getDate()))
                .add("time", String.valueOf(param.getTime()))
                .add("gender", String.valueOf(param.getGender()))
                .add("age", String.valueOf(param.getAge()))
                .add("country_code", String.valueOf(param.getCountry_code()))
                .add("led_info", String.valueOf(param.getLed_info()))
                .add("device_model_name", String.valueOf(param.getDevice_model_name()))
                .add("os", String.valueOf(param.getOs()))
                .add("capture_zone_code", String.valueOf(param.getCapture_zone_code()))
                .add("ethnicity", String.valueOf(param.getEthnicity()))
                .add("scabs_value", String.valueOf(param.getScabs_value()))
                .add("redness_value", String.valueOf(param.getRedness_value()))
                .add("itching_value", String.valueOf(param.getItching_value()))
                .add("scaling_value", String.valueOf(param.getScaling_value()))
                .build();
        // String.valueOf turns a null access token into the header value "null" before it reaches
        // addHeader.
        Request request = new Request.Builder()
                .url(ServerProtocol.getCloudAnalysisUrlSkin(context))
                .addHeader("access_token", String.valueOf(param.getAccess_token()))
                .post(body)
                .build();
        // Shares the image task's client and connection pool; try-with-resources closes the
        // response on every path.
        try (Response response = CWCloudAnalysisAsyncTask.HTTP_CLIENT.newCall(request).execute()) {
            // Any status but 200 maps to ERROR_CODE_HTTP_INTERNAL_SERVER.
            if (response.code() != 200) {
                errorCode = ErrorCodes.ERROR_CODE_HTTP_INTERNAL_SERVER;
                return null;
            }
            return response.body().string();
        } catch (SSLException e) {
            // The SSLException catch precedes IOException because it is a subclass; TLS failures
            // get ERROR_CODE_HTTP_WIFI_SECURITY, others ERROR_CODE_HTTP_NETWORK.
            errorCode = ErrorCodes.ERROR_CODE_HTTP_WIFI_SECURITY;
        } catch (IOException e) {
            errorCode = ErrorCodes.ERROR_CODE_HTTP_NETWORK;
        }
        return null;
    }

    @Override
    protected void onPostExecute(String contents) {
        if (contents != null) callback.onRequestContents(contents);
        else callback.onRequestError(errorCode);
    }

    @Override
    protected void onCancelled() {
        // Called instead of onPostExecute after cancellation, so no result or error follows.
        callback.onCancelRequest();
    }
}
