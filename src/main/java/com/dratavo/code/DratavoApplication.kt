/*
 * Sets up process-wide services when the app starts: crash reporting first, in attachBaseContext,
 * then date-time data, preferences, Wi-Fi logging and Firebase in onCreate, followed by the login
 * check and the first customer and device loads. The companion object keeps the running instance,
 * so other code can reach the application context through appContext().
 */
package com.dratavo.code

import android.app.Application
import android.content.Context
import android.widget.Toast
import com.chibatching.kotpref.Kotpref
import com.dratavo.code.customer.UserViewModel
import com.dratavo.code.device.manager.DeviceViewModel
import com.dratavo.code.utils.SharedPref
import com.google.firebase.FirebaseApp
import com.jakewharton.threetenabp.AndroidThreeTen
import com.thanosfisherman.wifiutils.WifiUtils
import org.acra.ACRA
import org.acra.annotation.AcraToast
import org.acra.config.CoreConfigurationBuilder
import org.acra.config.MailSenderConfigurationBuilder
import org.acra.data.StringFormat
import timber.log.Timber

@AcraToast(
    resText = R.string.application_error,
    length = Toast.LENGTH_LONG
)
class DratavoApplication : Application() {
    override fun onCreate() {
        super.onCreate()

        // Stored before anything else so appContext() works for the calls below; appContext()
        // throws NullPointerException from the !! operator if it is called before this line runs.
        instance = this

        AndroidThreeTen.init(this)
        // Initialised here, before SharedPref is read a few lines down.
        Kotpref.init(this)
        WifiUtils.enableLog(true)

        FirebaseApp.initializeApp(this)

        Timber.d("loggedInCustomerId=%s, keepLoggedIn=%s", SharedPref.loggedInCustomerId, SharedPref.keepLoggedIn)
        // Without keep-logged-in, logoutCustomer runs on every process start, and it runs before
        // fetchCustomer is called.
        if (!SharedPref.keepLoggedIn) {
            SharedPref.logoutCustomer()
        }
        UserViewModel().fetchCustomer()
        DeviceViewModel().initDevice()
    }

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)

        // ACRA is started here rather than in onCreate so that a crash later in startup, including
        // one inside onCreate itself, is already reported.
        initAcra()
    }

    private fun initAcra() {
        val configBuilder = CoreConfigurationBuilder(this)
            .setBuildConfigClass(BuildConfig::class.java)
            .setReportFormat(StringFormat.JSON)
        configBuilder.getPluginConfigurationBuilder(MailSenderConfigurationBuilder::class.java)
            .setMailTo("dev1@mail.example,dev2@mail.example")
            .setReportAsFile(true)
            .setSubject(getString(R.string.app_name) + " " + getString(R.string.crash_log))
            .setBody("***PLEASE PROVIDE THE FOLLOWING INFO BEFORE CLICKING SEND***\n\nNAME:\nSCENARIO:")
            .setEnabled(true)
        ACRA.init(this, configBuilder)
    }

    companion object {
        private var instance: DratavoApplication? = null
        fun appContext(): DratavoApplication = instance!!
    }
}
