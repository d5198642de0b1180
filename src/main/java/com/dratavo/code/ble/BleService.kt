package com.dratavo.code.ble

import android.app.Service
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import timber.log.Timber
import java.util.UUID

/**
 * Bound service that holds the GATT connection to the CMA device and repeats its events to the app
 * as broadcasts with the ACTION_* actions below (value in EXTRA_DATA). The connection lasts while
 * any activity stays bound, so it carries over from one CMA screen to the next.
 *
 * The device offers the service SERVICE_UUID with a mode characteristic (write: one byte,
 * BleMode.command) and a moisture characteristic (notify: the reading as an unsigned 16-bit
 * little-endian value, sent after a MOISTURE command), and the standard Battery service (read and
 * notify: the level in percent, one byte).
 */
class BleService : Service() {
    companion object {
        const val ACTION_GATT_CONNECTED = "ACTION_GATT_CONNECTED"
        const val ACTION_GATT_DISCONNECTED = "ACTION_GATT_DISCONNECTED"
        const val ACTION_CHARACTERISTIC_WRITE_COMPLETE = "ACTION_CHARACTERISTIC_WRITE_COMPLETE"
        const val ACTION_CHARACTERISTIC_WRITE_ERROR = "ACTION_CHARACTERISTIC_WRITE_ERROR"
        const val ACTION_BATTERY_LEVEL_CHANGED = "ACTION_BATTERY_LEVEL_CHANGED"
        const val ACTION_MOISTURE_DATA_AVAILABLE = "ACTION_MOISTURE_DATA_AVAILABLE"
        const val EXTRA_DATA = "EXTRA_DATA"

        val SERVICE_UUID: UUID = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb")
        val MODE_CHARACTERISTIC_UUID: UUID = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb")
        val MOISTURE_CHARACTERISTIC_UUID: UUID = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb")
        val BATTERY_SERVICE_UUID: UUID = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb")
        val BATTERY_LEVEL_UUID: UUID = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb")
        val CLIENT_CHARACTERISTIC_CONFIG_UUID: UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")
    }

    private var bluetoothGatt: BluetoothGatt? = null
    /** Characteristics whose notifications are still to be enabled, one GATT request at a time. */
    private val pendingNotifications = mutableListOf<BluetoothGattCharacteristic>()

    var deviceAddress = ""
        private set

    /** True once the device is connected and its notifications are on. */
    var isConnected = false
        private set

    private val localBinder: IBinder = LocalBinder()
    inner class LocalBinder : Binder() {
        fun getService(): BleService {
            return this@BleService
        }
    }

    override fun onBind(intent: Intent): IBinder {
        Timber.d(" ")
        return localBinder
    }

    /**
     * Called when the last activity unbinds: the connection ends with it.
     */
    override fun onUnbind(intent: Intent): Boolean {
        Timber.d(" ")
        close()
        return super.onUnbind(intent)
    }

    /**
     * Connects to the device with this address. The result arrives as ACTION_GATT_CONNECTED or
     * ACTION_GATT_DISCONNECTED.
     */
    fun connect(address: String): Boolean {
        Timber.d("address=$address, deviceAddress=$deviceAddress")
        if (bluetoothGatt != null && address == deviceAddress) {
            return true
        }
        close()
        val adapter = (getSystemService(BLUETOOTH_SERVICE) as BluetoothManager?)?.adapter ?: return false
        deviceAddress = address
        bluetoothGatt = adapter.getRemoteDevice(address).connectGatt(this, false, gattCallback)
        return bluetoothGatt != null
    }

    /**
     * Writes the mode. Returns true when the write was sent, in which case
     * ACTION_CHARACTERISTIC_WRITE_COMPLETE or ACTION_CHARACTERISTIC_WRITE_ERROR follows.
     */
    fun writeMode(mode: BleMode): Boolean {
        val gatt = bluetoothGatt
        val characteristic = gatt?.getService(SERVICE_UUID)?.getCharacteristic(MODE_CHARACTERISTIC_UUID)
        if (!isConnected || characteristic == null) {
            Timber.d("Not connected, mode=$mode not written.")
            return false
        }
        characteristic.value = byteArrayOf(mode.command.toByte())
        val isWritten = gatt.writeCharacteristic(characteristic)
        Timber.d("mode=$mode, isWritten=$isWritten")
        return isWritten
    }

    private fun close() {
        bluetoothGatt?.close()
        bluetoothGatt = null
        isConnected = false
    }

    private fun broadcastUpdate(action: String, value: Int? = null) {
        val intent = Intent(action)
        if (value != null) {
            intent.putExtra(EXTRA_DATA, value)
        }
        sendBroadcast(intent)
    }

    private fun enableNextNotification(gatt: BluetoothGatt) {
        if (pendingNotifications.isEmpty()) {
            readBatteryLevel(gatt)
            return
        }
        val characteristic = pendingNotifications.removeAt(0)
        gatt.setCharacteristicNotification(characteristic, true)
        val descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG_UUID)
        if (descriptor == null) {
            enableNextNotification(gatt)
        } else {
            descriptor.value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
            gatt.writeDescriptor(descriptor)
        }
    }

    /**
     * The first battery level is read before the device counts as connected.
     */
    private fun readBatteryLevel(gatt: BluetoothGatt) {
        val characteristic = gatt.getService(BATTERY_SERVICE_UUID)?.getCharacteristic(BATTERY_LEVEL_UUID)
        if (characteristic == null || !gatt.readCharacteristic(characteristic)) {
            onReady()
        }
    }

    private fun onReady() {
        if (!isConnected) {
            isConnected = true
            broadcastUpdate(ACTION_GATT_CONNECTED)
        }
    }

    private fun onValue(characteristic: BluetoothGattCharacteristic, value: ByteArray?) {
        if (value == null || value.isEmpty()) {
            return
        }
        when (characteristic.uuid) {
            MOISTURE_CHARACTERISTIC_UUID -> {
                val moisture = (value[0].toInt() and 0xFF) or ((value.getOrElse(1) { 0 }.toInt() and 0xFF) shl 8)
                broadcastUpdate(ACTION_MOISTURE_DATA_AVAILABLE, moisture)
            }
            BATTERY_LEVEL_UUID -> broadcastUpdate(ACTION_BATTERY_LEVEL_CHANGED, value[0].toInt() and 0xFF)
        }
    }

    private val gattCallback = object : BluetoothGattCallback() {
        override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
            Timber.d("status=$status, newState=$newState")
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                gatt.discoverServices()
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                if (gatt == bluetoothGatt) {
                    close()
                }
                broadcastUpdate(ACTION_GATT_DISCONNECTED)
            }
        }

        override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
            Timber.d("status=$status")
            pendingNotifications.clear()
            gatt.getService(SERVICE_UUID)?.getCharacteristic(MOISTURE_CHARACTERISTIC_UUID)?.let { pendingNotifications.add(it) }
            gatt.getService(BATTERY_SERVICE_UUID)?.getCharacteristic(BATTERY_LEVEL_UUID)?.let { pendingNotifications.add(it) }
            enableNextNotification(gatt)
        }

        override fun onDescriptorWrite(gatt: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) {
            enableNextNotification(gatt)
        }

        override fun onCharacteristicWrite(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
            Timber.d("status=$status")
            broadcastUpdate(if (status == BluetoothGatt.GATT_SUCCESS) ACTION_CHARACTERISTIC_WRITE_COMPLETE else ACTION_CHARACTERISTIC_WRITE_ERROR)
        }

        override fun onCharacteristicRead(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, value: ByteArray, status: Int) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                onValue(characteristic, value)
            }
            onReady()
        }

        @Deprecated("Before API 33")
        override fun onCharacteristicRead(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
            onCharacteristicRead(gatt, characteristic, characteristic.value ?: ByteArray(0), status)
        }

        override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, value: ByteArray) {
            onValue(characteristic, value)
        }

        @Deprecated("Before API 33")
        override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic) {
            onValue(characteristic, characteristic.value)
        }
    }
}
