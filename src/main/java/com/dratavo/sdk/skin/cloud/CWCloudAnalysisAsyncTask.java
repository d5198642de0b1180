/*
 * Runs one image cloud analysis as an AsyncTask: onPreExecute announces the request,
 * doInBackground checks the snapshot file, builds a multipart form from the CWImage, the masking
 * preference and the mode's ids and posts it, and onPostExecute routes the body or the stored
 * error code to the callback. A cancelled task reports onCancelRequest instead.
 */
package com.dratavo.sdk.skin.cloud;

import android.content.Context;
import android.os.AsyncTask;

import com.dratavo.sdk.skin.ErrorCodes;
import com.dratavo.sdk.skin.ServerProtocol;
import com.dratavo.sdk.skin.analysis.CWImageAnalysisDefines;
import com.dratavo.sdk.skin.helper.PreferenceHandler;
import com.dratavo.sdk.skin.image.CWImage;

import java.io.File;
import java.io.IOException;

import javax.net.ssl.SSLException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends one capture to the skin cloud analysis: a multipart POST of the snapshot JPEG ("image")
 * and the capture's fields, with the access token in the "access_token" header. The reply goes to
 * onRequestContents; a missing snapshot, an I/O failure or a non-200 reply to onRequestError.
 */
public class CWCloudAnalysisAsyncTask extends AsyncTask<Void, Void, String> {

    public interface CWAnalysisCloudAsyncTaskCallback {
        void onPreRequest();

        void onCancelRequest();

        void onRequestError(int errorCode);

        void onRequestContents(String contents);
    }

    /**
     * Package-private so CWCloudSensitivityAnalysisAsyncTask uses the same client; one client per
     * process lets OkHttp reuse its connection pool and threads.
     */
    static final OkHttpClient HTTP_CLIENT = new OkHttpClient();

    private final Context context;
    private final CWAnalysisCloudAsyncTaskCallback callback;
    private final CWImage cwImage;
    private final String snapshotPath;
    /**
     * Set in doInBackground just before it returns null and read in onPostExecute; it is
     * meaningful only when the result is null.
     */
    private int errorCode;

    public CWCloudAnalysisAsyncTask(Context context, CWAnalysisCloudAsyncTaskCallback callback, CWImage cwImage, String snapshotPath) {
        this.context = context;
        this.callback = callback;
        this.cwImage = cwImage;
        this.snapshotPath = snapshotPath;
    }

    @Override
    protected void onPreExecute() {
        callback.onPreRequest();
    }

    @Override
    protected String doInBackground(Void... voids) {
        File snapshot = new File(snapshotPath);
        // Checked before building the request, since the file part is only read when the request
        // body is written.
        if (!snapshot.exists()) {
            errorCode = ErrorCodes.ERROR_CODE_HTTP_NOT_EXIST_FILE;
            return null;
        }
        boolean masking = PreferenceHandler.getBoolPreferences(context, CWCloudAnalysisAPI.PREF_CLOUD_ANALYSIS_USE_MASKING);
        // algorithm_id and led_info both come from the image's mode; for example a Spots capture
        // sends 3 and 3, a Pores capture 2 and 1. masking is "1" when the stored preference is
        // true, else "0".
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("image", snapshot.getName(), RequestBody.create(MediaType.parse("image/jpeg"), snapshot))
                .addFormDataPart("algorithm_id", String.valueOf(CWImageAnalysisDefines.getAlgorithmID(cwImage.getMode())))
                .addFormDataPart("batch_id", String.valueOf(cwImage.getBatch_id()))
                .addFormDataPart("customer_id", String.valueOf(cwImage.getCustomer_id()))
                .addFormDataPart("latitude", String.valueOf(cwImage.getGPSLatitude()))
                .addFormDataPart("longitude", String.valueOf(cwImage.getGPSLongitude()))
                .addFormDataPart("temperature", cwImage.getTemperature())
                .addFormDataPart("humidity", cwImage.getHumidity())
                .addFormDataPart("uv_index", cwImage.getUv_index())
                .addFormDataPart("skin_color_group", cwImage.getSkin_color_group())
                .addFormDataPart("capture_zone_code", String.valueOf(cwImage.getCaptureZoneCode()))
                .addFormDataPart("led_info", String.valueOf(CWImageAnalysisDefines.getLedInfo(cwImage.getMode())))
                .addFormDataPart("subject_id", cwImage.getSubjectID())
                .addFormDataPart("gender", String.valueOf(cwImage.getGender()))
                .addFormDataPart("age", String.valueOf(cwImage.getAge()))
                .addFormDataPart("skin_color", String.valueOf(cwImage.getSkinColor()))
                .addFormDataPart("masking", masking ? "1" : "0")
                .build();
        Request request = new Request.Builder()
                .url(ServerProtocol.getCloudAnalysisUrlSkin(context))
                .addHeader("access_token", cwImage.getAccess_token())
                .post(body)
                .build();
        try (Response response = HTTP_CLIENT.newCall(request).execute()) {
            // Any status other than 200, including other 2xx and 4xx codes, is reported as
            // ERROR_CODE_HTTP_INTERNAL_SERVER.
            if (response.code() != 200) {
                errorCode = ErrorCodes.ERROR_CODE_HTTP_INTERNAL_SERVER;
                return null;
            }
            return response.body().string();
        } catch (SSLException e) {
            // SSLException is a subclass of IOException, so its catch must come first or it would
            // not compile; TLS failures get their own code.
            errorCode = ErrorCodes.ERROR_CODE_HTTP_WIFI_SECURITY;
        } catch (IOException e) {
            errorCode = ErrorCodes.ERROR_CODE_HTTP_NETWORK;
        }
        return null;
    }

    @Override
    protected void onPostExecute(String contents) {
        // contents is null exactly when doInBackground took an error path, and each of those set
        // errorCode.
        if (contents != null) callback.onRequestContents(contents);
        else callback.onRequestError(errorCode);
    }

    @Override
    protected void onCancelled() {
        // AsyncTask calls this in place of onPostExecute when the task was cancelled, so a
        // cancelled task never delivers contents or an error.
        callback.onCancelRequest();
    }
}
