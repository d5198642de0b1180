/* Stand-in for the WifiUtils library's ScanResultsListener (com.thanosfisherman.wifiutils), which no
 * registry here serves: only the member this app calls. */
package com.thanosfisherman.wifiutils.wifiScan;

import android.net.wifi.ScanResult;

import java.util.List;

public interface ScanResultsListener {
    void onScanResults(List<ScanResult> scanResults);
}
