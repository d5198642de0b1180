/*
 * Serves as the base for the app's screens; its onCreate registers a receiver for cloud
 * broadcasts, applies the saved locale, inflates the subclass layout, configures the shared header
 * and builds both dialogs and the SDK API singletons, calling onInit only after all of that.
 * Subclasses can therefore use dialogs and APIs from onInit, and they react to cloud results by
 * overriding the empty hooks the receiver calls. Dialog helpers show nothing once the activity is
 * finishing, and onDestroy unregisters the receiver and dismisses the current message dialog.
 * requestToken performs a blocking HTTP call and hands back an access token or an empty string.
 */
package com.dratavo.code.customui

import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Point
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.dratavo.code.MainActivity
import com.dratavo.code.R
import com.dratavo.code.dialog.LottieDialog
import com.dratavo.code.dialog.MessageDialog
import com.dratavo.code.extensions.setSafeOnClickListener
import com.dratavo.code.models.CloudService
import com.dratavo.code.utils.ErrorCode
import com.dratavo.code.utils.LocalizationManager
import com.dratavo.code.utils.SharedData
import com.dratavo.code.utils.SharedPref
import com.dratavo.sdk.crm.network.DratavoCRMAPI
import com.dratavo.sdk.login.network.DratavoLoginAPI
import com.dratavo.util.DratavoBatchAPI
import org.json.JSONObject
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import timber.log.Timber
import java.io.IOException
import java.util.HashMap

abstract class BaseActivity : AppCompatActivity() {

    /**
     * Read by setupHeaderIconsVisibility before onInit runs, so a subclass must set it in its own
     * initializer; setting it in onInit is too late to affect the header.
     */
    protected var isAnalysisActivity = false
    protected var isAnalyzeActivity = false
    /**
     * Also read during header setup before onInit, so the same timing rule applies.
     */
    protected var isDialogStyleActivity = false
    /**
     * Checked on every onResume, so a change takes effect at the next resume.
     */
    protected var forceLockedOrientation = true
    /**
     * Assigned in setupLoadingDialog during onCreate; calling show or hide before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var loadingDialog: Dialog
    /**
     * Replaced by each showMessageDialog call, so onDestroy dismisses only the most recent
     * instance.
     */
    protected lateinit var messageDialog: Dialog
    /**
     * These three are assigned in setupDratavoAPIs, which runs before onInit.
     */
    protected lateinit var dratavoLoginApi: DratavoLoginAPI
    protected lateinit var dratavoCrmApi: DratavoCRMAPI
    protected lateinit var dratavoBatchApi: DratavoBatchAPI

    /**
     * The returned layout is set before any header lookup, and header views missing from it are
     * skipped through the null checks below.
     */
    protected abstract fun onGetContentViewResource(): Int

    protected abstract fun onInit()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Register broadcast receiver
        val intentFilter = IntentFilter()
        intentFilter.addAction("CLOUD_ANALYSIS_SUCCESS")
        intentFilter.addAction("CLOUD_ANALYSIS_FAILED")
        intentFilter.addAction("CLOUD_FFA_SUCCESS")
        intentFilter.addAction("CLOUD_FFA_FAILED")
        intentFilter.addAction("CLOUD_SENSITIVITY_COMPLETED")

        // Registered before the layout is set, and paired with unregisterReceiver in onDestroy.
        registerReceiver(broadcastReceiver, intentFilter)

        // update Locale
        LocalizationManager.updateLocale(
            this,
            SharedPref.selectedLanguage
        )

        // The layout must be set first, because every header setup step finds its views in it.
        setContentView(onGetContentViewResource())
        setupHeaderBackground()
        setupHeaderIconsVisibility()
        setupHeaderIconsListener()
        setupLoadingDialog()
        setupMessageDialog()
        setupDratavoAPIs()

        onInit()
    }

    private val broadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // A null intent or action becomes "" and falls into the empty else branch.
            val action = intent?.action ?: ""
            Timber.d("action=$action")
            when (action) {
                "CLOUD_ANALYSIS_SUCCESS" -> {
                    onCloudAnalysisComplete()
                }
                "CLOUD_ANALYSIS_FAILED" -> {
                    // Success and failure both reach the same hook with no flag, unlike the FFA
                    // actions below.
                    onCloudAnalysisComplete()
                }
                "CLOUD_FFA_SUCCESS" -> {
                    onCloudFFAComplete(true)
                }
                "CLOUD_FFA_FAILED" -> {
                    onCloudFFAComplete(false)
                }
                "CLOUD_SENSITIVITY_COMPLETED" -> {
                    onCloudSensitivityComplete()
                }
                else -> {
                }
            }
        }
    }

    override fun onResume() {
        Timber.d(" ")
        super.onResume()
        // Portrait is requested on every resume, unless the screen lets the orientation follow.
        if (forceLockedOrientation) requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(broadcastReceiver)
        messageDialog.dismiss()
    }

    open fun onCloudAnalysisComplete() {
    }

    open fun onCloudFFAComplete(success: Boolean) {
    }

    open fun onCloudSensitivityComplete() {
    }

    /**
     * Compares the current display size, so a 1080x1920 display is portrait, and a square one
     * (width equal to height) counts as landscape.
     */
    private fun getScreenOrientation(): Int {
        val display = windowManager.defaultDisplay
        val size = Point()
        display.getSize(size)
        val width = size.x
        val height = size.y
        return if (width < height) Configuration.ORIENTATION_PORTRAIT
        else Configuration.ORIENTATION_LANDSCAPE
    }

    protected fun isPortrait(): Boolean {
        return getScreenOrientation() == Configuration.ORIENTATION_PORTRAIT
    }

    private fun setupHeaderBackground() {
        // Header ids come from another module's R class; the lookup returns null when the layout
        // has no header, and the color is then skipped.
        val cstHeader = findViewById<ConstraintLayout>(com.dratavo.home.myskin.dermconcept.R.id.header)
        if (cstHeader != null) {
            cstHeader.setBackgroundColor(ContextCompat.getColor(this,R.color.layoutHeaderBackground))
        }
    }

    private fun setupHeaderIconsVisibility() {
        val imgHome = findViewById<ImageView>(com.dratavo.home.myskin.dermconcept.R.id.imgHome)
        val imgWifi = findViewById<ImageView>(com.dratavo.home.myskin.dermconcept.R.id.imgWifiConnectionState)
        val imgBattery = findViewById<ImageView>(com.dratavo.home.myskin.dermconcept.R.id.imgBleConnectionState)
        val txtBatteryLevel = findViewById<TextView>(com.dratavo.home.myskin.dermconcept.R.id.txtBatteryLevel)

        // Blank until updateDeviceBatteryLevel supplies a nonzero level.
        txtBatteryLevel?.text = ""

        imgWifi?.visibility = View.GONE

        if (isDialogStyleActivity) {
            // use as invisible
            imgHome?.visibility = View.INVISIBLE
        }

        // `or` evaluates both sides, so the battery icon stays visible only when the app mode is
        // CMA and the screen is an analysis activity; for example, CMA mode on a non-analysis
        // screen hides it.
        if (!SharedData.appMode.isCma or !isAnalysisActivity) {
            // initially invisible
            imgBattery?.visibility = View.GONE
        }
    }

    private fun setupHeaderIconsListener() {
        val btnBack = findViewById<ImageView>(com.dratavo.home.myskin.dermconcept.R.id.btnBack)
        btnBack?.setSafeOnClickListener {
            onBackPressed()
        }

        findViewById<ImageView>(com.dratavo.home.myskin.dermconcept.R.id.imgHome)?.setSafeOnClickListener {
            startMainActivity()
        }
    }

    /**
     * finishAffinity closes this activity and those below it in the task with the same affinity
     * before the main screen starts.
     */
    protected fun startMainActivity() {
        finishAffinity()
        val mainIntent = Intent(this, MainActivity::class.java)
        startActivity(mainIntent)
        overridePendingTransition(R.anim.fade, R.anim.hold)
    }

    private fun setupLoadingDialog() {
        loadingDialog = Dialog(this)
        val view = layoutInflater.inflate(R.layout.loading_dialog, null)
        loadingDialog.setContentView(view)
        loadingDialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        // Not cancelable by default; showLoadingDialog resets this on every call.
        loadingDialog.setCancelable(false)
    }

    private fun setupMessageDialog() {
        messageDialog = MessageDialog(this, "")
    }

    protected fun updateDeviceBatteryLevel(batteryLevel: Int) {
        Timber.d("batteryLevel=$batteryLevel")
        val txtBatteryLevel = findViewById<TextView>(com.dratavo.home.myskin.dermconcept.R.id.txtBatteryLevel)

        // A level of 0 blanks the text and leaves its color unchanged.
        if (batteryLevel == 0) {
            txtBatteryLevel?.text = ""
        } else {
            // "%%" yields a literal percent sign, so 51 shows as "51%" in the high color, while 50
            // shows as "50%" in the low color.
            txtBatteryLevel?.text = String.format("%d%%", batteryLevel)

            if (batteryLevel > 50) {
                txtBatteryLevel?.setTextColor(resources.getColor(R.color.batteryHigh))
            } else {
                txtBatteryLevel?.setTextColor(resources.getColor(R.color.batteryLow))
            }
        }
    }

    /**
     * Show loading dialog.
     *
     *  cancelable controls whether the user can dismiss the dialog.
     */
    fun showLoadingDialog(cancelable: Boolean = false) {
        Timber.d("isFinishing=$isFinishing")
        // Showing a dialog for a finishing activity is skipped here, just as in the other show
        // helpers.
        if (!isFinishing) {
            loadingDialog.setCancelable(cancelable)
            loadingDialog.setCanceledOnTouchOutside(cancelable)
            loadingDialog.show()
        }
    }

    fun hideLoadingDialog() {
        Timber.d("isShowing=${loadingDialog.isShowing}")
        // Once the activity is finishing, a visible loading dialog is left as it is.
        if (!isFinishing) {
            if (loadingDialog.isShowing) {
                loadingDialog.dismiss()
            }
        }
    }

    protected fun showMessageDialog(
        message: String,
        onClickListener: View.OnClickListener? = null
    ) {
        // Assigned to the field before showing, so that onDestroy dismisses this instance.
        messageDialog = MessageDialog(
            this, message, null, null, null, null, null, onClickListener
        )
        showDialog(messageDialog)
    }

    protected fun showSuccessDialog(message: String) {
        // The success and error helpers differ only in the boolean passed to LottieDialog.
        val successDialog = LottieDialog(this, message, true)
        if (!isFinishing) {
            successDialog.show()
        }
    }

    protected fun showErrorDialog(message: String) {
        val errorDialog = LottieDialog(this, message, false)
        if (!isFinishing) {
            errorDialog.show()
        }
    }

    protected fun showErrorCodeDialog(
        errorCode: Any?,
        onClickListener: View.OnClickListener? = null
    ) {
        // The fallback shows the raw code, for example "<error_code text>: 42".
        var errorMessage = "${this.getString(R.string.error_code)}: $errorCode"

        try {
            // A non-numeric code, including a null that prints as "null", throws
            // NumberFormatException, which is caught and logged, so the fallback text is kept;
            // ErrorCode.NONE also keeps it.
            val errorCodeEnum = ErrorCode.fromId(errorCode.toString().toInt())
            if (errorCodeEnum != ErrorCode.NONE) {
                errorMessage = this.getString(errorCodeEnum.stringId)
            }
        } catch (e: Exception) {
            Timber.e(e)
        }

        showMessageDialog(errorMessage, onClickListener)
    }

    /**
     * Helper function to show any dialog.
     */
    open fun showDialog(dialog: Dialog) {
        Timber.d(" ")
        if (!isFinishing) {
            dialog.show()
        }
    }

    fun setupDratavoAPIs() {
        dratavoLoginApi = DratavoLoginAPI.getInstance()
        dratavoLoginApi.initialize(applicationContext)

        dratavoCrmApi = DratavoCRMAPI.getInstance()
        // The CRM API takes the account id from the login API, so login must be initialized first.
        dratavoCrmApi.initialize(applicationContext, dratavoLoginApi.accountID)
        // The server type is fixed to production on every setup call.
        dratavoCrmApi.setServer(DratavoCRMAPI.CRMServerType.PRODUCTION)

        dratavoBatchApi = DratavoBatchAPI.getInstance()
        dratavoBatchApi.initialize(applicationContext)
    }

    /**
     * execute() is synchronous and blocks the calling thread. Returns "" on an IOException, on an
     * HTTP error (no body) or when the status is not 200.
     */
    fun requestToken(): String {
        // Stays "" unless a status 200 response yields a token.
        var token = ""
        // Build up API
        val retrofit = Retrofit.Builder()
            .baseUrl("https://analysis.example:3333")
            .addConverterFactory(GsonConverterFactory.create())
            .build()

        val service = retrofit.create(CloudService::class.java)

        val tokenHashMap = HashMap<String, Any>()
        tokenHashMap["id"] = "YOUR_CLIENT_ID"
        tokenHashMap["password"] = "YOUR_CLIENT_PASSWORD"
        tokenHashMap["app_id"] = 0

        // The map built above is the request body that getToken sends.
        val authCall = service.getToken(tokenHashMap)
        try {
            // Android refuses network access on the main thread, so this method must be called
            // from a background thread.
            val response = authCall.execute()
            // Only IOException is caught. An HTTP error has no body and returns the empty token;
            // malformed JSON propagates to the caller.
            val bodyString = response.body()?.string() ?: return token
            Timber.d("response.body()=%s", response)
            val obj = JSONObject(bodyString)  // Takes the JSON returned from server and puts into an object

            Timber.d("obj received")
            // Checks the "status" field inside the JSON rather than the HTTP code; for example,
            // {"status":200,"body":{"access_token":"t"}} returns "t", and any other status returns
            // "".
            if(obj.getInt("status") == 200) {
                token = obj.getJSONObject("body").getString("access_token")
                Timber.d("accessToken length=%d", token.length)
            }
        } catch (e: IOException) {
            // Resets any partial value, so an IOException always returns "".
            token = ""
            Timber.e(e)
        }
        return token
    }
}
