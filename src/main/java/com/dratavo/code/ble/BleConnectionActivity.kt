/*
 * Base for screens that talk to the CMA device through the bound BleService. onInit builds the two
 * scan dialogs, registers gattUpdateReceiver and binds the service. Once the service is bound, a
 * known address is reconnected directly. scanForDevice otherwise works through connection,
 * permission, address and adapter checks, then scans for BLE_SCAN_PERIOD and lets the user pick a
 * device. Service broadcasts update the stored address and battery level, or go to the open hooks
 * that subclasses override.
 */
package com.dratavo.code.ble

import android.app.Dialog
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.widget.Button
import android.widget.ImageView
import android.widget.ListView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.airbnb.lottie.LottieAnimationView
import com.dratavo.code.R
import com.dratavo.code.network.NetworkConnectionActivity
import com.dratavo.code.utils.SharedData
import com.dratavo.code.utils.SharedPref
import timber.log.Timber

/**
 * Base of the CMA screens: binds BleService, which holds the connection to the CMA device, and
 * hands its broadcasts (the actions of getGattIntentFilter) to the hooks below.
 */
abstract class BleConnectionActivity : NetworkConnectionActivity() {
    /**
     * The concrete subclass name, used only in log lines.
     */
    private val className = javaClass.simpleName

    private var bleService: BleService? = null
    private var isBleServiceBound = false
    /**
     * Main-looper handler, so the timed end of a scan runs on the UI thread with the dialogs.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * A new list is made at each scan start, and the discovered-devices adapter is given this same
     * list. Item clicks index into it by position, so it must not change while that dialog is
     * shown.
     */
    private var discoveredBleList = mutableListOf<BluetoothDevice>()

    private lateinit var scanningForBleDialog: Dialog
    private lateinit var discoveredBleDialog: Dialog

    init {
        isAnalysisActivity = true
    }

    /**
     * The service's isConnected is set only after its notifications and first battery read finish.
     * Until then isBleConnected is false, even with a GATT link open.
     */
    private val bleServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            // A binder of any other type leaves bleService null, and every call through it then
            // does nothing.
            bleService = (service as? BleService.LocalBinder)?.getService()
            Timber.d("className=${className}, bleService=${bleService}")
            // The device known from an earlier connection is reconnected without a scan.
            if (!isBleConnected() && getPairedAddress().isNotEmpty() && hasBlePermissions()) {
                bleService?.connect(getPairedAddress())
            }
            // The hook runs whether or not a service instance was obtained.
            onBleServiceConnected()
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            // isBleServiceBound stays true here, so onDestroy still unbinds.
            bleService = null
        }
    }

    private val gattUpdateReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // A null intent gives an empty action, which matches no branch.
            val action = intent?.action ?: ""
            Timber.d("className=${className}, action=${action}")
            when (action) {
                BleService.ACTION_GATT_CONNECTED -> {
                    // Storing the address makes getPairedAddress prefer this device over the
                    // selected device's BLE id next time.
                    SharedPref.cmaPairedMacAddress = bleService?.deviceAddress ?: ""
                }
                // A lost connection is shown as battery level 0.
                BleService.ACTION_GATT_DISCONNECTED -> updateDeviceBatteryLevel(0)
                BleService.ACTION_CHARACTERISTIC_WRITE_COMPLETE -> onReceiveBleWriteComplete()
                // The step goes on without the device's confirmation rather than wait for ever.
                BleService.ACTION_CHARACTERISTIC_WRITE_ERROR -> onReceiveBleWriteComplete()
                // Reaching a named action implies a non-null intent, so the !! cannot throw here;
                // a missing extra reads as 0.
                BleService.ACTION_BATTERY_LEVEL_CHANGED -> updateDeviceBatteryLevel(intent!!.getIntExtra(BleService.EXTRA_DATA, 0))
                BleService.ACTION_MOISTURE_DATA_AVAILABLE -> onReceiveBleMoistureData(intent!!.getIntExtra(BleService.EXTRA_DATA, 0))
            }
        }
    }

    private val scanCallback = object : ScanCallback() {
        override fun onScanResult(callbackType: Int, result: ScanResult) {
            val device = result.device
            // Unnamed devices are skipped, and repeated scan reports of one device are kept once
            // by address.
            if (!device.name.isNullOrEmpty() && discoveredBleList.none { it.address == device.address }) {
                discoveredBleList.add(device)
            }
        }
    }

    /**
     * A single Runnable instance, so removeCallbacks in stopBleScan can cancel the pending
     * timeout.
     */
    private val stopScan = Runnable { onBleScanFinished() }
    private var isBleScanning = false

    override fun onInit() {
        super.onInit()

        // Built before binding, so scanForDevice finds both dialogs however early it is reached.
        setupScanningForBleDialog()
        setupDiscoveredBleDialog()

        registerReceiver(gattUpdateReceiver, getGattIntentFilter())
        // When bindService returns false the flag stays false, and onDestroy skips unbindService.
        isBleServiceBound = bindService(Intent(this, BleService::class.java), bleServiceConnection, BIND_AUTO_CREATE)
        Timber.d("isBleServiceBound=${isBleServiceBound}")
    }

    override fun onDestroy() {
        // The scan and its timeout are stopped first, so onBleScanFinished cannot fire after the
        // dialogs are dismissed.
        stopBleScan()
        scanningForBleDialog.dismiss()
        discoveredBleDialog.dismiss()
        unregisterReceiver(gattUpdateReceiver)
        if (isBleServiceBound) {
            unbindService(bleServiceConnection)
            bleService = null
        }
        super.onDestroy()
    }

    /**
     * Connects to the paired CMA device, or scans and lets the user pick one.
     */
    fun scanForDevice() {
        Timber.d("className=${className}, pairedAddress=${getPairedAddress()}")
        if (isBleConnected()) {
            return
        }
        if (!hasBlePermissions()) {
            // The answer arrives in onRequestPermissionsResult, which calls this method again.
            ActivityCompat.requestPermissions(this, BLE_PERMISSIONS, REQUEST_CODE_BLE_PERMISSIONS)
            return
        }
        if (getPairedAddress().isNotEmpty()) {
            // With an address known, no scan runs; the outcome arrives later as a connected or
            // disconnected broadcast.
            bleService?.connect(getPairedAddress())
            return
        }

        // Without a Bluetooth adapter nothing happens and nothing is shown.
        val bluetoothAdapter = getBluetoothAdapter() ?: return
        if (!bluetoothAdapter.isEnabled) {
            // onActivityResult calls this method again only when the user enables Bluetooth.
            startActivityForResult(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_CODE_ENABLE_BLUETOOTH)
            return
        }

        discoveredBleList = mutableListOf()
        showDialog(scanningForBleDialog)
        isBleScanning = true
        // If no scanner is available, the dialog still closes after the timeout and reports that
        // no device was found.
        bluetoothAdapter.bluetoothLeScanner?.startScan(scanCallback)
        handler.postDelayed(stopScan, BLE_SCAN_PERIOD)
    }

    fun isBleConnected(): Boolean {
        return bleService?.isConnected ?: false
    }

    /**
     * Returns true when the write was sent; onReceiveBleWriteComplete follows.
     */
    fun executeBleWrite(mode: BleMode): Boolean {
        // False when no service is bound, when the device is not ready, or when the write could
        // not be sent.
        return bleService?.writeMode(mode) ?: false
    }

    /**
     * The actions the BLE broadcasts are received with.
     */
    open fun getGattIntentFilter(): IntentFilter {
        // Subclasses can add actions, but gattUpdateReceiver only handles these six, so any extra
        // action is matched by no branch here.
        val intentFilter = IntentFilter()
        intentFilter.addAction(BleService.ACTION_GATT_CONNECTED)
        intentFilter.addAction(BleService.ACTION_GATT_DISCONNECTED)
        intentFilter.addAction(BleService.ACTION_CHARACTERISTIC_WRITE_COMPLETE)
        intentFilter.addAction(BleService.ACTION_CHARACTERISTIC_WRITE_ERROR)
        intentFilter.addAction(BleService.ACTION_BATTERY_LEVEL_CHANGED)
        intentFilter.addAction(BleService.ACTION_MOISTURE_DATA_AVAILABLE)
        return intentFilter
    }

    /**
     * Override this function if child activity wants to react when the BLE service is bound.
     */
    open fun onBleServiceConnected() {}

    /**
     * Called after both successful and failed writes, so a step advances either way.
     */
    open fun onReceiveBleWriteComplete() {}

    /**
     * The value is BleService's unsigned 16-bit reading, 0..65535.
     */
    open fun onReceiveBleMoistureData(moistureData: Int) {}

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // If the user refuses, no retry follows.
        if (requestCode == REQUEST_CODE_ENABLE_BLUETOOTH && resultCode == RESULT_OK) {
            scanForDevice()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // A retry happens only when every permission is now granted; a denial ends the flow
        // silently.
        if (requestCode == REQUEST_CODE_BLE_PERMISSIONS && hasBlePermissions()) {
            scanForDevice()
        }
    }

    /**
     * From Android 12 scanning and connecting need the runtime Bluetooth permissions.
     */
    private fun hasBlePermissions(): Boolean {
        // Below Android 12 this returns true without checking anything.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.S || BLE_PERMISSIONS.all {
            ContextCompat.checkSelfPermission(this, it) == PackageManager.PERMISSION_GRANTED
        }
    }

    /**
     * The device last connected, else the BLE id of the selected device when it is an address.
     */
    private fun getPairedAddress(): String {
        // The value is uppercased before checkBluetoothAddress, which accepts only the upper-case
        // colon form. A bleId that is not an address therefore yields "", which forces a scan.
        val address = SharedPref.cmaPairedMacAddress.ifEmpty { SharedData.device.bleId }.uppercase()
        return if (BluetoothAdapter.checkBluetoothAddress(address)) address else ""
    }

    private fun getBluetoothAdapter(): BluetoothAdapter? {
        return (getSystemService(BLUETOOTH_SERVICE) as BluetoothManager?)?.adapter
    }

    private fun stopBleScan() {
        // The timeout is removed even when no scan is running, as happens after Cancel.
        handler.removeCallbacks(stopScan)
        if (isBleScanning) {
            isBleScanning = false
            getBluetoothAdapter()?.bluetoothLeScanner?.stopScan(scanCallback)
        }
    }

    /**
     * Runs when BLE_SCAN_PERIOD (10000 ms, 10 s) elapses: an empty result shows a message,
     * otherwise the device list.
     */
    private fun onBleScanFinished() {
        stopBleScan()
        scanningForBleDialog.dismiss()
        Timber.d("className=${className}, discovered=${discoveredBleList.size}")
        if (discoveredBleList.isEmpty()) {
            showMessageDialog(getString(R.string.no_device_found))
        } else {
            val listView = discoveredBleDialog.findViewById<ListView>(R.id.deviceListView)
            (listView.adapter as DiscoveredBleListAdapter).setDataSetList(discoveredBleList)
            showDialog(discoveredBleDialog)
        }
    }

    private fun setupScanningForBleDialog() {
        scanningForBleDialog = Dialog(this)
        scanningForBleDialog.setContentView(R.layout.scanning_for_device_dialog)
        scanningForBleDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Not cancelable, so only the Cancel button ends the scan before the timeout.
        scanningForBleDialog.setCancelable(false)

        scanningForBleDialog.findViewById<ImageView>(R.id.imgDevice).setImageResource(R.drawable.cma_device)
        val animationView = scanningForBleDialog.findViewById<LottieAnimationView>(R.id.lottieAnimationView)
        animationView.setAnimation("bluetooth_connect.json")
        animationView.playAnimation()

        scanningForBleDialog.findViewById<Button>(R.id.btnCancel).setOnClickListener {
            // Cancelling also removes the timeout, so no result dialog follows.
            stopBleScan()
            scanningForBleDialog.dismiss()
        }
    }

    private fun setupDiscoveredBleDialog() {
        discoveredBleDialog = Dialog(this)
        discoveredBleDialog.setContentView(R.layout.discovered_devices_dialog)
        discoveredBleDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        discoveredBleDialog.findViewById<Button>(R.id.btnCancel).setOnClickListener { discoveredBleDialog.dismiss() }

        val listView = discoveredBleDialog.findViewById<ListView>(R.id.deviceListView)
        listView.adapter = DiscoveredBleListAdapter(this)
        listView.setOnItemClickListener { _, _, position, _ ->
            discoveredBleDialog.dismiss()
            // The pick goes straight to connect; the address is stored only once
            // ACTION_GATT_CONNECTED arrives.
            bleService?.connect(discoveredBleList[position].address)
        }
    }

    companion object {
        /**
         * These two request codes must stay distinct, since both result callbacks match on them.
         */
        const val REQUEST_CODE_ENABLE_BLUETOOTH = 10004
        const val REQUEST_CODE_BLE_PERMISSIONS = 10005
        val BLE_PERMISSIONS = arrayOf("android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_CONNECT")
        const val BLE_SCAN_PERIOD = 10000L
    }
}
