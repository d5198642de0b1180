/*
 * Drives a handset SDK singleton to register or activate an optic number and to switch the handset
 * into AP mode on a router, reporting results to one callback supplied by the caller. Each setup
 * call stores that callback and a connection mode. It then either answers at once from the SDK's
 * synchronous switch result or waits for one of the listener methods below. The stored mode lets
 * the shared listener methods route a response to the device-mode or the AP-mode callback. A later
 * setup call therefore replaces both the receiver and the routing of any response still pending.
 */
package com.dratavo.code.device.setup

import com.dratavo.code.DratavoApplication
import com.dratavo.code.models.SsidSecurity
import com.dratavo.code.utils.SharedData
import com.dratavo.code.utils.SharedPref
import com.dratavo.sdk.skin.http.JHandsetModeListener
import com.dratavo.ti.sdk.android.JHandsetConfigListener
import com.dratavo.ti.sdk.android.JHandsetConfiguration
import timber.log.Timber

object DeviceConfiguration : JHandsetConfigListener, JHandsetModeListener {
  interface DeviceConfigurationCallback {
    fun onSetupHandsetSuccess()
    fun onSetupHandsetError(errorCode: Int)
    fun onSetupHandsetApModeSuccess()
    fun onSetupHandsetApModeError(errorCode: Int)
  }

  /**
   * Local error codes, sent through the same onSetupHandset…Error methods that also carry the
   * SDK's own codes from onResponseError.
   */
  const val OPTIC_NUMBER_SWITCH_FAILED = 10001
  const val DEVICE_NOT_ACTIVATED = 10002

  private enum class ConnectionMode {
    DEVICE_MODE,
    AP_MODE
  }

  private val context = DratavoApplication.appContext()
  private var callback: DeviceConfigurationCallback? = null
  private val mJHandsetConfiguration = JHandsetConfiguration.getInstance()
  /**
   * Set by each setup call before any SDK call starts, and read by the listener methods to choose
   * which callback member to invoke.
   */
  private var currentConnectionMode = ConnectionMode.DEVICE_MODE

  /**
   * Runs once, on first access of the object, so the SDK instance has the application context
   * before any setup call.
   */
  init {
    mJHandsetConfiguration.setContext(context)
  }

  /**
   * Device-mode setup. A known optic number is made active synchronously and reported before this
   * returns. An unknown number starts registration, and its result arrives later through
   * onResponseCompleted or onResponseError.
   */
  fun setupHandset(deviceConfigCallback: DeviceConfigurationCallback, opticNumber: String) {
    Timber.d("opticNumber=$opticNumber")
    callback = deviceConfigCallback
    currentConnectionMode = ConnectionMode.DEVICE_MODE

    if (mJHandsetConfiguration.isExistSystemFile(opticNumber)) {
      Timber.d("Optic number is already registered.")

      if (mJHandsetConfiguration.startSwitchOpticNumber(opticNumber)) {
        Timber.d("Optic number successfully switched as active.")
        callback!!.onSetupHandsetSuccess()
      } else {
        Timber.d("Failed to switch optic number as active.")
        callback!!.onSetupHandsetError(OPTIC_NUMBER_SWITCH_FAILED)
      }
    } else {
      Timber.d("Registering optic number.")

      mJHandsetConfiguration
          .setConfigCallback(this)
          .enterOpticNumber(opticNumber)
          .startCWFileDownLoader()

      Timber.d("Waiting for calibration files download to complete at onResponseCompleted().")
    }
  }

  /**
   * AP-mode setup takes its optic number from SharedData and the router credentials from
   * SharedPref, not from parameters. An unregistered number fails at once with
   * DEVICE_NOT_ACTIVATED, and a failed switch fails with OPTIC_NUMBER_SWITCH_FAILED. Otherwise the
   * outcome arrives through onResponseSuccessfully or onResponseError.
   */
  fun setupHandsetApMode(deviceConfigCallback: DeviceConfigurationCallback) {
    Timber.d(
        "opticNumber=${SharedData.device.opticNumber}, routerWifiSsid=${SharedPref.routerWifiSsid}")
    callback = deviceConfigCallback
    currentConnectionMode = ConnectionMode.AP_MODE

    if (mJHandsetConfiguration.isExistSystemFile(SharedData.device.opticNumber)) {
      Timber.d("Optic number is already registered.")

      if (mJHandsetConfiguration.startSwitchOpticNumber(SharedData.device.opticNumber)) {
        Timber.d("Optic number successfully switched as active.")

        // The mode listener is attached only on this path, just before the switch request. The
        // security type passed is always the WAP_WAP2 cloud id.
        mJHandsetConfiguration.setModeCallback(this)
        mJHandsetConfiguration.startSwitchConnectionWithHandset(SharedPref.routerWifiSsid,
            SharedPref.routerWifiPassword,
            SsidSecurity.WAP_WAP2.cloudId
        )

        Timber.d("Waiting for AP Mode switch to complete at onResponseSuccessfully().")
      } else {
        Timber.d("Failed to switch optic number as active.")
        callback!!.onSetupHandsetApModeError(OPTIC_NUMBER_SWITCH_FAILED)
      }
    } else {
      Timber.d("Should not happen! User should have had the device registered.")
      callback!!.onSetupHandsetApModeError(DEVICE_NOT_ACTIVATED)
    }
  }

  override fun onPreRequest() {
    Timber.d(" ")
  }

  override fun onCancelRequest() {
    Timber.d(" ")
  }

  /**
   * Only device-mode registration expects this response; if it arrives while the stored mode is
   * AP_MODE, it throws instead of reporting.
   */
  override fun onResponseCompleted() {
    Timber.d("mode=%s", mJHandsetConfiguration.getCurrentMode(context).name)

    when (currentConnectionMode) {
      ConnectionMode.DEVICE_MODE -> callback!!.onSetupHandsetSuccess()
      ConnectionMode.AP_MODE -> throw RuntimeException("Invalid case")
    }
  }

  /**
   * Errors are routed by the stored mode. For example, a failure after setupHandsetApMode goes to
   * onSetupHandsetApModeError with the SDK's code unchanged.
   */
  override fun onResponseError(errorCode: Int) {
    Timber.d("errorCode=$errorCode")

    when (currentConnectionMode) {
      ConnectionMode.DEVICE_MODE -> callback!!.onSetupHandsetError(errorCode)
      ConnectionMode.AP_MODE -> callback!!.onSetupHandsetApModeError(errorCode)
    }
  }

  /**
   * This mirrors onResponseCompleted: in DEVICE_MODE it throws. In AP_MODE the caller is told
   * first, and only afterwards is the AP info logged.
   */
  override fun onResponseSuccessfully() {
    Timber.d("mode=%s", mJHandsetConfiguration.getCurrentMode(context).name)

    when (currentConnectionMode) {
      ConnectionMode.DEVICE_MODE -> throw RuntimeException("Invalid case")
      ConnectionMode.AP_MODE -> {
        callback!!.onSetupHandsetApModeSuccess()
        printApInfo()
      }
    }
  }

  /**
   * Reads the SSID and SECURITY entries of the SDK's AP info map for logging only; a null map is
   * logged, not raised.
   */
  private fun printApInfo() {
    val apInfo = mJHandsetConfiguration.apInfo
    if (apInfo != null) {
      val ssid = apInfo["SSID"]
      val security = apInfo["SECURITY"]
      Timber.d("ssid=$ssid, security=$security")
    } else {
      Timber.d("Failed to get apInfo.")
    }
  }

  /**
   * These pass-throughs return or act on the SDK result synchronously and touch neither callback
   * nor currentConnectionMode.
   */
  fun changeDeviceMode(): Boolean {
    Timber.d(" ")
    return mJHandsetConfiguration.changeDeviceMode()
  }

  fun changeApMode(): Boolean {
    Timber.d(" ")
    return mJHandsetConfiguration.changeAPMode()
  }

  fun clearSystemFile(opticNumber: String) {
    Timber.d(" ")
    mJHandsetConfiguration.clearSystemFile(opticNumber)
  }
}
