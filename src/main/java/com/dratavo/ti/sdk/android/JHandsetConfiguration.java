/*
 * Downloads a fixed sequence of four configuration files for an optic number into the app's files
 * directory, and records which optic number's set is current in a "system" file and a preference.
 * It also stores the firmware type and connection mode as preferences, and runs two socket-based
 * flows that switch the handset's access point or Wi-Fi frequency. The single shared instance
 * keeps the download step (mSequence) and its key map, and each completed step starts the next
 * from onRequestCompleted. The setters should be called before the start methods, because each
 * start method checks the fields those setters fill. Results from the background tasks are passed
 * on to the matching listener.
 */
package com.dratavo.ti.sdk.android;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.dratavo.sdk.skin.CWFWTypeDefines;
import com.dratavo.sdk.skin.DratavoException;
import com.dratavo.sdk.skin.ErrorCodes;
import com.dratavo.sdk.skin.ConstantsFactory;
import com.dratavo.sdk.skin.helper.JLog;
import com.dratavo.sdk.skin.helper.PreferenceHandler;
import com.dratavo.sdk.skin.http.JDataAsyncTask;
import com.dratavo.sdk.skin.http.JHandsetModeListener;
import com.dratavo.sdk.skin.http.JHandsetModeTask;
import com.dratavo.sdk.skin.http.JHandsetSwitchWifiListener;
import com.dratavo.sdk.skin.http.JHandsetSwitchWifiTask;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;

/**
 * Downloads the handset configuration files and manages the handset connection settings.
 */
public class JHandsetConfiguration implements JDataAsyncTask.JDataAsyncTaskCallback, ConstantsFactory,
        JHandsetModeTask.JHandsetModeTaskCallback, JHandsetSwitchWifiTask.JHandsetSwitchWifiTaskCallback {

    /**
     * Upper-cased, trimmed optic number; it is the prefix of every stored file name and of the
     * download keys built in startCWFileDownLoader.
     */
    private String mOpticNumber = null;
    private Context mContext = null;
    private JHandsetConfigListener mConfigCallbackListener = null;
    /**
     * Download task for the step now running; each step replaces it, so onCancelProcess cancels
     * only the current step.
     */
    private JDataAsyncTask mJDataAsyncTask;
    /**
     * Maps step index 0..3 to the key handed to JDataAsyncTask; it is cleared and refilled on
     * every startCWFileDownLoader call.
     */
    private HashMap<Integer, String> mSequenceMap = new HashMap<Integer, String>();
    /**
     * Index of the download step in flight, -1 before the first start; onRequestCompleted and
     * onRequestError choose their branch by it.
     */
    private int mSequence = -1;

    private JHandsetModeTask mJHandsetModeTask;
    private JHandsetModeListener mJHandsetModeListener = null;

    /**
     * AP values held from startSwitchConnectionWithHandset until the mode task answers, so they
     * are persisted only after the handset has accepted them.
     */
    private String mSSID = null;
    private String mPASSWORD = null;
    /**
     * Accepted range is 0..3, as enforced by onCheckRequirementParameterForAP.
     */
    private int mSECURITY = -1;

    private JHandsetSwitchWifiTask mJHandsetSwitchWifiTask = null;
    private JHandsetSwitchWifiListener mJHandsetSwitchWifiListener = null;

    /**
     * Frequency kept between the socket connect and callJHandsetSwitchWifiFrequencyTask, which
     * reads it once the connection succeeds.
     */
    private int mFrequency = 0;
    /**
     * Keys of the map returned by getAPInfo and of the map passed to JHandsetModeTask.
     */
    public static final String SECURITY = "SECURITY";
    public static final String PASSWORD = "PASSWORD";
    public static final String SSID = "SSID";

    /**
     * Frequency values a caller can pass; the parameter check rejects only -1, so other integers
     * reach the switch task unchanged.
     */
    public static final int WIFI_FREQUENCY_2GHZ = 0;
    public static final int WIFI_FREQUENCY_5GHZ = 1;
    /**
     * Singleton class. You can use Configuration class with JHandsetConfiguration.getInstance().
     *
     * @return the shared instance
     */
    public static JHandsetConfiguration getInstance() {
        // The holder class is initialised on the first call, so the instance is created lazily,
        // and JVM class initialisation makes that creation happen once even across threads.
        return JHandsetConfigurationHolder.INSTANCE;
    }

    /**
     * Private so the holder's instance is the only one.
     */
    private JHandsetConfiguration() {
    }

    private static class JHandsetConfigurationHolder {
        public static final JHandsetConfiguration INSTANCE = new JHandsetConfiguration();
    }

    /**
     * Sets the optic number to be downloaded and stores it in the preferences.
     * Without the optic number the download is not started.
     *
     * @param opticNumber
     * @return this instance
     */
    public JHandsetConfiguration enterOpticNumber(String opticNumber) {
        // Upper-cases, then trims, so " ab12 " becomes "AB12"; a null argument throws
        // NullPointerException here. The preference is written with the context set at this point,
        // so setContext should come first.
        mOpticNumber = opticNumber.toUpperCase().trim();
        PreferenceHandler.setStrPreferences(mContext, "PREF_OPTIC_NUMBER", mOpticNumber);

        return this;
    }

    /**
     * Sets the context used for files and preferences.
     * Without the context the download is not started.
     *
     * @param context
     * @return this instance
     */
    public JHandsetConfiguration setContext(Context context) {
        this.mContext = context;

        return this;
    }

    /**
     * Sets the download callback listener.
     * Without the listener the download is not started.
     *
     * @param listener
     * @return this instance
     */
    public JHandsetConfiguration setConfigCallback(JHandsetConfigListener listener) {
        this.mConfigCallbackListener = listener;

        return this;
    }

    /**
     * Sets the mode callback listener.
     * Without the listener the connection switch is not started.
     *
     * @param listener
     * @return this instance
     */
    public JHandsetConfiguration setModeCallback(JHandsetModeListener listener) {
        this.mJHandsetModeListener = listener;

        return this;
    }

    /**
     * Sets the Wi-Fi frequency callback listener.
     * Without the listener the frequency switch is not started.
     *
     * @param listener
     * @return this instance
     */
    public JHandsetConfiguration setWifiFrequencyCallback(JHandsetSwitchWifiListener listener) {
        this.mJHandsetSwitchWifiListener = listener;

        return this;
    }

    @Override
    public void onPreRequest() {
        // Forwards the download task's start notice to the caller's listener.
        if(mConfigCallbackListener != null) {
            mConfigCallbackListener.onPreRequest();
        }
    }

    /**
     * Cancels the running download step with interruption; mSequence is left as it was, and a new
     * startCWFileDownLoader resets it.
     */
    public void onCancelProcess() {
        if(mJDataAsyncTask != null && !mJDataAsyncTask.isCancelled()) {
            mJDataAsyncTask.cancel(true);
        }

        // Dropping the reference makes a second cancel a no-op.
        mJDataAsyncTask = null;
    }

    @Override
    public void onCancelRequest() {
        if(mConfigCallbackListener != null) {
            mConfigCallbackListener.onCancelRequest();
        }
    }

    @Override
    public void onRequestCompleted(String response) {
        JLog.d("mSequence: " + mSequence);
        String opticNumber = mOpticNumber;

        // Each step saves the response under its own suffix and then requests the next key. For
        // "AB12": step 0 key "AB12" gives AB12_s.cho, step 1 "AB12_wb" gives AB12_w.cho, step 2
        // "AB12_set.txt" gives AB12_set.cho, and step 3 "AB12_H.txt" gives AB12_m.cho. A failed
        // save reports an error and starts no further task, which ends the chain.
        switch (mSequence) {
            case 0:
                if(saveSetFile(opticNumber + "_s.cho", response)) {
                    // Pre-increment so mSequence already names the new step when that task's
                    // callback arrives.
                    callDownloadTask(mSequenceMap, ++mSequence);
                } else {
                    if(mConfigCallbackListener != null) {
                        mConfigCallbackListener.onResponseError(ErrorCodes.ERROR_CODE_SAVE_FILE_IMAGESET_JHandsetConfiguration);
                    }
                }

                break;

            case 1:
                if(saveSetFile(opticNumber + "_w.cho", response)) {
                    callDownloadTask(mSequenceMap, ++mSequence);
                } else {
                    if(mConfigCallbackListener != null) {
                        mConfigCallbackListener.onResponseError(ErrorCodes.ERROR_CODE_SAVE_FILE_IMAGESET_JHandsetConfiguration);
                    }
                }

                break;

            case 2:
                if(saveSetFile(opticNumber + "_set.cho", response)) {
                    callDownloadTask(mSequenceMap, ++mSequence);
                } else {
                    if(mConfigCallbackListener != null) {
                        mConfigCallbackListener.onResponseError(ErrorCodes.ERROR_CODE_SAVE_FILE_IMAGESET_JHandsetConfiguration);
                    }
                }

                break;

            case 3:
                if(saveSetFile(opticNumber + "_m.cho", response)) {
                    // The last step finishes the set instead of requesting another file.
                    onSuccess();
                } else {
                    if(mConfigCallbackListener != null) {
                        mConfigCallbackListener.onResponseError(ErrorCodes.ERROR_CODE_SAVE_FILE_IMAGESET_JHandsetConfiguration);
                    }
                }

                break;
        }
    }

    /**
     * If you got the files complete, finally save the system file.
     *
     */
    private void onSuccess() {
        // Runs only after all saved steps succeed, so the "system" file points at a set whose
        // files were written.
        String opticNumber = mOpticNumber;

        // The "system" file holds the optic number as its only content; getSystem reads it back as
        // the current selection.
        saveSetFile("system", opticNumber);
        // Stores the number again in upper case as the selected optic number.
        PreferenceHandler.setStrPreferences(mContext, "PREF_OPTIC_NUMBER", opticNumber.toUpperCase());

        if(mConfigCallbackListener != null) {
            mConfigCallbackListener.onResponseCompleted();
        }
    }

    /**
     * Returns the device type of the saved optic number.
     *
     * -1: no system file, 0: TI, 1: TI with "FA" optic, 2: other firmware, 3: other firmware with "FA" optic
     */
    public int getDeviceType() {
        // Stays -1 when getSystem returns null, that is, when no "system" file could be read. For
        // example, a system value "FA01" with TI firmware gives 1, and with RV gives 3.
        int deviceType = -1;
        if(getSystem() != null) {
            CWFWTypeDefines.HANDSET_FW_TYPE type = getCurrentFWType(mContext);

            switch (type) {
                case TI:
                    if (getSystem().startsWith("FA")) {
                        deviceType = 1;
                    } else {
                        deviceType = 0;
                    }
                    break;

                // Covers RV and any other firmware value, so only TI maps to 0 or 1.
                default:
                    if (getSystem().startsWith("FA")) {
                        deviceType = 3;
                    } else {
                        deviceType = 2;
                    }
                    break;
            }
        }

        return deviceType;
    }

    /**
     * Switches to the given optic number if its files are stored.
     *
     * @param opticNumber
     * @return true if switched
     */
    public boolean startSwitchOpticNumber(String opticNumber) {
        // Switches only when the stored files for that number are present; the "system" file gets
        // the number as given, while enterOpticNumber upper-cases it for the field and the
        // preference.
        if(isExistSystemFile(opticNumber)) {
            saveSetFile("system", opticNumber);
            enterOpticNumber(opticNumber);

            return true;
        }

        return false;
    }

    /**
     * Deletes the stored files of the given optic number.
     *
     * @param opticNumber
     * @return bool
     */
    public boolean clearSystemFile(String opticNumber) {
        // Deletes the w, then s, then (for FA/DVA prefixes) m files, and returns false at the
        // first delete that fails. Files deleted before that stay deleted. File.delete returns
        // false for a missing file, so an already-absent file also yields false. The set and
        // "system" files are not touched.
        File file;

        String path = mContext.getFilesDir().getAbsolutePath() + File.separator + opticNumber + "_w.cho";
        file = new File(path);
        boolean isDeleteSuccess = file.delete();

        if(!isDeleteSuccess) {
            return isDeleteSuccess;
        }

        path = mContext.getFilesDir().getAbsolutePath() + File.separator + opticNumber + "_s.cho";
        file = new File(path);
        isDeleteSuccess = file.delete();

        if(!isDeleteSuccess) {
            return isDeleteSuccess;
        }

        // The m file is handled only for these prefixes, matching the rule in isExistSystemFile.
        if(opticNumber.startsWith("FA") || opticNumber.startsWith("DVA")) {
            path = mContext.getFilesDir().getAbsolutePath() + File.separator + opticNumber + "_m.cho";
            file = new File(path);
            isDeleteSuccess = file.delete();

            if(!isDeleteSuccess) {
                return isDeleteSuccess;
            }
        }

        return true;
    }

    /**
     * After you store the optic number, you will be able to know whether it is stored or not.
     *
     * @param opticNumber
     * @return bool
     */
    public boolean isExistSystemFile(String opticNumber) {
        // Check the w file
        String path = mContext.getFilesDir().getAbsolutePath() + File.separator + opticNumber + "_w.cho";
        // Paths are built under the app's private files directory from the optic number as given,
        // without upper-casing.
        Log.d("TEST", "path: " + path);
        // Returns false at the first required file that is missing.
        if(TextUtils.isEmpty(path) || !(new File(path).exists())) {
            return false;
        }

        // Check the s file
        path = mContext.getFilesDir().getAbsolutePath() + File.separator + opticNumber + "_s.cho";
        Log.d("TEST", "path2: " + path);
        if(TextUtils.isEmpty(path) || !(new File(path).exists())) {
            return false;
        }

        // Check the m file only FA and DVA
        if(opticNumber.startsWith("FA") || opticNumber.startsWith("DVA")) {
            path = mContext.getFilesDir().getAbsolutePath() + File.separator + opticNumber + "_m.cho";
            Log.d("TEST", "path3: " + path);
            if(TextUtils.isEmpty(path) || !(new File(path).exists())) {
                return false;
            }
        }

        return true;
    }

    /**
     * Reads the current optic number from the system file.
     *
     * @return optic number, the last non-empty line of the file
     */
    public String getSystem() {
        // Reads the "system" file written by saveSetFile.
        String path = mContext.getFilesDir().getAbsolutePath() + File.separator + "system";
        String str = null;
        BufferedReader br = null;

        try {
            br = new BufferedReader(new FileReader(path));
            String line;
            // Keeps the last non-empty line; since saveSetFile overwrites the whole file, it
            // normally holds one line.
            while ((line = br.readLine()) != null) {
                if(!TextUtils.isEmpty(line)) {
                    str = line;
                }
            }
        } catch (IOException e) {
            // A missing file raises FileNotFoundException, an IOException, so the method returns
            // null instead of throwing.
            e.printStackTrace();
        } finally {
            // Closed in finally so the reader is released on both the success and the error path.
            if (br != null) try { br.close(); } catch (IOException e) { e.printStackTrace(); }
        }

        return str;
    }

    /**
     * You can save the downloaded files.
     *
     * @param fileName
     * @param content
     * @return bool
     */
    private boolean saveSetFile(String fileName, String content) {
        // Overwrites the file under the files directory and returns false on any write failure.
        boolean isSuccessed;

        String path = mContext.getFilesDir().getAbsolutePath() + File.separator + fileName;
        File file = new File(path);

        // A failure of createNewFile is ignored because FileOutputStream creates the file itself,
        // and its failure is the one that is reported.
        if(!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {

            }
        }

        FileOutputStream fos = null;

        try {
            // FileOutputStream without append truncates, so an older file of the same name is
            // fully replaced.
            fos = new FileOutputStream(file);
            // getBytes uses the platform default charset.
            fos.write(content.getBytes());
            // Closing inside the try means a failed close also counts as a failed save.
            fos.close();

            isSuccessed = true;
        } catch (IOException e) {
            isSuccessed = false;
            // Closes the stream when the write failed after opening; errors from this close are
            // dropped.
            if (fos != null) try { fos.close(); } catch (IOException ignored) { }
        }

        return isSuccessed;
    }

    @Override
    public void onRequestError(int errorCode) {
        // A failed third download is skipped and the last one is requested
        if(mSequence == 2) {
            // Only the "_set.txt" step is optional. Its failure moves on to step 3 without saving
            // anything, so an older AB12_set.cho, if present, stays. Any other failed step is
            // reported and the chain stops.
            callDownloadTask(mSequenceMap, ++mSequence);
        } else {
            if(mConfigCallbackListener != null) {
                mConfigCallbackListener.onResponseError(errorCode);
            }
        }
    }

    /**
     * Starts the four-step download; missing listener, context or optic number is only logged, and
     * no callback is made.
     */
    public void startCWFileDownLoader() {
        try {
            this.onCheckRequirementParameter();
        } catch(DratavoException e) {
            Log.e("DRATAVO_SDK", e.getMessage());
            Log.e("DRATAVO_SDK", "ERROR CODE: " + e.getErrorCode());

            return;
        }

        // Resets the step to 0 even if an earlier chain is still running, since the running task
        // is not cancelled here.
        mSequence = 0;

        mSequenceMap.clear();

        // Keys requested per step; their order must match the file suffixes written in
        // onRequestCompleted.
        mSequenceMap.put(0, mOpticNumber);
        mSequenceMap.put(1, mOpticNumber + "_wb");
        mSequenceMap.put(2, mOpticNumber + "_set.txt");
        mSequenceMap.put(3, mOpticNumber + "_H.txt");

        callDownloadTask(mSequenceMap, mSequence);
    }

    /**
     * This task is processed asynchronously.
     *
     * @param map
     * @param sequence
     */
    private void callDownloadTask(HashMap<Integer, String> map, int sequence) {
        // A new task per step with this object as callback; the thread-pool executor lets it run
        // beside other AsyncTasks instead of queuing behind them on the serial default.
        mJDataAsyncTask = new JDataAsyncTask(mContext, JHandsetConfiguration.this, map, sequence);
        mJDataAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Checking required parameters.
     *
     * @throws DratavoException
     */
    private void onCheckRequirementParameter() throws DratavoException {
        // The order of the checks decides which error code is logged when several values are
        // missing.
        if(mConfigCallbackListener == null) {
            throw new DratavoException("JHandsetConfiguration class needs ConfigCallbackListener listener, Please implement ConfigCallbackListener listener on your activity.", ErrorCodes.ERROR_CODE_NULL_CALLBACK_JHandsetConfiguration);
        }

        if(mContext == null) {
            throw new DratavoException("JHandsetConfiguration class needs Context, Please implement Context.", ErrorCodes.ERROR_CODE_NULL_CONTEXT_JHandsetConfiguration);
        }

        if(mOpticNumber == null) {
            throw new DratavoException("JHandsetConfiguration class needs the Optic number, Please implement Optic number.", ErrorCodes.ERROR_CODE_NULL_OPTICNUMBER_JHandsetConfiguration);
        }

        return;
    }

    /**
     * Returns the saved firmware type: TI if the saved value is 0, otherwise RV.
     *
     * @param context
     * @return firmware type, or null without context
     */
    public CWFWTypeDefines.HANDSET_FW_TYPE getCurrentFWType(Context context) {
        // A null context is logged and yields null instead of a type.
        try {
            this.onCheckRequirementContext(context);
        } catch(DratavoException e) {
            JLog.e("DRATAVO_SDK", e.getMessage());
            JLog.e("DRATAVO_SDK", "ERROR CODE: " + e.getErrorCode());

            return null;
        }

        // A stored 0 means TI; any other stored value maps to RV.
        int fwType = PreferenceHandler.getIntPreferences(context, "PREF_FW_TYPE");

        if(fwType == 0) {
            return CWFWTypeDefines.HANDSET_FW_TYPE.TI;
        } else {
            return CWFWTypeDefines.HANDSET_FW_TYPE.RV;
        }
    }

    /**
     * Saving fw preference value.
     *
     * @param fwType 0 = TI, others = RV
     * @return true if saved
     */
    public boolean setFWType(int fwType) {
        try {
            this.onCheckRequirementContext();
        } catch(DratavoException e) {
            JLog.e("DRATAVO_SDK", e.getMessage());
            JLog.e("DRATAVO_SDK", "ERROR CODE: " + e.getErrorCode());
            return false;
        }

        // Stores the raw integer; getCurrentFWType later maps it to TI or RV.
        PreferenceHandler.setIntPreferences(mContext, "PREF_FW_TYPE", fwType);

        return true;
    }

    /**
     * This task is processed asynchronously.
     *
     */
    public void startSwitchWiFiFrequencyWithHandset(int frequency) {
        // Invalid parameters are only logged; the listener is not called.
        try {
            this.onCheckRequirementParameterForSwitchWifiFrequency(frequency);
        } catch(DratavoException e) {
            JLog.e("DRATAVO_SDK", e.getMessage());
            JLog.e("DRATAVO_SDK", "ERROR CODE: " + e.getErrorCode());

            return;
        }

        // Kept in a field because the switch task is started later, from onPostExecute.
        mFrequency = frequency;

        // Connects the socket off the main thread; onPostExecute runs on the main thread and
        // either starts the switch task or reports the socket failure.
        new AsyncTask<Object, Object, Object>() {
            @Override
            protected Object doInBackground(Object... params) {
                return ClientSocket.connectServer(mContext);
            }

            @Override
            protected void onPostExecute(Object result) {
                // The background result is unboxed from the object returned by
                // ClientSocket.connectServer.
                boolean isSocketConnected = (Boolean) result;

                if(isSocketConnected) {
                    callJHandsetSwitchWifiFrequencyTask();
                } else {
                    // The listener is non-null here because the parameter check required it before
                    // this task started.
                    mJHandsetSwitchWifiListener.onResponseErrorSwitchFrequency(ErrorCodes.ERROR_CODE_SOCKET_FAIL_REQUEST_CONNECTION); // The socket could not be connected.
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Checking required parameters.
     *
     * @throws DratavoException
     */
    private void onCheckRequirementParameterForSwitchWifiFrequency(int frequency) throws DratavoException {
        if(mJHandsetSwitchWifiListener == null) {
            throw new DratavoException("JHandsetConfiguration class needs mJHandsetSwitchWifiListener listener, Please implement mJHandsetSwitchWifiListener listener on your activity.", ErrorCodes.ERROR_CODE_NULL_CALLBACK_SWITCH_WIFI_FREQUENCY_JHandsetConfiguration);
        }

        if(mContext == null) {
            throw new DratavoException("JHandsetConfiguration class needs Context, Please implement Context.", ErrorCodes.ERROR_CODE_NULL_CONTEXT_JHandsetConfiguration);
        }

        // Only -1 is rejected as "no value"; no check limits the value to the two WIFI_FREQUENCY
        // constants.
        if(frequency == -1) {
            throw new DratavoException("Frequency values are required to switch Wi-Fi frequencies.", ErrorCodes.ERROR_CODE_SWITCH_WIFI_NEED_FREQUENCY_VALUE_JHandsetConfiguration);
        }

        return;
    }

    private void callJHandsetSwitchWifiFrequencyTask() {
        // The task reports back through onResponseSuccessSwitchWifiFrequency,
        // onResponseErrorSwitchWifiFrequency or onResponseNotRV.
        mJHandsetSwitchWifiTask = new JHandsetSwitchWifiTask(JHandsetConfiguration.this, mFrequency);
        mJHandsetSwitchWifiTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Checking the peripheral mode.
     * If the saved mode is 1, it is AP mode, otherwise DEVICE mode.
     *
     * @param context
     * @return connection mode, or null without context
     */
    public CWConnectionModeDefines.HANDSET_CONNECTION_MODE getCurrentMode(Context context) {
        try {
            this.onCheckRequirementContext(context);
        } catch(DratavoException e) {
            JLog.e("DRATAVO_SDK", e.getMessage());
            JLog.e("DRATAVO_SDK", "ERROR CODE: " + e.getErrorCode());

            return null;
        }

        // A stored 1 means AP; any other value, including the -1 written by changeDeviceMode,
        // means DEVICE.
        int mode = PreferenceHandler.getIntPreferences(context, "PREF_CURRENT_MODE");

        if(mode == 1) {
            return CWConnectionModeDefines.HANDSET_CONNECTION_MODE.AP;
        } else {
            return CWConnectionModeDefines.HANDSET_CONNECTION_MODE.DEVICE;
        }
    }

    /**
     * Saves DEVICE as the current connection mode.
     *
     * @return true if saved
     */
    public boolean changeDeviceMode() {
        try {
            this.onCheckRequirementContext();
        } catch(DratavoException e) {
            JLog.e("DRATAVO_SDK", e.getMessage());
            JLog.e("DRATAVO_SDK", "ERROR CODE: " + e.getErrorCode());

            return false;
        }

        // -1 is not 1, so getCurrentMode reads this as DEVICE.
        PreferenceHandler.setIntPreferences(mContext, "PREF_CURRENT_MODE", -1);
        return true;
    }

    /**
     * Check the AP information and change mode.
     * If you have no Handset mode information, you can not changing Handset mode.
     *
     * @return true if changed
     */
    public boolean changeAPMode() {
        try {
            this.onCheckRequirementContext();
        } catch(DratavoException e) {
            JLog.e("DRATAVO_SDK", e.getMessage());
            JLog.e("DRATAVO_SDK", "ERROR CODE: " + e.getErrorCode());

            return false;
        }

        getAPInfo();

        // AP mode is set only if SSID, password and security are all stored, which
        // onResponseSuccessfully does after a successful switch; otherwise the stored mode is left
        // unchanged.
        if(TextUtils.isEmpty(PreferenceHandler.getStrPreferences(mContext, "PREF_AP_SSID"))) {
            return false;
        }

        if(TextUtils.isEmpty(PreferenceHandler.getStrPreferences(mContext, "PREF_AP_PASSWORD"))) {
            return false;
        }

        if(TextUtils.isEmpty(PreferenceHandler.getStrPreferences(mContext, "PREF_AP_SECURITY"))) {
            return false;
        }

        PreferenceHandler.setIntPreferences(mContext, "PREF_CURRENT_MODE", 1);
        return true;
    }

    /**
     * Deleting previous Handset connection information.
     */
    public void clearAPInfo() {
        // Clears the stored AP values without touching PREF_CURRENT_MODE, so a later changeAPMode
        // fails until a switch succeeds again.
        try {
            this.onCheckRequirementContext();
        } catch(DratavoException e) {
            JLog.e("DRATAVO_SDK", e.getMessage());
            JLog.e("DRATAVO_SDK", "ERROR CODE: " + e.getErrorCode());

            return;
        }

        PreferenceHandler.setEmpty(mContext, "PREF_AP_SSID");
        PreferenceHandler.setEmpty(mContext, "PREF_AP_PASSWORD");
        PreferenceHandler.setEmpty(mContext, "PREF_AP_SECURITY");
    }

    /**
     * Handset connection information recently used.
     *
     * @return the SSID, PASSWORD and SECURITY values, or null if any is missing
     */
    public HashMap<String, String> getAPInfo() {
        try {
            this.onCheckRequirementContext();
        } catch(DratavoException e) {
            JLog.e("DRATAVO_SDK", e.getMessage());
            JLog.e("DRATAVO_SDK", "ERROR CODE: " + e.getErrorCode());

            return null;
        }

        // Returns null if any of the three values is empty, so a non-null map always holds all
        // three keys.
        HashMap<String, String> map = new HashMap<String, String>();

        String ssid = PreferenceHandler.getStrPreferences(mContext, "PREF_AP_SSID");
        if(TextUtils.isEmpty(ssid)) {
            return null;
        }

        String password = PreferenceHandler.getStrPreferences(mContext, "PREF_AP_PASSWORD");
        if(TextUtils.isEmpty(password)) {
            return null;
        }

        // Security is stored as the decimal string of the integer, e.g. "2".
        String security = PreferenceHandler.getStrPreferences(mContext, "PREF_AP_SECURITY");
        if(TextUtils.isEmpty(security)) {
            return null;
        }

        map.put(SSID, ssid);
        map.put(PASSWORD, password);
        map.put(SECURITY, security);


        return map;
    }

    /**
     * This task is processed asynchronously.
     *
     * @param ssid
     * @param password
     * @param security
     */
    public void startSwitchConnectionWithHandset(String ssid, String password, int security) {
        // Validates, stores the values, connects the socket in the background, then starts the
        // mode task on success.
        Log.d("TEST", "startSwitchConnectionWithHandset");
        try {
            this.onCheckRequirementParameterForAP(ssid, password, security);
        } catch(DratavoException e) {
            JLog.e("DRATAVO_SDK", e.getMessage());
            JLog.e("DRATAVO_SDK", "ERROR CODE: " + e.getErrorCode());

            return;
        }

        // Stored in fields because callJHandsetModeTask and onResponseSuccessfully read them later
        // from callbacks.
        mSSID = ssid;
        mPASSWORD = password;
        mSECURITY = security;

        new AsyncTask<Object, Object, Object>() {
            @Override
            protected Object doInBackground(Object... params) {
                return ClientSocket.connectServer(mContext);
            }

            @Override
            protected void onPostExecute(Object result) {
                boolean isSocketConnected = (Boolean) result;

                if(isSocketConnected) {
                    callJHandsetModeTask();
                } else {
                    // The listener is non-null here because the parameter check required it.
                    mJHandsetModeListener.onResponseError(ErrorCodes.ERROR_CODE_SOCKET_FAIL_REQUEST_CONNECTION); // The socket could not be connected.
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void callJHandsetModeTask() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put(SSID, mSSID);
        map.put(PASSWORD, mPASSWORD);
        // The task receives security as a string, the same form that is persisted.
        map.put(SECURITY, String.valueOf(mSECURITY));

        // The task reports back through onResponseSuccessfully or onResponseError.
        mJHandsetModeTask = new JHandsetModeTask(JHandsetConfiguration.this, map);
        mJHandsetModeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Checking required parameters.
     *
     * @throws DratavoException
     */
    private void onCheckRequirementContext(Context context) throws DratavoException {
        // The one context check shared by the public preference methods; the no-argument overload
        // applies it to mContext.
        if(context == null) {
            throw new DratavoException("JHandsetConfiguration class needs Context, Please implement Context.", ErrorCodes.ERROR_CODE_NULL_CONTEXT_JHandsetConfiguration);
        }

        return;
    }

    /**
     * Checking required parameters.
     *
     * @throws DratavoException
     */
    private void onCheckRequirementContext() throws DratavoException {
        this.onCheckRequirementContext(mContext);
    }

    /**
     * Checking required parameters.
     *
     * @throws DratavoException
     */
    private void onCheckRequirementParameterForAP(String ssid, String password, int security) throws DratavoException {
        if(mJHandsetModeListener == null) {
            throw new DratavoException("JHandsetConfiguration class needs JHandsetModeListener listener, Please implement JHandsetModeListener listener on your activity.", ErrorCodes.ERROR_CODE_NULL_CALLBACK_MODE_JHandsetConfiguration);
        }

        if(mContext == null) {
            throw new DratavoException("JHandsetConfiguration class needs Context, Please implement Context.", ErrorCodes.ERROR_CODE_NULL_CONTEXT_JHandsetConfiguration);
        }

        if(ssid == null) {
            throw new DratavoException("JHandsetConfiguration class needs the SSID item, Please implement SSID.", ErrorCodes.ERROR_CODE_NULL_SSID_JHandsetConfiguration);
        }

        if(password == null) {
            throw new DratavoException("JHandsetConfiguration class needs the PASSWORD item, Please implement PASSWORD.", ErrorCodes.ERROR_CODE_NULL_PASSWORD_JHandsetConfiguration);
        }

        // Security must lie in 0..3; for example, 4 or -1 is rejected with the security error
        // code.
        if(security < 0 || security > 3) {
            throw new DratavoException("JHandsetConfiguration class needs the SECURITY item, Please implement SECURITY.", ErrorCodes.ERROR_CODE_NOT_VALUE_SECURITY_JHandsetConfiguration);
        }

        return;
    }

    @Override
    public void onResponseSuccessfully() {
        // Persists AP mode and the AP values only after the handset task succeeds, which is what
        // changeAPMode and getAPInfo later depend on.
        PreferenceHandler.setIntPreferences(mContext, "PREF_CURRENT_MODE", 1);
        PreferenceHandler.setStrPreferences(mContext, "PREF_AP_SSID", mSSID);
        PreferenceHandler.setStrPreferences(mContext, "PREF_AP_PASSWORD", mPASSWORD);
        PreferenceHandler.setStrPreferences(mContext, "PREF_AP_SECURITY", String.valueOf(mSECURITY));

        if(mJHandsetModeListener != null) {
            mJHandsetModeListener.onResponseSuccessfully();
        }
    }

    @Override
    public void onResponseError(int errorCode) {
        // Errors from the mode task go to the mode listener unchanged.
        if(mJHandsetModeListener != null) {
            mJHandsetModeListener.onResponseError(errorCode);
        }
    }

    @Override
    public void onResponseSuccessSwitchWifiFrequency(int frequency) {
        // Passes on the frequency reported by the switch task.
        if(mJHandsetSwitchWifiListener != null) {
            mJHandsetSwitchWifiListener.onResponseSuccessfullySwitchFrequency(frequency);
        }
    }

    @Override
    public void onResponseErrorSwitchWifiFrequency(int errorCode) {
        if(mJHandsetSwitchWifiListener != null) {
            mJHandsetSwitchWifiListener.onResponseErrorSwitchFrequency(errorCode);
        }
    }

    @Override
    public void onResponseNotRV() {
        // A handset that is not RV is reported to the frequency listener as an error with its own
        // code.
        if(mJHandsetSwitchWifiListener != null) {
            mJHandsetSwitchWifiListener.onResponseErrorSwitchFrequency(ErrorCodes.ERROR_CODE_SWITCH_WIFI_NOT_RV_PRODUCT_JHandsetConfiguration);
        }
    }

    public String getSDKVersion() {
        return "1.2.";
    }
}
