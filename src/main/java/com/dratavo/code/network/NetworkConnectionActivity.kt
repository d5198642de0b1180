/*
 * Base activity that keeps a screen connected either to a router Wi-Fi or to a CNDP device Wi-Fi,
 * depending on the app mode stored in SharedData and on the subclass flags. onInit binds
 * WifiService, registers a receiver for Wi-Fi state actions and builds every dialog; onResume then
 * calls connectToNetwork, which picks the router or CNDP path. Each path checks location, then
 * Wi-Fi, then saved credentials, and shows the matching dialog whenever a step is missing. The
 * CNDP path may scan for device SSIDs and list them for the user to pick from. Connections go
 * through WifiUtils, and each result is turned into toasts or recovery dialogs on the UI thread.
 * Subclasses react through the open on* hooks and the protected flags.
 */
package com.dratavo.code.network

import android.Manifest
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.net.wifi.ScanResult
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import android.os.IBinder
import android.os.StrictMode
import android.provider.Settings
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.ListView
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.lifecycle.ViewModelProviders

import com.airbnb.lottie.LottieAnimationView
import com.dratavo.code.R
import com.dratavo.code.customui.BaseActivity
import com.dratavo.code.device.manager.DeviceViewModel
import com.dratavo.code.dialog.MessageDialog
import com.dratavo.code.models.AppMode
import com.dratavo.code.models.DeviceType
import com.dratavo.code.utils.SharedData
import com.dratavo.code.utils.SharedPref
import com.thanosfisherman.wifiutils.WifiUtils
import com.thanosfisherman.wifiutils.wifiConnect.ConnectionErrorCode
import com.thanosfisherman.wifiutils.wifiConnect.ConnectionSuccessListener

import timber.log.Timber

abstract class NetworkConnectionActivity : BaseActivity() {
    /**
     * Holds the runtime subclass name, so log lines show which concrete activity emitted them.
     */
    private val className = javaClass.simpleName

    private lateinit var viewModel: DeviceViewModel
    /**
     * CNDP access points found by the last scan. The discovered-devices click handler indexes this
     * list by row position, so it must hold the same items as the adapter it feeds.
     */
    private var deviceList = listOf<ScanResult>()
    /**
     * Set by subclasses. It picks the main-screen connected icon and stops onResume from starting
     * a connection.
     */
    protected var isMainActivity = false
    /**
     * Computed in setMustUseCndpWifi during onInit. When true on an analysis activity in CNDP
     * device mode, it switches the target from router Wi-Fi to CNDP Wi-Fi.
     */
    protected var mustUseCndpWifi = false

    /**
     * Set only while WifiService is bound. Stays null until onServiceConnected runs, so
     * isInternetConnected returns false before then.
     */
    private var wifiService: WifiService? = null
    protected lateinit var wifiManager: WifiManager
    private lateinit var connectivityManager: ConnectivityManager

    private lateinit var enableLocationDialog: Dialog
    private lateinit var enableWifiDialog: Dialog
    private lateinit var enableMobileDataDialog: Dialog
    private lateinit var scanningForDeviceDialog: Dialog
    private lateinit var discoveredDevicesDialog: Dialog
    private lateinit var turnOnDeviceDialog: Dialog
    private lateinit var wifiMsgDialog: Dialog

    /**
     * Collects router credentials. Its confirm action re-runs connectToNetwork; subclasses may
     * show or dismiss it.
     */
    protected lateinit var accessPointDialog: Dialog
    /**
     * True only if bindService succeeded, so onDestroy unbinds only a connection that was really
     * made.
     */
    private var isWifiServiceBound = false
    /**
     * Guards against starting a second device scan while one is in progress. It is cleared only by
     * cancelWifiScan.
     */
    private var isDeviceScanStarted = false

    /**
     * Maps each connection target to three drawables. The connected icon has a normal and a
     * main-screen version, while one disconnected icon serves both.
     */
    enum class WifiIcon(
        private val connectedIcon: Int,
        private val connectedIconMain: Int,
        private val disconnectedIcon: Int
    ) {
        ROUTER(
            R.drawable.wifi_connected,
            R.drawable.wifi_connected_main,
            R.drawable.wifi_disconnected
        ),
        CNDP_DEVICE_MODE(
            R.drawable.cndp_connected,
            R.drawable.cndp_connected_main,
            R.drawable.cndp_disconnected
        ),
        CNDP_AP_MODE(
            R.drawable.ap_mode_connected,
            R.drawable.ap_mode_connected_main,
            R.drawable.ap_mode_disconnected
        );

        /**
         * For example, CNDP_AP_MODE.getIcon(true, true) returns ap_mode_connected_main, while
         * getIcon(false, true) and getIcon(false) both return ap_mode_disconnected.
         */
        fun getIcon(
            isConnected: Boolean,
            isMainActivity: Boolean = false
        ): Int {
            return if (isMainActivity) {
                if (isConnected)
                    connectedIconMain
                else
                    disconnectedIcon
            } else {
                if (isConnected)
                    connectedIcon
                else
                    disconnectedIcon
            }
        }
    }

    /**
     * Bridges the bound WifiService to this activity. The hook onWifiServiceConnected fires only
     * after wifiService has been assigned.
     */
    private val wifiServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            // The safe cast yields null if the binder is not a LocalBinder; onWifiServiceConnected
            // is still called in that case.
            wifiService = (service as? WifiService.LocalBinder)?.getService()
            Timber.d("className=${className}, wifiService=${wifiService}")
            onWifiServiceConnected()
        }

        // Clearing the reference makes isInternetConnected fall back to false until the service
        // connects again.
        override fun onServiceDisconnected(arg0: ComponentName?) {
            Timber.d("className=${className}, wifiService=${null}")
            wifiService = null
        }
    }

    /**
     * Routes each registered action to a hook. The action strings must match those added to the
     * IntentFilter in onInit, or they are never delivered.
     */
    private val broadcastReceiver = object: BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // A null intent or action becomes an empty string, which matches no branch and is
            // ignored.
            val action = intent?.action ?: ""
            Timber.d("className=${className}, action=${action}")

            when (action) {
                // The system network-state broadcast also refreshes the toolbar icon after the
                // subclass hook has run.
                WifiManager.NETWORK_STATE_CHANGED_ACTION -> { // "android.net.wifi.STATE_CHANGE"
                    onNetworkStateChanged()
                    updateWifiIcon()
                }
                "STATE_WIFI_ENABLED" -> onWifiEnabled()
                "STATE_WIFI_DISABLED" -> onWifiDisabled()
                "STATE_CNDP_WIFI_CONNECTED" -> onCndpWifiConnected()
                "STATE_ROUTER_WIFI_CONNECTED" -> onRouterWifiConnected()
                "STATE_INTERNET_CONNECTED" -> onRouterWifiInternetDetected()
                "STATE_WIFI_CONNECTED_BUT_NO_INTERNET" -> onRouterWifiInternetNotDetected()
            }
        }
    }

    /**
     * Runs once per activity instance, and it must finish before onResume, onDestroy or any
     * connect method touches the lateinit managers, view model and dialogs.
     */
    override fun onInit() {
        Timber.d("className=${className}")
        // This is necessary to prevent phone screen from locking while we are on this activity.
        this.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        viewModel = ViewModelProviders.of(this).get(DeviceViewModel::class.java)
        wifiManager = applicationContext.getSystemService(WIFI_SERVICE) as WifiManager
        connectivityManager = applicationContext.getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager

        val policy = StrictMode.ThreadPolicy.Builder().permitAll().build()
        StrictMode.setThreadPolicy(policy)

        // BIND_AUTO_CREATE starts the service if needed. The result is only a request status; the
        // binder arrives later in onServiceConnected.
        isWifiServiceBound = bindService(
            Intent(this@NetworkConnectionActivity, WifiService::class.java),
            wifiServiceConnection,
            BIND_AUTO_CREATE
        )
        Timber.d("isWifiServiceBound=${isWifiServiceBound}")

        // Every custom action listed here needs a matching branch in broadcastReceiver, and the
        // reverse holds too.
        val filter = IntentFilter()
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION) // "android.net.wifi.STATE_CHANGE"
        filter.addAction("STATE_WIFI_ENABLED")
        filter.addAction("STATE_WIFI_DISABLED")
        filter.addAction("STATE_CNDP_WIFI_CONNECTED")
        filter.addAction("STATE_ROUTER_WIFI_CONNECTED")
        filter.addAction("STATE_INTERNET_CONNECTED")
        filter.addAction("STATE_WIFI_CONNECTED_BUT_NO_INTERNET")
        // Paired with unregisterReceiver in onDestroy, so the receiver lives as long as the
        // activity.
        registerReceiver(broadcastReceiver, filter)

        // Order matters: mustUseCndpWifi and every lateinit dialog must be set before onResume,
        // which dismisses most of them and calls updateWifiIcon.
        setMustUseCndpWifi()
        setupWifiIcon()
        setupEnableLocationDialog()
        setupEnableWifiDialog()
        setupEnableMobileDataDialog()
        setupScanningForDeviceDialog()
        setupDiscoveredDevicesDialog()
        setupTurnOnDeviceDialog()
        setupAccessPointDialog()
        setupMessageDialog()
    }

    override fun onStart() {
        Timber.d("className=${className}")
        super.onStart()
    }

    /**
     * Runs again every time the activity returns to the top of the stack, so the
     * dismiss-and-reconnect sequence below repeats on each return.
     */
    override fun onResume() {
        Timber.d("className=${className}")
        super.onResume()

        // The other dialogs are dismissed so that returning from a settings screen starts clean.
        // The location and Wi-Fi prompts stay, as onActivityResult re-shows them just before this.
        // connectToNetwork below re-shows whichever one still applies.
        enableMobileDataDialog.dismiss()
        scanningForDeviceDialog.dismiss()
        discoveredDevicesDialog.dismiss()
        turnOnDeviceDialog.dismiss()
        accessPointDialog.dismiss()
        wifiMsgDialog.dismiss()

        updateDeviceBatteryLevel(0)
        updateWifiIcon()

        // onResume is called whenever activity from stack is brought to the top, so this must be like this.
        if (SharedData.getAppMode().isCndp && !isMainActivity) {
            connectToNetwork()
        }
    }

    override fun onPause() {
        Timber.d("className=${className}")
        super.onPause()
    }

    override fun onStop() {
        Timber.d("className=${className}")
        super.onStop()
    }

    /**
     * In CNDP device mode the result equals isAnalysisActivity; in every other mode it is false.
     * Subclasses may override it, and it runs before setupWifiIcon so the icon sees the final
     * value.
     */
    open fun setMustUseCndpWifi() {
        mustUseCndpWifi = if (SharedData.isCndpDeviceMode()) {
            false || isAnalysisActivity
        } else {
            false
        }
    }

    /**
     * Check whether router Wi-Fi is needed.
     */
    private fun isRouterWifiNeeded(): Boolean {
        // Returns true for every mode except CNDP device mode on an analysis activity that must
        // use CNDP Wi-Fi. A CNDP mode that is neither device nor AP mode throws.
        val ret = when (SharedData.getAppMode()) {
            AppMode.FREE -> true
            AppMode.WAYSKIN -> true
            AppMode.CMA -> true
            AppMode.CNDP -> {
                when {
                    SharedData.isCndpDeviceMode() -> {
                        true && !(isAnalysisActivity && mustUseCndpWifi)
                    }

                    SharedData.isCndpApMode() -> {
                        true
                    }

                    else -> {
                        // This state is treated as impossible, so any caller of this method can
                        // crash here if SharedData reports neither sub-mode.
                        throw RuntimeException("Invalid case")
                    }
                }
            }
        }
        return ret
    }

    /**
     * Check whether CNDP Wi-Fi is needed.
     */
    private fun isCndpWifiNeeded(): Boolean {
        // This is the exact complement of isRouterWifiNeeded in CNDP device mode, so exactly one
        // of the two is true in every valid mode.
        val ret = when (SharedData.getAppMode()) {
            AppMode.FREE -> false
            AppMode.WAYSKIN -> false
            AppMode.CMA -> false
            AppMode.CNDP -> {
                when {
                    SharedData.isCndpDeviceMode() -> {
                        true && (isAnalysisActivity && mustUseCndpWifi)
                    }

                    SharedData.isCndpApMode() -> {
                        false
                    }

                    else -> {
                        throw RuntimeException("Invalid case")
                    }
                }
            }
        }
        return ret
    }

    /**
     * Since one of the two checks is always true in a valid mode, the final throw is reached only
     * through the invalid-mode exceptions above.
     */
    protected fun isConnected(): Boolean {
        return if (isRouterWifiNeeded()) {
            WifiStatus.isConnectedToRouterWifi()
        } else if (isCndpWifiNeeded()) {
            WifiStatus.isConnectedToCndpWifi()
        } else {
            throw RuntimeException("Invalid case")
        }
    }

    /**
     * Example: CNDP device mode on an analysis activity with mustUseCndpWifi false gives ROUTER,
     * while the same mode on the main activity gives CNDP_DEVICE_MODE whatever the connection
     * target.
     */
    private fun getWifiIcon(): WifiIcon {
        val ret: WifiIcon = when (SharedData.getAppMode()) {
            AppMode.FREE -> WifiIcon.ROUTER
            AppMode.WAYSKIN -> WifiIcon.ROUTER
            AppMode.CMA -> WifiIcon.ROUTER
            AppMode.CNDP -> {
                if (SharedData.isCndpDeviceMode()) {
                    if (isAnalysisActivity) {
                        if (mustUseCndpWifi) {
                            WifiIcon.CNDP_DEVICE_MODE
                        } else {
                            WifiIcon.ROUTER
                        }
                    } else if (isMainActivity) {
                        WifiIcon.CNDP_DEVICE_MODE
                    } else {
                        WifiIcon.ROUTER
                    }
                } else if (SharedData.isCndpApMode()) {
                    if (isAnalysisActivity || isMainActivity) {
                        WifiIcon.CNDP_AP_MODE
                    } else {
                        WifiIcon.ROUTER
                    }
                } else {
                    throw RuntimeException("Invalid case")
                }
            }
        }
        return ret
    }

    /**
     * Connect to router Wifi if:
     * - Location is enabled.
     * - Wi-Fi is enabled.
     * - Router Wi-Fi SSID and password are set already.
     *
     * Connect to cndp Wifi if:
     * - Location is enabled.
     * - Wi-Fi is enabled.
     * - Photo Mode is set to either DEVICE or AP.
     */
    protected fun connectToNetwork() {
        Timber.d("className=${className}, isWifiEnabled=${wifiManager.isWifiEnabled}")

        // Uses the same router-versus-CNDP decision as isConnected, so the icon and the connection
        // attempt always agree on the target.
        if (isRouterWifiNeeded()) {
            connectToNetworkRouterWifi()

        } else if (isCndpWifiNeeded()) {
            connectToNetworkCndpWifi()

        } else {
            throw RuntimeException("Invalid case")
        }
    }

    /**
     * Each missing prerequisite shows its own dialog. Those dialogs lead to settings or credential
     * entry, and the flow comes back here through onResume or the dialog actions.
     */
    private fun connectToNetworkRouterWifi() {
        Timber.d("className=${className}")

        if (WifiStatus.isLocationEnabled()) {
            // With mobile data on, nothing is attempted and no hook is fired; only a log line is
            // written.
            if (WifiStatus.isMobileDataEnabled()) {
                Timber.d("Mobile data is enabled. No need for router wifi.")

            } else if (wifiManager.isWifiEnabled) {
                if (!WifiStatus.isConnectedToRouterWifi()) {
                    connectToRouterWifi()
                    Timber.d("Waiting for router wifi to have internet access at onRouterWifiInternetDetected().")
                } else {
                    // Fires the hook directly when already connected, because no new broadcast may
                    // arrive. It stays silent if WifiService has not connected yet.
                    if (isInternetConnected()) {
                        onRouterWifiInternetDetected()
                    }
                }
            } else {
                showDialog(enableWifiDialog)
            }
        } else {
            showDialog(enableLocationDialog)
        }
    }

    /**
     * Also reached directly from the turn-on-device dialog, which bypasses the router-versus-CNDP
     * decision in connectToNetwork.
     */
    private fun connectToNetworkCndpWifi() {
        Timber.d("className=${className}")

        if (WifiStatus.isLocationEnabled()) {
            if (wifiManager.isWifiEnabled) {
                // An empty saved router SSID sends the user to the access point dialog first, even
                // on this CNDP path.
                if (SharedPref.routerWifiSsid.isEmpty()) {
                    showDialog(accessPointDialog)
                } else {
                    if (WifiStatus.isConnectedToCndpWifi()) {
                        Timber.d("Already connected to CNDP wifi.")
                    } else {
                        connectToCndpWifi()
                    }
                }
            } else {
                showDialog(enableWifiDialog)
            }
        } else {
            showDialog(enableLocationDialog)
        }
    }

    /**
     * Only the location and Wi-Fi request codes are handled. Returning from mobile-data settings
     * relies on onResume alone.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        Timber.d("className=${className}, requestCode=${requestCode}, resultCode=${resultCode}")
        super.onActivityResult(requestCode, resultCode, intent)

        // Re-shows the prompt if the user came back without enabling the setting. onResume runs
        // after this and leaves these two dialogs open.
        when (requestCode) {
            REQUEST_CODE_ENABLE_LOCATION -> {
                if (WifiStatus.isLocationEnabled()) {
                    Timber.d("Location is enabled.")
                } else {
                    showDialog(enableLocationDialog)
                }
            }

            REQUEST_CODE_ENABLE_WIFI -> {
                if (wifiManager.isWifiEnabled) {
                    Timber.d("Wi-Fi is enabled.")
                } else {
                    showDialog(enableWifiDialog)
                }
            }
        }
    }

    /**
     * Either asks the user to turn the device on, scans for device SSIDs, or connects directly to
     * the SSID saved on SharedData.device.
     */
    private fun connectToCndpWifi() {
        Timber.d("className=${className}, isDeviceScanStarted=${isDeviceScanStarted}")

        // A scan is already running, so this call does nothing; its results will arrive through
        // getScanResults.
        if (isDeviceScanStarted) {
            return
        }

        // This is a one-shot flag: it is cleared before the dialog shows, so the next call goes on
        // to scan or connect.
        if (SharedData.shouldRequestDeviceTurnOn) {
            SharedData.shouldRequestDeviceTurnOn = false
            showDialog(turnOnDeviceDialog)
        } else {
            deviceList = listOf()

            // With no saved device SSID, the scan result callback decides what happens next.
            // Otherwise the saved SSID is reused without scanning.
            if (SharedData.device.ssid.isEmpty()) {
                Timber.d("Showing user that scanning is ongoing...")
                showDialog(scanningForDeviceDialog)

                Timber.d("Starting device scan...")
                isDeviceScanStarted = true
                WifiUtils
                    .withContext(applicationContext)
                    .scanWifi(this::getScanResults)
                    .start()
            } else {
                connectToCndpWifiProgrammatically(SharedData.device.ssid)
            }
        }
    }

    /**
     * Connects only when both the SSID and the password are saved; if either is empty, the access
     * point dialog collects them.
     */
    protected fun connectToRouterWifi() {
        Timber.d("className=${className}")

        // If Wi-Fi SSID and password are not available, user will be asked to put them manually.
        if (SharedPref.routerWifiSsid.isEmpty()) {
            showDialog(accessPointDialog)

        } else if (SharedPref.routerWifiPassword.isEmpty()) {
            showDialog(accessPointDialog)

        } else {
            connectToRouterWifiProgrammatically()
        }
    }

    /**
     * Callback from the WifiUtils scan started in connectToCndpWifi. An empty result and a result
     * without CNDP SSIDs both lead to the turn-on-device dialog.
     */
    private fun getScanResults(scanResultList: List<ScanResult>) {
        Timber.d("className=${className}")

        // Clears the scan guard and hides the scanning dialog first, so a later connect attempt
        // can scan again whatever the outcome.
        cancelWifiScan()

        if (scanResultList.isNullOrEmpty()) {
            Timber.d("scanResultList is empty.")
            showDialog(turnOnDeviceDialog)
        } else {
            var message = "scanResultList\n"
            for (scanResult in scanResultList) {
                message += "SSID=${scanResult.SSID}, BSSID=${scanResult.BSSID}, capabilities=${scanResult.capabilities}\n"
            }
            Timber.d(message)

            // -- Check if there are available CNDP devices --
            val devices = mutableListOf<ScanResult>()
            // Keeps only SSIDs that DeviceType recognises as CNDP devices. For example, three
            // results with one device SSID leave a single-row list.
            for (scanResult in scanResultList) {
                if (DeviceType.isSsidCndpDevice(scanResult.SSID)) {
                    devices.add(scanResult)
                }
            }

            // Replaced before the adapter is updated, so the rows shown and the click lookup by
            // position use the same list.
            deviceList = devices
            if (deviceList.isEmpty()) {
                Timber.d("No CNDP device found.")
                showDialog(turnOnDeviceDialog)
            } else {
                var message = "deviceList\n"
                for (scanResult in deviceList) {
                    message += "SSID=${scanResult.SSID}, BSSID=${scanResult.BSSID}, capabilities=${scanResult.capabilities}\n"
                }
                Timber.d(message)

                updateDiscoveredDevicesDialog()
                showDialog(discoveredDevicesDialog)
            }
        }
    }

    /**
     * Called both when results arrive and from the scanning dialog's Cancel button.
     */
    private fun cancelWifiScan() {
        Timber.d("className=${className}")
        isDeviceScanStarted = false
        scanningForDeviceDialog.dismiss()
    }

    /**
     * Persists the SSID through the view model only if it is a CNDP device SSID; any other SSID
     * leaves the saved device unchanged.
     */
    private fun saveCndpWifiSsid(ssid: String) {
        Timber.d("className=${className}")

        if (DeviceType.isSsidCndpDevice(ssid)) {
            SharedData.device.ssid = ssid
            viewModel.updateDevice(SharedData.device)
        }
    }

    /**
     * Writes the AP-mode flag onto the shared device object and persists it through the view
     * model.
     */
    protected fun saveCndpWifiApMode(apMode: Boolean) {
        Timber.d("className=${className}")

        SharedData.device.apMode = apMode
        viewModel.updateDevice(SharedData.device)
    }

    open fun onWifiEnabled() {
    }

    open fun onWifiDisabled() {
    }

    open fun onCndpWifiConnected() {
    }

    /**
     * Closes the credentials dialog only when a router SSID is saved, so it stays open while the
     * user still has to enter one.
     */
    open fun onRouterWifiConnected() {
        if (SharedPref.routerWifiSsid.isNotEmpty()) {
            accessPointDialog.dismiss()
        }
    }

    /**
     * Internet access closes any connection error dialog that wifiMsgDialog is currently showing.
     */
    open fun onRouterWifiInternetDetected() {
        wifiMsgDialog.dismiss()
    }

    open fun onRouterWifiInternetNotDetected() {
    }

    /**
     * Connects with the fixed CNDP password after clearing matching saved configurations. Results
     * are handled in the WifiUtils callbacks, which switch to the UI thread before touching views.
     */
    private fun connectToCndpWifiProgrammatically(ssid: String) {
        // Declared outside the callbacks so each callback can reassign it with its own status
        // text.
        lateinit var message: String

        showLoadingDialog()
        message = resources.getString(R.string.connecting_wait)
        Timber.d("className=${className}, message=<${message}>, ssid=${ssid}")
        Toast.makeText(this@NetworkConnectionActivity, message + "\n" + "SSID=${ssid}", Toast.LENGTH_SHORT).show()

        // Removes saved entries for this and related SSIDs before the attempt; this depends on the
        // location permission and the removeWifiSsid setting.
        removeSavedWifiConfiguration()

        WifiUtils
            .withContext(this@NetworkConnectionActivity)
            .connectWith(ssid, Companion.CNDP_UNIVERSAL_PASSWORD)
            .setTimeout(Companion.WIFI_CONNECT_TIMEOUT)
            .onConnectionResult(object : ConnectionSuccessListener {
                override fun success() {
                    message = resources.getString(R.string.successfully_connected)
                    Timber.d("message=<${message}>, ssid=${ssid}")
                    // The listener may run off the main thread, so the loading dialog and the
                    // toast are handled through runOnUiThread.
                    runOnUiThread {
                        hideLoadingDialog()
                        Toast.makeText(this@NetworkConnectionActivity, message + "\n" + "SSID=${ssid}", Toast.LENGTH_SHORT).show()
                    }
                }

                override fun failed(errorCode: ConnectionErrorCode) {
                    message = resources.getString(R.string.failed_to_connect)
                    Timber.d("message=<${message}>, ssid=${ssid}, errorCode=${errorCode}")
                    runOnUiThread {
                        hideLoadingDialog()
                        Toast.makeText(this@NetworkConnectionActivity, message + "\n" + "SSID=${ssid}" + "\n" + "errorCode=${errorCode}", Toast.LENGTH_SHORT).show()
                        when (errorCode) {
                            // Authentication failure counts as a stale saved network here, because
                            // the password is fixed. The user is asked to forget it in Wi-Fi
                            // settings.
                            ConnectionErrorCode.COULD_NOT_ENABLE_WIFI, ConnectionErrorCode.TIMEOUT_OCCURRED, ConnectionErrorCode.ANDROID_10_IMMEDIATELY_DROPPED_CONNECTION, ConnectionErrorCode.USER_CANCELLED, ConnectionErrorCode.COULD_NOT_CONNECT, ConnectionErrorCode.AUTHENTICATION_ERROR_OCCURRED -> {
                                manuallyForgetWifi(ssid)
                            }
                            ConnectionErrorCode.DID_NOT_FIND_NETWORK_BY_SCANNING -> {
                                showDialog(turnOnDeviceDialog)
                            }
                            ConnectionErrorCode.COULD_NOT_SCAN -> {
                                showMessageDialog(getString(R.string.scan_limit_reached))
                            }
                            else -> {
                            }
                        }
                    }
                }
            })
            .start()
    }

    /**
     * Same flow as the CNDP connect, but it uses the saved router credentials and treats
     * authentication failure as wrong credentials.
     */
    private fun connectToRouterWifiProgrammatically() {
        val ssid = SharedPref.routerWifiSsid
        val password = SharedPref.routerWifiPassword
        Timber.d("className=${className}, ssid=${ssid}")

        lateinit var message: String

        showLoadingDialog()
        message = resources.getString(R.string.connecting_wait)
        Timber.d("message=<${message}>, ssid=${ssid}")
        Toast.makeText(this@NetworkConnectionActivity, message + "\n" + "SSID=${ssid}", Toast.LENGTH_SHORT).show()

        // Clearing saved entries for the router SSID first means the connection uses the
        // credentials passed below.
        removeSavedWifiConfiguration()

        WifiUtils
            .withContext(this@NetworkConnectionActivity)
            .connectWith(ssid, password)
            .setTimeout(Companion.WIFI_CONNECT_TIMEOUT)
            .onConnectionResult(object : ConnectionSuccessListener {
                override fun success() {
                    message = resources.getString(R.string.successfully_connected)
                    Timber.d("message=<${message}>, ssid=${ssid}")
                    runOnUiThread {
                        // Hide loading only if we are not on the analyze activity.
                        if (!isAnalyzeActivity) {
                            hideLoadingDialog()
                        }
                        Toast.makeText(this@NetworkConnectionActivity, message + "\n" + "SSID=${ssid}", Toast.LENGTH_SHORT).show()
                        Timber.d("Waiting for router wifi to have internet access at onRouterWifiInternetDetected().")
                    }
                }

                override fun failed(errorCode: ConnectionErrorCode) {
                    message = resources.getString(R.string.failed_to_connect)
                    Timber.d("message=<${message}>, ssid=${ssid}, errorCode=${errorCode}")
                    runOnUiThread {
                        hideLoadingDialog()
                        Toast.makeText(this@NetworkConnectionActivity, message + "\n" + "SSID=${ssid}" + "\n" + "errorCode=${errorCode}", Toast.LENGTH_SHORT).show()
                        when (errorCode) {
                            // Any code not listed in a branch, including those falling to the
                            // empty else, shows only the failure toast.
                            ConnectionErrorCode.COULD_NOT_ENABLE_WIFI, ConnectionErrorCode.TIMEOUT_OCCURRED, ConnectionErrorCode.ANDROID_10_IMMEDIATELY_DROPPED_CONNECTION, ConnectionErrorCode.USER_CANCELLED, ConnectionErrorCode.COULD_NOT_CONNECT -> {
                                manuallyForgetWifi(ssid)
                            }
                            // A missing network or rejected password sends the user back to the
                            // credentials dialog to correct the SSID or password.
                            ConnectionErrorCode.DID_NOT_FIND_NETWORK_BY_SCANNING, ConnectionErrorCode.AUTHENTICATION_ERROR_OCCURRED -> {
                                showDialog(accessPointDialog)
                            }
                            ConnectionErrorCode.COULD_NOT_SCAN -> {
                                showMessageDialog(getString(R.string.scan_limit_reached))
                            }
                            else -> {
                            }
                        }
                    }
                }
            })
            .start()
    }

    /**
     * Shows the forget-network message with the SSID. Its first action opens the system Wi-Fi
     * settings, where the user removes the saved entry by hand.
     */
    private fun manuallyForgetWifi(ssid: String) {
        Timber.d("className=${className}, message=<${resources.getString(R.string.manually_forget_wifi_configuration)}>, ssid=${ssid}")

        showWifiMsgDialog(ssid, resources.getString(R.string.manually_forget_wifi_configuration)) {
            startActivity(Intent(Settings.ACTION_WIFI_SETTINGS))
        }
    }

    /**
     * Lists the saved Wi-Fi configurations and, if enabled in settings, removes the ones of
     * CNDP devices, the router Wi-Fi and the current Wi-Fi.
     */
    protected fun removeSavedWifiConfiguration() {
        Timber.d("className=${className}")

        // Check for Location permission.
        if (ActivityCompat.checkSelfPermission(this@NetworkConnectionActivity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Without fine location permission this returns silently, and the connect that follows
            // still runs with any saved entries left in place.
            return
        }

        // Entries are matched by cleaned SSID against CNDP device names, the saved router SSID and
        // the SSID currently connected.
        val currentSSID = WifiStatus.getCurrentWifiSsid()
        val configuredNetworks = wifiManager.getConfiguredNetworks()
        val removeNetworkList = mutableListOf<WifiConfiguration>()
        var message = "List of Wi-Fi networks:\n"
        for (wifiConfiguration in configuredNetworks) {
            var cleanSSID = DeviceType.getCleanSsidName(wifiConfiguration.SSID)
            message += "SSID=${cleanSSID}\n"
            if (DeviceType.isSsidCndpDevice(cleanSSID) || (SharedPref.routerWifiSsid == cleanSSID) || (currentSSID == cleanSSID)) {
                removeNetworkList.add(wifiConfiguration)
            }
        }

        for (wifiConfiguration in removeNetworkList) {
            // With the removeWifiSsid setting off, the short-circuit skips removeNetwork and
            // isRemoved stays false, so the matches are only logged.
            val isRemoved = SharedPref.removeWifiSsid && wifiManager.removeNetwork(wifiConfiguration.networkId)
            message += "For removal: SSID=${wifiConfiguration.SSID}, isRemoved=${isRemoved}\n"
        }
        Timber.d(message)
    }

    /**
     * Builds a new MessageDialog each time and stores it in wifiMsgDialog, so later dismiss calls
     * reach the dialog most recently shown.
     */
    private fun showWifiMsgDialog(ssid: String, message: String, listener: View.OnClickListener) {
        Timber.d("className=${className}")

        val information = if (ssid.isNullOrEmpty()) {
            ""
        } else {
            "SSID: ${ssid}"
        }
        val statusOk = getString(R.string.ok)
        val statusRetry = getString(R.string.retry)
        val statusCancel = getString(R.string.cancel)
        // This second listener re-runs the whole connectToNetwork decision.
        val listenerCancel = View.OnClickListener { connectToNetwork() }

        wifiMsgDialog = MessageDialog(this, message, null, information, statusOk, statusRetry, statusCancel, listener, listenerCancel)
        showDialog(wifiMsgDialog)
    }

    /**
     * Layouts without the status icon are skipped through the nullable lookup. Where it exists,
     * tapping it retries the connection.
     */
    private fun setupWifiIcon() {
        Timber.d("className=${className}")
        findViewById<ImageView?>(com.dratavo.home.myskin.dermconcept.R.id.imgWifiConnectionState)?.let {
            it.visibility = View.VISIBLE
            it.setOnClickListener { connectToNetwork() }
        }
    }

    protected fun updateWifiIcon() {
        Timber.d("className=${className}, isCndpDeviceMode=${SharedData.isCndpDeviceMode()}, isAnalysisActivity=${isAnalysisActivity}, mustUseCndpWifi=${mustUseCndpWifi}")
        findViewById<ImageView?>(com.dratavo.home.myskin.dermconcept.R.id.imgWifiConnectionState)?.let {
            // isConnected picks router or CNDP status the same way connectToNetwork picks its
            // target, and getIcon turns that into a drawable.
            it.setImageBitmap(BitmapFactory.decodeResource(resources, getWifiIcon().getIcon(isConnected(), isMainActivity)))
        }
    }

    /**
     * Opens location settings for a result. onActivityResult re-shows this dialog if location is
     * still off.
     */
    private fun setupEnableLocationDialog() {
        Timber.d("className=${className}")
        val message = getString(R.string.enable_location)
        val statusOk = getString(R.string.ok)
        val statusCancel = getString(R.string.cancel)
        // The request code lets onActivityResult tell this return apart from the Wi-Fi settings
        // return.
        val listener = View.OnClickListener { startActivityForResult(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), REQUEST_CODE_ENABLE_LOCATION) }

        enableLocationDialog = MessageDialog(this, message, null, null, statusOk, statusCancel, null, listener)
    }

    private fun setupEnableWifiDialog() {
        Timber.d("className=${className}")
        val message = getString(R.string.enable_wifi)
        val statusOk = getString(R.string.ok)
        val statusCancel = getString(R.string.cancel)
        val listener = View.OnClickListener { startActivityForResult(Intent(Settings.ACTION_WIFI_SETTINGS), REQUEST_CODE_ENABLE_WIFI) }

        enableWifiDialog = MessageDialog(this, message, null, null, statusOk, statusCancel, null, listener)
    }

    private fun setupEnableMobileDataDialog() {
        Timber.d("className=${className}")
        val message = getString(R.string.enable_mobile_data)
        val statusOk = getString(R.string.ok)
        val statusCancel = getString(R.string.cancel)
        // No onActivityResult branch handles this code, so the return is handled only by onResume.
        val listener = View.OnClickListener { startActivityForResult(Intent(Settings.ACTION_WIRELESS_SETTINGS), REQUEST_CODE_ENABLE_MOBILE_DATA) }

        enableMobileDataDialog = MessageDialog(this, message, null, null, statusOk, statusCancel, null, listener)
    }

    /**
     * Built once and reused for every scan. It cannot be cancelled by back or outside touches, so
     * only its Cancel button clears the scan guard.
     */
    private fun setupScanningForDeviceDialog() {
        Timber.d("className=${className}")
        scanningForDeviceDialog = Dialog(this@NetworkConnectionActivity)
        scanningForDeviceDialog.setContentView(R.layout.scanning_for_device_dialog)
        scanningForDeviceDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        scanningForDeviceDialog.setCancelable(false)

        val imageView = scanningForDeviceDialog.findViewById<ImageView>(com.dratavo.home.myskin.dermconcept.R.id.imgDevice)
        imageView.setImageResource(R.drawable.cndp_device)

        val buttonCancel = scanningForDeviceDialog.findViewById<Button>(com.dratavo.home.myskin.dermconcept.R.id.btnCancel)

        // The Lottie animation is loaded from the named asset and starts playing when the dialog
        // is set up, not when it is shown.
        val animationView = scanningForDeviceDialog.findViewById<LottieAnimationView>(R.id.lottieAnimationView)
        animationView.setAnimation( "bluetooth_connect.json");
        animationView.playAnimation()

        buttonCancel.setOnClickListener {
            Timber.d("Canceling device scan (on user request)...")
            cancelWifiScan()
        }
    }

    /**
     * Built once with a single adapter; updateDiscoveredDevicesDialog refreshes that same adapter
     * after each scan.
     */
    private fun setupDiscoveredDevicesDialog() {
        Timber.d("className=${className}")

        discoveredDevicesDialog = Dialog(this@NetworkConnectionActivity)
        discoveredDevicesDialog.setContentView(R.layout.discovered_devices_dialog)
        discoveredDevicesDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val buttonCancel = discoveredDevicesDialog.findViewById<Button>(com.dratavo.home.myskin.dermconcept.R.id.btnCancel)
        buttonCancel.setOnClickListener { discoveredDevicesDialog.dismiss() }

        val adapter = DiscoveredCndpListAdapter(this)
        adapter.setDataSetList(deviceList)

        val listView = discoveredDevicesDialog.findViewById<ListView>(R.id.deviceListView)
        listView.setAdapter(adapter)

        // Picking a row saves the SSID as the device SSID, so later calls connect directly without
        // scanning, and then starts the connection.
        listView.setOnItemClickListener { parent, view, position, id ->
            val device = deviceList[position]
            saveCndpWifiSsid(device.SSID)
            connectToCndpWifiProgrammatically(device.SSID)
            discoveredDevicesDialog.dismiss()
        }
    }

    /**
     * Looks the adapter up through the ListView and casts it, relying on
     * setupDiscoveredDevicesDialog having installed a DiscoveredCndpListAdapter.
     */
    private fun updateDiscoveredDevicesDialog() {
        Timber.d("className=${className}")

        val adapter = discoveredDevicesDialog.findViewById<ListView>(R.id.deviceListView).adapter as DiscoveredCndpListAdapter
        adapter.setDataSetList(deviceList)
    }

    /**
     * Confirming retries the CNDP path directly, which checks location and Wi-Fi again and then
     * scans or connects.
     */
    private fun setupTurnOnDeviceDialog() {
        Timber.d("className=${className}")
        val message = getString(R.string.turn_on_cndp_device)
        val statusOk = getString(R.string.ok)
        val statusCancel = getString(R.string.cancel)
        // The listener calls the CNDP path even if the current mode would choose router Wi-Fi.
        val listener = View.OnClickListener { connectToNetworkCndpWifi() }

        turnOnDeviceDialog = MessageDialog(this, message, null, null, statusOk, statusCancel, null, listener)
    }

    /**
     * Confirming re-runs connectToNetwork, so freshly entered credentials are used right away.
     */
    private fun setupAccessPointDialog() {
        Timber.d("className=${className}")
        accessPointDialog = AccessPointDialog(this, View.OnClickListener { connectToNetwork() })
    }

    /**
     * Placeholder that keeps the lateinit wifiMsgDialog set, so onResume and onDestroy can dismiss
     * it before any real message is shown.
     */
    private fun setupMessageDialog() {
        wifiMsgDialog = MessageDialog(this, "")
    }

    /**
     * Returns false until WifiService is bound, and otherwise reports the service's own internet
     * flag.
     */
    private fun isInternetConnected(): Boolean {
        Timber.d("className=${className}")
        var ret = false
        if (wifiService != null) {
            ret = wifiService!!.isInternetConnected
            Timber.d("return=${ret}")
        }
        return ret
    }

    /**
     * Undoes onInit in reverse: receiver, then service binding, then dialogs. Each dismiss relies
     * on the dialogs built in onInit.
     */
    override fun onDestroy() {
        Timber.d("className=${className}, isWifiServiceBound=${isWifiServiceBound}, wifiService=${wifiService}")

        unregisterReceiver(broadcastReceiver)

        // Unbinding only when the bind request succeeded keeps this call paired with a real
        // binding.
        if (isWifiServiceBound) {
            unbindService(wifiServiceConnection)
            wifiService = null
        }

        enableLocationDialog.dismiss()
        enableWifiDialog.dismiss()
        enableMobileDataDialog.dismiss()
        scanningForDeviceDialog.dismiss()
        discoveredDevicesDialog.dismiss()
        turnOnDeviceDialog.dismiss()
        accessPointDialog.dismiss()
        wifiMsgDialog.dismiss()

        super.onDestroy()
    }

    /**
     * Override this function if child activity wants to react on network state changed.
     */
    open fun onNetworkStateChanged() {}

    /**
     * Override this function if child activity wants to react when the Wi-Fi service is connected.
     */
    open fun onWifiServiceConnected() {}

    /**
     * The three request codes are distinct, so onActivityResult can tell which settings screen
     * returned.
     */
    companion object {
        /**
         * Used as the password for every CNDP device connection.
         */
        const val CNDP_UNIVERSAL_PASSWORD = "1234567890"
        const val REQUEST_CODE_ENABLE_LOCATION = 10001
        const val REQUEST_CODE_ENABLE_WIFI = 10002
        const val REQUEST_CODE_ENABLE_MOBILE_DATA = 10003
        /**
         * Passed to the WifiUtils setTimeout, which takes milliseconds, so each connect attempt
         * gives up after 15 seconds with TIMEOUT_OCCURRED.
         */
        const val WIFI_CONNECT_TIMEOUT = 15000L
    }
}
