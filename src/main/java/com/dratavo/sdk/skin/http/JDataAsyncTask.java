/*
 * Runs one download as an AsyncTask. onPreExecute tells the callback that the request starts,
 * doInBackground fetches the file on a worker thread, and onPostExecute or onCancelled reports
 * back on the main thread. A null result marks failure, and mErrorCode carries the reason from the
 * worker to onPostExecute. Every task shares one OkHttp client with a 10 s connect and 30 s read
 * timeout.
 */
package com.dratavo.sdk.skin.http;

import android.content.Context;
import android.os.AsyncTask;

import com.dratavo.sdk.skin.ErrorCodes;
import com.dratavo.sdk.skin.helper.JLog;
import com.dratavo.ti.sdk.android.ClientSocket;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads one calibration text file, the one named map.get(sequence) (for optic number AB12:
 * AB12, AB12_wb, AB12_set.txt or AB12_H.txt), with HTTP GET from the handset's file server at
 * ClientSocket.getHost():ClientSocket.getHttpPort().
 */
public class JDataAsyncTask extends AsyncTask<Void, Void, String> {
    /**
     * Static so that all downloads reuse one client and its connection pool.
     */
    private static final OkHttpClient sClient = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    private final JDataAsyncTaskCallback mCallback;
    private final String mFileName;
    /**
     * Stays 0 on success; it is only read when doInBackground returned null.
     */
    private int mErrorCode = 0;

    public interface JDataAsyncTaskCallback {
        void onPreRequest();

        void onCancelRequest();

        void onRequestCompleted(String response);

        void onRequestError(int errorCode);
    }

    public JDataAsyncTask(Context context, JDataAsyncTaskCallback callback, HashMap<Integer, String> map, int sequence) {
        mCallback = callback;
        // The file name is looked up once here, so later changes to the map do not affect this
        // task.
        mFileName = map.get(sequence);
    }

    @Override
    protected void onPreExecute() {
        mCallback.onPreRequest();
    }

    @Override
    protected String doInBackground(Void... voids) {
        HttpUrl url = new HttpUrl.Builder()
                .scheme("http")
                .host(ClientSocket.getHost())
                .port(ClientSocket.getHttpPort())
                .addPathSegment(mFileName)
                .build();
        JLog.d("JDataAsyncTask GET " + url);

        // try-with-resources closes the response on every path, which releases the connection back
        // to the shared client.
        try (Response response = sClient.newCall(new Request.Builder().url(url).get().build()).execute()) {
            int code = response.code();
            if (code == 200) {
                return response.body().string();
            }
            // Non-200 codes map to error codes: 404 means the file is missing, 500 and above is a
            // server error, and anything else (for example 401 or 403) gets the Wi-Fi security
            // code.
            if (code == 404) {
                mErrorCode = ErrorCodes.ERROR_CODE_HTTP_NOT_EXIST_FILE;
            } else if (code >= 500) {
                mErrorCode = ErrorCodes.ERROR_CODE_HTTP_INTERNAL_SERVER;
            } else {
                mErrorCode = ErrorCodes.ERROR_CODE_HTTP_WIFI_SECURITY;
            }
        } catch (IOException e) {
            JLog.e(ErrorCodes.TAG_ERROR_CODE, "JDataAsyncTask: " + e.getMessage());
            // Covers unreachable hosts and both connect and read timeouts.
            mErrorCode = ErrorCodes.ERROR_CODE_HTTP_NETWORK;
        }
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        if (result != null) {
            mCallback.onRequestCompleted(result);
        } else {
            mCallback.onRequestError(mErrorCode);
        }
    }

    @Override
    protected void onCancelled(String result) {
        // After cancel(), AsyncTask calls this instead of onPostExecute, so the callback hears
        // either cancel or a result, not both.
        mCallback.onCancelRequest();
    }
}
