/*
 * Builds a set_ap_mode command from the settings map on a worker thread, sends it with
 * ClientSocket.sendCommand, and reduces the outcome to either 200 or an SDK error code, which
 * onPostExecute routes to the callback on the main thread. ClientSocket.connectServer must have
 * opened the command link before; if it has not, sendCommand throws IOException and the result is
 * the not-connected code. The link is closed whatever the outcome.
 */
package com.dratavo.sdk.skin.http;

import android.os.AsyncTask;

import com.dratavo.sdk.skin.ErrorCodes;
import com.dratavo.sdk.skin.helper.JLog;
import com.dratavo.ti.sdk.android.ClientSocket;
import com.dratavo.ti.sdk.android.JHandsetConfiguration;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;

/**
 * Sends the router's SSID, password and security (0..3) to the handset over the connected
 * ClientSocket, so that it joins the router Wi-Fi (AP mode). The link is closed afterwards, since
 * the handset leaves its own Wi-Fi.
 */
public class JHandsetModeTask extends AsyncTask<Void, Void, Integer> {
    private final JHandsetModeTaskCallback mCallback;
    private final HashMap<String, String> mMap;

    public interface JHandsetModeTaskCallback {
        void onResponseSuccessfully();

        void onResponseError(int errorCode);
    }

    public JHandsetModeTask(JHandsetModeTaskCallback callback, HashMap<String, String> map) {
        mCallback = callback;
        mMap = map;
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        try {
            JSONObject command = new JSONObject();
            command.put("cmd", "set_ap_mode");
            command.put("ssid", mMap.get(JHandsetConfiguration.SSID));
            command.put("password", mMap.get(JHandsetConfiguration.PASSWORD));
            // A missing or non-numeric security value makes parseInt throw NumberFormatException,
            // which ends up as the AP-mode failure code.
            command.put("security", Integer.parseInt(mMap.get(JHandsetConfiguration.SECURITY)));

            int status = ClientSocket.sendCommand(command).getInt("status");
            // 200 serves as both the handset's success status and this task's success result; any
            // other status becomes the generic failure.
            return status == 200 ? 200 : ErrorCodes.ERROR_CODE_FAILED_SWITCING_AP_MODE;
        } catch (IOException e) {
            JLog.e(ErrorCodes.TAG_ERROR_CODE, "JHandsetModeTask: " + e.getMessage());
            return ErrorCodes.ERROR_CODE_SOCKET_STATUS_NOT_CONNECTION;
        } catch (JSONException | NumberFormatException e) {
            JLog.e(ErrorCodes.TAG_ERROR_CODE, "JHandsetModeTask: " + e.getMessage());
            return ErrorCodes.ERROR_CODE_FAILED_SWITCING_AP_MODE;
        } finally {
            // Runs on success too, so each run of this task needs a fresh connectServer first.
            ClientSocket.close();
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        // Every path in doInBackground returns a value, so unboxing here never sees null.
        if (result == 200) {
            mCallback.onResponseSuccessfully();
        } else {
            mCallback.onResponseError(result);
        }
    }
}
