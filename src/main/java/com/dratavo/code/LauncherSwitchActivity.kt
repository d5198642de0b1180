/*
 * Gates the app's first screen on eight runtime permissions. If all are already granted, onCreate
 * builds the app's folder tree and opens MainActivity in debug mode or StartupActivity otherwise,
 * then closes itself. If any permission is missing, it asks for all eight, and
 * onRequestPermissionsResult either continues the same way or shows a denial toast and closes.
 * setDir and doMakeDir create the folders, register each newly made one with the media store and
 * put a .nomedia file in the app root.
 */
package com.dratavo.code

import android.Manifest
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.mtp.MtpConstants
import android.os.Bundle
import android.provider.MediaStore
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.dratavo.code.models.Constants
import com.dratavo.code.utils.SharedPref
import java.io.File
import java.io.IOException
import timber.log.Timber

class LauncherSwitchActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // True only when all eight permissions are granted; a single denial sends the user through
        // the request flow instead.
        if (checkPermission()) {
            setDir()
            if (SharedPref.debugMode) {
                startActivity(Intent(this, MainActivity::class.java))
            } else {
                startActivity(Intent(this, StartupActivity::class.java))
            }
            // Finishing removes the launcher from the back stack, so Back on the next screen does
            // not return here.
            finish()
        } else {
            grantPermissionAndUI()
        }
    }

    /**
     * Each result is either granted or denied, and the AND below makes one denied permission
     * enough to return false.
     */
    private fun checkPermission(): Boolean {
        val result1 = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
        val result2 = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
        val result3 = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_WIFI_STATE)
        val result4 = ContextCompat.checkSelfPermission(this, Manifest.permission.CHANGE_WIFI_STATE)
        val result5 = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
        val result6 = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val result7 = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
        val result8 = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
        return result1 == PackageManager.PERMISSION_GRANTED &&
                result2 == PackageManager.PERMISSION_GRANTED &&
                result3 == PackageManager.PERMISSION_GRANTED &&
                result4 == PackageManager.PERMISSION_GRANTED &&
                result5 == PackageManager.PERMISSION_GRANTED &&
                result6 == PackageManager.PERMISSION_GRANTED &&
                result7 == PackageManager.PERMISSION_GRANTED &&
                result8 == PackageManager.PERMISSION_GRANTED
    }

    private fun grantPermissionAndUI() {
        // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum equals 0 only when all
        // eight are granted. With two denied it is -2.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
            + ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_WIFI_STATE)
            + ContextCompat.checkSelfPermission(this, Manifest.permission.CHANGE_WIFI_STATE)
            + ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
            + ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
            + ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            + ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
            + ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
            != PackageManager.PERMISSION_GRANTED
        ) {
            // This is true for a permission the user has denied before without choosing not to be
            // asked again. The same eight permissions are requested with PERMISSIONS_REQUEST_CODE
            // whether or not it is true, and the answer arrives in onRequestPermissionsResult.
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    this,
                    Manifest.permission.ACCESS_FINE_LOCATION
                )
                || ActivityCompat.shouldShowRequestPermissionRationale(
                    this,
                    Manifest.permission.ACCESS_WIFI_STATE
                )
                || ActivityCompat.shouldShowRequestPermissionRationale(
                    this,
                    Manifest.permission.CHANGE_WIFI_STATE
                )
                || ActivityCompat.shouldShowRequestPermissionRationale(
                    this,
                    Manifest.permission.CAMERA
                )
                || ActivityCompat.shouldShowRequestPermissionRationale(
                    this,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                )
                || ActivityCompat.shouldShowRequestPermissionRationale(
                    this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
                || ActivityCompat.shouldShowRequestPermissionRationale(
                    this,
                    Manifest.permission.READ_PHONE_STATE
                )
                || ActivityCompat.shouldShowRequestPermissionRationale(
                    this,
                    Manifest.permission.RECORD_AUDIO
                )
            ) {
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(
                        Manifest.permission.ACCESS_WIFI_STATE,
                        Manifest.permission.CHANGE_WIFI_STATE,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA,
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.RECORD_AUDIO
                    ), PERMISSIONS_REQUEST_CODE
                )
            } else {
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(
                        Manifest.permission.ACCESS_WIFI_STATE,
                        Manifest.permission.CHANGE_WIFI_STATE,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA,
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.RECORD_AUDIO
                    ), PERMISSIONS_REQUEST_CODE
                )
            }
        } else {
            // A sum of 0 means nothing is missing, so the folders are made and StartupActivity
            // opens without a request.
            setDir()
            startActivity(Intent(this, StartupActivity::class.java))
            finish()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // Only PERMISSIONS_REQUEST_CODE is handled; any other code just reaches the super call. An
        // empty grantResults, which the platform sends when the request is interrupted, counts as
        // a denial.
        when (requestCode) {
            // Every requested permission must be granted; a single denial closes the launcher.
            PERMISSIONS_REQUEST_CODE -> if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
                Toast.makeText(
                    applicationContext,
                    R.string.permission_granted,
                    Toast.LENGTH_SHORT
                ).show()
                setDir()
                // This makes the same debug-mode choice of screen as onCreate.
                startActivity(Intent(this, if (SharedPref.debugMode) MainActivity::class.java else StartupActivity::class.java))
                finish()
            } else {
                Toast.makeText(applicationContext, R.string.permission_denied, Toast.LENGTH_SHORT)
                    .show()
                finish()
            }
        }
        // The super call runs after handling, for every request code.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Each folder is made only if it is absent, so calling this on every launch leaves existing
     * folders untouched. If createNewFile fails, the exception is caught and startup carries on
     * without the .nomedia file.
     */
    private fun setDir() {
        doMakeDir(File(Constants.APP_PATH))
        doMakeDir(File(Constants.APP_TEMP_PATH))
        doMakeDir(File(Constants.APP_SHARE_PATH))
        doMakeDir(File(Constants.IMAGE_PATH))
        doMakeDir(File(Constants.IMAGE_CLIENT_PATH))
        doMakeDir(File(Constants.IMAGE_QUICK_PATH))
        doMakeDir(File(Constants.IMAGE_PRODUCT_PATH))
        // A .nomedia file tells media scanners to skip APP_PATH and the folders below it, so
        // images stored there stay out of gallery apps.
        val file = File(Constants.APP_PATH, NOMEDIA_FILE)
        if (!file.exists()) {
            try {
                file.createNewFile()
            } catch (ioe: IOException) {
            }
        }
    }

    /**
     * An existing path returns at once, so a folder is registered with the media store only in the
     * run that creates it.
     */
    private fun doMakeDir(path: File) {
        if (!path.exists()) {
            path.mkdirs()

            // Register the new directory in the media store
            val contentUri = MediaStore.Files.getContentUri("external")
            val values = ContentValues()
            values.put(MediaStore.Files.FileColumns.DATA, path.absolutePath)
            // An MTP association format marks the media store row as a folder rather than a file.
            values.put(
                "format",
                MtpConstants.FORMAT_ASSOCIATION
            )
            // The media store keeps this column in seconds, so milliseconds are divided by 1000;
            // 1234567 ms becomes 1234.
            values.put(
                MediaStore.Files.FileColumns.DATE_MODIFIED,
                System.currentTimeMillis() / 1000
            )
            // Android 11 and later refuse a _data path from apps; the folder then stays
            // unregistered, and it is still made.
            try {
                applicationContext.contentResolver.insert(contentUri, values)
            } catch (e: IllegalArgumentException) {
                Timber.e(e)
            }
        }
    }

    companion object {
        /**
         * Matched in onRequestPermissionsResult, so results from other requests are not treated as
         * this one.
         */
        private const val PERMISSIONS_REQUEST_CODE = 123
        private const val NOMEDIA_FILE = ".nomedia"
    }
}
