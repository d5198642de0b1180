/* Stand-in for the WifiUtils library (com.thanosfisherman.wifiutils), which no registry here serves:
 * only the members this app calls (withContext, scanWifi, connectWith, setTimeout,
 * onConnectionResult, start, enableLog), doing the work through Android's WifiManager. Results are
 * delivered on the main thread. */
package com.thanosfisherman.wifiutils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.thanosfisherman.wifiutils.wifiConnect.ConnectionErrorCode;
import com.thanosfisherman.wifiutils.wifiConnect.ConnectionSuccessListener;
import com.thanosfisherman.wifiutils.wifiScan.ScanResultsListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Imitates the library's single builder object on top of Android's WifiManager. When no SSID was
 * set, start() only scans. Otherwise it scans for that SSID, joins it through a WifiConfiguration,
 * and checks the connection info every 500 ms until it matches or the timeout passes. Connection
 * results go only to the listener given to onConnectionResult.
 */
public final class WifiUtils implements WifiConnectorBuilder, WifiConnectorBuilder.WifiUtilsBuilder,
        WifiConnectorBuilder.WifiSuccessListener {
    private static final String TAG = "WifiUtils";
    /** A scan whose results broadcast never comes ends with the last known results. */
    private static final long SCAN_TIMEOUT = 10000L;
    private static final long CONNECTION_POLL = 500L;
    private static boolean logEnabled;

    private final Context context;
    private final WifiManager wifiManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ScanResultsListener scanResultsListener;
    private String ssid;
    private String password;
    private long timeoutMillis = 30000L;
    private ConnectionSuccessListener connectionSuccessListener;

    private WifiUtils(Context context) {
        this.context = context.getApplicationContext();
        this.wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
    }

    public static WifiUtilsBuilder withContext(Context context) {
        return new WifiUtils(context);
    }

    public static void enableLog(boolean enabled) {
        logEnabled = enabled;
    }

    private static void log(String message) {
        if (logEnabled) {
            Log.d(TAG, message);
        }
    }

    @Override
    public WifiConnectorBuilder scanWifi(ScanResultsListener scanResultsListener) {
        this.scanResultsListener = scanResultsListener;
        return this;
    }

    @Override
    public WifiSuccessListener connectWith(String ssid, String password) {
        this.ssid = ssid;
        this.password = password;
        return this;
    }

    @Override
    public WifiSuccessListener setTimeout(long timeOutMillis) {
        this.timeoutMillis = timeOutMillis;
        return this;
    }

    @Override
    public WifiConnectorBuilder onConnectionResult(ConnectionSuccessListener successListener) {
        this.connectionSuccessListener = successListener;
        return this;
    }

    @Override
    public void start() {
        if (ssid == null) {
            if (!wifiManager.isWifiEnabled()) {
                wifiManager.setWifiEnabled(true);
            }
            new Scan(scanResultsListener).start();
        } else {
            connect();
        }
    }

    /** One Wi-Fi scan: asks WifiManager for a scan and hands on its results once they come. */
    private final class Scan extends BroadcastReceiver implements Runnable {
        private final ScanResultsListener listener;
        private boolean isDone;
        boolean isStarted;

        Scan(ScanResultsListener listener) {
            this.listener = listener;
        }

        void start() {
            context.registerReceiver(this, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
            handler.postDelayed(this, SCAN_TIMEOUT);
            isStarted = wifiManager.isWifiEnabled() && wifiManager.startScan();
            log("startScan=" + isStarted);
            if (!isStarted) {
                // Throttled or refused: the last results are all there is.
                finish();
            }
        }

        @Override
        public void onReceive(Context c, Intent intent) {
            finish();
        }

        @Override
        public void run() {
            finish();
        }

        private void finish() {
            if (isDone) {
                return;
            }
            isDone = true;
            handler.removeCallbacks(this);
            context.unregisterReceiver(this);
            List<ScanResult> results = wifiManager.getScanResults();
            final List<ScanResult> list = results == null ? new ArrayList<ScanResult>() : results;
            log("scanResults=" + list.size());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onScanResults(list);
                }
            });
        }
    }

    /**
     * The stub takes the addNetwork path on every Android version, while the real library connects
     * through a network specifier request from Android 10 on.
     */
    private void connect() {
        log("connectWith ssid=" + ssid);
        if (!wifiManager.isWifiEnabled() && !wifiManager.setWifiEnabled(true)) {
            failed(ConnectionErrorCode.COULD_NOT_ENABLE_WIFI);
            return;
        }
        final Scan[] scan = new Scan[1];
        scan[0] = new Scan(new ScanResultsListener() {
            @Override
            public void onScanResults(List<ScanResult> scanResults) {
                ScanResult match = null;
                for (ScanResult scanResult : scanResults) {
                    if (ssid.equals(unquote(scanResult.SSID))) {
                        match = scanResult;
                    }
                }
                if (match == null) {
                    failed(scan[0].isStarted ? ConnectionErrorCode.DID_NOT_FIND_NETWORK_BY_SCANNING
                            : ConnectionErrorCode.COULD_NOT_SCAN);
                } else {
                    join(match);
                }
            }
        });
        scan[0].start();
    }

    private void join(ScanResult scanResult) {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + ssid + "\"";
        String capabilities = scanResult.capabilities == null ? "" : scanResult.capabilities;
        if (capabilities.contains("WPA") || capabilities.contains("PSK") || capabilities.contains("SAE")) {
            config.preSharedKey = "\"" + password + "\"";
        } else if (capabilities.contains("WEP")) {
            config.wepKeys[0] = "\"" + password + "\"";
            config.wepTxKeyIndex = 0;
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        }
        int networkId = wifiManager.addNetwork(config);
        log("addNetwork=" + networkId);
        if (networkId == -1 || !wifiManager.enableNetwork(networkId, true)) {
            failed(ConnectionErrorCode.COULD_NOT_CONNECT);
            return;
        }
        wifiManager.reconnect();
        new Connection(SystemClock.uptimeMillis() + timeoutMillis).start();
    }

    /** Waits for the joined network: success once the current SSID is ours, else a failure. */
    private final class Connection extends BroadcastReceiver implements Runnable {
        private final long deadline;
        private boolean isDone;

        Connection(long deadline) {
            this.deadline = deadline;
        }

        void start() {
            context.registerReceiver(this, new IntentFilter(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION));
            run();
        }

        @Override
        public void onReceive(Context c, Intent intent) {
            if (intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, 0) == WifiManager.ERROR_AUTHENTICATING) {
                finish(ConnectionErrorCode.AUTHENTICATION_ERROR_OCCURRED);
            }
        }

        @Override
        public void run() {
            WifiInfo info = wifiManager.getConnectionInfo();
            if (info != null && ssid.equals(unquote(info.getSSID()))) {
                finish(null);
            } else if (SystemClock.uptimeMillis() >= deadline) {
                finish(ConnectionErrorCode.TIMEOUT_OCCURRED);
            } else {
                handler.postDelayed(this, CONNECTION_POLL);
            }
        }

        private void finish(ConnectionErrorCode errorCode) {
            if (isDone) {
                return;
            }
            isDone = true;
            handler.removeCallbacks(this);
            context.unregisterReceiver(this);
            if (errorCode == null) {
                log("connected ssid=" + ssid);
                if (connectionSuccessListener != null) {
                    connectionSuccessListener.success();
                }
            } else {
                failed(errorCode);
            }
        }
    }

    /**
     * Only six error codes reach this method; USER_CANCELLED and
     * ANDROID_10_IMMEDIATELY_DROPPED_CONNECTION, which the real library can report, never occur
     * here.
     */
    private void failed(ConnectionErrorCode errorCode) {
        log("failed ssid=" + ssid + ", errorCode=" + errorCode);
        if (connectionSuccessListener != null) {
            connectionSuccessListener.failed(errorCode);
        }
    }

    private static String unquote(String ssid) {
        return ssid == null ? "" : ssid.trim().replace("\"", "");
    }
}
