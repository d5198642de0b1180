/*
 * Sends set_wifi_frequency with the requested band on a worker thread and sorts the reply into
 * three outcomes: success, the not-RV status, or an SDK error code. The outcome reaches
 * onPostExecute as the Integer result, while on success the band the handset reports travels
 * beside it in mSwitchedFrequency. Like the AP-mode task, it needs the command link already opened
 * by connectServer and closes that link when it finishes.
 */
package com.dratavo.sdk.skin.http;

import android.os.AsyncTask;

import com.dratavo.sdk.skin.ErrorCodes;
import com.dratavo.sdk.skin.helper.JLog;
import com.dratavo.ti.sdk.android.ClientSocket;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * Asks the handset, over the connected ClientSocket, to switch its Wi-Fi band (0 = 2.4 GHz,
 * 1 = 5 GHz). Only RV firmware can; other handsets answer status 92001.
 */
public class JHandsetSwitchWifiTask extends AsyncTask<Void, Void, Integer> {
    private final JHandsetSwitchWifiTaskCallback mCallback;
    private final int mFrequency;
    /**
     * Written on the worker thread only when the status is 200, and read on the main thread only
     * when the result is 200.
     */
    private int mSwitchedFrequency;

    public interface JHandsetSwitchWifiTaskCallback {
        void onResponseSuccessSwitchWifiFrequency(int frequency);

        void onResponseErrorSwitchWifiFrequency(int errorCode);

        void onResponseNotRV();
    }

    public JHandsetSwitchWifiTask(JHandsetSwitchWifiTaskCallback callback, int frequency) {
        mCallback = callback;
        mFrequency = frequency;
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        try {
            JSONObject command = new JSONObject();
            command.put("cmd", "set_wifi_frequency");
            command.put("frequency", mFrequency);

            JSONObject reply = ClientSocket.sendCommand(command);
            int status = reply.getInt("status");
            if (status == 200) {
                // If the reply has no usable frequency field, the requested band is assumed: a
                // request for 1 answered by {"status":200} reports 1.
                mSwitchedFrequency = reply.optInt("frequency", mFrequency);
                return 200;
            }
            // The not-RV status is passed through unchanged so that onPostExecute can route it to
            // onResponseNotRV; every other non-200 status becomes the generic frequency failure.
            return status == ErrorCodes.ERROR_CODE_SWITCH_WIFI_NOT_RV_PRODUCT_JHandsetConfiguration
                    ? status : ErrorCodes.ERROR_CODE_FAILED_SWITCING_WIFI_FREQUENCY_JHandsetConfiguration;
        } catch (IOException e) {
            JLog.e(ErrorCodes.TAG_ERROR_CODE, "JHandsetSwitchWifiTask: " + e.getMessage());
            return ErrorCodes.ERROR_CODE_SOCKET_STATUS_NOT_CONNECTION;
        } catch (JSONException e) {
            JLog.e(ErrorCodes.TAG_ERROR_CODE, "JHandsetSwitchWifiTask: " + e.getMessage());
            return ErrorCodes.ERROR_CODE_FAILED_SWITCING_WIFI_FREQUENCY_JHandsetConfiguration;
        } finally {
            // Closes the link on every path, including success.
            ClientSocket.close();
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        // 200 is checked first, then the not-RV status; everything else, socket errors included,
        // goes to the error callback.
        if (result == 200) {
            mCallback.onResponseSuccessSwitchWifiFrequency(mSwitchedFrequency);
        } else if (result == ErrorCodes.ERROR_CODE_SWITCH_WIFI_NOT_RV_PRODUCT_JHandsetConfiguration) {
            mCallback.onResponseNotRV();
        } else {
            mCallback.onResponseErrorSwitchWifiFrequency(result);
        }
    }
}
