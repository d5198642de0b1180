/* Stand-in for the WifiUtils library's ConnectionSuccessListener (com.thanosfisherman.wifiutils),
 * which no registry here serves: only the members this app calls. */
package com.thanosfisherman.wifiutils.wifiConnect;

public interface ConnectionSuccessListener {
    void success();

    void failed(ConnectionErrorCode errorCode);
}
