package com.dratavo.code.cloud;

import android.os.AsyncTask;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import timber.log.Timber;

/**
 * Sends one cloud analysis request. The callback's hash names the target in "url"; "access_token"
 * goes in a header of that name, the local file named by "image" goes as the multipart file part
 * "image", and every other entry ("rest" included) goes as a form field (multipart/form-data
 * POST). A 200 answer is handed to onTalkRequestContents. Error codes: 3 cancelled, 4 no network,
 * 5 bad request (4xx or a missing image file), 6 server error (5xx).
 */
public class CloudDataAsyncTask extends AsyncTask<Void, Void, String> {
    public static final int ERROR_CANCELED = 3;
    public static final int ERROR_NOT_CONNECTED = 4;
    public static final int ERROR_BAD_REQUEST = 5;
    public static final int ERROR_SERVER = 6;

    private static final OkHttpClient sClient = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .build();

    private final TalkDataAsyncTaskCallback mCallback;
    private HashMap<String, Object> mHash;
    private int mErrorCode = 0;
    private String mErrorContents = null;

    public interface TalkDataAsyncTaskCallback {
        void onTalkPreRequest();

        HashMap<String, Object> onTalkRequestJsonData();

        void onTalkRequestContents(String contents);

        void onTalkRequestErrorContents(String contents);

        void onTalkRequestError(int code);

        void onTalkCancelRequest();
    }

    public CloudDataAsyncTask(TalkDataAsyncTaskCallback callback) {
        mCallback = callback;
    }

    @Override
    protected void onPreExecute() {
        mCallback.onTalkPreRequest();
        // Read on the main thread, where the shared analysis state is written.
        mHash = mCallback.onTalkRequestJsonData();
    }

    @Override
    protected String doInBackground(Void... voids) {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        Request.Builder request = new Request.Builder().url(String.valueOf(mHash.get("url")));

        for (Map.Entry<String, Object> entry : mHash.entrySet()) {
            String key = entry.getKey();
            String value = String.valueOf(entry.getValue());
            if ("url".equals(key)) {
                continue;
            }
            if ("access_token".equals(key)) {
                request.addHeader(key, value);
            } else if ("image".equals(key)) {
                File file = new File(value);
                if (!file.isFile()) {
                    Timber.e("Image file not found: %s", value);
                    mErrorCode = ERROR_BAD_REQUEST;
                    return null;
                }
                body.addFormDataPart(key, file.getName(), RequestBody.create(MediaType.parse("image/jpeg"), file));
            } else {
                body.addFormDataPart(key, value);
            }
        }

        try (Response response = sClient.newCall(request.post(body.build()).build()).execute()) {
            String contents = response.body() != null ? response.body().string() : "";
            if (response.code() == 200) {
                return contents;
            }
            mErrorContents = contents;
            mErrorCode = response.code() >= 500 ? ERROR_SERVER : ERROR_BAD_REQUEST;
        } catch (IOException e) {
            Timber.e(e);
            mErrorCode = isCancelled() ? ERROR_CANCELED : ERROR_NOT_CONNECTED;
        }
        return null;
    }

    @Override
    protected void onPostExecute(String contents) {
        if (contents != null) {
            mCallback.onTalkRequestContents(contents);
        } else {
            if (mErrorContents != null) {
                mCallback.onTalkRequestErrorContents(mErrorContents);
            }
            mCallback.onTalkRequestError(mErrorCode);
        }
    }

    @Override
    protected void onCancelled(String contents) {
        mCallback.onTalkCancelRequest();
        mCallback.onTalkRequestError(ERROR_CANCELED);
    }
}
